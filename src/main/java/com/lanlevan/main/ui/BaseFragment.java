/*
 * Base Fragment whose subclasses build their view in initView by calling setContentView, which
 * inflates the layout and binds FieldTag fields and MethodTag click handlers by reflection. Title
 * bar and menu item helpers forward to the hosting ActivityBase, so they work only while the
 * fragment is attached to one.
 */
package com.lanlevan.main.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.annotations.MethodTag;
import com.lanlevan.main.widget.DTMenuItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseFragment extends Fragment {

    /**
     * Stays null until setContentView runs; findViewById and getRootViewGroup depend on it.
     */
    private View rootView;

    /**
     * Final; if initView never calls setContentView, rootView is null and the fragment has no
     * view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        initView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * 由子类重写生成视图
     */
    protected void initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
    }

    public void setContentView(int resId) {
        // Inflated with the activity as context and no parent; the container passed to
        // onCreateView is not used, so XML root layout params are dropped.
        rootView = View.inflate(getActivity(), resId, null);
        injectViews();
    }

    @SuppressWarnings("unchecked")
    public <T> T findViewById(int resId) {
        // Searches only this fragment's root view, not the whole activity, and returns null before
        // setContentView.
        if (rootView != null)
            return (T) rootView.findViewById(resId);

        return null;
    }

    public ViewGroup getRootViewGroup() {
        // Throws ClassCastException if the layout root is a plain View.
        return (ViewGroup) rootView;
    }

    public void setTitleText(String title) {
        getBaseActivity().setTitleText(title);
    }

    public void setTitleTextById(int resId) {
        setTitleText(getString(resId));
    }

    /**
     * Returns null when detached or when the host is not an ActivityBase; the delegating methods
     * below require a non-null result.
     */
    public ActivityBase getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityBase) {
            return (ActivityBase) activity;
        }

        return null;
    }

    public void setBackVisible(boolean visible) {
        getBaseActivity().setBackVisible(visible);
    }

    public void setTitleBarVisible(boolean visible) {
        getBaseActivity().setTitleBarVisible(visible);
    }

    public void setRightVisible(boolean visible) {
        getBaseActivity().setRightVisible(visible);
    }

    public void setPriorRightVisible(boolean visible) {
        getBaseActivity().setPriorRightVisible(visible);
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastById(int resId) {
        showToast(getString(resId));
    }

    public DTMenuItem getRightMenuItem() {
        return getBaseActivity().getRightMenuItem();
    }

    public DTMenuItem getPriorRightMenuItem() {
        return getBaseActivity().getPriorRightMenuItem();
    }

    public DTMenuItem getBackMenuItem() {
        return getBaseActivity().getBackMenuItem();
    }

    public Intent registerReceiver2(BroadcastReceiver receiver, IntentFilter filter) {
        // Registered on the host activity, so it must be unregistered through that same activity,
        // e.g. with unregisterReceiver2.
        return getActivity().registerReceiver(receiver, filter);
    }

    public void unregisterReceiver2(BroadcastReceiver receiver) {
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * _text must be non-null because toString is called on it; a null _iconDrawable is passed on
     * as it is.
     */
    public void setBackItem(Drawable _iconDrawable, CharSequence _text) {
        DTMenuItem backMenuObject = getBackMenuItem();

        backMenuObject.setImageDrawable(_iconDrawable);
        backMenuObject.setText(_text.toString());
    }

    public void setBackItemById(int _iconId, int _textId) {
        // loadString gives null for a text id of 0 or less, so the text id must be positive; an
        // icon id of 0 only yields a null drawable.
        setBackItem(loadDrawable(_iconId), loadString(_textId));
    }

    public void setRightItem(Drawable _iconDrawable, CharSequence _text) {
        DTMenuItem backMenuObject = getRightMenuItem();

        backMenuObject.setImageDrawable(_iconDrawable);
        backMenuObject.setText(_text.toString());
    }

    public void setRightItemById(int _iconId, int _textId) {
        setRightItem(loadDrawable(_iconId), loadString(_textId));

    }

    public void setPriorRightItem(Drawable _iconDrawable, CharSequence _text) {
        DTMenuItem backMenuObject = getPriorRightMenuItem();

        backMenuObject.setImageDrawable(_iconDrawable);
        backMenuObject.setText(_text.toString());
    }

    public void setPriorRightItemById(int _iconId, int _textId) {
        setPriorRightItem(loadDrawable(_iconId), loadString(_textId));

    }

    @SuppressLint("NewApi")
    private Drawable loadDrawable(int _id) {
        // Non-positive ids return null without a resource lookup.
        if (_id > 0) {
            return getResources().getDrawable(_id);
        } else {
            return null;
        }
    }

    public CharSequence loadString(int _id) {
        if (_id > 0) {
            return getResources().getString(_id);
        } else {
            return null;
        }
    }

    public Intent getActivityIntent() {
        return getActivity().getIntent();
    }

    public DisplayMetrics getDisplayMetrics3() {
        return getResources().getDisplayMetrics();
    }

    /**
     * Mirrors ActivityBase's binding but searches rootView, so it must run after rootView is
     * inflated; it likewise sees only fields and methods declared on the runtime class itself.
     */
    private void injectViews() {
        Class<?> clazz = this.getClass();

        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {

            if (!field.isAnnotationPresent(FieldTag.class))
                continue;

            FieldTag fieldTag = field.getAnnotation(FieldTag.class);
            if (fieldTag == null)
                continue;

            int index = fieldTag.index();

            field.setAccessible(true);
            try {
                // A missing id stores null; a field type that does not fit throws on set and is
                // only printed.
                View findViewById = rootView.findViewById(index);
                field.set(this, findViewById);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        Method[] declaredMethods = clazz.getDeclaredMethods();
        for (Method method : declaredMethods) {
            if (!method.isAnnotationPresent(MethodTag.class))
                continue;

            MethodTag methodTag = method.getAnnotation(MethodTag.class);
            if (methodTag == null)
                continue;

            int viewId = methodTag.index();
            method.setAccessible(true);
            View view = findViewById(viewId);
            // The method is stored on its view and dispatched by the shared iocClickListener.
            view.setTag(R.id.base_ioc_method_id, method);
            view.setOnClickListener(iocClickListener);
        }
    }

    // Fragment click listener
    private View.OnClickListener iocClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Method method = (Method) view.getTag(R.id.base_ioc_method_id);
            Class<?>[] parameterTypes = method.getParameterTypes();
            try {
                // Accepts no parameters or one View-typed parameter; other signatures throw here
                // and, like failures inside the method, are only printed.
                if (parameterTypes == null || parameterTypes.length == 0) {
                    method.invoke(BaseFragment.this);
                } else {
                    if (parameterTypes.length == 1
                            && View.class.isAssignableFrom(parameterTypes[0])) {
                        method.invoke(BaseFragment.this, view);
                    } else
                        throw new IllegalArgumentException("DT:activitybase ioc param error");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
