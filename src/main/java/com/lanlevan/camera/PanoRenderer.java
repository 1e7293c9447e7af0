/*
 * Renders a live panorama capture view and decides when to take each shot automatically.
 * GLSurfaceView calls onSurfaceChanged, which creates the stitcher and the preview buffer and
 * registers this object for camera frames, so it must run before any frame is drawn or received.
 * Each frame, onDrawFrame takes the sensor rotation matrix, draws the floor and every captured
 * photo, and projects the stitcher's next guide point to the screen. Camera frames go to
 * onPreviewFrame, which either adds a photo or runs a real-time correction. UI changes are posted
 * through Handlers bound to the thread that constructs the renderer.
 */
package com.lanlevan.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.camera.config.ConfigManager;
import com.lanlevan.camera.model.GLFloor;
import com.lanlevan.camera.model.GLGuidePoint;
import com.lanlevan.camera.model.GLModel;
import com.lanlevan.camera.model.GLPhoto;
import com.lanlevan.camera.sensor.SensorHelper;
import com.lanlevan.main.R;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.entity.picinfo.TablePicEntity;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class PanoRenderer implements GLSurfaceView.Renderer, Camera.PreviewCallback
{
    Activity mContext;
    FloatBuffer coordBuffer;
    PhotoStitcher stitcher;
    Mat previewMat;
    /**
     * Millisecond timestamps: the last guide-point refresh and the last real-time correction.
     */
    long lastDrawTime, lastCorrectTime;
    /**
     * Earliest time the next photo may be taken; 0 until the first preview frame arrives.
     */
    long takeTime;
    float[] modelMatrix, lastEuler;
    GLGuidePoint guidePoint;
    GLFloor floor = new GLFloor();
    int mWidth, mHeight;
    final int correctInterval = 300;
    /**
     * Counts consecutive preview frames on which a shot was allowed; see isNowCanTake.
     */
    int mWaitTime;

    public PanoRenderer(Activity context)
    {
	mContext = context;
	// Texture coordinates for a unit quad, shared by every GLPhoto drawn in onDrawFrame.
	coordBuffer = GLModel.bufferUtil(new float[]
	{ 0, 0, 1, 0, 1, 1, 0, 1 });

    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
	// Before the first photo, heading is reset to 0 so the first shot defines the panorama's
	// origin.
	if (stitcher.photoList.size() == 0)
	    SensorHelper.setHeadingDegrees(0);

	modelMatrix = SensorHelper.getCurMatrix();

	// Only CPU projection and a UI message happen here, so running it before glClear does not
	// affect the drawing.
	drawGuidePoint(gl);

	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	gl.glLoadMatrixf(modelMatrix, 0);

	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	floor.draw(gl);

	gl.glEnable(GL10.GL_TEXTURE_2D);
	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);
	gl.glColor4f(1, 1, 1, 1);
	for (GLPhoto photo : stitcher.photoList)
	{
	    photo.draw(gl);
	}
	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	gl.glDisable(GL10.GL_TEXTURE_2D);
	gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
	mWidth = width;
	mHeight = height;
	CameraHelper.setListener(this);
	ConfigManager.init(width, height, CameraHelper.getAngle());
	// NV21 holds a full-height Y plane plus a half-height interleaved VU plane, so a 640x480 frame
	// needs 480*3/2 = 720 rows of 640 single bytes.
	previewMat = new Mat((int) ConfigManager.picSize.height * 3 / 2, (int) ConfigManager.picSize.width,
		CvType.CV_8UC1);
	// The surface can change more than once; the stitcher and the preview overlay are created only
	// on the first call so captured photos survive.
	if (stitcher == null)
	{
	    stitcher = new PhotoStitcher();
	    addPreviewHandler.sendEmptyMessage(0);
	}

	gl.glViewport(0, 0, width, height);
	gl.glMatrixMode(GL10.GL_PROJECTION);
	gl.glLoadMatrixf(ConfigManager.projMatrix, 0);
	gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
	gl.glClearColor(0.93f, 0.93f, 0.93f, 1.0f);
    }

    void drawGuidePoint(GL10 gl)
    {
	long time = System.currentTimeMillis();
	// The stitcher is asked for a new guide point at most every 500 ms; between refreshes the
	// cached point is reprojected with the current matrix.
	if (time - lastDrawTime > 500)
	{
	    guidePoint = stitcher.getGuidePoint(modelMatrix);
	    lastDrawTime = time;
	}

	GLGuidePoint target = guidePoint;
	if (target == null)
	{
	    // (-1, -1) lies outside the screen, so the guide-point handler hides the marker.
	    setGuidePointPos(-1, -1);
	    return;
	}

	float[] winP = new float[3];
	float point[] = target.point;
	GLU.gluProject(point[0], point[1], point[2], modelMatrix, 0, ConfigManager.projMatrix, 0, ConfigManager.viewM, 0,
		winP, 0);
	// Only depth values in (-1, 1] are shown; otherwise the marker keeps its previous position.
	if (winP[2] > -1 && winP[2] <= 1)
	    setGuidePointPos(winP[0], ConfigManager.viewM[3] - 1 - winP[1]);
	return;
    }

    public Mat rgbaPreview()
    {
	Mat mRgba = new Mat();
	// NV21 preview frame to RGBA
	Imgproc.cvtColor(previewMat, mRgba, 96, 4);
	return mRgba;
    }

    public void undo()
    {
	stitcher.popLastPhoto();
	// Camera parameters locked on the first photo are released once every photo has been undone.
	if (stitcher.photoList.size() == 0)
	{
	    CameraHelper.unlockParam();
	}
    }

    public void release()
    {
    }

    public void finish()
    {
	Handler cbHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
		// Runs once the stitcher reports completion with code 100; the full and small images share
		// one timestamp file name so the database row can point to both.
		if (msg.what == 100)
		{
		    long createTime = System.currentTimeMillis();
		    String fileName = createTime + ".jpg";
		    FileUtil.saveFile(stitcher.getImageData(), "photo/", fileName);
		    FileUtil.saveFile(stitcher.getSmallImageData(), "smallPhoto/", fileName);

		    DetuDBManager manager = DetuDBManager.getInstance(mContext);
		    TablePicEntity entity = new TablePicEntity();
		    entity.setSmallPicPath(FileUtil.getAbsPath("smallPhoto/", fileName));
		    entity.setPicpath(FileUtil.getAbsPath("photo/", fileName));
		    entity.setThumbnailRect(stitcher.rectData);
		    entity.setCreateTime(createTime);
		    entity.setStatus(TablePicEntity.STATUS_LOCAL);
		    manager.insertPicInfo(entity);
		    mContext.finish();
		}
	    }
	};
	stitcher.finish(cbHandler);
	// Sensors and camera stop right after stitching is requested, while the save waits for the
	// handler message.
	SensorHelper.stop();
	CameraHelper.stop();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
	// The first frame starts a 2-second delay before any shot can be taken.
	if (takeTime == 0)
	    takeTime = System.currentTimeMillis() + 2000;
	boolean isTake = isNowCanTake();
	if (isTake)
	{
	    // Each capture restarts the 2-second delay, and clearing guidePoint blocks another shot
	    // until the next refresh supplies a new target.
	    takeTime = System.currentTimeMillis() + 2000;
	    if (stitcher.photoList.size() == 0)
	    {
		CameraHelper.lockParam();
	    }
	    previewMat.put(0, 0, data);
	    stitcher.addPhoto(rgbaPreview());
	    guidePoint = null;
	} else
	{
	    float currentVelocity = SensorHelper.getSpeed();
	    // Correction runs only when the device is nearly still and at least correctInterval (300
	    // ms) has passed since the last one.
	    if (currentVelocity > 0.1f)
	    {
		return;
	    }
	    long curTime = System.currentTimeMillis();
	    if (curTime < lastCorrectTime + correctInterval || (currentVelocity > 0.2f))
	    {
		return;
	    }

	    previewMat.put(0, 0, data);
	    stitcher.realTimeCorrect(rgbaPreview());
	    lastCorrectTime = curTime;
	}
    }

    boolean isNowCanTake()
    {
	boolean cantake;
	// Checks run in order: delay elapsed, a guide point exists, roll within limits, and guide
	// point near the screen centre. The roll check also updates the tilt indicator, but only when
	// the earlier checks pass.
	if (System.currentTimeMillis() < takeTime)
	    cantake = false;
	else if (guidePoint == null)
	{
	    cantake = false;
	}
	else if (checkCrooked(MathFun.getEulerByMatrix(modelMatrix)[0]))
	{
	    cantake = false;
	} else
	{
	    float[] winP = new float[3];
	    float point[] = guidePoint.point;
	    GLU.gluProject(point[0], point[1], point[2], modelMatrix, 0, ConfigManager.projMatrix, 0,
		    ConfigManager.viewM, 0, winP, 0);
	    // Manhattan distance in pixels between the projected guide point and the viewport centre;
	    // under 30 counts as aimed.
	    if (Math.abs(ConfigManager.viewM[2] / 2 - winP[0]) + Math.abs(ConfigManager.viewM[3] / 2 - winP[1]) < 30)
		cantake = true;
	    else
		cantake = false;
	}

	boolean res = false;
	if (cantake)
	{
	    // The aim must hold on three frames in a row: mWaitTime goes 0→1 and 1→2 on the first two,
	    // and the third resets it and returns true. Any failed frame resets the count.
	    if (mWaitTime >= 2)
	    {
		mWaitTime = 0; res = true;
	    }
	    else
	    {
		mWaitTime++; res = false;
	    }
	}
	else
	{
	    mWaitTime = 0; res = false;
	}
	return res;
    }

    Handler setCroodedStatusHandler = new Handler()
    {
	ImageView view;
	@Override
	public void handleMessage(Message msg)
	{
	    // The view is looked up once and cached for later messages.
	    if (view == null)
		view = (ImageView) mContext.findViewById(R.id.img_crooked);

	    switch (msg.what)
	    {
	    case 0: // level
		view.setVisibility(View.INVISIBLE);
		break;

	    case 1: // tilted left
		view.setVisibility(View.VISIBLE);
		view.setImageResource(R.drawable.crooked_left);
		break;

	    case 2: // tilted right
		view.setVisibility(View.VISIBLE);
		view.setImageResource(R.drawable.crooked_right);
		break;

	    default:
		break;
	    }
	}
    };

    boolean checkCrooked(float roll)
    {
	boolean res;
	// limit is 20 degrees in radians
	if (roll > 0.3490658503988659)
	{
	    setCroodedStatusHandler.sendEmptyMessage(1);
	    res = true;
	}
	else if (roll < -0.3490658503988659)
	{
	    setCroodedStatusHandler.sendEmptyMessage(2);
	    res = true;
	}
	else
	{
	    setCroodedStatusHandler.sendEmptyMessage(0);
	    res = false;
	}
	return res;
    }

    Handler setTooFasthaHandler = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	}
    };

    Handler addPreviewHandler = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    // A 1x1 SurfaceView at the camera window origin gets the activity as its holder callback,
	    // so the activity must implement SurfaceHolder.Callback or the cast throws.
	    RelativeLayout rl = (RelativeLayout) mContext.findViewById(R.id.rl_parent);
	    SurfaceView sv = new SurfaceView(mContext);

	    rl.addView(sv);
	    sv.setZOrderOnTop(true);
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
	    lp.leftMargin = (int) ConfigManager.winPs[0].x;
	    lp.topMargin = (int) ConfigManager.winPs[0].y;
	    sv.setLayoutParams(lp);

	    SurfaceHolder mSurfaceHolder = sv.getHolder();
	    mSurfaceHolder.addCallback((SurfaceHolder.Callback) mContext);

	    // The frame image is 2 px larger than the camera view and shifted by 1 px, leaving a
	    // 1-pixel border on every side.
	    RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams((int) ConfigManager.camViewSize.width + 2,
		    (int) ConfigManager.camViewSize.height + 2);
	    imglp.leftMargin = (int) ConfigManager.winPs[0].x - 1;
	    imglp.topMargin = (int) ConfigManager.winPs[0].y - 1;

	    ImageView iv = new ImageView(mContext);
	    iv.setImageResource(R.drawable.bg_camera_preview);
	    iv.setLayoutParams(imglp);
	    rl.addView(iv);

	}
    };

    Handler setGuidePointHandler = new Handler()
    {
	ImageView guidePointView;

	@Override
	public void handleMessage(Message msg)
	{
	    Bundle b = msg.getData();
	    float x = b.getFloat("x");
	    float y = b.getFloat("y");

	    if (guidePointView == null)
	    {
		RelativeLayout rl = (RelativeLayout) mContext.findViewById(R.id.rl_parent);
		guidePointView = new ImageView(mContext);
		guidePointView.setImageResource(R.drawable.guidepoint);
		rl.addView(guidePointView);
	    }

	    // Coordinates outside the surface, including the (-1, -1) sentinel, hide the marker.
	    if (x < 0 || x >= mWidth || y < 0 || y >= mHeight)
	    {
		guidePointView.setVisibility(View.INVISIBLE);
	    } else
	    {
		guidePointView.setVisibility(View.VISIBLE);
		float centerX = (mWidth - 1) / 2.0f;
		float centerY = (mHeight - 1) / 2.0f;
		float dist = FloatMath.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));

		// The marker grows as the point nears the centre: with dist clamped to 50..70, size runs
		// from 200 down to about 142 px. For example, dist 60 gives 10000/60 ≈ 166 px.
		dist = Math.max(Math.min(70.0f, dist), 50.0f);
		float size = 10000 / dist;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) size, (int) size);
		// Margins are offset by half the size so the image is centred on (x, y).
		lp.leftMargin = (int) (x - size / 2);
		lp.topMargin = (int) (y - size / 2);
		guidePointView.setLayoutParams(lp);
	    }
	}
    };

    interface IPanoListener
    {
	void setGuidePointPos(float x, float y);

	void setSpeed(boolean speed);

	void setCroodedStatus(int status);

	void onStartDraw();
    }

    private void setGuidePointPos(float x, float y)
    {
	Message msg = new Message();
	Bundle bundle = new Bundle();
	bundle.putFloat("x", x);
	bundle.putFloat("y", y);
	msg.setData(bundle);

	setGuidePointHandler.sendMessage(msg);
    }

}
