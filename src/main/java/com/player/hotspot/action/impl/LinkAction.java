/*
 * Link-type hotspot action: handleData takes a target from the JSON passed in, and handleState,
 * for any state, switches the player to that scene and reports the hotspot with the target.
 */
package com.player.hotspot.action.impl;

import android.text.TextUtils;

import com.player.hotspot.action.HotspotAction;
import com.player.hotspot.view.HotspotView;
import com.player.panorama.PanoOption;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkAction extends HotspotAction {

	String target = null;

	@Override
	public void handleData(String extra) {
		try {
			// HotspotView passes hotspot.data here; invalid JSON only prints the stack trace and
			// leaves target null, so handleState then does nothing.
			JSONObject obj = new JSONObject(extra);
			if (obj.has("target")) {
				target = obj.getString("target");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @Override
	public void handleState(HotspotView.HotspotState state) {

		if (!TextUtils.isEmpty(target)) {
            // The switching flag is set before playPano, and the options come from the renderer
            // that is still current at this point.
            player.setSceneSwitching(true);

            List<PanoOption> options = player.getCurrentRendererOrNull().getHotspots();
            player.playPano(target, options);

            if (player.getErrorListener() != null)
                player.getErrorListener().onErrorWithMessage(hotspot, target);
		}
	}

}
