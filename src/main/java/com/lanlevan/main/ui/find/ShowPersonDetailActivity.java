/*
 * Shows a read-only profile built entirely from Intent extras. head is an image URI, and nickname,
 * info, domain and name fill the text views, with nickname written to both tvName and
 * person_nickname. No request is made here, and ivBack only finishes the activity.
 */
package com.lanlevan.main.ui.find;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.util.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ShowPersonDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView ivHead = (ImageView) findViewById(R.id.ivHead);
		// Universal Image Loader loads the head image asynchronously. Only a completed load is
		// replaced by a round copy from BitmapUtil.toRoundBitmap; start, failure and cancel do
		// nothing, so a failed load leaves whatever the view already shows.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("head"), ivHead, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				((ImageView) view).setImageBitmap(BitmapUtil.toRoundBitmap(loadedImage));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		TextView tvName = (TextView) findViewById(R.id.tvName);
		// A missing extra yields null, which a TextView shows as empty text.
		tvName.setText(getIntent().getStringExtra("nickname"));

		TextView person_info = (TextView) findViewById(R.id.person_info);
		person_info.setText(getIntent().getStringExtra("info"));

		TextView person_domain = (TextView) findViewById(R.id.person_domain);
		person_domain.setText(getIntent().getStringExtra("domain"));

		TextView person_name = (TextView) findViewById(R.id.person_name);
		person_name.setText(getIntent().getStringExtra("name"));

		TextView person_nickname = (TextView) findViewById(R.id.person_nickname);
		person_nickname.setText(getIntent().getStringExtra("nickname"));
	}

}
