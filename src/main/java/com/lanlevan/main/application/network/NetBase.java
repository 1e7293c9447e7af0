/*
 * Sends form-style HTTP requests to the app's JSON API and turns each reply into a NetData of
 * typed items for a caller's listener. A NetParam carries the action name and the request fields.
 * The action is appended to a base path, which a PathInitialization supplies and
 * AppController.isReleaseBuild() selects. Each execute variant first reports any file that
 * NetParam could not open. It then reads the listener's type argument, builds a response handler
 * that parses msg, code and data, and sends GET, POST or HEAD through one of two shared static
 * clients. A reply whose code is 1 reaches the listener's onSuccess, while any other code and
 * transport errors reach its onFailure.
 */
package com.lanlevan.main.application.network;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.lanlevan.main.application.App;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.libs.LogUtil;
import com.lanlevan.main.libs.ToastManager;
import com.lanlevan.main.net.ServerSetting;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口基类
 *
 */
public class NetBase {
    /**
     * Each base URL is resolved once through ServerSetting.address when the class loads. The first
     * one is the default debug base that PathInitialization returns when the build is not a
     * release build.
     */
    public static final String PATH_DEBUG_H_TEST_P_MOBILE2 = ServerSetting.address("http://www.test.vendor.example/api/mobile2/");
    /**
     * This field is not final, but PATH_RELEASE_API_MOBILE and PATH_RELEASE_API_APP_UPDATE are
     * concatenated from it during class initialization, so assigning it later leaves those two
     * constants unchanged.
     */
    public static String PATH_RELEASE_BASE = ServerSetting.address("http://www.vendor.example");
    public static final String PATH_RELEASE_API_MOBILE = PATH_RELEASE_BASE + "/api/mobile2/";
    public static final String PATH_DEBUG_API_APP_UPDATE = ServerSetting.address("http://www.test.vendor.example/versions/app-camera/android.xml");
    public static final String PATH_RELEASE_API_APP_UPDATE = PATH_RELEASE_BASE + "/versions/app-camera/android.xml";
    /**
     * Parameter names shared with subclasses; the device and user ones are filled in by
     * NetParam.basicColumn.
     */
    public static final String COLUMN_PAGESIZE = "pagesize"; // 每页条数
    public static final String COLUMN_LASTID = "lastid"; // 最后ID
    public static final String COLUMN_MOBILEDEVICE = "mobiledevice"; // 设备型号
    public static final String COLUMN_MOBILESYSTEM = "mobilesystem"; // 系统版本
    public static final String COLUMN_IDENTIFIER = "identifier"; // 客户端包名
    public static final String COLUMN_APPVERSION = "appversion"; // 客户端版本号
    public static final String COLUMN_USERCODE = "usercode"; // 用户唯一码
    /**
     * One shared client serves every asynchronous request from all subclasses, so its timeout
     * settings and cancelRequest apply to all of them.
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    /**
     * Only executeSync uses this client; it runs the request on the calling thread.
     */
    private static SyncHttpClient syncHttpClient;

    static {
        // 10 * 1000 = 10000 ms, so an asynchronous attempt gives up after 10 seconds; the next
        // line allows up to 3 retries.
        asyncHttpClient.setTimeout(10 * 1000);
        asyncHttpClient.setMaxRetriesAndTimeout(3, 10 * 1000);

        syncHttpClient = new SyncHttpClient();
        // 300 * 1000 = 300000 ms, so a synchronous call can block its thread for up to five
        // minutes per attempt, with up to 3 retries.
        syncHttpClient.setTimeout(300 * 1000);
        syncHttpClient.setMaxRetriesAndTimeout(3, 300 * 1000);
    }

    /**
     * Gives subclasses the shared asynchronous client for calls made outside execute.
     */
    protected static AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    /**
     * Sends the request asynchronously and returns at once; results arrive only through the
     * listener. Nothing is sent when init or the listener is null. The listener's class must
     * directly extend JsonToDataListener with a concrete type argument, as an anonymous new
     * JsonToDataListener<Collection>() {} does, because that argument is read by reflection to
     * choose the Gson target class.
     */
    public static <T> void execute(final Method method, final NetParam param, final JsonToDataListener<T> jsonToDataListener, PathInitialization init) {
        if (init != null && jsonToDataListener != null) {
            // Stops before any network work if a file column failed to open; in that case the
            // listener has already received onFailure with code 0.
            if (failOnMissingFile(param, jsonToDataListener)) {
                return;
            }
            // The action is appended directly to this base: a base ending in "/api/mobile2/" plus
            // the action "get_fans" gives a URL ending in "/api/mobile2/get_fans".
            final String basePath = AppController.isReleaseBuild() ? init.getReleasePath() : init.getDebugPath();
            Type genType = jsonToDataListener.getClass().getGenericSuperclass();
            // getGenericSuperclass yields JsonToDataListener<X> only when the listener's class
            // names X in its extends clause. With a raw subclass or a type variable, this cast or
            // the Class cast below throws ClassCastException.
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            // clazz is the element type Gson builds for each item of the reply's data.
            final Class<?> clazz = (Class<?>) params[0];

            BaseJsonHttpResponseHandler responseHandler = new BaseJsonHttpResponseHandler<NetData<T>>() {

                @Override
                protected NetData<T> parseResponse(String responseString, boolean isFailure) throws Throwable {
                    LogUtil.i(NetBase.getTag(), responseString);
                    NetData<T> result = null;
                    if (isFailure || responseString == null) {
                        result = null;
                    } else {
                        if (jsonToDataListener != null) {
                            result = jsonToDataListener.parseResponse(responseString, isFailure);
                            if (result != null) {
                                return result;
                            }
                        }

                        // In the default parsing, msg and code must both be present at the top
                        // level; otherwise a JSONException propagates out of this method.
                        JSONObject jsonObj = new JSONObject(responseString);
                        String msg = jsonObj.getString(NetData.NODE_MSG);
                        int code = jsonObj.getInt(NetData.NODE_CODE);
                        result = new NetData<T>();
                        result.setCode(code);
                        result.setMsg(msg);

                        // Items are built only when code is 1 and T is not Void; otherwise data
                        // stays null, so a JsonToDataListener<Void> receives just code and msg.
                        if (code == 1 && !clazz.isAssignableFrom(Void.class)) {
                            List<T> list = new ArrayList<T>();
                            Gson gson = new Gson();
                            try {
                                // data may be an array or a single object. For an array of two
                                // objects, the list holds two items in server order. For a single
                                // object, getJSONArray throws JSONException and the catch wraps
                                // that object in a one-item list.
                                JSONArray jsonArray = jsonObj.getJSONArray(NetData.NODE_DATA);
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject itemObj = jsonArray.getJSONObject(i);
                                    // Each item is re-serialized with toString and then mapped
                                    // onto clazz by Gson.
                                    String json = itemObj.toString();
                                    T data = (T) gson.fromJson(json, clazz);
                                    list.add(data);
                                }
                                result.setData(list);
                            } catch (JSONException e) {
                                // If data is absent or has neither shape, getJSONObject throws
                                // here, and the JSONException leaves parseResponse.
                                JSONObject itemObj = jsonObj.getJSONObject(NetData.NODE_DATA);
                                String json = itemObj.toString();
                                T data = (T) gson.fromJson(json, clazz);
                                list.add(data);
                                result.setData(list);
                            }
                        }
                    }
                    return result;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody, NetData<T> response) {
                    LogUtil.e(NetBase.getTag(), "NetBase onFailure: resultCode :" + statusCode + " --throwable :" + throwable.getMessage());
                    if (jsonToDataListener != null) {
                        // Status 0 means no HTTP status was received and is reported as
                        // NetError.ERROR_OFFLINE (502); any other status is passed through
                        // unchanged.
                        statusCode = statusCode == 0 ? NetError.ERROR_OFFLINE : statusCode;
                        jsonToDataListener.onFailure(statusCode, throwable);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody, NetData<T> response) {
                    if (responseBody == null || response.getCode() == 1) {
                        if (jsonToDataListener != null) {
                            jsonToDataListener.onSuccess(statusCode, response);
                        }
                    } else {
                        if (jsonToDataListener != null) {
                            jsonToDataListener.onFailure(response.getCode(), new Throwable(response.getMsg()));
                        }
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (jsonToDataListener != null) {
                        // The percent is a whole number: 512 of 2048 bytes gives 1.0 * 512 / 2048
                        // * 100 = 25, and a zero or unknown totalSize gives -1. The 1.0 forces
                        // double division, because long division would give 0 until the transfer
                        // completes.
                        int percent = totalSize > 0 ? (int) (1.0 * bytesWritten / totalSize * 100) : -1;
                        jsonToDataListener.onProgress(bytesWritten, totalSize, percent);
                    }
                }

                // Forwards the library's start notification to the listener.
                public void onStart() {
                    if (jsonToDataListener != null) {
                        jsonToDataListener.onStart();
                    }
                }

            };
            // The same NetParam supplies both the request fields and, through getAction, the URL
            // suffix.
            switch (method) {
                case POST:
                    asyncHttpClient.post(basePath + param.getAction(), param, responseHandler);
                    break;
                case GET:
                    asyncHttpClient.get(basePath + param.getAction(), param, responseHandler);
                    break;
                case HEAD:
                    asyncHttpClient.head(basePath + param.getAction(), param, responseHandler);
                    break;
            }
        }
    }

    /**
     * Works like the context-free execute, but each request is registered under context so that
     * cancelRequest(context) can stop it.
     */
    public static <T> void execute(Context context, final Method method, final NetParam param, final JsonToDataListener<T> jsonToDataListener, PathInitialization init) {
        if (init != null && jsonToDataListener != null) {
            if (failOnMissingFile(param, jsonToDataListener)) {
                return;
            }
            final String basePath = AppController.isReleaseBuild() ? init.getReleasePath() : init.getDebugPath();
            Type genType = jsonToDataListener.getClass().getGenericSuperclass();
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            final Class<?> clazz = (Class<?>) params[0];

            // This handler is identical to the one in the first execute. Parsing changes must be
            // repeated in all four handler copies in this class.
            BaseJsonHttpResponseHandler responseHandler = new BaseJsonHttpResponseHandler<NetData<T>>() {

                @Override
                protected NetData<T> parseResponse(String responseString, boolean isFailure) throws Throwable {
                    LogUtil.i(NetBase.getTag(), responseString);
                    NetData<T> result = null;
                    if (isFailure || responseString == null) {
                        result = null;
                    } else {
                        if (jsonToDataListener != null) {
                            result = jsonToDataListener.parseResponse(responseString, isFailure);
                            if (result != null) {
                                return result;
                            }
                        }

                        JSONObject jsonObj = new JSONObject(responseString);
                        String msg = jsonObj.getString(NetData.NODE_MSG);
                        int code = jsonObj.getInt(NetData.NODE_CODE);
                        result = new NetData<T>();
                        result.setCode(code);
                        result.setMsg(msg);

                        if (code == 1 && !clazz.isAssignableFrom(Void.class)) {
                            List<T> list = new ArrayList<T>();
                            Gson gson = new Gson();
                            try {
                                JSONArray jsonArray = jsonObj.getJSONArray(NetData.NODE_DATA);
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject itemObj = jsonArray.getJSONObject(i);
                                    String json = itemObj.toString();
                                    T data = (T) gson.fromJson(json, clazz);
                                    list.add(data);
                                }
                                result.setData(list);
                            } catch (JSONException e) {
                                JSONObject itemObj = jsonObj.getJSONObject(NetData.NODE_DATA);
                                String json = itemObj.toString();
                                T data = (T) gson.fromJson(json, clazz);
                                list.add(data);
                                result.setData(list);
                            }
                        }
                    }
                    return result;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody, NetData<T> response) {
                    LogUtil.e(NetBase.getTag(), "NetBase onFailure: resultCode :" + statusCode + " --throwable :" + throwable.getMessage());
                    if (jsonToDataListener != null) {
                        statusCode = statusCode == 0 ? NetError.ERROR_OFFLINE : statusCode;
                        jsonToDataListener.onFailure(statusCode, throwable);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody, NetData<T> response) {
                    if (responseBody == null || response.getCode() == 1) {
                        if (jsonToDataListener != null) {
                            jsonToDataListener.onSuccess(statusCode, response);
                        }
                    } else {
                        if (jsonToDataListener != null) {
                            jsonToDataListener.onFailure(response.getCode(), new Throwable(response.getMsg()));
                        }
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (jsonToDataListener != null) {
                        int percent = totalSize > 0 ? (int) (1.0 * bytesWritten / totalSize * 100) : -1;
                        jsonToDataListener.onProgress(bytesWritten, totalSize, percent);
                    }
                }

                public void onStart() {
                    if (jsonToDataListener != null) {
                        jsonToDataListener.onStart();
                    }
                }

            };
            switch (method) {
                case POST:
                    // Passing context tags the request, so requests can be cancelled as a group.
                    asyncHttpClient.post(context, basePath + param.getAction(), param, responseHandler);
                    break;
                case GET:
                    asyncHttpClient.get(context, basePath + param.getAction(), param, responseHandler);
                    break;
                case HEAD:
                    asyncHttpClient.head(context, basePath + param.getAction(), param, responseHandler);
                    break;
            }
        }
    }

    /**
     * A file column whose file could not be opened is reported to the listener, and nothing is sent.
     */
    private static boolean failOnMissingFile(NetParam param, JsonToDataListener<?> listener) {
        if (param.fileError == null) {
            return false;
        }
        // The code 0 here goes straight to the listener and is not turned into ERROR_OFFLINE.
        // Returning true makes every execute variant return before sending.
        listener.onFailure(0, param.fileError);
        return true;
    }

    public static void cancelRequest(Context context) {
        // Cancels only asynchronous requests started with this same context through the Context
        // overload of execute; true allows requests already running to be interrupted.
        asyncHttpClient.cancelRequests(context, true);
    }

    /**
     * Blocks the calling thread until the request and its callbacks finish, using the five-minute
     * client. It returns the library's handle, or null when init or the listener is null or a file
     * failed to open.
     */
    public static <T> RequestHandle executeSync(final Method method, final NetParam param, final JsonToDataListener<T> jsonToDataListener, PathInitialization init) {
        RequestHandle result = null;
        if (init != null && jsonToDataListener != null) {
            if (failOnMissingFile(param, jsonToDataListener)) {
                return result;
            }
            final String basePath = AppController.isReleaseBuild() ? init.getReleasePath() : init.getDebugPath();
            // Logs the base path together with NetParam.toString, which lists the action and every
            // field.
            LogUtil.i(getTag(), "basePath:" + basePath + "params:" + param.toString());
            Type genType = jsonToDataListener.getClass().getGenericSuperclass();
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            final Class<?> clazz = (Class<?>) params[0];


            //在返回结果前先拦截一次，解析数据
            BaseJsonHttpResponseHandler responseHandler = new BaseJsonHttpResponseHandler<NetData<T>>() {

                @Override
                protected NetData<T> parseResponse(String responseString, boolean isFailure) throws Throwable {
                    LogUtil.i(NetBase.getTag(), responseString);
                    NetData<T> result = null;
                    if (isFailure || responseString == null) {
                        result = null;
                    } else {
                        if (jsonToDataListener != null) {
                            result = jsonToDataListener.parseResponse(responseString, isFailure);
                            if (result != null) {
                                return result;
                            }
                        }

                        JSONObject jsonObj = new JSONObject(responseString);
                        String msg = jsonObj.getString(NetData.NODE_MSG);
                        int code = jsonObj.getInt(NetData.NODE_CODE);
                        result = new NetData<T>();
                        result.setCode(code);
                        result.setMsg(msg);

                        if (code == 1 && !clazz.isAssignableFrom(Void.class)) {
                            List<T> list = new ArrayList<T>();
                            Gson gson = new Gson();
                            try {
                                JSONArray jsonArray = jsonObj.getJSONArray(NetData.NODE_DATA);
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject itemObj = jsonArray.getJSONObject(i);
                                    String json = itemObj.toString();
                                    T data = (T) gson.fromJson(json, clazz);
                                    list.add(data);
                                }
                                result.setData(list);
                            } catch (JSONException e) {
                                JSONObject itemObj = jsonObj.getJSONObject(NetData.NODE_DATA);
                                String json = itemObj.toString();
                                T data = (T) gson.fromJson(json, clazz);
                                list.add(data);
                                result.setData(list);
                            }
                        }
                    }
                    return result;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody, NetData<T> response) {
                    if (jsonToDataListener != null) {
                        // Unlike the asynchronous variants, this passes status 0 on as 0 rather
                        // than as ERROR_OFFLINE.
                        jsonToDataListener.onFailure(statusCode, throwable);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody, NetData<T> response) {
                    // Checks the parsed response rather than responseBody, so a null parse result
                    // counts as success and the listener gets onSuccess with a null NetData.
                    if (response == null || response.getCode() == 1) {
                        if (jsonToDataListener != null) {
                            jsonToDataListener.onSuccess(statusCode, response);
                        }
                    } else {
                        if (jsonToDataListener != null) {
                            jsonToDataListener.onFailure(response.getCode(), new Throwable(response.getMsg()));
                        }
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (jsonToDataListener != null) {
                        int percent = totalSize > 0 ? (int) (1.0 * bytesWritten / totalSize * 100) : -1;
                        jsonToDataListener.onProgress(bytesWritten, totalSize, percent);
                    }
                }

                public void onStart() {
                    if (jsonToDataListener != null) {
                        jsonToDataListener.onStart();
                    }
                }

            };
            switch (method) {
                case POST:
                    // result holds the handle for whichever verb was sent.
                    result = syncHttpClient.post(basePath + param.getAction(), param, responseHandler);
                    break;
                case GET:
                    result = syncHttpClient.get(basePath + param.getAction(), param, responseHandler);
                    break;
                case HEAD:
                    result = syncHttpClient.head(basePath + param.getAction(), param, responseHandler);
                    break;
            }
        }

        return result;
    }

    /**
     * Sends asynchronously to the given basePath instead of one taken from init, yet init must
     * still be non-null for anything to be sent. Status 0 is mapped to ERROR_OFFLINE as in the
     * first variant.
     */
    public static <T> void execute(String basePath, final Method method, final NetParam param, final JsonToDataListener<T> jsonToDataListener, PathInitialization init) {
        if (init != null && jsonToDataListener != null) {
            if (failOnMissingFile(param, jsonToDataListener)) {
                return;
            }
            Type genType = jsonToDataListener.getClass().getGenericSuperclass();
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            final Class<?> clazz = (Class<?>) params[0];

            BaseJsonHttpResponseHandler responseHandler = new BaseJsonHttpResponseHandler<NetData<T>>() {

                @Override
                protected NetData<T> parseResponse(String responseString, boolean isFailure) throws Throwable {
                    LogUtil.i(NetBase.getTag(), responseString);
                    NetData<T> result = null;
                    if (isFailure || responseString == null) {
                        result = null;
                    } else {
                        if (jsonToDataListener != null) {
                            result = jsonToDataListener.parseResponse(responseString, isFailure);
                            if (result != null) {
                                return result;
                            }
                        }

                        JSONObject jsonObj = new JSONObject(responseString);
                        String msg = jsonObj.getString(NetData.NODE_MSG);
                        int code = jsonObj.getInt(NetData.NODE_CODE);
                        result = new NetData<T>();
                        result.setCode(code);
                        result.setMsg(msg);

                        if (code == 1 && !clazz.isAssignableFrom(Void.class)) {
                            List<T> list = new ArrayList<T>();
                            Gson gson = new Gson();
                            try {
                                JSONArray jsonArray = jsonObj.getJSONArray(NetData.NODE_DATA);
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject itemObj = jsonArray.getJSONObject(i);
                                    String json = itemObj.toString();
                                    T data = (T) gson.fromJson(json, clazz);
                                    list.add(data);
                                }
                                result.setData(list);
                            } catch (JSONException e) {
                                JSONObject itemObj = jsonObj.getJSONObject(NetData.NODE_DATA);
                                String json = itemObj.toString();
                                T data = (T) gson.fromJson(json, clazz);
                                list.add(data);
                                result.setData(list);
                            }
                        }
                    }
                    return result;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody, NetData<T> response) {
                    if (jsonToDataListener != null) {
                        statusCode = statusCode == 0 ? NetError.ERROR_OFFLINE : statusCode;
                        jsonToDataListener.onFailure(statusCode, throwable);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody, NetData<T> response) {
                    if (responseBody == null || response.getCode() == 1) {
                        if (jsonToDataListener != null) {
                            jsonToDataListener.onSuccess(statusCode, response);
                        }
                    } else {
                        if (jsonToDataListener != null) {
                            jsonToDataListener.onFailure(response.getCode(), new Throwable(response.getMsg()));
                        }
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (jsonToDataListener != null) {
                        int percent = totalSize > 0 ? (int) (1.0 * bytesWritten / totalSize * 100) : -1;
                        jsonToDataListener.onProgress(bytesWritten, totalSize, percent);
                    }
                }

                public void onStart() {
                    if (jsonToDataListener != null) {
                        jsonToDataListener.onStart();
                    }
                }

            };
            switch (method) {
                case POST:
                    asyncHttpClient.post(basePath + param.getAction(), param, responseHandler);
                    break;
                case GET:
                    asyncHttpClient.get(basePath + param.getAction(), param, responseHandler);
                    break;
                case HEAD:
                    asyncHttpClient.head(basePath + param.getAction(), param, responseHandler);
                    break;
            }
        }
    }

    /**
     * Selects which client call each execute variant makes.
     */
    public enum Method {
        GET,
        POST,
        HEAD
    }

    /**
     * Supplies the two base paths. Subclass it and override either getter to send an action to a
     * different server path.
     */
    public static class PathInitialization {
        public String getDebugPath() {
            return (PATH_DEBUG_H_TEST_P_MOBILE2);
        }

        public String getReleasePath() {
            return PATH_RELEASE_API_MOBILE;
        }
    }

    /**
     * Base class for callers' listeners: only onSuccess is left abstract, and the other callbacks
     * have defaults. Create it as an anonymous subclass with a concrete type argument, because
     * execute reads that argument by reflection.
     */
    public abstract static class JsonToDataListener<T> implements JsonToDataListenerBase<T> {

        public void onStart() {

        }

        public void onProgress(long bytesWritten, long totalSize, int percent) {

        }

        @Override
        public void onFailure(int resultCode, Throwable throwable) {
            LogUtil.i(getTag(), "NetBase parse data error: resultCode :" + resultCode + " --throwable :" + throwable.getMessage());
            ToastManager.showNetErrorToast(resultCode, throwable.getMessage());
        }

        /**
         * Override to parse the raw body yourself. Returning a non-null NetData skips the default
         * msg, code and data parsing, while returning null keeps it. This hook is not called for
         * failure responses.
         */
        protected NetData<T> parseResponse(String responseString, boolean isFailure) throws Throwable {
            return null;
        }

    }

    /**
     * Declares the four callbacks; because it is private, callers reach them only through
     * JsonToDataListener.
     */
    private interface JsonToDataListenerBase<T> {
        public void onStart();

        public void onProgress(long bytesWritten, long totalSize, int percent);

        public void onFailure(int resultCode, Throwable throwable);

        public void onSuccess(int resultCode, NetData<T> data);
    }

    /**
     * Holds the request fields plus the action name and is built by chaining, starting with
     * action(), as in new NetParam().action("get_fans").column("lastid", 0).
     */
    public static class NetParam extends RequestParams {
        private String action;
        /**
         * Set when a File column could not be opened, and checked by execute before sending. Only
         * the most recent failure is kept.
         */
        private FileNotFoundException fileError;

        public final NetParam action(String action) {
            this.action = action;
            // Every action() call also adds the five basic columns, so a NetParam built without
            // action() lacks them and has an empty action.
            return basicColumn();
        }

        public final String getAction() {
            // A null action gives an empty suffix, and the URL is then just the base path.
            return action == null ? "" : action;
        }

        public final NetParam column(String name, Number value) {
            // Numbers are sent as text: 3 becomes "3" and 31.5f becomes "31.5".
            put(name, String.valueOf(value));
            return this;
        }

        public final NetParam column(String name, String value) {
            put(name, value);
            return this;
        }

        /**
         * Does not throw. A missing file is printed and stored in fileError, the chain continues,
         * and the failure surfaces when execute runs.
         */
        public final NetParam column(String name, File value) {
            try {
                put(name, value);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fileError = e;
            }
            return this;
        }

        public final NetParam column(String name, InputStream value) {
            put(name, value);
            return this;
        }

        @Override
        public String toString() {
            return "action:" + getAction() + "," + super.toString();
        }

        /**
         * Puts version, package, device model, system version and user code under the COLUMN_
         * names, with values from App and UserSession. The method is protected, so a subclass can
         * change the common set.
         */
        protected NetParam basicColumn() {
            put(COLUMN_APPVERSION, App.getVersionName());
            put(COLUMN_IDENTIFIER, App.getAppPackage());
            put(COLUMN_MOBILEDEVICE, App.getDeviceModel());
            put(COLUMN_MOBILESYSTEM, App.getSystemVersion());
            put(COLUMN_USERCODE, UserSession.getUsercode());
            return this;
        }

    }

    /**
     * A parsed reply: code and msg come from the top-level keys, and data is a list even when the
     * server sent a single object.
     */
    public static class NetData<T> {
        public static final String NODE_MSG = "msg";
        public static final String NODE_CODE = "code";
        public static final String NODE_DATA = "data";
        /**
         * The handlers treat 1 as success and pass any other value to onFailure.
         */
        private int code;
        private String msg;
        /**
         * Stays null unless code is 1 and T is not Void, or unless a custom parseResponse filled
         * it.
         */
        private List<T> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<T> getData() {
            return data;
        }

        public void setData(List<T> data) {
            this.data = data;
        }

    }

    /**
     * Returns the log tag "NetBase". JsonToDataListener calls it too, so its logs share the same
     * tag.
     */
    public static String getTag() {
        return NetBase.class.getSimpleName();
    }

}
