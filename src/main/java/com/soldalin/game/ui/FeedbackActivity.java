/*
 * Feedback screen that reads a message and an optional contact number, sends them as one log event
 * through LogUploader, and closes. The BaseActivity hooks supply the layout and title bar, bind
 * the two fields, and wire the submit button.
 */
package com.soldalin.game.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldalin.game.services.LogUploader;
import com.soldalin.game.ui.base.BaseActivity;
import com.soldalin.game.ui.title.TitleBarConfig;
import com.soldalin.game.ui.title.TitleBarFactory;
import com.soldalin.game.util.ErrorHandler;
import com.soldalin.xiangsu.R;

public class FeedbackActivity extends BaseActivity {

    private EditText messageInput;
    private EditText phoneInput;

    @Override
    protected View createContentView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_feedback, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config.add(TitleBarFactory.create());
        config.setTitle(R.string.title_feedback);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
         // Both fields must be bound here, because submitFeedback reads them when the button is
         // clicked.
         messageInput = findViewById(R.id.etMessage);
         phoneInput = findViewById(R.id.etPhone);

    }

    @Override
    protected void initListener() {
         // Each tap on the submit view calls submitFeedback with the emitted click object, which
         // the method does not use.
         clicks(R.id.tvSubmit).subscribe(obj -> submitFeedback(obj));
    }

    private void submitFeedback(Object obj) throws Exception {
        String message = messageInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        // After trimming, a message of only spaces counts as empty: a tip is shown and nothing is
        // sent. The phone field is optional.
        if(TextUtils.isEmpty(message)) {
            ErrorHandler.showMessage(R.string.tip_feedback);
            return;
        }
        // The payload joins both values with "|". For example, message "lag" with no phone gives
        // "content|lag|contact|", tagged with the class's simple name.
        LogUploader.getInstance().logEvent("feedback", "content|" + message + "|contact|" + phone, FeedbackActivity.class.getSimpleName());
        // The success message and finish follow straight after logEvent returns, with no check on
        // the upload result.
        ErrorHandler.showMessage(R.string.feedback_submit_success);
        finish();
    }

}
