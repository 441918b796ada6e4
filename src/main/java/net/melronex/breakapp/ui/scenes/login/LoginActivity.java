/*
 * Shows the sign-in form and starts a login in the background. onCreate reads the optional
 * "show_cancel_button" extra to set up the toolbar, binds the fields and attaches an editor-action
 * listener to the password field. onLoginClick may prepend the shared selected country prefix to
 * the username, shows the loading view, and runs a LoginTask on a new thread with a LoginCallback
 * bound to this activity. onResume finishes with RESULT_OK once ConsumerManager holds a consumer.
 */
package net.melronex.breakapp.ui.scenes.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.consumer.ConsumerManager;
import app.consumer.LoginTask;
import app.ui.handlers.MenuActivity;
import app.ui.handlers.login.LoginCallback;
import app.ui.handlers.login.LoginEditorActionListener;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

public class LoginActivity extends MenuActivity {
    public LoadingView loadingView;
    public EditText passwordField;
    public EditText usernameField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean showCancel = false;

        // showCancel stays false when there is no intent or no extra.
        if (intent != null && intent.hasExtra("show_cancel_button"))
            showCancel = intent.getBooleanExtra("show_cancel_button", false);
        setupToolbar(showCancel);

        loadingView = findViewById(R.id.loading);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);

        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, not only at creation, so a consumer set while another screen
        // was in front also closes this one.
        if (ConsumerManager.getInstance().consumer != null) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onLoginClick(View v) {
        hideKeyboard();

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        // A username containing '+' anywhere is sent as typed; otherwise, with selectedPrefix
        // "+39" and input "3331234567", the field and the sent name become "+393331234567".
        if (username.indexOf('+') == -1) {
            if (ConsumerManager.getInstance().selectedPrefix != null) {
                username = ConsumerManager.getInstance().selectedPrefix + username;
                usernameField.setText(username);
            }
        }

        loadingView.show();

        ConsumerManager consumerManager = ConsumerManager.getInstance();
        LoginCallback callback = new LoginCallback(this);
        consumerManager.loadCountries(this);

        // The login runs off the UI thread, and its outcome is handed to the callback rather than
        // returned here.
        new Thread(new LoginTask(consumerManager, username, password, this, callback))
                .start();
    }

    public void onRegisterClick(View view) {
        startActivity(new Intent(this, LoginRegisterActivity.class));
    }

    public void onRecoverPasswordClick(View view) {
        Intent intent = new Intent(this, LoginRecoverActivity.class);
        // Passes the current text, possibly empty, so the recover screen can prefill it.
        intent.putExtra("username", usernameField.getText().toString());
        startActivity(intent);
    }
}
