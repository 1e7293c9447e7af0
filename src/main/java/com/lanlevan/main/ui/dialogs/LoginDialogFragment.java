/*
 * Shows a login dialog that signs in either with account and password or through QQ, WeChat or
 * Weibo via the UMShare API. The third-party path runs doOauthVerify, then getPlatformInfo, then
 * handleThirdPartyLogin, which turns the platform's profile map into a NetIdentity.thirdPartyLogin
 * request. When either server reply carries a user, it replaces the stored user record and posts
 * message 1 to the fragment's handler to refresh the find and mine screens. It also sets load
 * flags on two mine fragments, dismisses, calls the static LoginListener and sets the user code as
 * the JPush alias. onActivityResult depends on shareApi, which only loginWithThirdParty assigns.
 */
package com.lanlevan.main.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanlevan.main.R;
import com.lanlevan.main.application.App;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.database.UserInfoDao;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.ui.NewMine.FragmentMineLike;
import com.lanlevan.main.ui.NewMine.FragmentMinePano;
import com.lanlevan.main.ui.NewMine.NewFragmentMine;
import com.lanlevan.main.ui.Newfind.NewFragmentFind;
import com.lanlevan.main.widget.DTDialogNoLP;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/**
 * Login Dialog
 */
public class LoginDialogFragment extends DialogFragment {

    /**
     * Request code whose OK result counts as a login or registration finished elsewhere; see
     * onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 0;
    /**
     * Static, so every instance shares one listener and the last setLoginListener call wins;
     * nothing here clears it when the fragment goes away.
     */
    private static LoginListener loginListener;
    /**
     * Held on the fragment and read by LoginDialog; false means the next eye tap reveals the
     * password.
     */
    private boolean passwordVisible = false;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create() inflates and wires the layout in LoginDialog.create, and getDialog supplies the
        // platform Dialog that this fragment hosts.
        LoginDialog dialog = (LoginDialog) new LoginDialog(getActivity()).create();
        dialog.setCancelable(false);
        dialog.setWidthPercentage(1.0f);
        dialog.setGravity(Gravity.CENTER);
        return dialog.getDialog();
    }

    /**
     * 设置Callback
     *
     * @param listener Callback
     */
    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    /**
     * Keeps a single stored user: every existing record is deleted before the new one is inserted.
     */
    private void saveUserInfo(NetIdentity.DataUserInfo loginInfo) {
        UserInfoDao dao = AppController.getInstance().getUserDao();
        dao.deleteAll();
        dao.insert(loginInfo);
    }

    //第三方平台开放登陆
    private UMShareAPI shareApi;

    /**
     * Runs in two steps: doOauthVerify authorizes, and only its onComplete asks getPlatformInfo
     * for the profile that handleThirdPartyLogin sends on; errors and cancels of that second step
     * show nothing.
     */
    public void loginWithThirdParty(final Activity activity, final SHARE_MEDIA platform) {
        // Stored in the field because onActivityResult forwards activity results to it.
        shareApi = UMShareAPI.get(activity);
        shareApi.doOauthVerify(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA media, int i, Map<String, String> map) {
                Toast.makeText(activity, R.string.login_from_thirdparty_platform_success, Toast.LENGTH_SHORT).show();
                shareApi.getPlatformInfo(activity, platform, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA media, int i, Map<String, String> map) {
                        handleThirdPartyLogin(map, platform);
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media, int i) {

                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA media, int i, Throwable throwable) {
                Toast.makeText(activity, R.string.login_from_thirdparty_platform_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int i) {
                Toast.makeText(activity, R.string.login_from_thirdparty_platform_cancel, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 第三方平台登陆
     *
     * @param map      返回信息
     * @param platform 平台类型
     */
    private void handleThirdPartyLogin(Map<String, String> map, SHARE_MEDIA platform) {
        // A platform other than the three cases below leaves every value null and sex 0.
        String openid = null, nick = null, headerImage = null, loginType = null, unionid = null, userContent = null;
        int sex = 0;
        switch (platform) {
            case QQ:
                openid = map.get("openid");
                headerImage = map.get("profile_image_url");
                nick = map.get("screen_name");
                String sex_qq = map.get("gender");
                // Sex is 1 only for the exact strings 男 or 1; empty, null or any other value gives
                // 0, so for example 2 gives 0.
                sex = TextUtils.isEmpty(sex_qq) ? 0 : ("男".equals(sex_qq) || "1".equals(sex_qq) ? 1 : 0);
                unionid = map.get("unionid");
                loginType = "qq";
                userContent = nick;
                break;
            case WEIXIN:
                openid = map.get("openid");
                headerImage = map.get("iconurl");
                nick = map.get("name");
                String sex_wx = map.get("sex");
                sex = TextUtils.isEmpty(sex_wx) ? 0 : ("男".equals(sex_wx) || "1".equals(sex_wx) ? 1 : 0);
                unionid = map.get("unionid");
                loginType = "weixin";
                userContent = nick;
                break;
            // Weibo's id comes from uid, and unionid is sent as an empty string; the profile
            // description, when not empty, replaces the nickname as userContent.
            case SINA:
                openid = map.get("uid");
                headerImage = map.get("profile_image_url");
                nick = map.get("screen_name");
                String sex_wb = map.get("sex");
                sex = TextUtils.isEmpty(sex_wb) ? 0 : ("男".equals(sex_wb) || "1".equals(sex_wb) ? 1 : 0);
                unionid = "";
                if (!StringUtil.isEmpty(map.get("description"))) {
                    userContent = map.get("description");
                } else {
                    userContent = nick;
                }
                loginType = "weibo";
                break;
        }
        try {
            NetIdentity.thirdPartyLogin(loginType, openid, unionid, headerImage, nick, sex, userContent, new NetBase.JsonToDataListener<NetIdentity.DataUserInfo>() {
                @Override
                public void onSuccess(int status, NetBase.NetData<NetIdentity.DataUserInfo> d) {
                    List<NetIdentity.DataUserInfo> lst = d.getData();
                    // Only a reply with exactly one user logs in; an empty or longer list leaves
                    // the dialog as it is.
                    if (lst != null && lst.size() == 1) {
                        UserInfoDao dao = AppController.getInstance().getUserDao();
                        dao.deleteAll();
                        dao.insert(lst.get(0));
                        //转换登陆状态
                        handler.sendEmptyMessage(1);
                        FragmentMineLike.needLoad = true;  //登陆后设置标志,让登陆后就能加载数据
                        FragmentMinePano.firstLoadPending = true;
                        // The fragment is dismissed before the listener runs, unlike the password
                        // path, which calls the listener first.
                        LoginDialogFragment.this.dismiss();
                        if (loginListener != null) loginListener.onLoginSuccess();
                        setJPushAlias(lst.get(0).getUsercode());
                    }
                }
            });
        } catch (NoSuchAlgorithmException e) {
            // The failure is only logged, and the user gets no message.
            e.printStackTrace();
        }
    }

    private void setJPushAlias(String usercode) {
        JPushInterface.setAliasAndTags(App.getAppContext(), usercode, null);
    }

    /**
     * 登陆回调
     */
    public interface LoginListener {
        void onLoginSuccess();
    }

    //登录后自动刷新
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Bound to the looper of the thread that built the fragment. Only what 1 is handled,
            // and both screens are reached through static instance fields that must be set when
            // the message arrives.
            if (msg.what == 1) {
                NewFragmentFind.instance.onRefresh();
                NewFragmentMine.instance.scheduleRefresh();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the UMShare API first, so a third-party sign-in that went
        // through another activity can complete; shareApi is set only once loginWithThirdParty has
        // run.
        shareApi.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // The toast and callback need both RESULT_OK and a registered listener; without a
                // listener nothing is shown.
                if (resultCode == Activity.RESULT_OK) {    //登陆或者注册成功
                    if (loginListener != null) {
                        Toast.makeText(getContext(), "登录成功!", Toast.LENGTH_SHORT).show();
                        loginListener.onLoginSuccess();
                    }
                }
                break;
        }
        // Dismissed for every request and result code, cancels included.
        dismiss();

    }

    /**
     * Builds the login form in create(); its clicks call back into the enclosing fragment for
     * third-party login, saving the user and the shared password-visibility flag.
     */
    private class LoginDialog extends DTDialogNoLP implements View.OnClickListener {
        private EditText accountInput;
        private EditText passwordInput;
        private ProgressBar progressBar;
        private ImageView passwordToggle;

        public LoginDialog(Context context) {
            super(context);
        }

        @Override
        public DTDialogNoLP create() {
            // Views are found and wired before setView and super.create(), which builds the dialog
            // from this view.
            View contentView = View.inflate(getContext(), R.layout.layout_dialog_login, null);

            //find view
            accountInput = (EditText) contentView.findViewById(R.id.detulogin_account);
            passwordInput = (EditText) contentView.findViewById(R.id.detulogin_password);
            passwordToggle = (ImageView) contentView.findViewById(R.id.password_islook);
            progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);

            //set onClickListener
            contentView.findViewById(R.id.dialog_xx).setOnClickListener(this);
            contentView.findViewById(R.id.bt_weibo).setOnClickListener(this);
            contentView.findViewById(R.id.bt_qq).setOnClickListener(this);
            contentView.findViewById(R.id.bt_weixin).setOnClickListener(this);
            passwordToggle.setOnClickListener(this);
            contentView.findViewById(R.id.bt_submit).setOnClickListener(this);
            contentView.findViewById(R.id.bt_register_by_phone).setOnClickListener(this);
            contentView.findViewById(R.id.bt_pwd).setOnClickListener(this);

            setView(contentView);
            return super.create();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_xx:
                    // The close button only dismisses; no listener is called.
                    this.dismiss();
                    break;
                case R.id.bt_weibo://微博
                    this.dismiss();
                    // Each third-party button dismisses the dialog before OAuth starts, and the
                    // result then arrives through UMAuthListener rather than through this dialog.
                    loginWithThirdParty(getActivity(), SHARE_MEDIA.SINA);
                    break;
                case R.id.bt_weixin://微信
                    this.dismiss();
                    loginWithThirdParty(getActivity(), SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.bt_qq: //QQ
                    this.dismiss();
                    loginWithThirdParty(getActivity(), SHARE_MEDIA.QQ);
                    break;
                case R.id.password_islook: //密码明文/暗文
                    if (!passwordVisible) {
                        // setSelection after each input type change keeps the caret at the end of
                        // the text.
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordToggle.setImageResource(R.drawable.password_unlook);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordToggle.setImageResource(R.drawable.password_look);
                    }
                    passwordVisible = !passwordVisible;
                    break;
                case R.id.bt_submit://提交:登陆
                    String account = accountInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    // Checks run in order and stop at the first empty field, so only one toast
                    // shows; StringUtil.isEmpty decides what counts as empty.
                    if (StringUtil.isEmpty(account)) {
                        Toast.makeText(getActivity(), R.string.login_name_null, Toast.LENGTH_SHORT).show();
                    } else if (StringUtil.isEmpty(password)) {
                        Toast.makeText(getActivity(), R.string.login_password_null, Toast.LENGTH_SHORT).show();
                    } else {
                        // Stays visible until the request reports back; both the success and
                        // failure callbacks hide it.
                        progressBar.setVisibility(View.VISIBLE);
                        NetIdentity.login(account, password, new NetBase.JsonToDataListener<NetIdentity.DataUserInfo>() {
                            @Override
                            public void onSuccess(int status, NetBase.NetData<NetIdentity.DataUserInfo> d) {
                                progressBar.setVisibility(View.GONE);
                                List<NetIdentity.DataUserInfo> d1 = d.getData();
                                // Accepts the first entry of a non-empty list if that entry is
                                // non-null, unlike the third-party path, which needs exactly one
                                // user.
                                if (d1 != null && !d1.isEmpty() && d1.get(0) != null) {
                                    saveUserInfo(d1.get(0));
                                    // Here the listener runs before the refresh message and the
                                    // dismiss.
                                    if (loginListener != null) {
                                        loginListener.onLoginSuccess();
                                    }
                                    handler.sendEmptyMessage(1);
                                    FragmentMineLike.needLoad = true;  //登陆后设置标志,让登陆后就能加载数据
                                    FragmentMinePano.firstLoadPending = true;
                                    // Dismisses the inner dialog, not the fragment as the
                                    // third-party path does.
                                    LoginDialog.this.dismiss();
                                    setJPushAlias(d1.get(0).getUsercode());
                                }
                            }

                            @Override
                            public void onFailure(int status, Throwable t) {
                                super.onFailure(status, t);
                                // The superclass's failure handling runs first, then the progress
                                // bar is hidden so the form can be used again.
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                    break;
                case R.id.bt_register_by_phone://手机号注册
                    this.dismiss();
                    // Both links dismiss this dialog and open their own dialog through
                    // AppController in a new fragment transaction.
                    AppController.getInstance().showConfirmDialog(getActivity().getSupportFragmentManager().beginTransaction());
                    break;
                case R.id.bt_pwd://忘记密码
                    this.dismiss();
                    AppController.getInstance().showPromptDialog(getActivity().getSupportFragmentManager().beginTransaction());
                    break;
            }
        }
    }
}
