/*
 * Shows the panorama stored in the static entity and lets the user place, drag and delete text
 * labels that stay fixed to viewing angles. onCreate turns the entity's JSON marks into label
 * views and keeps each view's anchor in markViewMap. Each renderer draw callback posts to a
 * handler, which projects every anchor back to screen coordinates. A long press on the panorama
 * opens an input mask, and confirming it adds a label at the pressed point. Saving writes all
 * labels back to the entity as JSON and leaves the screen.
 */
package com.lanlevan.main.ui.takephoto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.camera.GLGesture;
import com.lanlevan.camera.PanoShowRenderer;
import com.lanlevan.main.R;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.ui.BaseActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;

public class PhotoMarkActivity extends BaseActivity implements View.OnClickListener,PanoShowRenderer.onPanoDrawListener,GLGesture.LongClickListener{
    /**
     * Must be set by the caller before the activity starts; if it is null, onCreate only sets the
     * layout and wires nothing. finish() clears it.
     */
    public static TablePicEntity entity;
    private LinearLayout covertView;
    private GLSurfaceView pano_player;
    private PanoShowRenderer renderer;
    private Context context;
    private EditText et_mark;
    private boolean coverIsShowing = false;
    private InputMethodManager imm;
    private String inputMsg;
    /**
     * Screen point of the last long press, already shifted up 20 px, which addMarkView() converts
     * to an angle.
     */
    int clickX,clickY;
    /**
     * Maps each label view added to rl_parent to its anchor angle in radians, in the form the
     * renderer's conversion methods use.
     */
    private HashMap<View,Point> markViewMap;
    /**
     * Set from a label's ACTION_DOWN to its ACTION_UP so that redraws don't snap the label back to
     * its stored anchor while it is under the finger.
     */
    boolean isDragging;
    private RelativeLayout rl_parent;
    
    /**
     * handleMessage runs on the looper of the thread that created the activity, so labels are
     * moved there and not inside the draw callback itself.
     */
    Handler refleshMarksHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			for(View view : markViewMap.keySet()){
				Point deg = markViewMap.get(view);
				Point winP = renderer.calWinPointByDeg((float)deg.x, (float)deg.y);
				// A negative window coordinate means the angle is not projected onto the screen,
				// so the label is hidden instead of placed.
				if(winP.x<0||winP.y<0){
					view.setVisibility(View.GONE);
				}else{
					view.setX((float)winP.x);
					// The 20 px lift matches the +20 added when reading a dropped label's position
					// and the −20 applied to the long-press point.
					view.setY((float)winP.y-20);
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	};
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photomark);
        context = this;
        if(entity!=null){
            init();
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            markViewMap = new HashMap<View,Point>();
            String marks = entity.getMarks();
            if(marks!=null&&marks.length()>0){
            	try {
					JSONArray array = new JSONArray(marks);
					for(int i=0;i<array.length();i++){
						JSONObject object = (JSONObject) array.get(i);
						String text = object.getString("text");
						// Stored angleX is in degrees with a +90 offset; this undoes save(). For
						// example, angleX 180 becomes toRadians(90) ≈ 1.571.
						double degX = Math.toRadians(object.getDouble("angleX")-90);
						double degY = Math.toRadians(object.getDouble("angleY"));
						addMarkView(new Point(degX,degY),text);
					}
				} catch (JSONException e) {
					// Malformed marks are cleared on the entity, but labels parsed before the
					// failing element stay on screen.
					entity.setMarks("");
				}
            }
            
            et_mark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView arg0, int actionId, KeyEvent action) {
                    boolean enter = false;
                    //如果响应了点击完成按钮的事件，则actionId == 6(键盘上的回车键是ActionId == 0)
                    if (actionId == 6) {
                        imm.hideSoftInputFromWindow(et_mark.getWindowToken(), 0); 
                        inputMsg = et_mark.getText().toString();
                        // Because the mask is showing here, save() adds the typed label and hides
                        // the mask rather than leaving the screen.
                        save();
                        enter = true;
                    }
                    return enter;
                }
            });
            Toast.makeText(this, "长按添加标注", Toast.LENGTH_LONG).show();
        }   
    }
    
    
    private void init() {
        View titleBar = findViewById(R.id.mark_title);
        titleBar.findViewById(R.id.iv_menu_left).setVisibility(View.GONE);
        ImageView backIv = (ImageView) titleBar.findViewById(R.id.iv_menu_back);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(this);
        TextView tv_title = (TextView)titleBar.findViewById(R.id.tv_title);
        tv_title.setText("标注");
        ImageView saveIv = (ImageView) titleBar.findViewById(R.id.iv_menu_right);
        saveIv.setVisibility(View.VISIBLE);
        saveIv.setBackgroundResource(R.drawable.bg_btn_ok);
        saveIv.setOnClickListener(this);
        
        pano_player = (GLSurfaceView)findViewById(R.id.pano_player);
        renderer = new PanoShowRenderer(pano_player,Imgcodecs.imread(entity.getPicpath()),entity.getThumbnailRect());
        pano_player.setRenderer(renderer);
        renderer.setZoomEnable(false);
        renderer.setOnLongClickListener(this);
        renderer.setOnDrawListener(this);
        
        et_mark = (EditText) findViewById(R.id.markEt);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_marks);
        covertView = (LinearLayout) findViewById(R.id.ll_mask);
        covertView.setOnClickListener(this);
    }
    
    void addMarkView(){
    	inputMsg = et_mark.getText().toString();
    	// Converts the stored long-press point into the anchor angle for the new label.
    	Point deg = renderer.calDegByWinPointX(clickX, clickY);
    	addMarkView(deg, inputMsg);
    }

    void addMarkView(final Point deg,final String text){
    	View view = LayoutInflater.from(this).inflate(R.layout.item_markview, null);
		view.setOnTouchListener(new View.OnTouchListener() {
			int lastX, lastY;
			long lastStopTime;
			float lastStopX, lastStopY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: { // 获取手指第一次接触屏幕
					isDragging = true;
					lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					lastY = (int) event.getRawY();
				}
					break;
				case MotionEvent.ACTION_UP: {
					// Converts the label's dropped top-left corner, plus the 20 px lift, back into
					// an angle so later redraws keep it where it was released.
					Point deg = renderer.calDegByWinPointX(v.getX(), v.getY()+20);
					markViewMap.put(v, deg);
					isDragging = false;
				}
					break;
				case MotionEvent.ACTION_MOVE: { // 获取手指移动的距离
					// Holding a finger nearly still during a drag opens the delete prompt, and
					// dragging continues after the check.
					if (checkLongClick(event)) {
						onLongClick(v);
					}
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					// Steps of 5 px or less (|dx|+|dy|) are ignored without updating lastX/lastY,
					// so slow movements add up until they pass the threshold.
					if (Math.abs(dx) + Math.abs(dy) > 5) {
						v.setX(v.getX() + dx);
						v.setY(v.getY() + dy);

						lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
						lastY = (int) event.getRawY();
					}
				}
					break;
				}

				return true;
			}

			// Returns true once the finger has stayed within 10 px (|dx|+|dy|) of the last stop
			// point for over 500 ms. Any larger move restarts the timer at the new point.
			private boolean checkLongClick(MotionEvent event) {
				boolean ret = false;
				long curTime = System.currentTimeMillis();
				float x = event.getRawX();
				float y = event.getRawY();
				if (Math.abs(x - lastStopX) + Math.abs(y - lastStopY) > 10) {
					lastStopTime = curTime;
					lastStopX = x;
					lastStopY = y;
				} else {
					if (curTime - lastStopTime > 500) {
						// Resetting to zero makes the next move count as far away, so one long
						// hold triggers the prompt only once and then needs another 500 ms.
						lastStopTime = 0;
						lastStopX = 0;
						lastStopY = 0;
						ret = true;
					}
				}
				return ret;
			}

			void onLongClick(final View v) {
				new AlertDialog.Builder(context).setTitle("提示").setMessage("是否删除此标签")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										rl_parent.removeView(v);
										markViewMap.remove(v);
									}
								}).setNegativeButton("取消", null).create().show();
			}
		});

		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText(text);

		// Stays hidden until the next draw callback has projected its anchor onto the screen.
		view.setVisibility(View.GONE);
		rl_parent.addView(view);
		markViewMap.put(view, deg);

    }
    
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu_back:
            	back();
                break;
            case R.id.iv_menu_right:
                save();
                break;
            case R.id.ll_mask:
                popHide();
                break;    
            default:
                break;
        }
    }
    @Override
    public void finish() {
    	// Clears the static entity so a later launch does not reuse this picture.
    	entity = null;
    	super.finish();
    }
    
    void back(){
    	if(coverIsShowing){
    		popHide();
    	}else{
    		finish();
    	}
    }
    
    /**
     * Has two roles: while the mask is showing it confirms the new label; otherwise it serialises
     * every label and leaves via back().
     */
    void save(){
    	if(coverIsShowing){
    		addMarkView();
    		popHide();
    	}else{
    		try {
				JSONArray array = new JSONArray();
				for(View view : markViewMap.keySet()){
					String text = ((TextView)view.findViewById(R.id.tv_title)).getText().toString();
					Point deg = markViewMap.get(view);
					JSONObject json = new JSONObject();
					json.put("text", text);
					// Inverse of the parsing in onCreate: radians go back to degrees with the +90
					// offset, so deg.x 0 is stored as 90.
					json.put("angleX",Math.toDegrees(deg.x)+90);
					json.put("angleY",Math.toDegrees(deg.y));
					array.put(json);
				}
				entity.setMarks(array.toString());
				// Reached even if building the JSON fails partway, in which case the entity keeps
				// its previous marks.
				Log.e("",entity.getMarks());
			} catch (JSONException e) {
			}
    		back();
    	}
    }
    
    void popShow(){
    	covertView.setVisibility(View.VISIBLE);
        et_mark.setFocusable(true);
        et_mark.setFocusableInTouchMode(true);
        et_mark.requestFocus();
        imm.showSoftInput(et_mark,0);
        coverIsShowing = true;
    }


    void popHide(){
    	covertView.setVisibility(View.GONE);
    	closeKeyBoard();
        coverIsShowing = false;
    }

    public void closeKeyBoard() {
        // Only acts while the flag is still set, so popHide must call this before it clears
        // coverIsShowing.
        if(coverIsShowing){
        	et_mark.setText(null);
        	imm.hideSoftInputFromWindow(et_mark.getWindowToken(), 0);
        }
    }

    @Override
	public void onLongClick(float x, float y) {
    	// Moves the pin marker to the press point as a visual cue while the label text is being
    	// typed.
    	View iv_pinView = findViewById(R.id.iv_pin);
    	iv_pinView.setX(x);
    	iv_pinView.setY(y);
		popShow();
		clickX = (int)x;
		clickY = (int)y-20;
	}


	@Override
	public void onPanoDraw() {
		// Redraws during a drag skip repositioning; the dragged label's anchor is only updated on
		// ACTION_UP.
		if(!isDragging)
			refleshMarksHandler.sendEmptyMessage(0);
	}
}
