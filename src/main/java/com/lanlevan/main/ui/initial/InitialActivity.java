/*
 * Shows a five-page intro ViewPager that auto-advances every 5000 ms and stops advancing on the
 * last page. The user leaves by tapping drump_tv on any page or by swiping left by more than 100
 * px on the last page. The flag decides whether leaving starts ActivityMain or only closes this
 * screen. Every exit path removes the repeating runnable from handler before finishing, and back
 * needs two presses within 2000 ms.
 */
package com.lanlevan.main.ui.initial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.lanlevan.main.R;
import com.lanlevan.main.log.ToastManager;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动app时显示的界面
 */
public class InitialActivity extends BaseActivity {
	private ViewPagerAdapter viewPagerAdapter;
	private ViewPager initial_vp;
	private Context context;
	/**
	 * True when opened with the "about" extra. Leaving then only closes this screen instead of
	 * starting ActivityMain.
	 */
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		flag = getIntent().getBooleanExtra("about", false);
		setContentView(R.layout.activity_initial);
		initView();
	}

	private List<View> viewList;

	private void initView() {
		viewList = new ArrayList<View>();
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		// Builds the five pages from the same layout and picks each background by its index, from
		// 0 to 4.
		for (int i = 0; i < 5; i++) {
			View view = lf.inflate(R.layout.layout_initial, null);
			if (i == 0)
				view.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.initial_first));
			else if (1 == i) {
				view.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.initial_second));

			} else if (2 == i) {
				view.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.initial_third));
			} else if (3 == i) {
				view.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.initial_four));
			} else if (4 == i) {
				view.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.initial_five));
			}
			view.findViewById(R.id.drump_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(flag){
								// Stops the auto-advance before leaving so the runnable does not
								// keep posting itself.
								handler.removeCallbacks(runnable);
								finish();
							}else{
								handler.removeCallbacks(runnable);
								Intent intent = new Intent(InitialActivity.this,
										ActivityMain.class);
								startActivity(intent);
								finish();
							}
						}
					});
			viewList.add(view);
		}
		viewPagerAdapter = new ViewPagerAdapter(viewList);
		initial_vp = (ViewPager) findViewById(R.id.initial_vp);
		initial_vp.setAdapter(viewPagerAdapter);
		initial_vp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Records where the finger went down so the swipe distance can be measured
						// on release.
						lastX = (int) event.getX();
						break;
					case MotionEvent.ACTION_UP:
						Log.i("ViewPrivatePhotoTag", "当前项:"
								+ initial_vp.getCurrentItem()
								+ ",总项数:"
								+ initial_vp.getAdapter().getCount());
						// This is a leftward swipe on the last page. Example: down at x=400 and up
						// at x=250 gives 150, which is over 100, so the screen exits.
						if (lastX - event.getX() > 100f
								&& initial_vp.getCurrentItem() == initial_vp
										.getAdapter().getCount() - 1) {
							if(flag){
								handler.removeCallbacks(runnable);
								finish();
							}else{
								handler.removeCallbacks(runnable);
								Intent intent = new Intent(InitialActivity.this,
										ActivityMain.class);
								startActivity(intent);
								finish();
							}
						}
						break;
					default:
						break;
				}
				// Returning false leaves the touch to the ViewPager, so normal paging still works.
				return false;
			}
		});
		
		//自动滚动
		handler.postDelayed(runnable, 5000);
		
	}
	
	private int lastX = 0;
	/**
	 * Field initialisers run before onCreate, so handler and runnable already exist when initView
	 * posts the runnable.
	 */
	private Handler handler = new Handler();
	/**
	 * Moves one page forward unless the last page is showing, then reposts itself every 5000 ms,
	 * even on the last page, until removeCallbacks runs.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if(initial_vp.getCurrentItem()+1 < viewList.size())
				initial_vp.setCurrentItem(initial_vp.getCurrentItem()+1);
			handler.postDelayed(this, 5000);
		}
	};
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onDestroy() {
		// Removes the pending runnable so it cannot run after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
		}
		// Returns false for every key after handling back itself.
		return false;
	}
	private long exitTime = 0;
	public void ExitApp() {
		// Back only toasts on the first press, or when more than 2000 ms have passed since the
		// last toast, and records the time. Example: a toast at 10000 followed by a press at 11500
		// gives a gap of 1500, so the activity finishes.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastManager.showToast(context, R.string.again_exit);
			exitTime = System.currentTimeMillis();
		} else {
			handler.removeCallbacks(runnable);
			finish();
		}
	}
}
