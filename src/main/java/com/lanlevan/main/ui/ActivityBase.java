/*
 * Base Activity that wraps every screen in a shared layout holding a title bar with back, right
 * and prior-right items, a content container and a circular progress area. onCreate is final and
 * fixes the order: inflate the base layout, look up its views, apply the subclass's visibility
 * hooks, then call initData, where a subclass's setContentView puts its view into the container.
 * After each setContentView, fields and methods tagged with FieldTag and MethodTag are bound by
 * reflection to views and click handlers. It also reports page start and end to MobclickAgent,
 * keeps one progress dialog reference, and calls NetBase.cancelRequest on destroy.
 */
package com.lanlevan.main.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.widget.CircularProgressView.TasksCompletedView;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.DTProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ActivityBase extends FragmentActivity {

    /**
     * Action that finishReceiver answers by finishing the activity; the receiver is only handed
     * out by getFinishReceiver, so it acts only once a caller registers it.
     */
    public static final String ACTION_FINISH = "com.lanlevan.main.ACTION.FINISH";

    private DTMenuItem menuItemUnused;
    private DTMenuItem backMenuItem;
    private DTMenuItem rightMenuItem;
    private DTMenuItem priorRightMenuItem;
    private DTMenuItem titleMenuItem;
    private RelativeLayout titleBar;
    private FrameLayout container;

    /**
     * Mirrors the last value given to setTitleBarHidden; setTitleBarVisible(false) also sets it to
     * true.
     */
    private boolean titleBarHidden;

    private RelativeLayout circularProgressLayout;
    private TasksCompletedView tasksCompletedView;
    private TextView tasksCompletedText;

    private DTProgressDialog progressDialog = null;

    /**
     * Final, so the setup order cannot change; subclasses hook in through initData and the should*
     * methods. initViews must run before initMenu because the hooks receive the views it looks up.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the Activity's own setContentView, bypassing the override below, which would add
        // the base layout into a container that is still null at this point.
        super.setContentView(R.layout.activity_base);
        initViews();
        initMenu();
        initData(savedInstanceState);
        
        // Switches off the library's automatic activity duration tracking; pages are reported
        // instead by the onPageStart and onPageEnd calls below, named by the simple class name.
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 23 and above, a missing storage write permission ends the screen with a toast;
        // finish only schedules the close, so the analytics calls below still run.
        if (Build.VERSION.SDK_INT >= 23
                && ContextCompat
                .checkSelfPermission(ActivityBase.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            showToastById(R.string.nopermission);
            finish();
        }

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName()); 
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        // Must stay paired with onPageStart in onResume under the same name, e.g.
        // "ActivityLauncher" for that subclass.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Runs last in onCreate, after the title bar state is applied; the container exists by then,
     * so setContentView can be called here.
     */
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Applies each should* hook to its view; returning false for the title bar also marks it
     * hidden through setTitleBarVisible.
     */
    private void initMenu() {
        boolean isShowTitleBar = shouldShowTitleBar(titleBar);
        setTitleBarVisible(isShowTitleBar);

        boolean shouldShowBack = shouldShowBack(backMenuItem);
        setBackVisible(shouldShowBack);

        boolean shouldShowRight = shouldShowRight(rightMenuItem);
        setRightVisible(shouldShowRight);

        boolean shouldShowPriorRight = shouldShowPriorRight(priorRightMenuItem);
        setPriorRightVisible(shouldShowPriorRight);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates without a parent, so layout params on the XML root are not applied; the view
        // then gets MATCH_PARENT params when added to the container.
        View customView = View.inflate(this, layoutResID, null);
        setContentView(customView);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Views are appended, so calling setContentView twice stacks both views in the container
        // and runs injectViews again.
        container.addView(view, lp);

        injectViews();
    }
    
    /**
     * Switches the container's BELOW anchor between -1 and the title bar id; the title bar's own
     * visibility is left alone.
     */
    protected void setTitleBarHidden(boolean titleBarHidden) {
        this.titleBarHidden = titleBarHidden;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container
                .getLayoutParams();

        if (titleBarHidden)
            layoutParams.addRule(RelativeLayout.BELOW, -1);
        else
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_titlebar);
    }

    /**
     * ratio scales the screen width in pixels and the result is truncated, e.g. 1080 px wide with
     * 0.5 gives 540.
     */
    public void setContainerWidthRatio(float ratio) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container
                .getLayoutParams();
        layoutParams.width = (int) (getDisplayMetrics2().widthPixels * ratio);
        container.setLayoutParams(layoutParams);
    }

    public boolean isTitleBarHidden() {
        return titleBarHidden;
    }

    private void initViews() {

        // These ids belong to activity_base, so the lookups succeed only after the base layout has
        // been set in onCreate.
        container = ViewUtil.findViewById(this, R.id.rl_container);

        titleBar = ViewUtil.findViewById(this, R.id.rl_titlebar);

        backMenuItem = ViewUtil.findViewById(titleBar, R.id.dtmi_back);
        backMenuItem.setOnClickListener(menuClickListener);

        rightMenuItem = ViewUtil.findViewById(titleBar, R.id.dtmi_right);
        rightMenuItem.setOnClickListener(menuClickListener);

        priorRightMenuItem = ViewUtil.findViewById(titleBar, R.id.dtmi_prior_right);
        priorRightMenuItem.setOnClickListener(menuClickListener);

        // createTitleMenuItem also stores the item in titleMenuItem, which setTitleText and
        // getTitleMenuItem rely on; an override that skips super leaves that field null.
        View createTitleMenuItem = createTitleMenuItem();
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        titleBar.addView(createTitleMenuItem, titleLayoutParams);

        circularProgressLayout = ViewUtil.findViewById(this, R.id.rl_circularprogressview);
        tasksCompletedView = ViewUtil.findViewById(circularProgressLayout, R.id.taskscompletedview);
        tasksCompletedText = ViewUtil.findViewById(circularProgressLayout,
                R.id.taskscompletedview_text);

        // Starts with the container placed below the title bar; initMenu may change this if the
        // title bar is hidden.
        setTitleBarHidden(false);
    }

    public void setTitleText(String text) {
        titleMenuItem.setText(text);
    }

    @Override
    public void setTitle(int resId) {
        setTitleText(getString(resId));
    }

    /**
     * Field initialisers run before onCreate, so this listener already exists when initViews
     * attaches it. The title item shares it but has no case below, so title clicks do nothing.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dtmi_back:
                    onBackClick(backMenuItem);
                    break;

                case R.id.dtmi_right:
                    onRightClick(rightMenuItem);
                    break;

                case R.id.dtmi_prior_right:
                    onPriorRightClick(priorRightMenuItem);
                    break;
            }
        }
    };

    protected void onBackClick(DTMenuItem dtmi_back) {
        finish();
    }

    protected void onRightClick(DTMenuItem dtmi_right) {

    }

    protected void onPriorRightClick(DTMenuItem dtmi_prior_right) {

    }

    /**
     * Defaults: right and prior-right hidden, back and title bar shown. These hooks are read once
     * during onCreate; later changes go through the set*Visible methods.
     */
    protected boolean shouldShowRight(DTMenuItem dtmi) {
        return false;
    }

    protected boolean shouldShowPriorRight(DTMenuItem dtmi) {
        return false;
    }

    protected boolean shouldShowBack(DTMenuItem dtmi) {
        return true;
    }

    protected boolean shouldShowTitleBar(RelativeLayout titleBar) {
        return true;
    }

    public void setBackVisible(boolean visible) {
        backMenuItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (!visible)
            setTitleBarHidden(true);
    }

    public void setRightVisible(boolean visible) {
        rightMenuItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPriorRightVisible(boolean visible) {
        priorRightMenuItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToastById(int resId) {
        showToast(getString(resId));
    }

    public DTMenuItem getRightMenuItem() {
        return rightMenuItem;
    }

    public DTMenuItem getPriorRightMenuItem() {
        return priorRightMenuItem;
    }

    public DTMenuItem getBackMenuItem() {
        return backMenuItem;
    }

    protected RelativeLayout getTitleBar() {
        return titleBar;
    }

    public DTMenuItem getTitleMenuItem() {
        return titleMenuItem;
    }

    protected RelativeLayout getCircularProgressLayout() {
        return circularProgressLayout;
    }

    protected TasksCompletedView getTasksCompletedView() {
        return tasksCompletedView;
    }

    protected TextView getTasksCompletedText() {
        return tasksCompletedText;
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_FINISH))
                finish();
        }
    };

    public BroadcastReceiver getFinishReceiver() {
        return finishReceiver;
    }

    @Override
    protected void onDestroy() {
        // dismissProgress keeps the reference, so isShowing is checked to avoid dismissing a
        // dialog that is already closed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Passes this activity to NetBase.cancelRequest before the Activity itself is torn down.
        NetBase.cancelRequest(this);
        super.onDestroy();
    }

    public DisplayMetrics getDisplayMetrics2() {
        return getResources().getDisplayMetrics();
    }

    /**
     * A still-showing earlier dialog is dismissed before its reference is replaced. Only the
     * latest dialog is reached by dismissProgress and onDestroy.
     */
    public synchronized void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        progressDialog = new DTProgressDialog(this);
        progressDialog.setTip(message);
        progressDialog.show();
    }

    public void showProgressById(int resId) {
        showProgress(getString(resId));
    }

    /**
     * Leaves progressDialog set, so a later showProgress or onDestroy finds it no longer showing.
     */
    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    
    /**
     * 创建默认的标题title菜单项
     */
    @SuppressLint("NewApi")
    protected View createTitleMenuItem() {
        titleMenuItem = new DTMenuItem(this);
        titleMenuItem.setId(R.id.actionbar_title_id);
        titleMenuItem.setOnClickListener(menuClickListener);
        titleMenuItem.setTextColor(getResources().getColor(R.color.color_212121));
        // Sized in sp, so the title scales with the user's font size setting.
        titleMenuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        return titleMenuItem;
    }

    /**
     * Reads getDeclaredFields and getDeclaredMethods of the runtime class only, so tagged members
     * declared in an intermediate superclass are not bound. Lookups search the whole window
     * through findViewById.
     */
    private void injectViews() {
        Class<?> clazz = this.getClass();

        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {

            if (!field
                    .isAnnotationPresent(com.lanlevan.main.application.annotations.FieldTag.class))
                continue;

            com.lanlevan.main.application.annotations.FieldTag fieldTag = field
                    .getAnnotation(com.lanlevan.main.application.annotations.FieldTag.class);
            if (fieldTag == null)
                continue;

            int index = fieldTag.index();

            field.setAccessible(true);
            try {
                // A missing id stores null; a field type that does not fit throws on field.set,
                // which is only printed, and the field keeps its value.
                View findViewById = findViewById(index);
                field.set(this, findViewById);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        Method[] declaredMethods = clazz.getDeclaredMethods();
        for (Method method : declaredMethods) {
            if (!method
                    .isAnnotationPresent(com.lanlevan.main.application.annotations.MethodTag.class))
                continue;

            com.lanlevan.main.application.annotations.MethodTag methodTag = method
                    .getAnnotation(com.lanlevan.main.application.annotations.MethodTag.class);
            if (methodTag == null)
                continue;

            int viewId = methodTag.index();
            method.setAccessible(true);
            View view = findViewById(viewId);
            // Tagged methods whose view is not found are skipped without notice.
            if (view != null) {
                // The Method is kept on the view itself under base_ioc_method_id, so one shared
                // listener can serve every bound view.
                view.setTag(R.id.base_ioc_method_id, method);
                view.setOnClickListener(iocClickListener);
            }

        }
    }

    // Activity click listener
    private View.OnClickListener iocClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Method method = (Method) view.getTag(R.id.base_ioc_method_id);
            Class<?>[] parameterTypes = method.getParameterTypes();
            try {
                // Allowed signatures are no parameters or a single View-typed one, e.g. onSave()
                // or onSave(View v); anything else throws, is caught below, and only shows up in
                // the log at click time.
                if (parameterTypes == null || parameterTypes.length == 0) {
                    method.invoke(ActivityBase.this);
                } else {
                    if (parameterTypes.length == 1
                            && View.class.isAssignableFrom(parameterTypes[0]))
                        method.invoke(ActivityBase.this, view);
                    else
                        throw new IllegalArgumentException("dt:activitybase ioc param error");
                }

            } catch (Exception e) {
                // Exceptions from the target method arrive wrapped in InvocationTargetException
                // and are printed, not rethrown, so a failing handler does not crash the click.
                e.printStackTrace();
            }
        }
    };

    protected int getScreenWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    protected int getScreenHeight() {
        return getWindowManager().getDefaultDisplay().getHeight();
    }
}
