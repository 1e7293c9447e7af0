package com.lanlevan.main.ui.takephoto;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.lanlevan.main.ui.BaseActivity;

/**
 * Where a photo of the old home feed was taken: the "xlocation" (longitude) and "ylocation"
 * (latitude) extras, shown as text (the map SDK of the first version is not part of the app).
 */
public class ShowLocationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float longitude = getIntent().getFloatExtra("xlocation", 0);
		float latitude = getIntent().getFloatExtra("ylocation", 0);
		TextView locationView = new TextView(this);
		locationView.setGravity(Gravity.CENTER);
		locationView.setText("纬度 " + latitude + "\n经度 " + longitude);
		setContentView(locationView);
	}
}
