package com.player.engine.bgmusic;

/**
 * 后台音乐播放器类型
 * 
 */
public enum BackgroundMusicType {
	/**
	 * 热点音乐
	 */
	HotMusic,
	/**
	 * 四周场景音乐
	 */
	BGMusic
}
