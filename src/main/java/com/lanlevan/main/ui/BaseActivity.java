package com.lanlevan.main.ui;

import android.app.Activity;

/**
 * Base of the old version's screens. They build their own window in onCreate (title feature,
 * content view), so it adds nothing to Activity; ActivityBase is the running version's base.
 */
public class BaseActivity extends Activity {
}
