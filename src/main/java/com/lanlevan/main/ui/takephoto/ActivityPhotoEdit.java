/*
 * Drives the screen where a freshly stitched panorama or a saved draft gets a title, address and
 * tags, and is then saved to the draft box, uploaded, or uploaded and shared. initData reads the
 * source type from the intent and binds the views. injectViews then either starts stitching with a
 * timestamped default title or loads the saved draft entity. initViews asks for a location fix
 * that, for stitch sources only, replaces the address and default title. Saving, uploading and
 * sharing all wait for stitchDone. Uploading takes a sign request and then the file upload, after
 * which checkUploadComplete, run from the upload callback or from onResume, either shares to the
 * one selected target or finishes; picEntity is the record every step reads and fills, keyed by
 * its creation time in the photo DAO.
 */
package com.lanlevan.main.ui.takephoto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.xmp.impl.DetuMetadataUtils;
import com.baidu.location.BDLocation;
import com.lanlevan.main.R;
import com.lanlevan.main.application.App;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.ImageOptions;
import com.lanlevan.main.application.LocationHelper2;
import com.lanlevan.main.application.LocationHelper2.LocationCallback;
import com.lanlevan.main.application.PanoramaStitcher;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetBase.JsonToDataListener;
import com.lanlevan.main.application.network.NetBase.NetData;
import com.lanlevan.main.application.network.NetGetLocation;
import com.lanlevan.main.application.network.NetUpload;
import com.lanlevan.main.application.network.NetUpload.DataUploadResult;
import com.lanlevan.main.application.network.NetUpload.DataVideoSign;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.libs.LocationUtil;
import com.lanlevan.main.libs.PicUtils;
import com.lanlevan.main.libs.TimeUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.libs.share.ShareManager;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.NewMine.FragmentMineDraftbox;
import com.lanlevan.main.ui.NewMine.FragmentMinePano;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.TAG.TagGroup;
import com.lanlevan.main.widget.TAG.TagGroup.OnTagTouchListener;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;
import com.google.android.apps.lightcycle.panorama.StitchingServiceManager.ProgressUpdateCallback;
import com.google.android.apps.lightcycle.storage.LocalSessionStorage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the upload button and the four share icons; the boolean fields
 * below tie the asynchronous stitch, location, upload and share callbacks to what the screen
 * shows.
 */
public class ActivityPhotoEdit extends ActivityBase implements OnClickListener {
    /**
     * Intent extra holding SOURCE_STITCH or SOURCE_DRAFT; when it is absent sourceType stays -1
     * and neither setup branch in injectViews runs.
     */
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_DATA = "data";
    /**
     * Path of the unstitched input image for a stitch source; it is deleted when stitching
     * delivers its result or when the user gives up the picture.
     */
    public static final String EXTRA_PICTURE_FILE = "picture_file";

    /**
     * Set to the newly created screen in initData and not cleared anywhere in this class.
     */
    public static ActivityPhotoEdit instance;

    /**
     * A share link is one of these bases followed by the server upload id; the test base is used
     * whenever AppController does not report a release build.
     */
    public static String SHARE_URL_TEST = "http://www.test.panoshow.example/pano/show/";
    public static String SHARE_URL = "http://www.panoshow.example/pano/show/";

    public static final int SOURCE_STITCH = 0; // 其他
    public static final int SOURCE_DRAFT = 1; // 草稿箱
    /**
     * The saved thumbnail is 640 by 320, the same 2:1 shape as the preview box sized in initData.
     */
    private static final int THUMB_WIDTH = 640;
    private static final int THUMB_HEIGHT = THUMB_WIDTH / 2;


    private LinearLayout.LayoutParams photoLayoutParams;// 显示拼接后照片的布局参数
    public static boolean debugEnabled = false;
    private String picturePath;
    private String smallPicUri;
    private LocationHelper2 locationHelper;

    private ImageView photoImage, shareWeixinIcon, shareWeiboIcon, shareQzoneIcon, shareCircleIcon;// 照片显示
    private EditText titleEdit;// 照片标题
    private TextView addressView;// 照片地址
    private TagGroup tagGroup;// 标签组
    private Button uploadButton;// 上传按钮
    private String defaultTitle;// 默认照片标题

    private TextView stitchText;
    private ProgressBar stitchProgress;

    /**
     * Stays -1 when the intent carries no source extra.
     */
    private int sourceType = -1;// 照片的来源
    private TablePicEntity picEntity = null;;// 照片的实体
    public LocalSessionStorage sessionStorage = null;

    private String picName, address;
    /**
     * Both stay 0 until a location fix or a draft's EXIF sets them; when both are 0 no GPS tags
     * are written into the stitched file.
     */
    private double latitude, longitude;// 拍摄时的位置
    private boolean stitchDone = false;// 照片合成是否完成
    /**
     * Set on every upload progress report and cleared on success or failure; onDestroy uses it to
     * tell the user an upload was cut off.
     */
    private boolean uploading = false;
    private boolean uploadDone = false;
    /**
     * Together with uploadDone and resumed, makes checkUploadComplete act only once, the first
     * time a finished upload meets a resumed screen.
     */
    private boolean showUploadSuccess = true;
    private boolean paused = false, resumed = true;

    /**
     * Once a share errors or is cancelled, the upload button only repeats the share and never
     * starts another upload.
     */
    private boolean shareFailed = false;
    /**
     * Last tapped share target; it is only used while one of the selected flags below is true.
     */
    private SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
    /**
     * Lets the label switch at 100 percent upload progress happen only once.
     */
    private boolean firstProgress = true;
    private boolean titlePending;// 照片标题是否待定
    /**
     * At most one of these is true at a time, because each icon tap clears the other three.
     */
    private boolean circleSelected = false, weixinSelected = false, weiboSelected = false, qzoneSelected = false;
    private UMShareAPI umShareApi;
    private String picTitle;// 照片标题
    private String shareText;// 分享的文本
    private String shareUrl;// 分享的URL
    private String shareSuffix;// 分享后缀

    private boolean firstFocus;
    /**
     * Cleared in onDestroy so a finished upload does not start a share on a destroyed screen.
     */
    private boolean alive = true;

    /**
     * The order of calls matters: sourceType and sessionStorage must be set before injectViews
     * starts stitching, because the stitch result handler reads sessionStorage; initMenu must bind
     * the views before injectViews and initViews fill them.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        instance = this;
        firstFocus = true;
        umShareApi = UMShareAPI.get(this);
        setTitle(R.string.photoedit_title);
        setContentView(R.layout.activity_photo_edit);
        // The preview height is half the screen width, giving a 2:1 frame for the panorama.
        photoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getScreenWidth() / 2);
        picEntity = new TablePicEntity();
        tagGroup = (TagGroup) ViewUtil.findViewById(this, R.id.photoedit_taggroup);
        shareSuffix = getResources().getString(R.string.to_share_end);
        Intent intent = getIntent();
        if (intent != null) {
            sourceType = intent.getIntExtra(EXTRA_SOURCE, -1);
        }
        if (sourceType == SOURCE_STITCH) {
            sessionStorage = PanoramaStitcher.getLocalSessionStorage();
        }
        initMenu();
        injectViews();
        initViews();
    }

    /**
     * Binds every view used later and installs the touch, tag and click listeners.
     */
    private void initMenu() {
        photoImage = (ImageView) ViewUtil.findViewById(this, R.id.photoedit_photoimage);
        stitchProgress = (ProgressBar) ViewUtil.findViewById(this, R.id.pb_stitchbar);
        stitchText = (TextView) ViewUtil.findViewById(this, R.id.stitch_tv);
        titleEdit = (EditText) ViewUtil.findViewById(this, R.id.photoedit_phototitle);
        addressView = (TextView) ViewUtil.findViewById(this, R.id.photoedit_photoaddress);
        uploadButton = (Button) ViewUtil.findViewById(this, R.id.upload);
        shareWeixinIcon = (ImageView) ViewUtil.findViewById(this, R.id.photoedit_share_weixin);
        shareWeiboIcon = (ImageView) ViewUtil.findViewById(this, R.id.photoedit_share_weibo);
        shareQzoneIcon = (ImageView) ViewUtil.findViewById(this, R.id.photoedit_share_qqzone);
        shareCircleIcon = (ImageView) ViewUtil.findViewById(this, R.id.photoedit_share_weixin_crcle);

        ((RelativeLayout) ViewUtil.findViewById(this, R.id.stitch_rl)).setLayoutParams(photoLayoutParams);

        // While the title is pending, the first touch clears it; returning false lets the EditText
        // still handle the touch normally.
        titleEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                if (titlePending) {
                    titlePending = false;
                    titleEdit.setText("");
                }
                return false;
            }
        });
        // Touching a tag refills an empty title with defaultTitle, unless the title is pending.
        tagGroup.setOnTagTouchListener(new OnTagTouchListener() {
            @Override
            public void onTagTouch() {
                if (TextUtils.isEmpty(titleEdit.getText().toString()) && !titlePending)
                    titleEdit.setText(defaultTitle);
            }
        });

        uploadButton.setOnClickListener(this);
        shareWeixinIcon.setOnClickListener(this);
        shareWeiboIcon.setOnClickListener(this);
        shareQzoneIcon.setOnClickListener(this);
        shareCircleIcon.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain posts message 1, so the handler focuses the title and toggles
        // the keyboard 500 ms later.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * Requests a location fix. Only stitch sources use it; for drafts the callback does nothing
     * and the helper runs until onDestroy stops it.
     */
    private void initViews() {
        locationHelper = new LocationHelper2();
        locationHelper.locate(new LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation location) {
                if (sourceType == SOURCE_STITCH) {
                    // If province, city or district is missing, the address becomes the
                    // unknown-address text and the name keeps the default prefix. The title box is
                    // left alone, but the coordinates are still kept for the EXIF GPS tags.
                    if (TextUtils.isEmpty(location.getProvince()) || TextUtils.isEmpty(location.getCity()) || TextUtils.isEmpty(location.getDistrict())) {
                        address = getResources().getString(R.string.address_unknow);
                        picEntity.setAddress(address);
                        addressView.setText(address);
                        picName = getResources().getString(R.string.photoedit_title_def) + "\t" + TimeUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                        picEntity.setPicName(picName);
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        locationHelper.stop();
                    } else {
                        // When province and city are the same text, it is written once, so such a
                        // place gives city plus district instead of repeating the city.
                        if (location.getProvince().equals(location.getCity())) {
                            address = location.getCity() + location.getDistrict();
                        } else {
                            address = location.getProvince() + location.getCity() + location.getDistrict();
                        }
                        picEntity.setAddress(address);
                        addressView.setText(address);
                        // The name is the address, a tab, then the current time in yyyy-MM-dd
                        // HH:mm:ss form.
                        picName = address + "\t" + TimeUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                        // The title box is overwritten only while it is empty or still shows the
                        // earlier default, so a title the user typed survives the fix.
                        if (TextUtils.isEmpty(titleEdit.getText().toString()) || titleEdit.getText().toString().equals(defaultTitle)) {
                            titleEdit.setText(picName);
                        }
                        picEntity.setPicName(picName);
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        locationHelper.stop();
                    }
                    // Later Enter presses and tag touches refill an empty title with this newest
                    // default.
                    defaultTitle = picName;
                }
            }

            @Override
            public void onLocationUnavailable() {
                locationHelper.stop();
            }
        });
    }

    /**
     * 填充数据
     */
    private void injectViews() {
        if (sourceType == SOURCE_STITCH) {
            titlePending = false;

            // Path of the image to be stitched, passed in by the caller; it is shown as the
            // preview until the stitch result replaces it with the thumbnail.
            picturePath = getIntent().getStringExtra(EXTRA_PICTURE_FILE);
            // The creation time is the key used to delete or update this record in the photo DAO.
            picEntity.setCreateTime(System.currentTimeMillis());
            ImageLoader.getInstance().displayImage("file://" + picturePath, photoImage);
            // The default title is the default-title text, a tab and a timestamp; the location
            // callback may replace it later.
            picName = getResources().getString(R.string.photoedit_title_def) + "\t"
                    + TimeUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
            defaultTitle = picName;
            picEntity.setPicName(picName);
            addressView.setText(getResources().getString(R.string.address_unknow));
            startStitching();
        }
        if (sourceType == SOURCE_DRAFT) {
            titlePending = false;
            // Replaces the blank entity made in initData with the saved draft, so EXTRA_DATA must
            // hold a TablePicEntity for draft sources.
            picEntity = (TablePicEntity) getIntent().getSerializableExtra(EXTRA_DATA);
            if (picEntity.getSmallPicPath().startsWith("content://media/external/images/media/")) {
                ImageLoader.getInstance().displayImage(picEntity.getSmallPicPath(), photoImage, ImageOptions.getRgbOptions());
                smallPicUri = picEntity.getSmallPicPath();
            } else {
                ImageLoader.getInstance().displayImage("file://" + picEntity.getSmallPicPath(), photoImage);
                smallPicUri = "file://" + picEntity.getSmallPicPath();
            }
            titleEdit.setText(picEntity.getPicName());
            picTitle = picEntity.getPicName();
            shareText = picEntity.getPicName() + shareSuffix;
            // The share link comes from the stored upload id; a draft that was never uploaded has
            // an empty id, which leaves the bare base.
            if (AppController.isReleaseBuild()) {
                shareUrl = SHARE_URL + picEntity.getUploadid();
            } else {
                shareUrl = SHARE_URL_TEST + picEntity.getUploadid();
            }

            // With no stored address, GPS is read from the full picture's EXIF and turned into an
            // address over the network. A missing EXIF or a missing coordinate leaves the
            // unknown-address text.
            if (TextUtils.isEmpty(picEntity.getAddress())) {
                ExifInterface exifInterface = null;
                try {
                    exifInterface = new ExifInterface(picEntity.getPicpath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (exifInterface == null
                        || TextUtils.isEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE))
                        || TextUtils.isEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))) {
                    addressView.setText(getResources().getString(R.string.address_unknow));
                } else {
                    float[] gpsInfo = new float[2];
                    // getLatLong fills latitude and then longitude in decimal degrees, sent as
                    // "lat,lng", for example 39.9,116.4.
                    exifInterface.getLatLong(gpsInfo);
                    String latLong = gpsInfo[0] + "," + gpsInfo[1];
                    latitude = gpsInfo[0];
                    longitude = gpsInfo[1];
                    NetGetLocation.getLocation(latLong, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            String data = new String(bytes);
                            String address;
                            // The reply is read by key through LocationUtil.getString, with the
                            // same rule as the location callback of writing the city once when it
                            // equals the province.
                            if (LocationUtil.getString(data, "city").equals(LocationUtil.getString(data, "province"))) {
                                address = LocationUtil.getString(data, "city") + LocationUtil.getString(data, "district");
                            } else {
                                address = LocationUtil.getString(data, "province") + LocationUtil.getString(data, "city")
                                        + LocationUtil.getString(data, "district");
                            }
                            // Stored on the entity so a later draft save keeps the resolved
                            // address.
                            picEntity.setAddress(address);
                            addressView.setText(address);
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            addressView.setText(getResources().getString(R.string.address_unknow));
                        }
                    });

                }
            } else {
                addressView.setText(picEntity.getAddress());
            }

            if (!TextUtils.isEmpty(picEntity.getTags())) {
                // Tags are stored as one comma-joined string, matching the join in uploadVideo and
                // onRightClick.
                tagGroup.setTags(picEntity.getTags().split(","));
            }
            // A draft is already stitched, so saving and uploading are allowed at once.
            stitchDone = true;
        }
    }

    /**
     * Starts the stitcher and registers the progress callback; onResult finishes the file work and
     * sets stitchDone, which unlocks saving and uploading.
     */
    private void startStitching() {
        PanoramaStitcher.startStitching();
        PanoramaStitcher.setProgressCallback(new ProgressUpdateCallback() {
            @Override
            public void onProgress(final String content, final Uri uri, final int progress) {
                stitchText.setVisibility(View.VISIBLE);
                stitchProgress.setProgress(progress);
            }

            @Override
            public void onResult(final String path, final Uri uri) {
                // When auto-save is on, a copy goes into the system gallery and a media-scan
                // broadcast is sent for the stitched file.
                if (AppPrefs.isOnCheckedAutoSave()) {
                    try {
                        MediaStore.Images.Media.insertImage(getContentResolver(), path, picEntity.getPicName(), "");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uriFile = Uri.fromFile(new File(path));
                    intent.setData(uriFile);
                    sendBroadcast(intent);
                }
                // The input image is no longer needed once the stitched file exists.
                FileUtil.deleteFile(picturePath);
                picEntity.setPicpath(path);
                stitchText.setVisibility(View.GONE);
                stitchProgress.setVisibility(View.GONE);
                // The thumbnail file name uses picName as it is at this moment, which may already
                // be the location-based name; the path stored next must use the same name to point
                // at this file.
                FileUtil.saveFile(PicUtils.bitmap2Bytes(PicUtils.getImageThumbnail(path, THUMB_WIDTH, THUMB_HEIGHT)),
                        "smallPhoto" + "/", picEntity.getPicName() + ".jpg");// 把照片保存到本地做存储
                picEntity.setSmallPicPath(FileUtil.getSmallPhoto() + "/" + picEntity.getPicName() + ".jpg");
                ImageLoader.getInstance().displayImage("file://" + picEntity.getSmallPicPath(), photoImage);
                // The GPano crop values are read from the stitched file's metadata and joined as
                // "left,top,fullWidth,fullHeight", for example 0,500,8000,4000; a missing key
                // appears as the text null.
                Map<String, String> info = DetuMetadataUtils.loadMetadataFromFile(picEntity.getPicpath());
                StringBuilder sb = new StringBuilder();
                sb.append(info.get("GPano:CroppedAreaLeftPixels")).append(",").append(info.get("GPano:CroppedAreaTopPixels")).append(",")
                        .append(info.get("GPano:FullPanoWidthPixels")).append(",").append(info.get("GPano:FullPanoHeightPixels"));
                String thumbRect = sb.toString();
                picEntity.setThumbnailRect(thumbRect);

                // Removes the parent of the stitching session directory, so all the temporary
                // session data goes with it.
                if (FileUtil.isAbsExist(sessionStorage.sessionDir)) {
                    FileUtil.removeAbsDir(new File(sessionStorage.sessionDir).getParent());// 删除拼接临时生成的文件夹
                }

                ExifInterface exifInterface;
                try {
                    exifInterface = new ExifInterface(picEntity.getPicpath());
                    // GPS tags are skipped only when both coordinates are 0. Positive values get N
                    // or E, zero or negative get S or W, and the degree-minute-second text comes
                    // from LocationUtil.decimalToDMS.
                    if (latitude != 0 || longitude != 0) {
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, LocationUtil.decimalToDMS(latitude));
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, LocationUtil.decimalToDMS(longitude));
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
                    }
                    // EXIF dates use colons in the date part. saveAttributes rewrites the file,
                    // and an IO error only skips the tags; stitchDone is set either way.
                    exifInterface.setAttribute(ExifInterface.TAG_DATETIME,
                            TimeUtil.transferLongToDate("yyyy:MM:dd HH:mm:ss", System.currentTimeMillis()));
                    exifInterface.setAttribute(ExifInterface.TAG_MAKE, "Panoshow");
                    exifInterface.setAttribute(ExifInterface.TAG_MODEL, App.getDeviceModel());
                    exifInterface.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                stitchDone = true; // 照片拼接完成
            }
        });
    }

    /**
     * A stitch source asks for confirmation. The dialog's left button deletes any database row
     * with this creation time and the small, full and input files before closing. A draft closes
     * at once, since nothing new was written for it.
     */
    private void confirmExit() {
        if (sourceType == SOURCE_STITCH) {
            new DTChoiseDialog(this).setTitle(R.string.dialog_msg_giveup_pic).setLeft(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 删除数据库中照片记录
                    AppController.getInstance().getPhotoDao().deleteById(picEntity.getCreateTime());
                    // 删除小图片
                    FileUtil.deleteFile(picEntity.getSmallPicPath());
                    // 删除位图
                    FileUtil.deleteFile(picEntity.getPicpath());
                    // 删除picturePath
                    if (!TextUtils.isEmpty(picturePath)) {
                        FileUtil.deleteFile(picturePath);
                    }
                    DTUtils.hideKeyBoard(titleEdit);
                    finish();
                }
            }).show();
        } else {
            DTUtils.hideKeyBoard(titleEdit);
            finish();
        }
    }

    /**
     * Returns the text after the last slash, for example /sdcard/pano/a.jpg gives a.jpg. With no
     * slash the result is null, and pathName must not be null.
     */
    public String getFileName(String pathName) {
        int start = pathName.lastIndexOf("/");
        int end = pathName.length();
        String fileName = null;
        if (start != -1 && end != -1) {
            fileName = pathName.substring(start + 1, end);
        }
        return fileName;
    }

    /**
     * First of the two upload steps: asks the server for a sign for this file name, then hands it
     * to uploadVideo.
     */
    private void startUpload() {
        uploadButton.setText(R.string.photoedit_getsign);
        getCircularProgressLayout().setVisibility(View.VISIBLE);
        // An empty click listener makes the overlay clickable, so taps on it do not reach the
        // views beneath during the upload; the touch listener returns false so that click handling
        // still runs.
        getCircularProgressLayout().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        getCircularProgressLayout().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        getTasksCompletedText().setText(R.string.photoedit_getsign);
        String name = getFileName(picEntity.getPicpath());
        NetUpload.getVideoSign(this, name, new JsonToDataListener<DataVideoSign>() {
            @Override
            public void onSuccess(int statusCode, NetData<DataVideoSign> netData) {
                List<DataVideoSign> signList = netData.getData();
                // Only a reply with exactly one sign entry goes on; with any other count nothing
                // more happens and the overlay stays shown.
                if (signList != null && signList.size() == 1) {
                    // The title sent is the title box text at the moment the sign arrives.
                    uploadVideo(signList.get(0), titleEdit.getText().toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                super.onFailure(statusCode, throwable);
                getCircularProgressLayout().setVisibility(View.GONE);
                getCircularProgressLayout().setOnClickListener(null);
                getCircularProgressLayout().setOnTouchListener(null);
                getTasksCompletedText().setText(R.string.photoedit_upload_error);
                uploadButton.setText(R.string.photoedit_upload_error);
            }
        });
    }

    private void uploadVideo(DataVideoSign dataSign, String title) {
        // Joins the tags with commas, giving a,b,c for three tags and an empty string for none;
        // onRightClick uses the same loop.
        String[] tagStr = tagGroup.getTags();
        String tags = "";
        if (tagStr.length > 1) {
            for (int i = 0; i < tagStr.length; i++) {
                if (i == 0) {
                    tags = tagStr[0];
                } else {
                    tags += ("," + tagStr[i]);
                }
            }
        } else if (tagStr.length == 1) {
            tags = tagStr[0];
        }
        String vthumb = "";
        StringBuilder sb = new StringBuilder();
        // Hand-built JSON. Address and tags pass through JSONObject.quote so quotes inside them
        // are escaped, while the coordinates and crop rect are written as quoted strings, for
        // example
        // {"address":"X","lng":"116.4","lat":"39.9","tags":"a,b","cutsize":"0,500,8000,4000"}; a
        // null address becomes the text null.
        sb.append("{\"address\":").append(JSONObject.quote(String.valueOf(picEntity.getAddress()))).append(",").append("\"lng\":").append("\"").append(longitude)
                .append("\",").append("\"lat\":").append("\"").append(latitude).append("\",").append("\"tags\":").append(JSONObject.quote(tags))
                .append(",").append("\"cutsize\":").append("\"").append(picEntity.getThumbnailRect()).append("\"}");
        String vinfo = sb.toString();
        File file = new File(picEntity.getPicpath());
        // The sign's key and token authorize this upload of the full stitched file.
        NetUpload.uploadVideo(this, dataSign.getKey(), dataSign.getToken(), title, vinfo, vthumb, file, new JsonToDataListener<DataUploadResult>() {

            @Override
            public void onSuccess(int i, NetData<DataUploadResult> netData) {
                // uploadDone is set first so that checkUploadComplete, called at the end of this
                // method or later from onResume, sees the finished upload.
                uploadDone = true;
                List<DataUploadResult> resultList = netData.getData();
                // The id of the first result becomes the upload id used in the share link, so the
                // server must return at least one result.
                String uploadid = String.valueOf(resultList.get(0).getId());
                picEntity.setUploadid(uploadid);
                picTitle = picEntity.getPicName();
                String prefix = getResources().getString(R.string.to_share_auther);
                String name = UserSession.getCurrentUser().getNickname();
                // Share text is the author prefix, the user's nickname, a dash, the title and the
                // suffix; shareTo rebuilds it from the current title before sharing.
                shareText = prefix + name + "-" + picTitle + shareSuffix;
                if (picEntity.getSmallPicPath().startsWith("content://media/external/images/media/")) {
                    smallPicUri = picEntity.getSmallPicPath();
                } else {
                    ImageLoader.getInstance().displayImage("file://" + picEntity.getSmallPicPath(), photoImage);
                    smallPicUri = "file://" + picEntity.getSmallPicPath();
                }
                if (AppController.isReleaseBuild()) {
                    shareUrl = SHARE_URL + uploadid;
                } else {
                    shareUrl = SHARE_URL_TEST + uploadid;
                }
                uploading = false;
                getCircularProgressLayout().setVisibility(View.GONE);
                getCircularProgressLayout().setOnClickListener(null);
                getCircularProgressLayout().setOnTouchListener(null);
                // If the screen is paused at this point nothing happens yet; onResume repeats the
                // check.
                checkUploadComplete();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                super.onFailure(statusCode, throwable);
                uploading = false;
                getTasksCompletedView().setProgress(0);
                getCircularProgressLayout().setVisibility(View.GONE);
                getCircularProgressLayout().setOnClickListener(null);
                getCircularProgressLayout().setOnTouchListener(null);
                // The retry label says share again when a target is selected and upload again
                // otherwise.
                if (weixinSelected || circleSelected || weiboSelected || qzoneSelected) {
                    uploadButton.setText(R.string.photoedit_share_again);
                } else {
                    uploadButton.setText(R.string.photoedit_upload_again);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, int percent) {
                super.onProgress(bytesWritten, totalSize, percent);
                uploading = true;
                // Reports from 0 to 99 move the ring. The first report of 100 or more fills the
                // ring and switches the label, and firstProgress keeps later reports from doing it
                // again.
                if (percent >= 0 && percent < 100) {
                    getTasksCompletedView().setProgress(percent);
                } else if (percent >= 100 && firstProgress) {
                    firstProgress = false;
                    getTasksCompletedView().setProgress(100);
                    getTasksCompletedText().setText(R.string.photoedit_uploading);
                }
            }

        });
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onClick(View v) {
        // Each share icon toggles itself and clears the other three, so tapping the selected icon
        // again leaves none selected. shareMedia still changes to that target, but it is only used
        // while a flag is true.
        switch (v.getId()) {
        case R.id.photoedit_share_weixin_crcle:
            resetShareIcons();
            circleSelected = !circleSelected;
            weixinSelected = false;
            qzoneSelected = false;
            weiboSelected = false;
            shareCircleIcon.setImageResource(circleSelected ? R.drawable.panoedit_weixin_crcle : R.drawable.panoedit_weixin_crcle_unclick);
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            updateUploadButton();
            break;
        case R.id.photoedit_share_weixin:
            resetShareIcons();
            weixinSelected = !weixinSelected;
            circleSelected = false;
            qzoneSelected = false;
            weiboSelected = false;
            shareWeixinIcon.setImageResource(weixinSelected ? R.drawable.panoedit_weixin : R.drawable.panoedit_weixin_unclick);
            shareMedia = SHARE_MEDIA.WEIXIN;
            updateUploadButton();
            break;
        case R.id.photoedit_share_qqzone:
            resetShareIcons();
            qzoneSelected = !qzoneSelected;
            circleSelected = false;
            weixinSelected = false;
            weiboSelected = false;
            shareQzoneIcon.setImageResource(qzoneSelected ? R.drawable.panoedit_qqzone : R.drawable.panoedit_qqzone_unclick);
            shareMedia = SHARE_MEDIA.QZONE;
            updateUploadButton();
            break;
        case R.id.photoedit_share_weibo:
            resetShareIcons();
            weiboSelected = !weiboSelected;
            circleSelected = false;
            weixinSelected = false;
            qzoneSelected = false;
            shareMedia = SHARE_MEDIA.SINA;
            shareWeiboIcon.setImageResource(weiboSelected ? R.drawable.panoedit_sina : R.drawable.panoedit_sina_unclick);
            updateUploadButton();
            break;
        case R.id.upload:
            // Without stored user info only the dialog is shown and nothing else happens.
            if (!AppPrefs.hasUserInfo()) {
                AppController.getInstance().showLoadingDialog(getSupportFragmentManager().beginTransaction(), null);
                break;
            }
            // Needs stitchDone. After a failed share the button only repeats the share; otherwise
            // a new upload starts only when none is running and the title is not empty.
            if (stitchDone) {
                if (shareFailed) {
                    // The non-short-circuit | reads all four flags and gives the same result as
                    // ||.
                    if (circleSelected | weixinSelected | qzoneSelected | weiboSelected) {
                        shareTo(shareMedia);
                    }
                } else if (!uploading) {
                    if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                        showToastById(R.string.photoedit_draftBox_titlenoempty);
                    } else {
                        startUpload();
                    }
                }
            } else {
                showToastById(R.string.photoedit_stitching);
            }
            break;
        }
    }

    /**
     * Puts all four icons in the unselected state so the tapped icon can then set only its own
     * image.
     */
    private void resetShareIcons() {
        shareCircleIcon.setImageResource(R.drawable.panoedit_weixin_crcle_unclick);
        shareWeixinIcon.setImageResource(R.drawable.panoedit_weixin_unclick);
        shareQzoneIcon.setImageResource(R.drawable.panoedit_qqzone_unclick);
        shareWeiboIcon.setImageResource(R.drawable.panoedit_sina_unclick);
    }

    /**
     * In share-failed mode the button is enabled only while a target is selected. Otherwise the
     * label shows either upload or upload-and-share, and a toast names the chosen target.
     */
    private void updateUploadButton() {
        if (shareFailed) {
            if (circleSelected | weixinSelected | qzoneSelected | weiboSelected) {
                uploadButton.setEnabled(true);
                uploadButton.setText(getResources().getString(R.string.share_again));
            } else {
                uploadButton.setEnabled(false);
                uploadButton.setText(getResources().getString(R.string.toshare));
            }
        } else {
            if (circleSelected | weixinSelected | qzoneSelected | weiboSelected) {
                uploadButton.setText(getResources().getString(R.string.uploadandshare));
                String clickedTip = getString(R.string.upload_share);
                // Only one flag can be true, so this chain adds exactly one target name.
                if (circleSelected) {
                    clickedTip = clickedTip + getString(R.string.pengyouquan);
                } else if (weixinSelected) {
                    clickedTip = clickedTip + getString(R.string.weixin);
                } else if (qzoneSelected) {
                    clickedTip = clickedTip + getString(R.string.qq_zone);
                } else if (weiboSelected) {
                    clickedTip = clickedTip + getString(R.string.weibo);
                }
                showToast(clickedTip);
            } else {
                uploadButton.setText(getResources().getString(R.string.upload));
            }
        }
    }

    /**
     * Loads synchronously on the calling thread and skips the cache, from smallPicUri set in
     * injectViews or on upload success.
     */
    private Bitmap getShareBitmap() {
        return ImageLoader.getInstance().loadImageSync(smallPicUri, ImageOptions.getNoCacheOptions());
    }

    private void shareTo(SHARE_MEDIA target) {
        // Title and share text come from the current title box, so edits made after the upload
        // appear in the share.
        picTitle = titleEdit.getText().toString();
        String prefix = getResources().getString(R.string.to_share_auther);
        String name = UserSession.getCurrentUser().getNickname();
        shareText = prefix + name + "-" + picTitle + shareSuffix;
        ShareManager.shareToTargetForBitmap(umShareApi, this, target, picTitle, shareText, getShareBitmap(), shareUrl,
                new UMShareListener() {

                    @Override
                    public void onStart(SHARE_MEDIA arg0) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA arg0) {
                        // A successful share of a draft removes its database row because it is now
                        // uploaded; then the lists refresh, this screen closes and the main screen
                        // shows the panorama page.
                        if (sourceType == SOURCE_DRAFT)
                            AppController.getInstance().getPhotoDao().deleteById(picEntity.getCreateTime());
                        FragmentMinePano.instance.onRefresh();
                        FragmentMineDraftbox.instance.onRefresh();
                        finish();
                        ActivityMain.instance.showMinePanoPage();
                    }

                    @Override
                    public void onError(SHARE_MEDIA arg0, Throwable arg1) {
                        // Enters share-failed mode and re-enables the button that
                        // checkUploadComplete disabled, so the next tap repeats the share with the
                        // stored shareUrl.
                        shareFailed = true;
                        uploadButton.setText(R.string.share_again);
                        uploadButton.setEnabled(true);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA arg0) {
                        // A cancelled share is treated the same as an error.
                        shareFailed = true;
                        uploadButton.setText(R.string.share_again);
                        uploadButton.setEnabled(true);
                    }
                });
    }

    @Override
    protected boolean shouldShowRight(DTMenuItem item) {
        // Turns the right menu item into a text-only draft-box button; returning true keeps it
        // shown.
        item.setImageResource(0);
        item.setTextColor(getResources().getColor(R.color.color_212121));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setText(R.string.photoedit_photoashare_draftBox);
        return true;
    }

    @Override
    protected void onRightClick(DTMenuItem item) {
        super.onRightClick(item);
        // Saving to the draft box is refused until stitchDone, because the thumbnail and crop rect
        // are not ready before then.
        if (!stitchDone) {// 判断照片是否已经合成完毕
            showToastById(R.string.photoedit_stitching);
        } else {// 把数据保存到数据库中
            String[] tagStr = tagGroup.getTags();
            String tags = "";
            if (tagStr.length > 1) {
                for (int i = 0; i < tagStr.length; i++) {
                    if (i == 0) {
                        tags = tagStr[0];
                    } else {
                        tags += ("," + tagStr[i]);
                    }
                }
            } else if (tagStr.length == 1) {
                tags = tagStr[0];
            }
            picEntity.setTags(tags);
            // A stitch source takes the typed title when one is given, clears the upload id and
            // inserts a new row, then switches the main screen to the draft box.
            if (sourceType == SOURCE_STITCH) {
                if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
                    picEntity.setPicName(titleEdit.getText().toString());
                }
                picEntity.setUploadid("");
                AppController.getInstance().getPhotoDao().insert(picEntity);
                FragmentMineDraftbox.needRefresh = true; // 刷新草稿箱
                showToastById(R.string.photoedit_draftBox_save);
                DTUtils.hideKeyBoard(titleEdit);
                ActivityMain.instance.showMineDraftboxPage();
                finish();
            } else if (sourceType == SOURCE_DRAFT) {
                // A changed title clears the upload id; an unchanged one keeps it. The update is
                // keyed by creation time.
                if (!picEntity.getPicName().equals(titleEdit.getText().toString())) {
                    picEntity.setPicName(titleEdit.getText().toString());
                    picEntity.setUploadid("");
                }
                AppController.getInstance().getPhotoDao().updateById(picEntity.getCreateTime(), picEntity);
                FragmentMineDraftbox.needRefresh = true; // 刷新草稿箱
                showToastById(R.string.photoedit_draftBox_updata);
                DTUtils.hideKeyBoard(titleEdit);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCcode, KeyEvent event) {
        // Only the first back press runs confirmExit; repeats from a held key fall through to
        // default handling.
        if (keyCcode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            return false;
        } else {
            return super.onKeyDown(keyCcode, event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // For key code 66 on any action other than up: an empty focused title gets defaultTitle,
        // and an empty tag input hides the keyboard. Either case consumes the event; all other
        // cases get default handling.
        if (event.getKeyCode() == 66 && event.getAction() != KeyEvent.ACTION_UP) {
            if (titleEdit.isFocused() && TextUtils.isEmpty(titleEdit.getText().toString())) {
                titleEdit.setText(defaultTitle);
            } else if (tagGroup.getInputTagView().isFocusable() && TextUtils.isEmpty(tagGroup.getInputTagText())) {
                DTUtils.hideKeyBoard(tagGroup);
            } else {
                return super.dispatchKeyEvent(event);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onBackClick(DTMenuItem item) {
        confirmExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK can report results from its share screens to the listener
        // passed in shareTo.
        umShareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Message 1 comes only from onWindowFocusChanged; it focuses the title and toggles the soft
     * keyboard.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                titleEdit.requestFocus();
                DTUtils.toggleKeyBoard(titleEdit);
            }
        };
    };

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        resumed = true;
        // An upload that finished while the screen was paused gets its success step here.
        checkUploadComplete();
    }

    /**
     * Runs the post-upload step once, and only while resumed. It disables the button, then shares
     * to the selected target or, with none selected, removes a draft's row, refreshes the lists,
     * closes and shows the panorama page.
     */
    private void checkUploadComplete() {
        if (resumed && uploadDone && showUploadSuccess) {
            showUploadSuccess = false;
            showToast(titleEdit.getText() + getResources().getString(R.string.photoedit_upload_success));
            uploadButton.setEnabled(false);
            uploadButton.setText(R.string.upload_success);
            if (circleSelected | weixinSelected | qzoneSelected | weiboSelected) {
                // alive is false after onDestroy, so a destroyed screen starts no share.
                if (alive)
                    shareTo(shareMedia);
            } else {
                if (sourceType == SOURCE_DRAFT)
                    AppController.getInstance().getPhotoDao().deleteById(picEntity.getCreateTime());
                FragmentMinePano.instance.onRefresh();
                FragmentMineDraftbox.instance.onRefresh();
                finish();
                ActivityMain.instance.showMinePanoPage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates, which for drafts run until this point.
        locationHelper.stop();
        alive = false;
        if (uploading)
            showToast(titleEdit.getText() + getResources().getString(R.string.photoedit_upload_cancel));
        super.onDestroy();
    }
}
