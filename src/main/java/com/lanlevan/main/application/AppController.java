/*
 * Central singleton that opens a generic fragment-hosting activity through an implicit intent
 * action and owns one SQLite helper that every new DAO shares. It also keeps the last instance of
 * each of four dialog fragments so it can dismiss it, and maps a panorama view mode onto player
 * settings. setApp must run before the first getInstance, because the private constructor passes
 * the stored App to the database helper. The shell launchers put the fragment's class name under
 * the "fragment_name" extra.
 */
package com.lanlevan.main.application;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.lanlevan.main.application.database.DetuDatabaseHelper;
import com.lanlevan.main.application.database.PicDao;
import com.lanlevan.main.application.database.SearchHistoryDao;
import com.lanlevan.main.application.database.UserInfoDao;
import com.lanlevan.main.libs.LogUtil;
import com.lanlevan.main.ui.dialogs.AgreementDialogFragment;
import com.lanlevan.main.ui.dialogs.LoginDialogFragment;
import com.lanlevan.main.ui.dialogs.RegisterDialogFragment;
import com.lanlevan.main.ui.dialogs.RetrievePasswordDialogFragment;
import com.player.panorama.PanoPlayer;
import com.player.panorama.ViewMode;

public class AppController {

	private static final String TAG = AppController.class.getSimpleName();
	public static final String ACTION_FRAGMENT_SHELL = "com.lanlevan.main.FRAGMENT_SHELL";
	private static AppController instance;
	/**
	 * Set once through setApp. It is the database context, and it starts the activity when no
	 * context is given.
	 */
	private static App app;

	private SQLiteOpenHelper database;
	private LoginDialogFragment loadingDialog;
	private RetrievePasswordDialogFragment promptDialog;
	private RegisterDialogFragment confirmDialog;
	private AgreementDialogFragment noticeDialog;

	private AppController()
	{
		database = new DetuDatabaseHelper(app);
	}

	public static synchronized AppController getInstance()
	{
		if (instance == null)
		{
			instance = new AppController();
		}
		return instance;
	}

	public static void setApp(App application)
	{
		app = application;
	}

	public static boolean isReleaseBuild()
	{
		return !App.isDebug;
	}

	/**
	 * Passes the class name string as given and adds a title extra. The activity is always started
	 * from the given context.
	 */
	public void startShellWithTitle(Context context, String fragmentClassCanonName, String title)
	{
		Intent intent = new Intent(ACTION_FRAGMENT_SHELL);
		intent.putExtra("fragment_name", fragmentClassCanonName);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	public void startShell(Context context, Class<?> fragmentClass)
	{
		startShellWithIntent(context, new Intent(), fragmentClass);
	}

	/**
	 * A null intent is ignored. The caller's extras are kept, but any action already on the intent
	 * is overwritten.
	 */
	public void startShellWithIntent(Context context, Intent intent, Class<?> fragmentClassCanonName)
	{
		if (intent != null)
		{
			intent.setAction(ACTION_FRAGMENT_SHELL);
			intent.putExtra("fragment_name", fragmentClassCanonName.getCanonicalName());
			// Without a context, the App context starts the activity. Android needs
			// FLAG_ACTIVITY_NEW_TASK when starting from a non-activity context. setFlags replaces
			// any flags already on the intent.
			if (context == null)
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(intent);
			}
			else
			{
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Each call builds a fresh dialog and overwrites the field, so dismissLoadingDialog reaches
	 * only the most recently shown one. show commits the passed transaction. The listener goes
	 * through a static setter and is set only when non-null, so a null argument leaves any earlier
	 * listener in place.
	 */
	public void showLoadingDialog(FragmentTransaction fragmentManager,
													 @Nullable LoginDialogFragment.LoginListener onLoginSuccessListener){
		loadingDialog = new LoginDialogFragment();
		loadingDialog.show(fragmentManager, loadingDialog.getClass().getSimpleName());
		if (onLoginSuccessListener != null){
			LoginDialogFragment.setLoginListener(onLoginSuccessListener);
		}
	}

	public void dismissLoadingDialog()
	{
		if (loadingDialog != null)
		{
			// dismissAllowingStateLoss avoids the exception a plain dismiss throws after the host
			// has saved its state.
			loadingDialog.dismissAllowingStateLoss();
		}
	}

	public void showPromptDialog(FragmentTransaction fragmentManager){
		promptDialog = new RetrievePasswordDialogFragment();
		promptDialog.show(fragmentManager, promptDialog.getClass().getSimpleName());
	}

	public void dismissPromptDialog(){
		if (promptDialog != null){
			promptDialog.dismissAllowingStateLoss();
		}
	}

	public void showConfirmDialog(FragmentTransaction fragmentManager){
		confirmDialog = new RegisterDialogFragment();
		confirmDialog.show(fragmentManager, confirmDialog.getClass().getSimpleName());
	}

	public void dismissConfirmDialog(){
		if (confirmDialog != null){
			confirmDialog.dismissAllowingStateLoss();
		}
	}

	public void showNoticeDialog(FragmentTransaction fragmentManager){
		noticeDialog = new AgreementDialogFragment();
		noticeDialog.show(fragmentManager, noticeDialog.getClass().getSimpleName());
	}
	public void dismissNoticeDialog(){
		if (noticeDialog != null){
			noticeDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Every DAO getter returns a new DAO, and all of them read and write through the one helper
	 * built in the constructor.
	 */
	public PicDao getPhotoDao()
	{
		return new PicDao(database);
	}

	public SearchHistoryDao getTaskDao()
	{
		return new SearchHistoryDao(database);
	}

	public UserInfoDao getUserDao()
	{
		return new UserInfoDao(database);
	}

	/**
	 * A null render or mode only logs an error. Fisheye is shown as a sphere view with its own
	 * parameters, and generic VR maps to horizontal VR. Each VR branch zeroes yaw and pitch before
	 * switching modes.
	 */
	public static void applyViewMode(PanoPlayer render, ViewMode mode)
	{
		if (render == null || mode == null)
		{
			LogUtil.e(TAG, "render or mode is null...");
			return;
		}

		if (mode == ViewMode.VIEWMODE_FISHEYE)
		{
			//鱼眼
			render.setViewMode(ViewMode.VIEWMODEL_SPHERE, 100f, 90.0f, 0.0f, 0f, 0.1f);
		}
		else if (mode == ViewMode.VIEWMODE_DEF)
		{
			//正常普通模式
			render.setViewMode(ViewMode.VIEWMODE_DEF, 65f, 0.0f, 0.0f, 0.0f, 0.1f);
		}
		else if (mode == ViewMode.VIEWMODE_LITTLEPLANET)
		{
			//小行星
			render.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120f, -90.0f, 0.0f, -0.999f, 0.001f);
		}
		else if (mode == ViewMode.VIEWMODEL_SPHERE)
		{
			//球体模式
			render.setViewMode(ViewMode.VIEWMODEL_SPHERE, 113.0f, 22.0f, 0.0f, -1.2F, 0.34f);
		}
		else if (mode == ViewMode.VIEWMODE_VR)
		{
			// VR
			render.setYaw(0f);
			render.setPitch(0f);
			render.setViewMode(ViewMode.VIEWMODE_VR_HORIZONTAL);
		}
		else if(mode == ViewMode.VIEWMODE_VR_HORIZONTAL)
		{
			// VR horizontal
			render.setYaw(0f);
			render.setPitch(0f);
			render.setViewMode(ViewMode.VIEWMODE_VR_HORIZONTAL);
		}
		else if(mode == ViewMode.VIEWMODE_VR_VERTICAL)
		{
			// VR vertical
			render.setYaw(0f);
			render.setPitch(0f);
			render.setViewMode(ViewMode.VIEWMODE_VR_VERTICAL);
		}
	}
}
