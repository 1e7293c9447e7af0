package com.lanlevan.main.application.network.core;

import com.lanlevan.main.application.network.NetBase;

import java.util.List;

/**
 * parseResponse receives both cached JSON (isParseCacheJson true) and network JSON, so
 * implementations must accept either. Parsed lists reach callers wrapped in NetBase.NetData
 * through onSuccess.
 */
public interface JsonToDataListenerBase<T> {
    /**
     * 开始请求时回调
     */
    public void onStart();
    /**
     * 进度回调
     */
    public void onProgress(int totalSize, int currSize, int netSpeed);
    /**
     * 最终回调
     *
     * @param netData 返回封装数据
     */
    public void onSuccess(int statusCode, NetBase.NetData<T> netData);
    /**
     * 错误回调
     */
    public void onFailure(int resultCode, Throwable throwable);
    /**
     * 子类实现解析返回值字符串成数据
     * @param resultJson 返回网络请求成功后的数据
     * @param isParseCacheJson  标示返回的数据是否是缓存数据，
     *                           false：不是缓存；
     *                           true：是缓存
     */
    public List<T> parseResponse(String resultJson, boolean isParseCacheJson) throws Throwable;
}
