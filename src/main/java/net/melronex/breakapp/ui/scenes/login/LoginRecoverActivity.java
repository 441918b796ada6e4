/*
 * Collects a username for password recovery and starts a RecoverConsumerTask on a background
 * thread. The field may be prefilled from the "username" extra sent by the login screen. An
 * editor-action listener gives a keyboard path alongside the submit button. On submit, a username
 * without '+' gets the shared selected prefix prepended and written back to the field before the
 * task starts with a RecoverCallback bound to this activity.
 */
package net.melronex.breakapp.ui.scenes.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.consumer.ConsumerManager;
import app.consumer.RecoverConsumerTask;
import app.ui.handlers.MenuActivity;
import app.ui.handlers.login.RecoverCallback;
import app.ui.handlers.login.RecoverEditorActionListener;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

public class LoginRecoverActivity extends MenuActivity {
    public LoadingView loadingView;
    public EditText usernameField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_recover);
        super.onCreate(savedInstanceState);
        setupToolbar(false);

        loadingView = findViewById(R.id.loading);
        usernameField = findViewById(R.id.username);

        Intent intent = getIntent();
        // Without the extra the field keeps its layout text.
        if (intent != null && intent.hasExtra("username"))
            usernameField.setText(intent.getStringExtra("username"));

        usernameField.setOnEditorActionListener(new RecoverEditorActionListener(this));
    }

    public void onSubmitClick(View v) {
        hideKeyboard();

        String username = usernameField.getText().toString();

        // Same rule as on the login screen: prefix "+44" and input "7700900123" give
        // "+447700900123", while a username with no selected prefix is sent unchanged.
        if (username.indexOf('+') == -1) {
            if (ConsumerManager.getInstance().selectedPrefix != null) {
                username = ConsumerManager.getInstance().selectedPrefix + username;
                usernameField.setText(username);
            }
        }

        loadingView.show();

        ConsumerManager consumerManager = ConsumerManager.getInstance();
        RecoverCallback callback = new RecoverCallback(this);
        consumerManager.loadCountries(this);

        // Unlike the login task, this one receives only the username, with no ConsumerManager and
        // no password.
        new Thread(new RecoverConsumerTask(username, this, callback))
                .start();
    }
}
