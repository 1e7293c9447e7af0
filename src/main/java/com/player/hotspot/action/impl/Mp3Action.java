/*
 * Audio-type hotspot action: handleData reads target and volume from the hotspot JSON and creates
 * one background player from the session's controller, handleState relays Start, Resume, Stop and
 * Pause to the optional listener, and onRelease removes the player from the session.
 */
package com.player.hotspot.action.impl;

import android.text.TextUtils;

import com.player.data.model.AudioInfo;
import com.player.engine.bgmusic.BackgroundPlayer;
import com.player.hotspot.action.HotspotAction;
import com.player.hotspot.view.HotspotView;
import com.player.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Mp3Action extends HotspotAction {

	private static final String TAG = Mp3Action.class.getSimpleName();

	protected BackgroundPlayer musicPlayer;

	String target = null;

	@Override
	public void handleData(String extra) {
        hotspot.hidden = false;

        // Volume stays 30 unless the JSON has a "volume" key; a parse error keeps whatever values
        // were read before it.
        int volume = 30;
		try {
			JSONObject object = new JSONObject(hotspot.data);

			if (object.has("target")) {
				target = object.getString("target");
			}

			if (object.has("volume")) {
                volume = object.getInt("volume");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


        if (TextUtils.isEmpty(target)) {
            AppLog.warn(TAG, " playMusic() .target is null,  return !!! ");
            return;
        }

		// Created once; later handleData calls keep the first player even if the target changed.
		if (musicPlayer == null) {
			AudioInfo info = new AudioInfo();

			info.url = target;
			info.loop = false;
			info.volume = volume;

            musicPlayer = getPlayerController().createPlayerForSource(player.getContext2(), info, hotspot);
		}
	}


	@Override
	public void handleState(HotspotView.HotspotState state) {

		// Each state only notifies the listener; playback itself is not driven from this method.
		switch (state) {
			case Start:
				startPlayback();
				break;
			case Resume:
				resumePlayback();
				break;
			case Stop:
				stopPlayback();
				break;
			case Pause:
				pausePlayback();
				break;
		}

	}

	public void stopPlayback() {
		if (listener != null)
			listener.onStop(hotspotView);
    }

	public void startPlayback() {
		if (listener != null)
			listener.onStart(hotspotView);
	}

	public void pausePlayback() {
		if (listener != null)
			listener.onPause(hotspotView);
	}

	public void resumePlayback() {
		if (listener != null)
			listener.onResume(hotspotView);
	}

    @Override
    public void onRelease() {
        super.onRelease();

        getSession().removePlayer(musicPlayer);
    }
}
