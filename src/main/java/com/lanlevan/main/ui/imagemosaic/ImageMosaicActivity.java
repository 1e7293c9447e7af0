/*
 * Lets the user build a photo collage: pick up to ten photos, reorder, edit or delete them in a
 * draggable horizontal grid, and choose a background and a frame, with each change sent to a
 * PreviewRenderer drawing on a GLSurfaceView. The grid's callbacks keep PicfilePathLists and the
 * renderer's photos at matching indexes, and grid position 0 is an add-photo tile, so grid
 * positions run one ahead of list indexes. Photos arrive from the camera, SelectPhotoActivity or
 * PictureCutActivity through onActivityResult, which passes them to the grid. Finishing needs at
 * least three photos and hands the renderer's stitcher to PhotoEditActivity.
 */
package com.lanlevan.main.ui.imagemosaic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.ui.imagemosaic.localphoto.SelectPhotoActivity;
import com.lanlevan.main.ui.takephoto.PhotoEditActivity;
import com.lanlevan.main.libs.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

public class ImageMosaicActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	final String TAG = "ImageMosaicFragemnt";
	private Context context;
	private View titleView;
	private GLSurfaceView playerView;
	private View showPicView;
	private View frameView;
	private View backView;
	private ImageView iv_choosePic;
	private ImageView iv_chooseFrame;
	private ImageView iv_chooseBg;
	private TextView tv_choosePic;
	private TextView tv_chooseFrame;
	private TextView tv_chooseBg;
	private RelativeLayout rl_choosePic;
	private RelativeLayout rl_chooseFrame;
	private RelativeLayout rl_chooseBg;
	private RelativeLayout showChooseView;
	/**
	 * Paths of the chosen photos in grid order; index i is grid position i + 1. It changes only
	 * inside the grid callbacks, while addPathToFileList reads its size to enforce the ten-photo
	 * cap.
	 */
	private ArrayList<String> PicfilePathLists = new ArrayList<String>();
	ArrayList<Integer> bgList = new ArrayList<Integer>();
	ArrayList<Integer> frameList = new ArrayList<Integer>();
	private DraggableGridView_h dgv;
	private HorizontalListView backListView;
	private HorizontalListView frameListView;
	int colorWhite;
	int colorYellow;
	DisplayMetrics dm;
	RelativeLayout.LayoutParams params;
	RelativeLayout.LayoutParams paramIteam;
	boolean idDel = false;
	int movePicIndex;
	PreviewRenderer renderer;
	/**
	 * View lookup in getComments must come before initView, because initView adds panels to
	 * showChooseView and registers listeners on titleView, both found by getComments.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		if (savedInstanceState != null) {
			// Restores the camera output file name, so a capture result that arrives after the
			// activity is recreated can still find the file.
			localTempImgFileName = savedInstanceState.getString("localTempImgFileName");
		}
		setContentView(R.layout.fragment_image_mosaic);
		getComments();
		initView();
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false so long clicks are not consumed here and reach other handlers.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the dimmed overlay closes the photo-source chooser without picking anything.
		case R.id.view_stylepop:
			findViewById(R.id.view_stylepop).setVisibility(View.GONE);
			findViewById(R.id.imageChoose_rl).setVisibility(View.GONE);
			break;
		case R.id.read_from_album:
			Intent localIntent = new Intent(context, SelectPhotoActivity.class);
			// The picked paths come back in onActivityResult under RES_LOCAL as the "pathList"
			// string list.
			startActivityForResult(localIntent, RES_LOCAL);
			findViewById(R.id.view_stylepop).setVisibility(View.GONE);
			findViewById(R.id.imageChoose_rl).setVisibility(View.GONE);
			break;
		case R.id.read_from_localTv:
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					// The timestamp name is kept in a field, and saved with the instance state,
					// because the RES_TAKEPHOTO handler rebuilds the same path from it.
					localTempImgFileName = System.currentTimeMillis() + ".jpg";
					File viewDir = new File(FileUtil.getRootDir() +File.separator+ "photo/");
					if (!viewDir.exists()) {
						viewDir.mkdirs();
					}
					Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = new File(viewDir, localTempImgFileName);
					Uri u = Uri.fromFile(file);

					takeIntent.putExtra("orientation", 0);
					// EXTRA_OUTPUT makes the camera app write the image to this file; the result
					// handler then checks that the file has content.
					takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					takeIntent.putExtra("return-data", true);
					startActivityForResult(takeIntent, RES_TAKEPHOTO);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			} else {
				Toast.makeText(context, "没有SD卡", Toast.LENGTH_SHORT).show();
			}
			findViewById(R.id.view_stylepop).setVisibility(View.GONE);
			findViewById(R.id.imageChoose_rl).setVisibility(View.GONE);
			break;
		case R.id.ll_photo:
			{
			// Each tab highlights itself in yellow, turns the other two white and shows only its
			// own panel.
			setPicYellow();
			setBgWhite();
			setFrameWhite();
			addShowPicsToChooseView();
			}
			break;
		case R.id.ll_backGround:
			setPicWhite();
			setBgYellow();
			setFrameWhite();
			addAllBackToChooseView();
			break;
		case R.id.ll_frame:
			setPicWhite();
			setBgWhite();
			setFrameYellow();
			addFrameToChooseView();
			break;
		case R.id.tv_save:
			// More than two means at least three: with two photos the user only gets the toast.
			if(this.PicfilePathLists.size()>2)
			{
				Intent intent = new Intent(this,PhotoEditActivity.class);
				// The stitcher is passed through a static field before the start, and finish()
				// removes this screen from the back stack.
				PhotoEditActivity.stitcher = this.renderer.getStitcher();
				this.startActivity(intent);
				this.finish();
			}else
			{
				Toast.makeText(context, "所选照片不得少于三张", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_menu_left:
			finish();
			break;
		default:
			findViewById(R.id.view_stylepop).setVisibility(View.GONE);
			findViewById(R.id.imageChoose_rl).setVisibility(View.GONE);
			break;
		}
	}

	private void initView(){
		
		// Both panels inflate the same layout, so each gets its own HorizontalListView instance.
		backView = LayoutInflater.from(context).inflate(R.layout.view_editpic_choosepic, null);
		frameView = LayoutInflater.from(context).inflate(R.layout.view_editpic_choosepic, null);
		backListView = (HorizontalListView) (backView.findViewById(R.id.hz_listView));
		frameListView = (HorizontalListView) (frameView.findViewById(R.id.hz_listView));
		showPicView = LayoutInflater.from(context).inflate(R.layout.drg_grid_view_test,null);
		dgv = (DraggableGridView_h) (showPicView.findViewById(R.id.vgv));
		
		this.playerView = (GLSurfaceView) this.findViewById(R.id.pano_player);
		// The renderer must exist before initDragGridView and changeBg, because the grid callbacks
		// and changeBg call it.
		this.renderer = new PreviewRenderer(playerView);
		playerView.setRenderer(renderer);
		initDragGridView();
		initBgViewFrView();
		addOnclickListener();
		// A simulated tap on the photo tab sets the starting state (photo panel shown, other
		// panels hidden), and changeBg(0) loads the first background.
		this.onClick(this.findViewById(R.id.ll_photo));
		this.changeBg(0);
	}
	
	void initDragGridView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		int scW = mScreenWidth;
		// A child is a fifth of the screen width, scaled by 0.9: on a 1080 px screen, 1080 / 5 =
		// 216, and 216 * 0.9 = 194.4, rounded to 194. That gives a grid height of 194 + 102 = 296.
		int childSize = (scW + 0) / 5;
		childSize = (int) Math.round(childSize * 0.9);

		dgv.setWidth(mScreenWidth);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, childSize + 102);
		params.leftMargin = 0 + 8;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		dgv.setLayoutParams(params);

		paramIteam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 300);
		paramIteam.addRule(RelativeLayout.CENTER_IN_PARENT);

		dgv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
		dgv.setLayoutParams(params);
		showChooseView.addView(showPicView);
		
		// The first child added is the add-photo tile, which keeps it at grid position 0.
		addMenuDragView();
		dgv.setOnDelCallBack(new DraggableGridView_h.DragGridViewPicCallBack(){
			
			@Override
			public void delPic(int poisition) {
				// Negative positions are ignored, so nothing is removed from either list.
				if(poisition>=0){
					LogUtil.i("delInfo", "删除 : "+PicfilePathLists.get(poisition));
					PicfilePathLists.remove(poisition);
					renderer.removePhoto(poisition);
				}
				
			}
			
			@Override
			public void movePic(int oldPoisition , int newPoisition) {
				// The two entries are swapped, not shifted: moving 0 to 2 exchanges paths 0 and 2
				// and leaves path 1 where it was.
				renderer.movePhoto(oldPoisition, newPoisition);
				String oldPath = PicfilePathLists.get(oldPoisition);
				PicfilePathLists.set(oldPoisition, PicfilePathLists.get(newPoisition));
				PicfilePathLists.set(newPoisition, oldPath);
			}

			@Override
			public void addPic(String path) {
				PicfilePathLists.add(path);
				renderer.addPhoto(path);
			}

			@Override
			public void updatePic(int poisition, String path) {
				// Replaces the path at the same index, so the order and count of photos stay the
				// same.
				PicfilePathLists.set(poisition, path);
				renderer.updatePhoto(path, poisition);
			}
		});
		dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int poisition, long id) {
				// Position 0 is the add-photo tile and opens the source chooser. Any other
				// position is a photo.
				if (poisition == 0) {
					// the first item is the "add photo" entry
					findViewById(R.id.view_stylepop).setVisibility(View.VISIBLE);
					findViewById(R.id.imageChoose_rl).setVisibility(View.VISIBLE);
					
				} else {
					
					// Converts the grid position to a list index: tapping grid position 3 edits
					// PicfilePathLists[2].
					int picPoisition = poisition-1;
					Intent intent = new Intent();
					intent.setClass(context, PictureCutActivity.class);
					// Remembered so the EDITPIC_OK result knows which photo to replace.
					editPicIndex = picPoisition;
					intent.putExtra("tempFilePath",PicfilePathLists.get(picPoisition));
					startActivityForResult(intent, EDITPIC_OK);
				}
			}
		});
	}

	/**
	 * Builds the add-photo tile from the normal item layout, with its delete button hidden.
	 */
	public void addMenuDragView() {
		View dragGridViewIteam = LayoutInflater.from(context).inflate(R.layout.drg_gridview_iteam_test, null);
		ImageView iv_del = (ImageView) dragGridViewIteam.findViewById(R.id.iv_del);
		iv_del.setVisibility(View.GONE);
		dgv.addView(dragGridViewIteam);
	}

	/**
	 * The three panels share showChooseView. Each of these three methods shows exactly one panel
	 * and hides the other two.
	 */
	private void addShowPicsToChooseView() {

		showPicView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.GONE);
		frameView.setVisibility(View.GONE);
		
	}

	public void addAllBackToChooseView() {

		showPicView.setVisibility(View.GONE);
		backView.setVisibility(View.VISIBLE);
		frameView.setVisibility(View.GONE);
		
	}

	private void addFrameToChooseView() {

		showPicView.setVisibility(View.GONE);
		backView.setVisibility(View.GONE);
		frameView.setVisibility(View.VISIBLE);
	}
	
	public void initBgViewFrView() {
		// List order is display order, and a tapped position indexes this list directly. Position
		// 0 is treated specially in the click handler.
		frameList.add(R.raw.puzzle_border_default);
		frameList.add(R.raw.puzzle_border_12);
		frameList.add(R.raw.puzzle_border_13);
		frameList.add(R.raw.puzzle_border_14);
		frameList.add(R.raw.puzzle_border_1);
		frameList.add(R.raw.puzzle_border_7);
		frameList.add(R.raw.puzzle_border_2);
		frameList.add(R.raw.puzzle_border_3);
		frameList.add(R.raw.puzzle_border_5);
		frameList.add(R.raw.puzzle_border_4);
		frameList.add(R.raw.puzzle_border_0);
		frameList.add(R.raw.puzzle_border_6);
		frameList.add(R.raw.puzzle_border_8);
		frameList.add(R.raw.puzzle_border_10);
		frameList.add(R.raw.puzzle_border_11);
		frameList.add(R.raw.puzzle_border_15);
		frameList.add(R.raw.puzzle_border_16);
		frameList.add(R.raw.puzzle_border_17);

		final FrameHzlAdapter frameHzlAdapter = new FrameHzlAdapter(context, frameList);
		frameListView.setAdapter(frameHzlAdapter);
		frameListView.setBackgroundColor(context.getResources().getColor(R.color.grey_bg));
		frameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int poisition, long arg3) {
				
				// The resource is decoded even for position 0, but that entry passes an empty Mat
				// to setTemplate instead of the decoded image.
				Bitmap tmplt = BitmapFactory.decodeResource(getResources(), frameList.get(poisition));
				Mat tmpltMat = new Mat();
				Utils.bitmapToMat(tmplt, tmpltMat);
				if(poisition==0)
				{
					ImageMosaicActivity.this.renderer.setTemplate(new Mat());
				}else
				{
					ImageMosaicActivity.this.renderer.setTemplate(tmpltMat);
				}
			}
		});
		showChooseView.addView(frameView);

		// A position in backListView is passed directly to changeBg as an index into this list.
		bgList.add(R.raw.puzzle_background_0);
		bgList.add(R.raw.puzzle_background_1);
		bgList.add(R.raw.puzzle_background_2);
		bgList.add(R.raw.puzzle_background_3);
		bgList.add(R.raw.puzzle_background_4);
		bgList.add(R.raw.puzzle_background_5);

		final BackGroundHzlAdapter backGroundHzlAdapter = new BackGroundHzlAdapter(context, bgList);
		backListView.setAdapter(backGroundHzlAdapter);
		backListView.setBackgroundColor(context.getResources().getColor(R.color.grey_bg));
		backListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int poisition, long arg3) {
				ImageMosaicActivity.this.changeBg(poisition);
			}
		});
		showChooseView.addView(backView);
	}
	/**
	 * 切换背景
	 * @param index
	 */
	void changeBg(int index)
	{

			// Reads the raw resource's encoded bytes and decodes them with OpenCV. IMREAD_COLOR
			// yields a three-channel BGR Mat, not the RGBA that Utils.bitmapToMat produces for
			// frames. An IOException is swallowed, leaving the current background in place.
			InputStream in;
			try {
				in = getResources().openRawResource(bgList.get(index));
				byte[] data = input2byte(in);
				Mat bgMat2 = Imgcodecs.imdecode(new MatOfByte(data), Imgcodecs.IMREAD_COLOR);
				Log.e("", "width:" + bgMat2.cols() + "   height:" + bgMat2.rows());
				renderer.setBackground(bgMat2);
				in.close();
			} catch (IOException e) {
			}
	}
	/**
	 * Name of the camera output file under the photo directory. It is set just before capture and
	 * read back in the RES_TAKEPHOTO result.
	 */
	String localTempImgFileName;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImgFileName", localTempImgFileName);
	}

	/**
	 * Request codes that onActivityResult uses to tell the three sources apart.
	 */
	final static int RES_TAKEPHOTO = 0;
	final static int RES_LOCAL = 1;
	final static int EDITPIC_OK = 2;
	int editPicIndex;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RES_TAKEPHOTO:
			String path = FileUtil.getRootDir() +File.separator+ "photo/"+localTempImgFileName;
			if(new File(path).length()>0)
			{
				ArrayList<String> newChoosePicArrayList = new ArrayList<String>();
				newChoosePicArrayList.add(path);
				addPathToFileList(newChoosePicArrayList);
			}
			break;
		case RES_LOCAL:
			if (data != null) {
				data.getExtras();
				ArrayList<String> newChoosePIc = data.getStringArrayListExtra("pathList");
				addPathToFileList(newChoosePIc);
				
			}
			break;
		case EDITPIC_OK: {
			if (data != null) {
				Bundle extras = data.getExtras();
				String newPicPathString = extras.getString("tempFilePath");
				// editPicIndex is a list index; updatePatFromFileList converts it to a grid
				// position.
				updatePatFromFileList(editPicIndex, newPicPathString);
			}
		}
			break;
		default:
			break;
		}

	}
	public void addPathToFileList(ArrayList<String> newChoosePIc)
	{
		// Accepts only as many photos as the cap of ten allows: with 8 already chosen and 5
		// picked, min(5, 2) = 2 are added and the toast appears.
		int newPicSize = Math.min(newChoosePIc.size(),10-PicfilePathLists.size());
		for (int i = 0; i < newPicSize; i++) {
			// Only the grid is given the path here. The list and the renderer are updated in the
			// grid's addPic callback.
			dgv.addPhoto(newChoosePIc.get(i));
			
			
		}
		if(newPicSize < newChoosePIc.size())
		{
			Toast.makeText(context, "最多只能添加十张照片", Toast.LENGTH_SHORT).show();
		}
	}
	public void updatePatFromFileList(int poisition,String picPath)
	{
		
			// Adds one to skip the add-photo tile at grid position 0.
			dgv.updatePhoto(poisition+1, picPath);
			
		
	}
	/***
	 * 添加点击事件
	 */
	public void addOnclickListener()
	{
		findViewById(R.id.read_from_localTv).setOnClickListener(this);
		findViewById(R.id.read_from_album).setOnClickListener(this);
		findViewById(R.id.view_stylepop).setOnClickListener(this);
		titleView.findViewById(R.id.iv_menu_left).setOnClickListener(this);
		
		findViewById(R.id.ll_photo).setOnClickListener(this);
		findViewById(R.id.ll_backGround).setOnClickListener(this);
		findViewById(R.id.ll_frame).setOnClickListener(this);
	}

	/**
	 * Looks up the title bar, tab views and panel container, and sets the title-bar texts. Both
	 * text buttons route to onClick.
	 */
	private void getComments() {

		colorWhite = getResources().getColor(R.color.white);
		colorYellow = getResources().getColor(R.color.yellow);
		titleView = findViewById(R.id.iamgeMosaic_title);

		showChooseView = (RelativeLayout) findViewById(R.id.rl_showChooseView);

		TextView leftTextView = (TextView) titleView.findViewById(R.id.tv_menu_left);
		leftTextView.setText("取消");
		leftTextView.setVisibility(View.VISIBLE);
		leftTextView.setOnClickListener(this);
		titleView.findViewById(R.id.iv_menu_left).setVisibility(View.GONE);

		((TextView)titleView.findViewById(R.id.tv_title)).setText("全景拼图");

		TextView rightTextView = (TextView) titleView.findViewById(R.id.tv_save);
		rightTextView.setText("完成");
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setOnClickListener(this);
		titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		
		rl_choosePic = (RelativeLayout) findViewById(R.id.rl_choosePic);
		rl_chooseFrame = (RelativeLayout) findViewById(R.id.rl_chooseFrame);

		rl_chooseBg = (RelativeLayout) findViewById(R.id.rl_chooseBg);

		tv_chooseBg = (TextView) findViewById(R.id.tv_chooseBg);
		tv_chooseFrame = (TextView) findViewById(R.id.tv_chooseFrame);
		tv_choosePic = (TextView) findViewById(R.id.tv_choosePic);

		iv_chooseBg = (ImageView) findViewById(R.id.iv_chooseBg);
		iv_chooseFrame = (ImageView) findViewById(R.id.iv_chooseFrame);
		iv_choosePic = (ImageView) findViewById(R.id.iv_choosePic);

	}

	/**
	 * Yellow marks the selected tab on grey_bg, and the matching White method restores the
	 * unselected look on grey_slide_bg.
	 */
	void setPicYellow() {

		rl_choosePic.setBackgroundColor(getResources().getColor(R.color.grey_bg));
		tv_choosePic.setTextColor(colorYellow);
		iv_choosePic.setImageResource(R.drawable.choose_pic_yellow);
	}

	void setPicWhite() {

		rl_choosePic.setBackgroundColor(getResources().getColor(R.color.grey_slide_bg));
		tv_choosePic.setTextColor(colorWhite);
		iv_choosePic.setImageResource(R.drawable.choose_pic_white);
	}

	void setBgYellow() {

		rl_chooseBg.setBackgroundColor(getResources().getColor(R.color.grey_bg));
		tv_chooseBg.setTextColor(colorYellow);
		iv_chooseBg.setImageResource(R.drawable.choose_bg_yellow);
	}

	void setBgWhite() {

		rl_chooseBg.setBackgroundColor(getResources().getColor(R.color.grey_slide_bg));
		tv_chooseBg.setTextColor(colorWhite);
		iv_chooseBg.setImageResource(R.drawable.choose_bg_white);
	}

	void setFrameYellow() {

		rl_chooseFrame.setBackgroundColor(getResources().getColor(R.color.grey_bg));
		tv_chooseFrame.setTextColor(colorYellow);
		iv_chooseFrame.setImageResource(R.drawable.choose_frame_yellow);
	}

	void setFrameWhite() {

		rl_chooseFrame.setBackgroundColor(getResources().getColor(R.color.grey_slide_bg));
		tv_chooseFrame.setTextColor(colorWhite);
		iv_chooseFrame.setImageResource(R.drawable.choose_frame_white);
	}

	/**
	 * Copies the stream into memory in 100-byte chunks until read signals the end of the stream.
	 * It does not close the stream.
	 */
	byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		byte[] in2b = swapStream.toByteArray();
		return in2b;
	}

}
