/*
 * Lets a user reset a forgotten password in a full-width, centered, non-cancelable dialog: enter
 * the account, request an SMS code, type the code and a new password, then submit. The inputs
 * unlock step by step. A successful code request enables the code and password fields and starts a
 * countdown that keeps the resend button disabled, while text watchers enable the password field
 * and the submit button. Submitting checks the lengths, calls NetIdentity.resetPassword and closes
 * the dialog on success. The countdown helper lives on the fragment so that onDismiss can reset
 * it.
 */
package com.lanlevan.main.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.libs.TimeUtil;
import com.lanlevan.main.widget.DTDialogNoLP;
import com.lanlevan.main.widget.DTMenuItem;

// 找回密码
public class RetrievePasswordDialogFragment extends DialogFragment {
    /**
     * Lives on the fragment rather than the inner dialog, and is flipped on each tap of the eye
     * icon to choose the next input type.
     */
    private boolean passwordVisible = false;
    /**
     * Created in startCountDown during create(), so it is already set when onDismiss calls
     * resetHandler on it.
     */
    private CountdownHelper countDownTimer;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RetrievePasswordDialog dialog = (RetrievePasswordDialog) new RetrievePasswordDialog(getActivity()).create();
        dialog.setCancelable(false);
        dialog.setWidthPercentage(1.0F);
        dialog.setGravity(Gravity.CENTER);
        return dialog.getDialog();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether it comes from the close button, the back button or a
        // successful reset.
        countDownTimer.resetHandler();
    }
    
    private class RetrievePasswordDialog extends DTDialogNoLP implements View.OnClickListener {
        private DTMenuItem backButton;
        private DTMenuItem closeButton;

        private EditText accountInput;
        private EditText codeInput;
        private EditText passwordInput;
        private ImageView passwordToggle;
        private Button resendButton;
        private Button submitButton;
        private ProgressBar progressBar;
        
        public RetrievePasswordDialog(Context context) {
            super(context);
        }
        
        @Override
        public DTDialogNoLP create() {
            View view = View.inflate(getContext(), R.layout.layout_dialog_retrievepassword, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            backButton = (DTMenuItem) view.findViewById(R.id.dialog_back);
            closeButton = (DTMenuItem) view.findViewById(R.id.dialog_xx);
            accountInput = (EditText) view.findViewById(R.id.retrievepassword_account);
            codeInput = (EditText) view.findViewById(R.id.retrievepassword_code);
            passwordInput = (EditText) view.findViewById(R.id.retrievepassword_password);
            passwordToggle = (ImageView) view.findViewById(R.id.password_islook);
            resendButton = (Button) view.findViewById(R.id.retrievepassword_recode);
            submitButton = (Button) view.findViewById(R.id.retrievepassword_password_ok);
            
            backButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            resendButton.setOnClickListener(this);
            passwordToggle.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            
            setView(view);
            // startCountDown only builds the helper and attaches the text watchers; the countdown
            // itself begins after a code request succeeds.
            startCountDown();
            return super.create();
        }
        
        private void startCountDown() {
            countDownTimer = new CountdownHelper(RetrievePasswordDialogFragment.this.getActivity(), new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(int restSeconds) {
                    // Each tick rewrites the label as "(" + remaining + unit string + resend
                    // string + ")"; with 59 remaining it starts "(59" and ends ")".
                    resendButton.setText("(" + restSeconds + RetrievePasswordDialogFragment.this.getString(R.string.retrievepassword_time_unit) + RetrievePasswordDialogFragment.this.getString(R.string.retrievepassword_recode) + ")");
                    // The zero tick replaces that label with the plain resend text and re-enables
                    // the button, undoing the setEnabled(false) made when the code was sent.
                    if (restSeconds == 0) {
                        resendButton.setEnabled(true);
                        resendButton.setText(R.string.retrievepassword_recode);
                    }
                }
            });
            // 验证码输入满6位后允许输入密码
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the field's length after the change, so the password field unlocks
                    // when the code reaches exactly six characters, for example on the sixth digit
                    // typed. Nothing here disables it again.
                    if (codeInput.length() == 6) {
                        passwordInput.setEnabled(true);
                    }
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // 密码变化时，验证码长度大于1则允许点击确定
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Enables submit on any password edit once the code has two or more
                    // characters, so the button can be enabled before the code is complete. The
                    // click handler repeats the full length checks.
                    if (codeInput.length() > 1) {
                        submitButton.setEnabled(true);
                    }
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        
        
        @SuppressLint("CommitTransaction")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_back:
                    dismiss();
                    // Goes back by dismissing and passing a new transaction to
                    // AppController.showLoadingDialog with a null second argument. The activity
                    // must still be attached.
                    AppController.getInstance().showLoadingDialog(RetrievePasswordDialogFragment.this.getActivity().getSupportFragmentManager().beginTransaction(), null);
                    break;
                
                case R.id.dialog_xx:// 关闭对话框
                    dismiss();
                    break;
                
                case R.id.password_islook:// 密码显示或隐藏
                    // 密码由隐藏变为可见
                    if (!passwordVisible) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Changing the input type moves the caret, so it is put back at the end of
                        // the text.
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordToggle.setImageResource(R.drawable.password_unlook);
                    } else {// 密码由可见变为隐藏
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordToggle.setImageResource(R.drawable.password_look);
                    }
                    
                    // Flipped after the branch so that the next tap takes the other branch.
                    passwordVisible = !passwordVisible;
                    break;
                
                case R.id.retrievepassword_recode:// 重新发送验证码
                    // The spinner is hidden again in both the success and the failure callback.
                    progressBar.setVisibility(View.VISIBLE);
                    
                    // The code is requested for whatever the account field holds; this handler
                    // makes no local check on it.
                    NetIdentity.getIdentifySms(accountInput.getText().toString(), new NetBase.JsonToDataListener<NetIdentity.DataUserInfo>() {
                        @Override
                        public void onSuccess(int statusCode, NetBase.NetData<NetIdentity.DataUserInfo> netData) {
                            resendButton.setEnabled(false);
                            // 开始倒计时
                            countDownTimer.start(60, 1000);
                            // Enabling both fields here lets the user type at once, without
                            // waiting for the six-digit watcher.
                            codeInput.setEnabled(true);
                            passwordInput.setEnabled(true);
                            // 关闭加载圈
                            progressBar.setVisibility(View.GONE);
                        }
                        
                        @Override
                        public void onFailure(int code, Throwable throwable) {
                            // super.onFailure keeps the listener's shared failure handling, and
                            // the spinner is hidden afterwards.
                            super.onFailure(code, throwable);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    break;
                
                case R.id.retrievepassword_password_ok:
                    // When isFastClick reports a repeated tap, the whole case is skipped and no
                    // request is sent.
                    if (!TimeUtil.isFastClick()) {// 按钮是否在短时间内多次被点击
                        // 验证码长度是否正确
                        if (codeInput.length() != 6) {
                            // The break leaves the switch, so a code that is not exactly six
                            // characters stops the submit after this toast.
                            Toast.makeText(RetrievePasswordDialogFragment.this.getActivity(), R.string.retrievepassword_verification_code_error, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // 密码不能小于6位数
                        if (passwordInput.length() < 6) {
                            // A password of five or fewer characters stops here in the same way;
                            // there is no upper limit.
                            Toast.makeText(RetrievePasswordDialogFragment.this.getActivity(), R.string.register_pwd_role, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        
                        // Arguments are passed in the order account, new password, code, all taken
                        // as the raw field text.
                        progressBar.setVisibility(View.VISIBLE);
                        
                        NetIdentity.resetPassword(
                                accountInput.getText().toString(),// 账号
                                passwordInput.getText().toString(),// 密码
                                codeInput.getText().toString(), // 验证码
                                new NetBase.JsonToDataListener<NetIdentity.DataUserInfo>() {
                                    @Override
                                    public void onSuccess(int statusCode, NetBase.NetData<NetIdentity.DataUserInfo> netData) {
                                        progressBar.setVisibility(View.GONE);
                                        // The reply can arrive after the fragment has left its
                                        // activity, so the toast is shown only when getActivity()
                                        // is non-null.
                                        if (RetrievePasswordDialogFragment.this.getActivity() != null) {
                                            Toast.makeText(RetrievePasswordDialogFragment.this.getActivity(), R.string.retrievepassword_success, Toast.LENGTH_SHORT).show();
                                        }
                                        // RetrievePasswordDialog.this is needed to reach the inner
                                        // dialog's dismiss from inside the anonymous listener.
                                        RetrievePasswordDialog.this.dismiss();
                                    }
                                    
                                    @Override
                                    public void onFailure(int code, Throwable throwable) {
                                        super.onFailure(code, throwable);
                                        // On failure the dialog stays open with its inputs filled,
                                        // so the user can try again.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                    }
                    break;
                default:
                    break;
            }
            
        }
    }
}
