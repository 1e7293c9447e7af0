/*
 * Image-type hotspot action that hides its own hotspot and, on any state change, reveals the
 * hotspot whose source matches a target read from the hotspot JSON.
 */
package com.player.hotspot.action.impl;

import android.text.TextUtils;

import com.player.data.model.HotspotInfo;
import com.player.hotspot.action.HotspotAction;
import com.player.hotspot.view.HotspotView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAction extends HotspotAction {

	String target = null;

	@Override
	public void handleData(String extra) {

		this.hotspot.hidden = true;

		// Reads hotspot.data rather than the extra argument; an empty or unparsable string leaves
		// target null.
		try {
			String spot = this.hotspot.data;
			if (!TextUtils.isEmpty(spot)) {
				JSONObject object = new JSONObject(spot);
				if (object.has("target")) {
					target = object.getString("target");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @Override
	public void handleState(HotspotView.HotspotState state) {

		this.hotspot.hidden = true;

		if (player.getErrorListener() != null)
		    player.getErrorListener().onErrorWithMessage(hotspot, null);

		// Every hotspot sharing this one's source is hidden and every one whose source equals
		// target is shown; entries whose source is the literal string "null" are skipped, and a
		// null target shows nothing.
		List<HotspotInfo> list = player.getCurrentPano().hotspots;
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).source.equals("null") && list.get(i).source.equals(hotspot.source))
				list.get(i).hidden = true;
			if (!list.get(i).source.equals("null") && list.get(i).source.equals(target))
				list.get(i).hidden = false;
		}
	}



}
