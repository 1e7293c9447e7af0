package com.lanlevan.main.net;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.main.application.network.base.DetuResponseHandler;
import com.lanlevan.main.libs.CommDialog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Handler of the old API (api/mobile/): DetuResponseHandler that also tells a refused request
 * (a JSON "code" other than 1) to onLoadFail with the reply, and ends the refresh of the list it
 * was given when the reply comes.
 */
public abstract class DuomaiJsonHttpResponseHandler extends DetuResponseHandler {
	protected Context context;
	protected PullToRefreshListView mPullToRefreshListView;

	/**
	 * @param mPullToRefreshListView the list whose pull-to-refresh ends with the reply, or null
	 */
	public DuomaiJsonHttpResponseHandler(Context context, PullToRefreshListView mPullToRefreshListView) {
		this.context = context;
		this.mPullToRefreshListView = mPullToRefreshListView;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		completeRefresh();
		if (STATUSCODE_SUCCESS == statusCode && response.has("code") && response.optInt("code", 1) != 1) {
			CommDialog.stopProgressDialog();
			onLoadFail(response);
		} else {
			super.onSuccess(statusCode, headers, response);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		completeRefresh();
		super.onFailure(statusCode, headers, responseString, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		completeRefresh();
		super.onFailure(statusCode, headers, throwable, errorResponse);
	}

	private void completeRefresh() {
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * The server refused the request; response holds its "code" and "msg". Handlers that don't
	 * override it let a refusal end here (the progress dialog is already closed).
	 */
	public void onLoadFail(JSONObject response) {
	}
}
