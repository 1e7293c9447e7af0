/*
 * Checks a version XML hosted on the server for a newer app build, asks the user to update,
 * downloads the APK with a progress notification and opens the system installer. One shared
 * instance holds the HTTP client and the notifier. setCallback runs the check when AppUpdatePrefs
 * says 72 hours have passed, and results, errors, progress and non-WiFi cases come back through
 * UpdateCallback. showUpdateDialog leads to handleUpdate, which installs an already-downloaded
 * file whose MD5 matches, or else downloads the file and checks its MD5 before installing. Outside
 * WiFi the download waits for the callback, and showWifiTipDialog can force it.
 */
package com.lanlevan.main.ui.update;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lanlevan.main.R;
import com.lanlevan.main.application.App;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.libs.MD5Util;
import com.lanlevan.main.libs.NetworkUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.net.ServerSetting;
import com.lanlevan.main.widget.dialog.DTAPPUpdateDialog;
import com.lanlevan.main.widget.dialog.DTTipDialog;

import java.io.File;
import java.io.IOException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AppUpdater {
    private static final String TAG = AppUpdater.class.getSimpleName();
    /**
     * The address passes through ServerSetting.address before it is used.
     */
    private static final String VERSION_XML_URL = ServerSetting.address("http://oss-static.vendor.example/static/app/android/vendor-app/version.xml");

    public static final String UPDATE_XML_URL =VERSION_XML_URL ;


    /**
     * UpdateCallback shows the no-network message for -1 and the update-failed message for every
     * other code, including -100.
     */
    private static final int ERROR_NO_NETWORK = -1;
    private static final int ERROR_UPDATE_FAILED = -100;

    private static AppUpdater instance;

    /**
     * Created together with the instance in getInstance, so this and the notifier are null until
     * the first getInstance call.
     */
    private static AsyncHttpClient httpClient;


    private static DownloadNotifier downloadNotifier;
    /**
     * Both dialog fields are static so that a new dialog can dismiss the one still on screen
     * before replacing it.
     */
    private static DTAPPUpdateDialog updateDialog;
    private static DTTipDialog wifiTipDialog;

    private UpdateCallback callback;
    private boolean forceDownload = false;
    /**
     * Set when a download starts and cleared on its success or failure. While it is true,
     * downloadApk does not start a second request.
     */
    private boolean downloading = false;
    /**
     * The MD5 of the version being downloaded, kept here because the download's success handler
     * does not receive the VersionInfo.
     */
    private String expectedMd5;


    private AppUpdater() {
    }

    /**
     * synchronized so that concurrent first calls build only one instance; the static client and
     * notifier are created once, alongside it.
     */
    public synchronized static AppUpdater getInstance() {
        if (instance == null) {
            httpClient = new AsyncHttpClient();
            // Tells the underlying Apache HttpClient to reject redirect chains that come back to
            // an address already visited.
            httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", false);
            httpClient.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");


            downloadNotifier = new DownloadNotifier();

            instance = new AppUpdater();
        }
        return instance;
    }

    /**
     * Replaces any earlier callback and may start a version check at once, so the callback should
     * be ready for results before it is passed in.
     */
    public AppUpdater setCallback(UpdateCallback callback) {
        this.callback = callback;

        checkUpdateIfNeeded();

        return this;
    }

    /**
     * Clears the field only if the same object is still registered, so an older caller cannot drop
     * a newer callback.
     */
    public AppUpdater removeCallback(UpdateCallback callback) {
        if (callback == this.callback) {
            this.callback = null;
        }
        return this;
    }

    public AppUpdater setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    public AppUpdater showUpdateDialog(Context context, final VersionInfo versionInfo) {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        updateDialog = new DTAPPUpdateDialog(context);
        // A forced update (must == 1) makes the dialog non-cancelable.
        updateDialog.setCancelable(!versionInfo.isMust()); // 是否强制更新
        App.getAppContext().getResources().getString(R.string.newAppVersion);
        updateDialog.setUpdateVersion(versionInfo.getVersionName().trim()).setUpdateMsg(versionInfo.getDescription().trim())
                .setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        updateDialog = null;
                        // The dialog is closed and cleared before handleUpdate, which may post a
                        // notification or open the installer.
                        handleUpdate(versionInfo);
                    }
                }).setOnNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                updateDialog = null;
            }
        }).setIsMust(versionInfo.isMust()).show();
        return this;
    }

    public AppUpdater showWifiTipDialog(Context context, final VersionInfo versionInfo) {


        if (wifiTipDialog != null && wifiTipDialog.isShowing()) {
            wifiTipDialog.dismiss();
        }

        wifiTipDialog = new DTTipDialog(context);

        wifiTipDialog.updataMessage(R.string.not_in_wifi_net_isDownLoad);
        wifiTipDialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiTipDialog.dismiss();
                wifiTipDialog = null;

                // Forcing the download makes handleUpdate skip the WiFi check, and the flag stays
                // set on the shared instance.
                forceDownload = true;

                handleUpdate(versionInfo);
            }
        });
        wifiTipDialog.setOnNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiTipDialog.dismiss();
                wifiTipDialog = null;
            }
        });
        wifiTipDialog.show();
        return this;
    }


    /**
     * Because shouldCheckUpdate records the check time whenever it returns true, this path fetches
     * at most once per 72 hours. The public fetchVersionInfo checks regardless of the interval.
     */
    private AppUpdater checkUpdateIfNeeded() {
        if (AppUpdatePrefs.shouldCheckUpdate()) {
            fetchVersionInfo();
        }

        return this;
    }

    private boolean needsUpdate() {
        // Uses StringUtil.compareVersion to compare the installed version name with the one in the
        // cached XML, not with the freshly parsed object.
        boolean needsUpdate = StringUtil.compareVersion(App.getVersionName(),AppUpdatePrefs.loadNetInfo().getVersionName());

        return needsUpdate;
    }


    public AppUpdater fetchVersionInfo() {
        httpClient.get(App.isDebug ? VERSION_XML_URL : VERSION_XML_URL,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset.
                        String xml = new String(responseBody);
                        // An empty body triggers neither onCheckResult nor onError.
                        if (!TextUtils.isEmpty(xml)) {
                            Serializer serializer = new Persister();
                            try {


                                VersionInfo info = serializer.read(VersionInfo.class, xml);
                                if (info != null) {
                                    // The XML is cached before needsUpdate runs, because
                                    // needsUpdate reads the version from preferences.
                                    AppUpdatePrefs.saveNetInfo(xml);// 如果网络有数据，缓存到本地

                                    if (callback != null) {
                                        callback.onCheckResult(needsUpdate(), info);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(ERROR_UPDATE_FAILED, e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                        if (callback != null) {
                            // A 200 status here maps to ERROR_UPDATE_FAILED; any other status,
                            // such as 0 or 404, maps to ERROR_NO_NETWORK.
                            callback.onError(statusCode == 200 ? ERROR_UPDATE_FAILED : ERROR_NO_NETWORK, e.getMessage());
                        }
                    }
                });

        return this;
    }



    private File getApkFile(String url) {
        String fileName = "vendor-app.apk";
        if(url.contains("/")) {
            // The name keeps its leading slash: ".../files/app.apk" gives "/app.apk", which is
            // then passed to FileUtil.getAppDownLoadSavePath.
            fileName = url.substring(url.lastIndexOf("/"), url.length());
        }
        File file = new File(FileUtil.getAppDownLoadSavePath(fileName));
        return file;
    }

    private void installApk(File savePath) {

        // The download notification is removed before the installer opens.
        if (downloadNotifier != null) {
            downloadNotifier.cancel();
        }

        // For a file in app-private storage, each parent directory under the files directory is
        // made executable for all users and the file is set to mode 644, so the separate installer
        // process can reach and read it.
        if (savePath != null && savePath.isFile() && savePath.getAbsolutePath().startsWith("/data/data/")) {
            Runtime runtime = Runtime.getRuntime();
            String cmd = "chmod 644 " + savePath.getAbsolutePath();
            for (File dir = savePath.getParentFile(); dir != null && dir.getAbsolutePath().startsWith(App.getAppContext().getFilesDir().getAbsolutePath()); dir = dir.getParentFile()) {
                dir.setExecutable(true, false);
            }
            try {
                runtime.exec(cmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + savePath.getAbsolutePath()), "application/vnd.android.package-archive");

        App.getAppContext().startActivity(intent);
    }

    private void handleUpdate(VersionInfo versionInfo) {
        if (versionInfo != null) {
            // A file already on disk with a matching MD5 is installed without a new download.
            // Otherwise the expected MD5 is kept for the check after the download.
            if (forceDownload || NetworkUtil.checkWifiConnected()) {
                File apk = getApkFile(versionInfo.getUrl());
                if (apk != null && apk.exists() && apk.isFile() && MD5Util.getFileMD5String(apk).equals(versionInfo.getMd5())) {// MD5校验
                    installApk(apk);
                } else {
                    expectedMd5 = versionInfo.getMd5();
                    downloadApk(versionInfo.getUrl());
                }
            } else {// 在非WiFi网络情况，交给回调处理
                // The boolean that onNotWifi returns is not used here.
                if (callback != null) {
                    callback.onNotWifi(versionInfo);
                }
            }
        }
    }

    private void downloadApk(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (downloadNotifier != null) {
                // The notification is posted before the downloading check, so it also reappears
                // when a download is already running.
                downloadNotifier.show();
            }

            if (downloading) {
            }
            if(!downloading){
                // Derives the same name as getApkFile, so a later handleUpdate finds this file for
                // its MD5 check.
                String fileName = url.substring(url.lastIndexOf("/"), url.length());
                final File apk = new File(FileUtil.getAppDownLoadSavePath(fileName));

                if (callback != null) {
                    callback.onStart();
                }
                downloading = true;

                // The false argument makes the handler overwrite the target file instead of
                // appending to it.
                httpClient.get(url, new FileAsyncHttpResponseHandler(apk, false) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        downloading = false;
                        if (callback != null) {
                            callback.onFailure2(statusCode == 200 ? ERROR_UPDATE_FAILED : ERROR_NO_NETWORK, throwable.getMessage());
                        }
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        downloading = true;
                        // Percent of the bytes received so far; for example, 512 of 2048 bytes
                        // gives 25.
                        int progress = (int) (((double) bytesWritten) / ((double) totalSize) * 100);
                        if (callback != null) {
                            callback.onProgress2(progress);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        downloading = false;
                        String md5 = expectedMd5;
                        String fileMd5 = MD5Util.getFileMD5String(apk);
                        // An empty expected MD5, an unreadable file and a mismatch all delete the
                        // file and report a failure, so only a file with a matching MD5 reaches
                        // installApk.
                        if (TextUtils.isEmpty(md5) || fileMd5 == null || !fileMd5.equals(md5)) {// MD5校验
                            apk.delete();
                            if (callback != null) {
                                callback.onFailure2(ERROR_UPDATE_FAILED, App.getAppContext().getResources().getString(R.string.download_failed));
                            }
                            return;
                        }
                        // installApk cancels the progress notification first, and onDownloaded
                        // then posts the success notification.
                        installApk(apk);

                        if (callback != null) {
                            callback.onDownloaded(apk);
                        }
                    }
                });
            }


        }
    }

    /**
     * The default methods drive the shared notifier and show toasts. Subclasses must handle a
     * check result and a non-WiFi network.
     */
    public static abstract class UpdateCallback {
        /**
         * Per-callback state, so it starts again at 0 when a new callback object is registered.
         */
        int lastProgress = 0;

        public abstract void onCheckResult(boolean needsUpdate, VersionInfo versionInfo);

        public void onError(int errorCode, String message) {
            int msg = errorCode != ERROR_NO_NETWORK ? R.string.file_update_failed : R.string.net_error_nonet;
            Toast.makeText(App.getAppContext(), App.getAppContext().getResources().getString(msg), Toast.LENGTH_SHORT).show();
        }

        public void onStart() {

        }

        public void onProgress2(int progress) {

            if (downloadNotifier != null) {
                // A value below the last step, as at the start of a new download, restarts the
                // throttle.
                if (progress < lastProgress) {
                    lastProgress = 0;
                }
                // lastProgress rises by 5 per update however far progress jumped. From 0, progress
                // 6 updates and sets 5; 10 is skipped because 10 - 5 is not above 5; 11 updates
                // and sets 10. After a jump to 50, each following call updates until lastProgress
                // catches up.
                if (progress - 5 > lastProgress) {
                    lastProgress += 5;
                    downloadNotifier.update(progress);
                }
            }
        }

        public void onMessage(String message) {

        }

        public void onDownloaded(File apk) {
            if (downloadNotifier != null) {
                downloadNotifier.showSuccess();
            }
        }

        public abstract boolean onNotWifi(VersionInfo versionInfo);

        public void onFailure2(int errorCode, String message) {

            if (downloadNotifier != null) {
                downloadNotifier.showFailure(message);
            }
            // Applies the same code-to-message rule as onError, after the notification has shown
            // the failure.
            int msg = errorCode != ERROR_NO_NETWORK ? R.string.file_update_failed : R.string.net_error_nonet;
            Toast.makeText(App.getAppContext(), App.getAppContext().getResources().getString(msg), Toast.LENGTH_SHORT).show();
        }
    }

    private static class DownloadNotifier {
        private NotificationManager notificationManager = null;
        /**
         * A drawable resource id reused as the notification id. With a single id, each notify
         * replaces the previous notification.
         */
        private int notificationId = R.drawable.action_download;

        String textDownloading = App.getAppContext().getResources().getString(R.string.detuCamera_Is_downLoading_please_wait);
        String textAlreadyDownloaded =  App.getAppContext().getResources().getString(R.string.hasdownload_);
        String textSuccess =  App.getAppContext().getResources().getString(R.string.download_success);
        String textFailed =  App.getAppContext().getResources().getString(R.string.download_failed);

        private NotificationCompat.Builder builder;

        public DownloadNotifier() {
            notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(App.getAppContext())
                    .setTicker(textDownloading)
                    .setContentTitle(textDownloading)
                    .setContentText(textAlreadyDownloaded + "0%")
                    .setSmallIcon(R.drawable.action_download)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setProgress(100, 0, true);
        }

        public void show() {
            // Resets to an indeterminate bar at 0%, so a repeated download does not start from the
            // last progress shown.
            builder.setOngoing(true).setContentTitle(textDownloading).setContentText(textAlreadyDownloaded + "0%").setProgress(100, 0, true);
            notificationManager.notify(notificationId, builder.build());
        }

        public void cancel() {
            notificationManager.cancel(notificationId);
        }

        public void update(int progress) {
            builder.setProgress(100, progress, false).setContentText(textAlreadyDownloaded + progress + "%");
            notificationManager.notify(notificationId, builder.build());
        }

        public void showSuccess() {
            cancel();
            // Cancelling first and removing the bar with setProgress(0, 0, false) turns the
            // ongoing progress item into a result notification the user can dismiss.
            builder.setOngoing(false).setProgress(0, 0, false).setContentTitle(textSuccess).setContentText(textSuccess);
            notificationManager.notify(notificationId, builder.build());
        }

        public void showFailure(String failure) {
            cancel();
            // Falls back to the generic failure text when no message is given.
            builder.setOngoing(false).setProgress(0, 0, false).setContentTitle(textFailed)
                    .setContentText(TextUtils.isEmpty(failure) ? textFailed : failure);
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
