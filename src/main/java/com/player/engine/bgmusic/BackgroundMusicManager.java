/*
 * Holds registered background players by key and offers lookup, removal and a bulk
 * stop-and-release. It builds its own factory wired back to itself, so players made through
 * getController are registered here automatically.
 */
package com.player.engine.bgmusic;

import java.util.LinkedHashMap;

/**
 * 管理所有播放器，针对某些初始播放及点击热点播放
 * 
 */
public class BackgroundMusicManager {

	/**
	 * Insertion-ordered, so stopAndReleaseAll visits players in registration order; each key maps
	 * to at most one player.
	 */
	private LinkedHashMap<String, BackgroundPlayer> players;
	private BackgroundMusicFactory controller;

	public BackgroundMusicFactory getController() {
		if (controller == null) {
			controller = new BackgroundMusicFactory();
			controller.setManager(this);
		}
		return controller;
	}

	public BackgroundMusicManager() {
		players = new LinkedHashMap<String, BackgroundPlayer>();
		controller = new BackgroundMusicFactory();
		controller.setManager(this);
	}

	public void setEnabled(boolean enabled) {
		getController().setEnabled(enabled);
	}

	public void addPlayer(BackgroundPlayer player) {
		if (player != null) {
			players.put(player.getKey(), player);
		}
	}

	private void removePlayer(String key) {
		if (players.containsKey(key)) {
			players.remove(key);
		}
	}

	public BackgroundPlayer getPlayer(String key) {
		BackgroundPlayer player = null;
		if (players.containsKey(key)) {
			player = players.get(key);
		} else {
			player = null;
		}
		return player;
	}

	public void stopAndReleaseAll() {
		for (BackgroundPlayer player : players.values()) {
			player.stop();
			player.release();
		}
		players.clear();
	}

	/**
	 * Removes whatever entry holds this player's key without stopping or releasing it, so the
	 * caller keeps that duty.
	 */
	public void removePlayer(BackgroundPlayer player) {
		if (player != null) {
			removePlayer(player.getKey());
		}
	}
}
