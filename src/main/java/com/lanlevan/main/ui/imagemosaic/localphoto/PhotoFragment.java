/*
 * Shows the pictures of one folder, passed in the "list" argument, in a three-column grid whose
 * cells are made square from the grid's width. The choose flag lives on each PhotoInfo, so a tap
 * flips it on that object, redraws the grid and passes the same list on to the host. The host must
 * implement OnPhotoSelectClickListener, or the cast in onAttach throws.
 */
package com.lanlevan.main.ui.imagemosaic.localphoto;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.ui.imagemosaic.localphoto.bean.PhotoInfo;
import com.lanlevan.main.ui.imagemosaic.localphoto.bean.PhotoSerializable;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of one folder (argument "list", a PhotoSerializable) in a grid. A tap chooses or
 * unchooses a picture and hands the whole list, with its choose flags, to the host activity, which
 * implements OnPhotoSelectClickListener.
 */
public class PhotoFragment extends Fragment {

	private static final int COLUMNS = 3;

	private OnPhotoSelectClickListener onPhotoSelectClickListener;
	/**
	 * Read afresh from the arguments each time the view is built; taps change its PhotoInfo
	 * objects in place.
	 */
	private List<PhotoInfo> list;

	public interface OnPhotoSelectClickListener {
		/**
		 * @param list all pictures of the folder, the chosen ones flagged
		 */
		void onPhotoSelectClickListener(List<PhotoInfo> list);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		onPhotoSelectClickListener = (OnPhotoSelectClickListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The "list" argument is required: when it is absent getSerializable returns null and this
		// line throws.
		list = ((PhotoSerializable) getArguments().getSerializable("list")).getList();
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(COLUMNS);
		final BaseAdapter adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoInfo photoInfo = list.get(position);
				// Flipped before the redraw so getView shows the new mark; the host gets the whole
				// list and must read the flags to find the chosen pictures.
				photoInfo.setChoose(!photoInfo.isChoose());
				adapter.notifyDataSetChanged();
				onPhotoSelectClickListener.onPhotoSelectClickListener(list);
			}
		});
		return gridView;
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Integer division: a 1080-pixel grid gives 360-pixel cells, and any remainder is left
			// over.
			int size = parent.getWidth() / COLUMNS;
			FrameLayout cell = (FrameLayout) convertView;
			// Cells are only built here, so in a recycled cell child 0 is the picture and child 1
			// the choose mark.
			if (cell == null) {
				cell = new FrameLayout(getActivity());
				ImageView picture = new ImageView(getActivity());
				picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				TextView mark = new TextView(getActivity());
				mark.setText("\u2713");
				mark.setTextColor(Color.WHITE);
				mark.setBackgroundColor(Color.argb(160, 60, 185, 160));
				mark.setGravity(Gravity.CENTER);
				cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// Square cells; before the grid is laid out its width is 0 and the cells keep their own
			// height.
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
			PhotoInfo photoInfo = list.get(position);
			// Set on each bind, since a recycled cell may still show another picture's mark.
			cell.getChildAt(1).setVisibility(photoInfo.isChoose() ? View.VISIBLE : View.GONE);
			ImageLoader.getInstance().displayImage("file://" + photoInfo.getPath_absolute(), (ImageView) cell.getChildAt(0));
			return cell;
		}
	}
}
