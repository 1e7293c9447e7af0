/*
 * Runs phone-number registration across three server calls. sendIdentifySms is sent for an
 * 11-character number, check_sendIdentifySms fires as soon as the code field holds 6 characters,
 * and registerByNumber completes the sign-up. The number is captured in phoneNumber when the SMS
 * request succeeds, and both later calls use that copy. A CountdownHelper created in bindListeners
 * drives a resend countdown on the send button while codeSent keeps it disabled, and onDismiss
 * cuts the helper off from the views. A successful registration stores the returned user as the
 * only record and opens ActivityAddInfo.
 */
package com.lanlevan.main.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.database.UserInfoDao;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.libs.TimeUtil;
import com.lanlevan.main.ui.mine.user.ActivityAddInfo;
import com.lanlevan.main.widget.DTDialogNoLP;
import com.lanlevan.main.widget.DTMenuItem;

import java.util.List;

/**
 * Register Dialog
 */
public class RegisterDialogFragment extends DialogFragment {

    /**
     * Fragment-level flag, read and flipped by RegisterDialog; false means the next eye tap
     * reveals the password.
     */
    private boolean passwordVisible = false;
    /**
     * True from a successful SMS send until the countdown reaches 0; while it is true, the phone
     * watcher keeps the send button disabled.
     */
    private boolean codeSent = false;
    /**
     * Built in bindListeners during onCreateDialog, so onDismiss expects the dialog to have been
     * created.
     */
    private CountdownHelper countdown;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RegisterDialog dialog = (RegisterDialog) new RegisterDialog(getActivity()).create();
        dialog.setCancelable(false);
        dialog.setWidthPercentage(1.0f);
        dialog.setGravity(Gravity.CENTER);
        return dialog.getDialog();
    }

    /**
     * Deletes every stored user before inserting, leaving exactly the new one.
     */
    private void saveUserInfo(NetIdentity.DataUserInfo loginInfo) {
        UserInfoDao dao = AppController.getInstance().getUserDao();
        dao.deleteAll();
        dao.insert(loginInfo);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The countdown thread may still be running; swapping its Handler stops its ticks from
        // reaching onTick, which writes to this dialog's button and to codeSent.
        countdown.resetHandler();
    }

    /**
     * Builds and wires the register form in create(); its callbacks use the enclosing fragment's
     * flags, countdown and saveUserInfo.
     */
    private class RegisterDialog extends DTDialogNoLP implements View.OnClickListener {
        private ProgressBar progressBar;
        private DTMenuItem backButton;
        private DTMenuItem closeButton;
        private EditText phoneInput;
        private Button sendCodeButton;
        private EditText codeInput;
        private EditText passwordInput;
        private ImageView passwordToggle;
        private Button registerButton;
        private TextView loginLink;
        private CheckBox agreeCheckBox;
        /**
         * Null until the first successful SMS send; verification and registration send this value,
         * not the phone field's current text.
         */
        private String phoneNumber;

        public RegisterDialog(Context context) {
            super(context);
        }

        @Override
        public DTDialogNoLP create() {
            View contentView = View.inflate(getContext(), R.layout.layout_dialog_register, null);

            //find view
            progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
            backButton = (DTMenuItem) contentView.findViewById(R.id.dialog_back);
            closeButton = (DTMenuItem) contentView.findViewById(R.id.dialog_xx);
            phoneInput = (EditText) contentView.findViewById(R.id.register_phonenum);
            sendCodeButton = (Button) contentView.findViewById(R.id.register_code);
            codeInput = (EditText) contentView.findViewById(R.id.register_recode);
            passwordInput = (EditText) contentView.findViewById(R.id.register_password);
            passwordToggle = (ImageView) contentView.findViewById(R.id.password_islook);
            loginLink = (TextView) contentView.findViewById(R.id.register_textview);
            agreeCheckBox = (CheckBox) contentView.findViewById(R.id.register_checkBox);
            registerButton = (Button) contentView.findViewById(R.id.register_ok);

            //set onClickListener
            backButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            sendCodeButton.setOnClickListener(this);
            passwordToggle.setOnClickListener(this);
            loginLink.setOnClickListener(this);
            registerButton.setOnClickListener(this);

            setView(contentView);

            bindListeners();

            return super.create();
        }

        private void bindListeners() {
            //RegisterButton
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Fires on every edit that leaves exactly 6 characters, such as typing the 6th
                    // digit or deleting back from 7, and sends a new check request each time.
                    if (codeInput.getText().toString().length() == 6) {
                        progressBar.setVisibility(View.VISIBLE);
                        NetIdentity.check_sendIdentifySms(phoneNumber, codeInput.getText().toString(), new NetBase.JsonToDataListener<Void>() {
                            @Override
                            public void onSuccess(int status, NetBase.NetData<Void> d) {
                                progressBar.setVisibility(View.GONE);
                                // A verified code is locked against edits, and this is the only
                                // place the register button is enabled.
                                codeInput.setEnabled(false);
                                registerButton.setEnabled(true);
                            }

                            @Override
                            public void onFailure(int status, Throwable t) {
                                super.onFailure(status, t);
                                // On failure the code stays editable, so the next edit that leaves
                                // 6 characters checks again.
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Ticks arrive on the main thread through the helper's Handler, so the views can be
            // updated directly.
            countdown = new CountdownHelper(getActivity(), new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(int remainTime) {
                    // For example, remainTime 42 gives the text ( followed by 42, the time unit,
                    // the resend label and ); at 0 this text is replaced below.
                    sendCodeButton.setText("(" + remainTime + getString(R.string.retrievepassword_time_unit) + getString(R.string.retrievepassword_recode) + ")");
                    if (remainTime == 0) {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(R.string.register_code);
                        // Clearing codeSent lets the phone watcher manage the button again; the
                        // button is already re-enabled above, whatever the phone length.
                        codeSent = false;
                    }
                }
            });

            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Enabled only for exactly 11 characters with no code pending: 10 or 12
                    // characters, or any edit during the countdown, disables it.
                    if (phoneInput.length() != 11 || codeSent) {
                        sendCodeButton.setEnabled(false);
                    } else {
                        sendCodeButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        @Override
        @SuppressLint("CommitTransaction")
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_xx:
                    this.dismiss();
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
                case R.id.dialog_back:
                    this.dismiss();
                    AppController.getInstance().showLoadingDialog(getActivity().getSupportFragmentManager().beginTransaction(), null);
                    break;
                case R.id.register_code://验证码获取
                    // Re-checks the length, then disables the button before the request so a
                    // second tap cannot send again; onFailure re-enables it.
                    if (phoneInput.getText().toString().length() == 11) {
                        progressBar.setVisibility(View.VISIBLE);
                        sendCodeButton.setEnabled(false);
                        NetIdentity.sendIdentifySms(phoneInput.getText().toString(), new NetBase.JsonToDataListener<Void>() {
                            @Override
                            public void onSuccess(int status, NetBase.NetData<Void> d) {
                                codeInput.setEnabled(true);
                                // Counts from 60 down to 0 at 1000 ms per step, which is 61 ticks
                                // over about a minute; starting again during a running countdown
                                // restarts it at 60.
                                countdown.start(60, 1000);
                                codeSent = true;
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), R.string.register_SMS, Toast.LENGTH_SHORT).show();
                                // Read when the reply arrives, so this holds the field's text at
                                // that moment.
                                phoneNumber = phoneInput.getText().toString();
                            }

                            @Override
                            public void onFailure(int status, Throwable t) {
                                super.onFailure(status, t);
                                progressBar.setVisibility(View.GONE);
                                sendCodeButton.setEnabled(true);
                            }
                        });
                    }
                    break;
                case R.id.register_textview://条款
                    AppController.getInstance().showNoticeDialog(getActivity().getSupportFragmentManager().beginTransaction());
                    this.dismiss();
                    break;
                case R.id.register_ok:
                    //注册检测
                    if (passwordInput.length() < 6) {
                        Toast.makeText(getActivity(), R.string.register_pwd_role, Toast.LENGTH_SHORT).show();
                    } else if (!agreeCheckBox.isChecked()) {
                        Toast.makeText(getActivity(), R.string.register_checkbox, Toast.LENGTH_SHORT).show();
                    } else if (!TimeUtil.isFastClick()) {
                        //确认注册
                        progressBar.setVisibility(View.VISIBLE);
                        // Sends phoneNumber from the SMS step together with the code field's text
                        // and the password.
                        NetIdentity.registerByNumber(phoneNumber, codeInput.getText().toString(), passwordInput.getText().toString(),
                                new NetBase.JsonToDataListener<NetIdentity.DataUserInfo>() {
                                    @Override
                                    public void onSuccess(int status, NetBase.NetData<NetIdentity.DataUserInfo> d) {
                                        List<NetIdentity.DataUserInfo> lst = d.getData();
                                        // Only a single-user reply is acted on; any other reply
                                        // leaves the dialog and progress bar as they are.
                                        if (lst != null && lst.size() == 1) {
                                            saveUserInfo(lst.get(0));
                                            progressBar.setVisibility(View.GONE);
                                            RegisterDialog.this.dismiss();
                                            // After dismiss the fragment may be detached, so the
                                            // toast and the ActivityAddInfo launch run only while
                                            // an activity is attached.
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_SHORT).show();
                                                startActivity(new Intent(getContext(), ActivityAddInfo.class));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int status, Throwable t) {
                                        super.onFailure(status, t);
                                        // Failure only hides the progress bar, after the
                                        // superclass's handling, and leaves the form ready for
                                        // another try.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                    }
                    break;
            }
        }
    }
}
