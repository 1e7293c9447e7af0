/*
 * Lists the pictures recorded in the local database, newest first, with a placeholder shown when
 * there are none. Every reload reads the table again and drops records whose image file has gone.
 * The adapter calls back with row positions to open a picture, delete it after confirmation (also
 * on the server when sync-delete is on and the user is logged in), or queue it for upload. Uploads
 * go through two parallel queues served one at a time by a chain of FileUploadTask instances, each
 * starting the next when it finishes. The application-wide nativeListUpdate flag makes the list
 * reload on resume or when the page becomes visible.
 */
package com.lanlevan.main.ui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.manager.NativeManager;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.adapter.NativePicAdapter;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.ui.setting.LoginToActivity;
import com.lanlevan.main.ui.takephoto.ActivityPano;
import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.util.DialogUtil;
import com.lanlevan.main.net.ServerSetting;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * 本地文件fragment
 */
public class NativeFragment extends Fragment implements android.view.View.OnClickListener{
	private RelativeLayout mine_nodata;

	private ListView mine_list;
	private NativePicAdapter nativePicAdapter;
	/**
	 * Upload queue whose head is the item currently uploading; index i always pairs with index i
	 * of mUploadHolderList, since both are appended together in upload and removed together in
	 * onPostExecute.
	 */
	private LinkedList<TablePicEntity> mUploadList;
	private LinkedList<NativePicAdapter.ViewHolder> mUploadHolderList;

	private Context context;
	/**
	 * Holds the rows in the order the adapter shows them, so adapter positions index straight into
	 * it; each reload replaces it with a fresh list.
	 */
	private ArrayList<TablePicEntity> newlists;


	/**
	 * Reloads from the database and hands the new list to the adapter, so it relies on
	 * onCreateView having built nativePicAdapter first.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getDBData();    //得到本地数据库的数据
			nativePicAdapter.upDate(newlists);
		}
	};



	private ImageView local_totakephone;



	public static NativeFragment newInstance (){
		NativeFragment nf = new NativeFragment();
		return nf;
	}





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();
		mUploadList = new LinkedList<>();
		mUploadHolderList = new LinkedList<>();
		View view = inflater.inflate(R.layout.activity_mine, container, false);
		initView(view);

		// Must follow initView, because setPic toggles mine_nodata and mine_list.
		setPic();

		return view;
	}

	private void setPic() {

		getDBData();    //得到本地数据库的数据

		// newlists is never null after getDBData, so only the size decides; an empty list shows
		// the placeholder and hides the list.
		if(newlists!=null && newlists.size()==0) {
			mine_nodata.setVisibility(View.VISIBLE);
			mine_list.setVisibility(View.GONE);
		}else {
			mine_nodata.setVisibility(View.GONE);
			mine_list.setVisibility(View.VISIBLE);
		}
		// The first call builds and attaches the adapter; later reloads only pass it the new list.
		if (nativePicAdapter == null) {
			nativePicAdapter = new NativePicAdapter(context, newlists, this);
			mine_list.setAdapter(nativePicAdapter);
		} else {
			nativePicAdapter.upDate(newlists);
		}



	}

	/**
	 * Rebuilds newlists by inserting each cursor row at index 0, which reverses the query order:
	 * rows A, B, C become C, B, A. The result then passes through delNopicInDb, which also removes
	 * stale rows from the table.
	 */
	private void getDBData() {
		newlists = new ArrayList<>();
		Cursor cursor = DetuDBManager.getInstance(context).selectPic();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TablePicEntity tablePicEntity = TablePicEntity.cursor2Entity(cursor);
				newlists.add(0, tablePicEntity);
			}
			cursor.close();
		}
		newlists = delNopicInDb(newlists);
	}

	private void initView(View view) {

		mine_nodata = (RelativeLayout) view.findViewById(R.id.mine_nodata);

		mine_list = (ListView) view.findViewById(R.id.mine_list);


		local_totakephone = (ImageView) view.findViewById(R.id.local_totakephone);
		local_totakephone.setOnClickListener(this);

	}

	/**
	 * Called by the adapter with a row position; the viewer receives the picture's createTime as
	 * its key.
	 */
	public void onClick(int position){
		Intent intent = new Intent();
		intent.setClass(context, ShowNativePhotoActivity.class);
		intent.putExtra("createTime", newlists.get(position).getCreateTime());

		startActivity(intent);
	}

	public void onLongClick(final int position) {
		
		DialogUtil.alertDialog(context, "删除图片", "确认删除图片吗",
				"确认", "取消", new DialogCallBack() {

					@Override
					public void clickPoisitiveBtn() {
						// The item is read when the user confirms, not when the dialog opens.
						TablePicEntity item = newlists.get(position);
						// The server delete is sent only with sync-delete enabled and a logged-in
						// user. The local row below is deleted whatever the reply is; a successful
						// reply only broadcasts "toRefresh".
						if (SharepreferenceUtil.getSynchronizationDel(context) && CommonUtil.isLogin(context)) {
							NativeManager nativeManager = new NativeManager(true, context);
							nativeManager.RequestDeletePic(item.getpId(), new DeletePicCallback(context,null));
						}
						DetuDBManager.getInstance(context).deletePic(item.getCreateTime());
						// Reloading from the database makes the deleted row disappear.
						setPic();
					}

					@Override
					public void clickNegativBtn() {
					}
				});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case  R.id.local_totakephone:
					Intent intent=new Intent(getActivity(), ActivityPano.class);
					startActivity(intent);
				break;
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}




	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {


			// context is null until onCreateView runs, and this hint can arrive before that; the
			// flag is cleared only after a real reload, so a pending reload is left for onResume.
			if (context != null && DeTuApplication.nativeListUpdate) {
				setPic();
				DeTuApplication.nativeListUpdate = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (DeTuApplication.nativeListUpdate) {
			setPic();
			DeTuApplication.nativeListUpdate = false;
		}

	}

	/**
	 * Without a login, offers the login screen under request code 1000. Otherwise queues the
	 * entity only while its status is STATUS_LOCAL and it is not already queued, which blocks
	 * duplicate taps.
	 */
	public void upload(TablePicEntity entity, NativePicAdapter.ViewHolder progressBar) {
		if (!CommonUtil.isLogin(context)) {
			DialogUtil.alertDialog(context,
					getResources().getString(R.string.login_title),
					getResources().getString(R.string.login_msg),
					getResources().getString(R.string.login),
					getResources().getString(R.string.cancel),
					new DialogCallBack() {

						@Override
						public void clickPoisitiveBtn() {
							Intent intent = new Intent();
							intent.setClass(context, LoginToActivity.class);
							startActivityForResult(intent, 1000);
						}

						@Override
						public void clickNegativBtn() {
						}
					});
		} else if (entity.getStatus() == TablePicEntity.STATUS_LOCAL &&!mUploadList.contains(entity)) {
				mUploadList.add(entity);
				mUploadHolderList.add(progressBar);
				//只要有图片要上传就开启上传任务
				if (mUploadList.size() == 1) {
					new FileUploadTask().execute();
				}
				// Keeps the largest createTime among queued items.
				if (entity.getCreateTime() > DeTuApplication.lastUploadTime) {
					DeTuApplication.lastUploadTime = entity.getCreateTime();
				}

		}
	}
	/**
	 * The constructor takes the current queue head and its row holder, and touches their views. It
	 * is only created in upload and onPostExecute, both on the UI thread.
	 */
	private class FileUploadTask extends AsyncTask<Object, Integer, HashMap<String, Object>> {
		private TablePicEntity item;
		private NativePicAdapter.ViewHolder holder;

		public FileUploadTask() {
			if (mUploadList.size() != 0){     //当有要上传的图片时
				item = mUploadList.getFirst();

				holder = mUploadHolderList.getFirst();
				File file = new File(item.getPicpath());
				//进度条最大值为文件大小的1.1倍
				holder.pb.setMax((int) (file.length() * 1.1));

				holder.setUploadStatus(true);
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... arg0) {
			// uploadFile's map carries the Boolean under "result" that onPostExecute reads.
			HashMap<String, Object> result = new HashMap<String, Object>();
			UploadFileUtils uploadFile = new UploadFileUtils(getActivity());

			try {
				result = uploadFile.uploadFile(item, new URL(ServerSetting.address("http://www.photos.example/api/mobile/upload")), new UploadFileUtils.UpdateProgressCallBack() {
					@Override
					public void updateProgress(int progress) {
						// publishProgress hands each value to onProgressUpdate on the UI thread.
						FileUploadTask.this.publishProgress(progress);
					}
				});
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			holder.pb.setProgress(progress[0]);
			nativePicAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			// The head pair is removed before the next task is built, so that task's constructor
			// takes the following entry.
			mUploadList.remove(0);
			mUploadHolderList.remove(0);
			holder.setUploadStatus(false);

			// The next upload starts before this result is checked, so a failure does not stop the
			// queue. The failed item keeps its local status and can be queued again.
			if(mUploadList.size()>0)
				new FileUploadTask().execute();
			if(!(Boolean) result.get("result")){
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "文件上传失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				// Uploaded: a non-zero status hides the row's upload icon, so it is not sent again.
				item.setStatus(1);
				nativePicAdapter.notifyDataSetChanged();
			}



		}
	}



	/**
	 * 删除服务器图片回调类
	 *
	 */
	public class DeletePicCallback extends DuomaiJsonHttpResponseHandler {

		public DeletePicCallback(Context context, PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			// Sends "toRefresh", the action NetFragment registers a receiver for, so the server
			// list reloads after the delete.
			Intent toRefresh = new Intent("toRefresh");
			NativeFragment.this.context.sendBroadcast(toRefresh);

		}

		@Override
		public void onLoadFail(JSONObject result) {

		}

		@Override
		public void onLoadSuccessNoData() {

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);

		}

	}

	@Override
	public void onDestroy() {

		Log.d("==========", "FragmentA onDestroy");
		super.onDestroy();
	}
	//去掉图片文件已不存在的记录
	public   ArrayList<TablePicEntity> delNopicInDb( ArrayList<TablePicEntity> Alllists) {

		// Records whose main file exists are kept, and the entries are changed in place. Records
		// with a null or missing main file are deleted from the table by createTime.
		ArrayList<TablePicEntity> newpicList = new ArrayList<>();
		int lists = Alllists.size();
		for (int i = 0; i < lists; i++){
			String smallPath = Alllists.get(i).getSmallPicPath();
			String picPath = Alllists.get(i).getPicpath();
			if (picPath != null && new File(picPath).exists()){
				// A missing or null thumbnail path falls back to the full picture path, so the row
				// can still show an image.
				if(smallPath == null || !new File(smallPath).exists())
					Alllists.get(i).setSmallPicPath(picPath);
				newpicList.add(Alllists.get(i));
			}else {
				DetuDBManager.getInstance(context).deletePic(Alllists.get(i).getCreateTime());
			}
		}
		return newpicList;
	}

}
