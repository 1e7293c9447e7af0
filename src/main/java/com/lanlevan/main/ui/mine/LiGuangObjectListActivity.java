/*
 * Browses the photos on a camera reached over PTP/IP at the address in the string resources, shows
 * their thumbnails in a grid, and lets the user open, delete, import or shoot photos.
 * LoadObjectListTask fills the shared objectRows list, and every change to that list is followed
 * by a new ObjectListArrayAdapter over it. A tap outside selection mode runs ShowLiGuang, which
 * hands the resized image to LiGuangPhotoActivity, and onActivityResult then deletes the returned
 * position. In selection mode taps set row pick flags that DownLoad reads to save files and
 * database records. isUpload marks selection mode, downClock blocks grid taps while a transfer or
 * shot runs, releaseButtons ends that busy state, and onDestroy cancels the running tasks and
 * closes the camera session.
 */
package com.lanlevan.main.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.libs.PicUtils;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.ui.mine.liguangcamera.view.LoadingDialog;
import com.lanlevan.main.ui.mine.liguangcamera.view.ObjectRow;
import com.lanlevan.main.util.DialogUtil;
import com.theta360.lib.PtpipInitiator;
import com.theta360.lib.ThetaException;
import com.theta360.lib.ptpip.entity.ObjectHandles;
import com.theta360.lib.ptpip.entity.ObjectInfo;
import com.theta360.lib.ptpip.entity.PtpObject;
import com.theta360.lib.ptpip.eventlistener.DataReceivedListener;
import com.theta360.lib.ptpip.eventlistener.PtpipEventListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiGuangObjectListActivity extends BaseActivity {

	private ImageView imgTakephoto;
	private TextView tvChoice, tvCancel;
	private String strChoice, strPreservation, strCancel;
	private GridView gridObjectList;
	/**
	 * Read from a string resource in onCreate and passed to the list, view, import and delete
	 * tasks; ShootTask and GetThumbnailTask read the same resource directly.
	 */
	private String cameraIpAddress;
	private LoadObjectListTask sampleTask;
	private ShowLiGuang showTask;
	private DownLoad downTask;
	/**
	 * True while the grid is in multi-select mode, where item taps toggle picks instead of opening
	 * the photo. The first press of tvChoice sets it, and only the cancel button clears it.
	 */
	private boolean isUpload = false;
	private Context context;
	/**
	 * Set before a camera transfer or shot starts so grid taps are ignored until it ends. Cleared
	 * when ShowLiGuang ends, by GetThumbnailTask, by a failed shot and by the cancel button.
	 */
	private boolean downClock = false; // 保存时不可点击
	/**
	 * Shared list of photo rows. LoadObjectListTask creates it and fills it through
	 * onProgressUpdate; the long-press delete, onActivityResult and GetThumbnailTask also change
	 * it, and each change is followed by a new adapter over this same list, which resets both pick
	 * maps.
	 */
	List<ObjectRow> objectRows;
	ObjectListArrayAdapter objectListArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liguang_activity_object_list);
		// Kept so the anonymous listeners and inner tasks can build dialogs, the loading view and
		// database access against this activity.
		context = this;

		cameraIpAddress = getResources().getString(R.string.theta_ip_address);
		imgTakephoto = (ImageView) findViewById(R.id.image_liguang_takephoto);
		tvChoice = (TextView) findViewById(R.id.Tv_liguang_choice);
		tvCancel = (TextView) findViewById(R.id.Tv_liguang_cancel);
		strChoice = getResources().getString(R.string.liguang_choice);
		strCancel = getResources().getString(R.string.liguang_cancel);
		strPreservation = getResources().getString(R.string.liguang_preservation);
		// 连接
		startContect();
		// "选择"按钮的点击事件
		tvChoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// tvChoice is a two-step button: the first press enters selection mode, the
				// second, once it shows strPreservation, imports the picked rows.
				if (!isUpload) {
					isUpload = true;
					// tvChoice stays hidden until the item click handler finds at least one picked
					// row.
					tvChoice.setVisibility(View.GONE);
					imgTakephoto.setVisibility(View.GONE);
					tvCancel.setVisibility(View.VISIBLE);
					// 设置按钮字段
					tvChoice.setText(strPreservation);
					// Entering selection mode shows the unchecked mark on every item and clears
					// each row's pick.
					int model = objectListArrayAdapter.getCount();
					for (int i = 0; i < model; i++) {
						objectListArrayAdapter.checkMap.put(i, false);
						objectListArrayAdapter.uncheckMap.put(i, true);
						objectListArrayAdapter.getItem(i).setCheck(false);
					}
					objectListArrayAdapter.notifyDataSetChanged();

				} else {
					// 保存选中图片
					downClock = true;
					// Both buttons stay disabled from here on; DownLoad closes the activity when
					// it ends, so nothing re-enables them.
					tvChoice.setEnabled(false);
					tvCancel.setEnabled(false);
					tvChoice.setText(strChoice);
					// The task copies the adapter's row list and counts the selected rows in its
					// constructor. That happens before the maps are reset below, and only the maps
					// are reset, so the row flags still carry the selection.
					downTask = new DownLoad(cameraIpAddress, objectListArrayAdapter.rows);
					downTask.execute();

					int model = objectListArrayAdapter.getCount();
					for (int i = 0; i < model; i++) {
						objectListArrayAdapter.checkMap.put(i, false);
						objectListArrayAdapter.uncheckMap.put(i, false);
					}
					objectListArrayAdapter.notifyDataSetChanged();
					// isUpload stays true, so grid taps still reach the selection branch, but
					// downClock keeps them out while the import runs.
					isUpload = true;

				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel leaves selection mode, lifts the busy gate and clears every pick in both
				// maps and in the row flags.
				isUpload = false;
				downClock = false;

				imgTakephoto.setVisibility(View.VISIBLE);
				tvCancel.setVisibility(View.GONE);
				tvChoice.setVisibility(View.VISIBLE);
				tvChoice.setText(strChoice);

				int model = objectListArrayAdapter.getCount();
				for (int i = 0; i < model; i++) {
					objectListArrayAdapter.checkMap.put(i, false);
					objectListArrayAdapter.uncheckMap.put(i, false);
					objectListArrayAdapter.getItem(i).setCheck(false);
				}
				objectListArrayAdapter.notifyDataSetChanged();
			}
		});

		// 拍照 imgTakephoto click
		imgTakephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons and grid taps stay blocked until GetThumbnailTask runs after the capture
				// completes, or until the shot fails or adds no object.
				tvChoice.setEnabled(false);
				tvCancel.setEnabled(false);
				downClock = true;
				Toast.makeText(getApplicationContext(), "takephoto", Toast.LENGTH_SHORT).show();

				// The shot's outcome arrives later through ShootTask's CaptureListener.
				new ShootTask().execute(); // 拍照
			}
		});

	}

	/**
	 * Starts the list load, then wires the grid; rows can only arrive through onProgressUpdate on
	 * the UI thread after this method returns, so both listeners are in place before any row
	 * appears.
	 */
	private void startContect() {
		// 读取相机中图片
		sampleTask = new LoadObjectListTask();
		sampleTask.execute();
		gridObjectList = (GridView) findViewById(R.id.object_list_gridview);
		gridObjectList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("-----------------", "-----------------");

				// The row leaves the list and the grid is rebuilt before the camera delete runs,
				// so the grid updates without waiting for the camera; the new adapter also clears
				// any picks in the maps.
				final ObjectRow selectedItem = (ObjectRow) parent.getItemAtPosition(position);
				DialogUtil.alertDialog(context, "删除图片", "确认删除图片吗", "确认", "取消", new DialogCallBack() {

					@Override
					public void clickPoisitiveBtn() {
						objectRows.remove(selectedItem);
						objectListArrayAdapter = new ObjectListArrayAdapter(LiGuangObjectListActivity.this,
								R.layout.liguang_listlayout_object, objectRows);
						gridObjectList.setAdapter(objectListArrayAdapter);
						int objectHandle = selectedItem.getObjectHandle();
						new deleteLiGuang(cameraIpAddress, objectHandle).execute();
					}

					@Override
					public void clickNegativBtn() {
					}
				});

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		gridObjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 当"全景画面"中的图片被点击时
				ObjectRow item = (ObjectRow) parent.getItemAtPosition(position);
				int objectHandle = item.getObjectHandle();
				// Outside selection mode a tap opens the photo; downClock is set at once so a
				// second tap cannot start another download before ShowLiGuang ends.
				if (!isUpload && !downClock) {
					downClock = true;
					showTask = new ShowLiGuang(cameraIpAddress, objectHandle, position);
					showTask.execute();
				}
				// In selection mode a tap flips the position in both maps and the row's own flag,
				// and the row flag is what DownLoad later reads.
				if (isUpload && !downClock) {
					ImageView showCheched = (ImageView) view.findViewById(R.id.liguang_checked);
					ImageView showUncheched = (ImageView) view.findViewById(R.id.liguang_unchecked);

					// 如果该项被选中
					if (objectListArrayAdapter.checkMap.get(position) == true) {

						objectListArrayAdapter.checkMap.put(position, false);
						objectListArrayAdapter.uncheckMap.put(position, true);
						objectListArrayAdapter.notifyDataSetChanged();
						objectListArrayAdapter.getItem(position).setCheck(false);

					} else {
						objectListArrayAdapter.checkMap.put(position, true);
						objectListArrayAdapter.uncheckMap.put(position, false);
						objectListArrayAdapter.notifyDataSetChanged();
						objectListArrayAdapter.getItem(position).setCheck(true);

					}
					// 判断是否有被选中的项，没有则不可保存
					int picnum = 0;
					for (ObjectRow row : objectListArrayAdapter.rows) {
						if (row.isCheck())// 如果被选中
						{
							picnum += 1;
						}

					}
					if (picnum != 0) {
						tvChoice.setVisibility(View.VISIBLE);
					} else {
						tvChoice.setVisibility(View.GONE);
					}

				}

			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one ShowLiGuang uses to start LiGuangPhotoActivity; the returned
		// position indexes objectRows, the list the grid was built over when the photo was opened.
		switch (requestCode) {
		case 0:

			int position = data.getExtras().getInt("position");
			Log.e("-----------------------", position + "");
			// A position of -1 leaves the list as it is; any other value removes that row locally
			// and then deletes its object on the camera by handle.
			if (position != -1) {
				// The handle is read before removal, since remove(int) shifts the later rows down
				// one place.
				int objectHandle = objectRows.get(position).getObjectHandle();
				objectRows.remove(position);
				objectListArrayAdapter = new ObjectListArrayAdapter(LiGuangObjectListActivity.this,
						R.layout.liguang_listlayout_object, objectRows);
				gridObjectList.setAdapter(objectListArrayAdapter);
				Toast.makeText(getApplicationContext(), "照片删除成功", Toast.LENGTH_SHORT).show();
				new deleteLiGuang(cameraIpAddress, objectHandle).execute();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		// Running tasks are cancelled and the session is closed in a separate task; sampleTask
		// needs no null check because onCreate always starts it.
		if (showTask != null) {
			showTask.cancel(true);
		}
		if (downTask != null) {
			downTask.cancel(true);
		}
		sampleTask.cancel(true);
		new DisConnectTask().execute();
		// Raised in onDestroy whatever happened on this screen.
		DeTuApplication.nativeListUpdate = true;
		super.onDestroy();
	}

	/**
	 * Ends a busy period by lifting the grid tap gate and re-enabling both buttons.
	 */
	private void releaseButtons() {
		downClock = false;
		tvChoice.setEnabled(true);
		tvCancel.setEnabled(true);
	}

	// WiFi断开通道
	private class DisConnectTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Closes the PTP/IP session through the static PtpipInitiator.close; any Throwable
			// returns FALSE, with its stack trace as the progress message.
			try {
				PtpipInitiator.close();
				publishProgress("disconnected.");
				return Boolean.TRUE;
			} catch (Throwable t) {
				String msg = Log.getStackTraceString(t);
				publishProgress(msg);
				return Boolean.FALSE;
			}

		}
	}

	/**
	 * 拍照命令设置
	 */
	private class ShootTask extends AsyncTask<Void, Void, ShootResult> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ShootResult doInBackground(Void... params) {
			// Stays null when a call throws; onPostExecute then releases the buttons.
			ShootResult result = null;
			CaptureListener postviewListener = new CaptureListener();
			try {
				// initiateCapture reports the added object and the end of the capture through the
				// listener passed here.
				PtpipInitiator camera = new PtpipInitiator(getResources().getString(R.string.theta_ip_address));
				camera.initiateCapture(postviewListener);
				result = ShootResult.SUCCESS;

			} catch (IOException e) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "设备失去连接", Toast.LENGTH_SHORT).show();
					}
				});

			} catch (ThetaException e) {
				// A ThetaException is only printed, leaving result null.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ShootResult result) {
			// On success the buttons stay disabled here; CaptureListener either releases them or
			// hands off to GetThumbnailTask, which releases them after adding the row.
			if (result == null) {
				releaseButtons();
			}
		}

		private class CaptureListener extends PtpipEventListener {
			/**
			 * Set by onObjectAdded; if the capture completes without it being set, no row is
			 * added.
			 */
			private boolean objectAdd = false;
			private int latestCapturedObjectHandle;

			@Override
			public void onObjectAdded(int objectHandle) {
				this.objectAdd = true;
				// If several objects are added during one capture, only the last handle is kept.
				this.latestCapturedObjectHandle = objectHandle;
			}

			@Override
			public void onCaptureComplete(int transactionId) {
				// Both branches post to the UI thread, where AsyncTask.execute and the view
				// changes in releaseButtons have to run.
				if (this.objectAdd) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new GetThumbnailTask(latestCapturedObjectHandle).execute();

						}
					});

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							releaseButtons();
						}
					});
				}
			}
		}
	}

	private enum ShootResult {
		SUCCESS, FAIL_CAMERA_DISCONNECTED, FAIL_STORE_FULL, FAIL_DEVICE_BUSY
	}

	/**
	 * Grid adapter that keeps the caller's list reference rather than a copy, so adds and removes
	 * on objectRows reach the grid through the rebuilds the activity performs.
	 */
	class ObjectListArrayAdapter extends ArrayAdapter<ObjectRow> {
		/**
		 * Visibility flags for the checked and unchecked marks, keyed by grid position rather than
		 * by row; a removal is followed by a new adapter, which refills them.
		 */
		public Map<Integer, Boolean> checkMap;
		public Map<Integer, Boolean> uncheckMap;

		private List<ObjectRow> rows;
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public ObjectRow getItem(int position) {
			return rows.get(position);
		}

		public ObjectListArrayAdapter(Context context, int resourceIdOfListLayout, List<ObjectRow> rows) {
			super(context, resourceIdOfListLayout, rows);

			this.rows = rows;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Every position starts with both marks hidden, so getView finds an entry for each row
			// present at construction.
			checkMap = new HashMap<Integer, Boolean>();
			uncheckMap = new HashMap<Integer, Boolean>();
			if (rows.size() > 0) {
				for (int i = 0; i < rows.size(); i++) {
					checkMap.put(i, false);

					uncheckMap.put(i, false);

				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// A recycled view is reused, so every child it holds is reset below: the thumbnail is
			// shown and both marks are set from the maps.
			if (view == null) {
				view = inflater.inflate(R.layout.liguang_listlayout_object, null);
			}
			ObjectRow row = rows.get(position);

			ImageView thumbnail = ((ImageView) view.findViewById(R.id.object_thumbnail));
			ImageView showCheched = ((ImageView) view.findViewById(R.id.liguang_checked));
			ImageView showUncheched = ((ImageView) view.findViewById(R.id.liguang_unchecked));
			thumbnail.setVisibility(View.VISIBLE);

			byte[] buffer = row.getThumbnail();
			// Thumbnail bytes are decoded on each bind; rows reach the adapter with thumbnails set
			// by LoadObjectListTask or GetThumbnailTask.
			thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
			// Both marks hidden is normal mode; selection mode shows one of the two on each item.
			if (checkMap.get(position) == true) {

				showCheched.setVisibility(View.VISIBLE);

			} else {

				showCheched.setVisibility(View.GONE);
			}
			if (uncheckMap.get(position) == true) {

				showUncheched.setVisibility(View.VISIBLE);

			} else {

				showUncheched.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * Downloads a resized copy of one object and opens it in LiGuangPhotoActivity; the grid
	 * position travels along so the result can delete that row.
	 */
	private class ShowLiGuang extends AsyncTask<Void, Object, PtpObject> {
		private String cameraIpAddress;
		private int objectHandle;
		private int position;
		private LoadingDialog loading;

		public ShowLiGuang(String cameraIpAddress, int objectHandle, int position) {
			this.cameraIpAddress = cameraIpAddress;
			this.objectHandle = objectHandle;
			this.position = position;
			// The dialog is built here, on the UI thread, where the item click handler creates
			// this task.
			loading = new LoadingDialog(context);

		}

		@Override
		protected void onPreExecute() {
			tvChoice.setEnabled(false);
			tvCancel.setEnabled(false);

			loading.show();
		}

		@Override
		protected PtpObject doInBackground(Void... params) {
			PtpObject resizedObj = null;
			try {
				PtpipInitiator camera = new PtpipInitiator(cameraIpAddress);
				camera.getObjectInfo(objectHandle);

				// Resize target of 2048 by 1024, the same size DownLoad requests for imports, a
				// 2:1 frame.
				int reSize_width = 2048;
				int reSize_height = 1024;

				resizedObj = camera.getResizedImageObject(objectHandle, reSize_width, reSize_height,
						new DataReceivedListener() {
							@Override
							public void onDataPacketReceived(int progress) {
								publishProgress(progress);
							}
						});
				// 下载成功时候
			} catch (Throwable t) {
				// Any Throwable shows the lost-connection toast and returns null, so onPostExecute
				// only closes the dialog and releases the buttons.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "设备失去连接", Toast.LENGTH_SHORT).show();
					}
				});
				resizedObj = null;
			}

			return resizedObj;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			for (Object p : values) {

			}
		}

		@Override
		protected void onPostExecute(PtpObject ob) {
			loading.dismiss();
			// Buttons are released whether or not the download worked.
			releaseButtons();
			if (ob != null) {
				LiGuangPhotoActivity.data = ob.getDataObject();
				Intent intent = new Intent();
				intent.putExtra("position", position); // 图片数据经静态字段传递，这里传当前位置
				intent.setClass(context, LiGuangPhotoActivity.class);
				startActivityForResult(intent, 0);

			}
		}

	}

	/**
	 * Reads every object on the camera, publishes each photo row with its thumbnail as it is read,
	 * and at the end either rebuilds the grid or closes the screen when the camera could not be
	 * reached.
	 */
	private class LoadObjectListTask extends AsyncTask<Void, ObjectRow, List<ObjectRow>> {
		private ProgressBar progressBar;
		private LinearLayout title;

		/**
		 * 渲染所需资源
		 */
		public LoadObjectListTask() {
			progressBar = (ProgressBar) findViewById(R.id.loading_object_list_progress_bar);
			title = (LinearLayout) findViewById(R.id.liguang_title_bar);
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			// tvChoice stays disabled while loading and is enabled again in onPostExecute, even
			// when the load fails.
			tvChoice.setEnabled(false);
		}

		@Override
		protected List<ObjectRow> doInBackground(Void... params) {
			List<ObjectRow> rows = null;
			try {
				PtpipInitiator camera = new PtpipInitiator(cameraIpAddress);
				int objectFormatCode = 0xFFFFFFFF;
				camera.getDeviceInfo();
				ObjectHandles objectHandles = camera.getObjectHandles(0xFFFFFFFF, objectFormatCode, 0xFFFFFFFF);
				int elements = objectHandles.size();
				// objectRows is created here but filled only in onProgressUpdate, so only objects
				// whose format matches the photo code reach the grid; the others are read and
				// dropped.
				objectRows = new ArrayList<ObjectRow>();
				for (int i = 0; i < elements; i++) {
					ObjectRow objectRow = new ObjectRow();
					int objectHandle = objectHandles.getObjectHandle(i);
					ObjectInfo objectInfo = camera.getObjectInfo(objectHandle);
					objectRow.setObjectHandle(objectHandle);
					objectRow.setFileName(objectInfo.getFilename());
					objectRow.setCaptureDate(objectInfo.getCaptureDate());
					if (objectInfo.getObjectFormat() == 0x3801) { // 判断是否为照片

						objectRow.setIsPhoto(true);
						PtpObject thumbnail = camera.getThumb(objectHandle);
						byte[] thumbnailImage = thumbnail.getDataObject();
						objectRow.setThumbnail(thumbnailImage);
						// Each photo row goes to the UI thread as soon as its thumbnail arrives,
						// so the grid grows while the rest load.
						publishProgress(objectRow);
					} else {
						objectRow.setIsPhoto(false);

					}
				}
				// rows is the same list as objectRows, so the adapter built in onPostExecute
				// covers the rows already published.
				rows = objectRows;

			} catch (Throwable t) {

			}
			// Any Throwable leaves rows null, which onPostExecute treats as no connection.
			return rows;
		}

		@Override
		protected void onProgressUpdate(ObjectRow... values) {
			// Each published row triggers a full adapter rebuild, which resets both pick maps.
			objectRows.add(values[0]);
			objectListArrayAdapter = new ObjectListArrayAdapter(LiGuangObjectListActivity.this,
					R.layout.liguang_listlayout_object, objectRows);
			gridObjectList.setAdapter(objectListArrayAdapter);
		}

		@Override
		protected void onPostExecute(List<ObjectRow> rows) {
			tvChoice.setEnabled(true);
			// A null result closes the screen; otherwise the shoot button appears and the grid is
			// rebuilt over the final list.
			if (rows == null) {
				Toast.makeText(getApplicationContext(), "设备未连接", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				imgTakephoto.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();
				objectListArrayAdapter = new ObjectListArrayAdapter(LiGuangObjectListActivity.this,
						R.layout.liguang_listlayout_object, rows);
				gridObjectList.setAdapter(objectListArrayAdapter);
			}
			progressBar.setVisibility(View.GONE);

		}
	}

	/**
	 * Fetches the info and thumbnail of a just-captured object and appends it as a new grid row.
	 */
	private class GetThumbnailTask extends AsyncTask<Void, Void, Void> {
		private int objectHandle;
		private ObjectRow addedRow;

		public GetThumbnailTask(int objectHandle) {
			this.objectHandle = objectHandle;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				PtpipInitiator camera = new PtpipInitiator(getResources().getString(R.string.theta_ip_address));

				ObjectInfo objectInfo = camera.getObjectInfo(objectHandle);
				PtpObject thumbnail = camera.getThumb(objectHandle);

				byte[] thumbnailImage = thumbnail.getDataObject();

				ObjectRow objectRow = new ObjectRow();
				objectRow.setObjectHandle(objectHandle);
				objectRow.setFileName(objectInfo.getFilename());
				objectRow.setCaptureDate(objectInfo.getCaptureDate());
				objectRow.setThumbnail(thumbnailImage);
				// addedRow stays null when a caught exception stops the fetch, so nothing is
				// appended.
				addedRow = objectRow;

			} catch (IOException e) {

				Log.getStackTraceString(e);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "设备失去连接", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (ThetaException e) {
				Log.getStackTraceString(e);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (addedRow != null) {
				objectRows.add(addedRow);
			}
			Toast.makeText(getApplicationContext(), objectRows.size() + "", Toast.LENGTH_SHORT).show();
			// The grid is rebuilt and the buttons released even when nothing was added, ending the
			// busy period the shoot button started.
			objectListArrayAdapter = new ObjectListArrayAdapter(LiGuangObjectListActivity.this,
					R.layout.liguang_listlayout_object, objectRows);
			gridObjectList.setAdapter(objectListArrayAdapter);
			releaseButtons();

		}

	}

	/**
	 * Imports the picked rows: each one is downloaded resized, saved under photo/ and recorded in
	 * the local picture database, and then the screen closes.
	 */
	private class DownLoad extends AsyncTask<Void, Integer, Void> {
		private ProgressBar progressBar;
		private TextView textView;
		private String cameraIpAddress;
		private List<ObjectRow> objectRows;
		/**
		 * Start of the file name counter, which rises by one per saved picture, so a batch of
		 * three starting at t is saved as t.jpg, t+1.jpg and t+2.jpg, each with its own creation
		 * time.
		 */
		long createTime = System.currentTimeMillis();
		long createTimeMessage; // 照片的时间用于显示
		int picnum = 0;

		public DownLoad(String cameraIpAddress, List<ObjectRow> objectRows) {
			this.cameraIpAddress = cameraIpAddress;
			// The loop runs over its own copy of the list, so later changes to the grid's list do
			// not affect it; the row objects and their pick flags are shared.
			this.objectRows = new ArrayList<ObjectRow>(objectRows);
			progressBar = (ProgressBar) findViewById(R.id.download_resizedphoto_bar);
			textView = (TextView) findViewById(R.id.download_resizedphoto_txt);

			// picnum counts picks once: three picks give the text 1 / 3 at the start and 3 / 3
			// after the last file.
			for (ObjectRow row : objectRows) {
				if (row.isCheck())// 判断是否被选中
				{
					picnum += 1;
				}

			}
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("导入中...1 / " + picnum);
		}

		@Override
		protected Void doInBackground(Void... params) {
			PtpObject resizedObj;
			try {
				PtpipInitiator camera = new PtpipInitiator(cameraIpAddress);
				String filename;
				int size;
				int n = 1;
				int reSize_width = 2048;
				int reSize_height = 1024;
				for (ObjectRow row : objectRows) {
					if (row.isCheck()) {
						resizedObj = camera.getResizedImageObject(row.getObjectHandle(), reSize_width, reSize_height);
						filename = createTime + ".jpg";
						FileUtil.saveFile(resizedObj.getDataObject(), "photo/", filename);
						size = resizedObj.getDataObject().length;
						// Progress is published after the file is saved but before its database
						// record is written.
						publishProgress(n);

						n++;
						/****
						 * 记录数据库
						 ****/
						TablePicEntity tablePicEntity = new TablePicEntity();
						tablePicEntity.setCreateTime(createTime);
						PicUtils picUtils = new PicUtils(LiGuangObjectListActivity.this.context);
						// The saved file's width and height, read back from disk, form the rect
						// string, giving 0,0,2048,1024 for a 2048 by 1024 file.
						HashMap<String, Integer> map = picUtils
								.getPicSize(new File(FileUtil.getAbsPath("photo/", filename)));
						String height = "" + String.valueOf(map.get("height"));
						String width = "" + String.valueOf(map.get("width"));

						tablePicEntity.setThumbnailRect("0,0," + width + "," + height);
						tablePicEntity.setPicpath(FileUtil.getAbsPath("photo/", filename));
						tablePicEntity.setPicName(filename);
						tablePicEntity
								.setSmallPicPath(FileUtil.getAbsPath("photo/", filename));

						/***
						 * 注意时间问题
						 */
						Date dt = new Date(createTime);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						String d = sdf.format(dt);
						// This second setPicName replaces the file name set above, so the record's
						// name is PANO_ plus the timestamp formatted from createTime.
						tablePicEntity.setPicName("PANO_" + d);

						DetuDBManager mamager = DetuDBManager.getInstance(context);
						mamager.insertPicInfo(tablePicEntity);
						// Bumped after the record is written, so the next file name and record
						// time both move on by one millisecond.
						createTime++;

					}

				}

			} catch (IOException e) {
				// An IOException ends the loop at the failing row; files saved and recorded before
				// it stay in place.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "设备失去连接", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (ThetaException e) {
				// A ThetaException also stops the loop at that row and is only printed.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			textView.setText("导入中..." + values[0] + " / " + picnum);
			// Shows tvChoice again, which the item handler may have hidden; it stays disabled.
			tvChoice.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			// 页面跳转

			textView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			// The activity closes when the task ends, whether every picked row was saved or the
			// loop stopped on an error.
			finish();
		}

	}

	/**
	 * Deletes one object on the camera by handle; its grid row is already gone when this runs.
	 */
	private class deleteLiGuang extends AsyncTask<Void, Object, PtpObject> {
		private String cameraIpAddress;
		private int objectHandle;

		public deleteLiGuang(String cameraIpAddress, int objectHandle) {
			this.cameraIpAddress = cameraIpAddress;
			this.objectHandle = objectHandle;
		}

		@Override
		protected PtpObject doInBackground(Void... params) {
			try {
				PtpipInitiator camera = new PtpipInitiator(cameraIpAddress);
				camera.deleteObject(objectHandle, 0);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed delete closes the whole screen.
				finish();
			} catch (ThetaException e) {
				e.printStackTrace();
				finish();
			}
			return null;
		}

		@Override
		protected void onPostExecute(PtpObject result) {
			Toast.makeText(getApplicationContext(), "照片删除成功", Toast.LENGTH_SHORT).show();
		}
	}

}
