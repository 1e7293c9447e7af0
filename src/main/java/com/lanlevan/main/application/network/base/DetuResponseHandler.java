/*
 * Turns JSON responses into two subclass callbacks: onLoadSuccess when the HTTP status is 200 and
 * the body's code field is 1, and onLoadSuccessNoData otherwise. A progress dialog opens in
 * onStart, and each overridden success or failure callback closes it. Failures with a JSON body,
 * such as the -100 offline failure from DetuAsyncHttpClient, also report no data, while failures
 * with a string body only close the dialog.
 */
package com.lanlevan.main.application.network.base;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanlevan.main.libs.CommDialog;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe 加载网络数据的基础类（加客户端自定义的数据回调）
 */

public abstract class DetuResponseHandler extends JsonHttpResponseHandler {
    public static final int STATUSCODE_SUCCESS = 200;
    /**
     * Matches the status that DetuAsyncHttpClient passes to onFailure when there is no network.
     */
    public static final int STATUSCODE_NONETWORD = -100;

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        CommDialog.stopProgressDialog();

        Log.i("statusCode", String.valueOf(statusCode));
        Log.i("response", response.toString());
        if (STATUSCODE_SUCCESS==statusCode) {
            try {
                //判断接口返回码是否成功
                if (response.getInt("code") == 1) {
                    //返回成功，得到返回数据
                    onLoadSuccess(response);
                } else {
                    //返回失败
                    onLoadSuccessNoData();
                }
            } catch (JSONException e) {
                // A code field that is missing or not an integer lands here and counts as a failed
                // load.
                onLoadSuccessNoData();

                e.printStackTrace();
            }
        } else {
            //返回失败
            onLoadSuccessNoData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CommDialog.startProgressDialog(true);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        CommDialog.stopProgressDialog();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        CommDialog.stopProgressDialog();
        onLoadSuccessNoData();
    }

    public abstract void onLoadSuccess(JSONObject response);

    public abstract void onLoadSuccessNoData();
}
