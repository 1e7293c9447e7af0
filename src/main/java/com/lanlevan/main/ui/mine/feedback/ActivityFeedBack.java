/*
 * Collects a feedback message and an optional contact value and submits them with
 * NetIdentity.setFeedBackData. initData sets the layout and title, then initMenu wires the two
 * input fields and the submit button. A text watcher keeps the button enabled only while the
 * feedback field has text. The click handler chooses a contact value, shows the progress view, and
 * on success clears both fields, shows a toast and closes the activity.
 */
package com.lanlevan.main.ui.mine.feedback;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.ui.ActivityBase;

/**
 * 意见反馈
 */
public class ActivityFeedBack extends ActivityBase {

    /**
     * Read once when the views are wired. Every later click reuses this object for the fallback
     * mobile or email, so changes to the session after that point are not seen.
     */
    private NetIdentity.DataUserInfo userInfo;
    private EditText feedbackEdit;
    private EditText contactEdit;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        setTitle(R.string.telMe);
        initMenu();

    }

    private void initMenu() {
        userInfo = UserSession.getCurrentUser();
        feedbackEdit = (EditText) findViewById(R.id.feedback_ed);
        contactEdit = (EditText) findViewById(R.id.feedcontact_ed);

        feedbackEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Typing one character enables the submit button, and deleting
                // the last character disables it again.
                if (feedbackEdit.getText().toString().length() > 0) {
                    findViewById(R.id.feedback_bt).setEnabled(true);
                } else {
                    findViewById(R.id.feedback_bt).setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.feedback_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = feedbackEdit.getText().toString();
                // Contact order: the typed contact first, then the stored mobile, then the stored
                // email. If none has a value, an empty string is sent.
                String contactContent = "";
                if (!StringUtil.isEmpty(contactEdit.getText().toString())) {
                    contactContent = contactEdit.getText().toString();
                } else {
                    // userInfo is only read after AppPrefs.hasUserInfo() reports stored user info.
                    if (AppPrefs.hasUserInfo()) {
                        if (!StringUtil.isEmpty(userInfo.getMobile())) {
                            contactContent = userInfo.getMobile();
                        } else if (!StringUtil.isEmpty(userInfo.getEmail())) {
                            contactContent = userInfo.getEmail();
                        }
                    }
                }

                // 调用接口传递意见反馈
                if (!StringUtil.isEmpty(content)) {
                    // The progress view stays visible until one of the two callbacks hides it.
                    findViewById(R.id.pb).setVisibility(View.VISIBLE);
                    NetIdentity.setFeedBackData(content, contactContent, new NetBase.JsonToDataListener<Void>() {

                        @Override
                        public void onSuccess(int statusCode, NetBase.NetData<Void> data) {
                            findViewById(R.id.pb).setVisibility(View.GONE);
                            feedbackEdit.setText("");
                            contactEdit.setText("");
                            showToastById(R.string.feedback_success);
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            // On failure the base handling runs first and only the progress view
                            // is hidden. Both fields keep their text so the user can resend.
                            super.onFailure(statusCode, error);
                            findViewById(R.id.pb).setVisibility(View.GONE);

                        }
                    });
                } else {
                    showToastById(R.string.unempty);
                }

            }
        });
    }
}
