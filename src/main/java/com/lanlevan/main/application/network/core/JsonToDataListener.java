/*
 * Gives JsonToDataListenerBase do-nothing defaults, so subclasses need only implement onSuccess.
 * parseResponse returns null unless it is overridden, and failures are only logged.
 */
package com.lanlevan.main.application.network.core;

import com.lanlevan.main.libs.LogUtil;

import java.util.List;

/**
 * 回调处理,返回缓存数据或网络数据
 */
public abstract class JsonToDataListener<T> implements JsonToDataListenerBase<T> {
    private static final String TAG = JsonToDataListener.class.getSimpleName();

    /**
     * 子类实现解析返回值字符串成数据
     * @param resultJson 返回网络请求成功后的数据
     * @param isParseCacheJson  标示返回的数据是否是缓存数据，
     *                           false：不是缓存；
     *                           true：是缓存
     */
    @Override
    public List<T> parseResponse(String resultJson, boolean isParseCacheJson) throws Throwable {
        // Subclasses that need parsed lists must override this, because the default gives null
        // rather than an empty list.
        return null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int totalSize, int currSize, int netSpeed) {
    }

    @Override
    public void onFailure(int resultCode, Throwable throwable) {
        // throwable must not be null here, since getMessage is called on it.
        LogUtil.i(TAG, "NetBase parse data error: resultCode :"+resultCode+" --throwable :"+throwable.getMessage());
    }
}
