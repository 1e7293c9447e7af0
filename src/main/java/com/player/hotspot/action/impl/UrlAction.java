/*
 * Url-type hotspot action; both handlers are empty, so data and state changes have no effect.
 */
package com.player.hotspot.action.impl;

import com.player.hotspot.action.HotspotAction;
import com.player.hotspot.view.HotspotView;

public class UrlAction extends HotspotAction {

	@Override
	public void handleData(String extra) {

	}

	@Override
	public void handleState(HotspotView.HotspotState state) {
	}

}
