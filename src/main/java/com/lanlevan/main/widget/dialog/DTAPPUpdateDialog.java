/*
 * Builds an app-update dialog on top of DTDialog_9. The constructor inflates dialog_appupdate and
 * looks up its buttons and texts. The chained setters either store the message and version or wire
 * the buttons. show() copies the stored text into the views, hands the view to the base class and
 * shows it. Text set after show() stays in the fields and does not reach the views.
 */
package com.lanlevan.main.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.widget.DTListDialog;

public class DTAPPUpdateDialog extends DTDialog_9 {

    private String mFrameTitle;
    private String infoMsg,infoVersion;
    private View mianView;
    private Button bt_ok;
    private Button bt_cancel;
    private TextView tv_title;
    private TextView tv_msg;
    private TextView tv_version;

    public DTAPPUpdateDialog(Context context) {
        super(context);
        // The view is built here so the button setters can act on it at once, but the base class
        // receives it only in show().
        mianView = View.inflate(getContext(), R.layout.dialog_appupdate, null);
        bt_ok= ViewUtil.findViewById(mianView, R.id.bt_ok);
        bt_cancel =  ViewUtil.findViewById(mianView, R.id.bt_cancel);
        tv_title =  ViewUtil.findViewById(mianView, R.id.tv_title);
        tv_msg =  ViewUtil.findViewById(mianView, R.id.message);
        tv_version =  ViewUtil.findViewById(mianView, R.id.version);
        setGravity(Gravity.CENTER);
    }

    public DTAPPUpdateDialog setTitle(String title) {
        mFrameTitle = title;
        return this;
    }

    public DTAPPUpdateDialog setUpdateMsg(String msg){
        this.infoMsg = msg;
        return this;
    }

    public DTAPPUpdateDialog setUpdateVersion(String version){
        this.infoVersion = version;
        return this;
    }

    public DTAPPUpdateDialog setTitle(int resid) {
        return setTitle(getContext().getString(resid));
    }

    public DTAPPUpdateDialog setUpdateMessageGravity(int gravity){
        tv_msg.setGravity(gravity);
        return this;
    }

    @Override
    public void show() {
        // An empty or null string leaves the layout's own text in place.
        if (!TextUtils.isEmpty(infoMsg)) {
            tv_msg.setText(infoMsg);
        }
        if (!TextUtils.isEmpty(infoVersion)){
            // The label is the newAppVersion resource text followed directly by the version
            // string, with nothing in between.
            tv_version.setText(getContext().getResources().getString(R.string.newAppVersion)+infoVersion);
        }
        setView(mianView);
        // Matches the fixed 0.9 share of the screen's short side that DTDialog_9 uses for the
        // window width.
        setWidthPercentage(0.9f);
        super.show();
    }

    public DTAPPUpdateDialog setOnPositiveClickListener(View.OnClickListener mlistener) {
        // A null listener keeps whatever listener the button already has.
        if (null != mlistener) {
            bt_ok.setOnClickListener(mlistener);
        }
        return this;
    }

    /**
     * A mandatory update hides the cancel button and turns off back-press and outside-touch
     * dismissal through setCancelable(false).
     */
    public DTAPPUpdateDialog setIsMust(boolean must){
        bt_cancel.setVisibility(must ? View.GONE : View.VISIBLE);
        setCancelable(!must);
        return this;
    }

    /**
     * Leaves only the OK button visible; unlike setIsMust, it does not change cancelability.
     */
    public DTAPPUpdateDialog setOnCenterClickListener(View.OnClickListener mlistener){
        bt_cancel.setVisibility(View.GONE);
        bt_ok.setVisibility(View.VISIBLE);
        if (null != mlistener) {
            bt_ok.setOnClickListener(mlistener);
        }
        return this;
    }

    public DTAPPUpdateDialog setOnNegativeClickListener(View.OnClickListener mlistener) {
        if (null != mlistener) {
            bt_cancel.setOnClickListener(mlistener);
        }
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(DTListDialog dialog, View view, int position);
    }

}
