/*
 * Reads the media store's picture paths each time the view is built and groups them by the folder
 * that holds them, in the order the newest-first query first meets each folder. folderNames and
 * folders are parallel lists sharing one index per folder, used by both the rows and the tap
 * handler. The host activity must implement OnPageLodingClickListener, or the cast in onAttach
 * throws.
 */
package com.lanlevan.main.ui.imagemosaic.localphoto;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.main.ui.imagemosaic.localphoto.bean.PhotoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the folders of the device's pictures, newest first, each with its first picture, name and
 * number of pictures. A tap on a folder hands its pictures to the host activity, which implements
 * OnPageLodingClickListener.
 */
public class PhotoFolderFragment extends Fragment {

	private OnPageLodingClickListener onPageLodingClickListener;
	/**
	 * Same index as folders; both are cleared and refilled only in loadFolders.
	 */
	private final List<String> folderNames = new ArrayList<String>();
	private final List<List<PhotoInfo>> folders = new ArrayList<List<PhotoInfo>>();

	public interface OnPageLodingClickListener {
		/**
		 * @param list the pictures of the tapped folder
		 */
		void onPageLodingClickListener(List<PhotoInfo> list);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		onPageLodingClickListener = (OnPageLodingClickListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs on the main thread before the adapter first asks for a count, so the rows see full
		// lists.
		loadFolders();
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The folder's live list is passed on, not a copy.
				onPageLodingClickListener.onPageLodingClickListener(folders.get(position));
			}
		});
		return listView;
	}

	/**
	 * Groups the pictures of the media store by the folder that holds them.
	 */
	private void loadFolders() {
		folderNames.clear();
		folders.clear();
		// Insertion order keeps the folder holding the newest picture first, and each folder's
		// pictures newest first.
		Map<String, List<PhotoInfo>> byFolder = new LinkedHashMap<String, List<PhotoInfo>>();
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// With no cursor both lists stay empty and the list shows no rows.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// Index 1 is DATA, the file path, by the projection order above; rows without a
				// path are skipped.
				String path = cursor.getString(1);
				if (path == null) {
					continue;
				}
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setImage_id(cursor.getInt(0));
				photoInfo.setPath_absolute(path);
				// The key is the full parent path, so folders with the same name in different
				// places stay apart; only the shown name is shortened below.
				String folder = new File(path).getParent();
				List<PhotoInfo> photos = byFolder.get(folder);
				if (photos == null) {
					photos = new ArrayList<PhotoInfo>();
					byFolder.put(folder, photos);
				}
				photos.add(photoInfo);
			}
		} finally {
			cursor.close();
		}
		for (Map.Entry<String, List<PhotoInfo>> entry : byFolder.entrySet()) {
			folderNames.add(new File(entry.getKey()).getName());
			folders.add(entry.getValue());
		}
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 72 dp in pixels sets the cover size, e.g. 216 at density 3.0; a quarter of it pads
			// the name.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
			// A recycled row is always one built below, so child 0 is the cover and child 1 the
			// name.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(getActivity());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				ImageView cover = new ImageView(getActivity());
				cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				row.addView(cover, new LinearLayout.LayoutParams(size, size));
				TextView name = new TextView(getActivity());
				name.setPadding(size / 4, 0, 0, 0);
				row.addView(name);
			}
			List<PhotoInfo> photos = folders.get(position);
			((TextView) row.getChildAt(1)).setText(folderNames.get(position) + " (" + photos.size() + ")");
			// A folder list only exists once a picture is added to it, so get(0) is always there
			// and is the folder's newest picture.
			ImageLoader.getInstance().displayImage("file://" + photos.get(0).getPath_absolute(), (ImageView) row.getChildAt(0));
			return row;
		}
	}
}
