/*
 * Lets a logged-in consumer change their password by entering the old password and the new one
 * twice. onSubmitClick checks that the old and new fields are filled and that the new password
 * matches its confirmation. It then starts a ChangePasswordTask on a new thread, which reports
 * through an AccountPasswordResultCallback. onCreate closes the screen at once when no consumer is
 * logged in.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.consumer.ChangePasswordTask;
import app.consumer.ConsumerManager;
import app.delivery.model.UserProfile;
import app.ui.handlers.MenuActivity;
import app.ui.menu.AccountPasswordEditorActionListener;
import app.ui.menu.AccountPasswordResultCallback;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

public class MenuAccountPasswordActivity extends MenuActivity {
    public LoadingView loadingView;
    public EditText newPasswordField;
    public EditText confirmPasswordField;
    public EditText oldPasswordField;

    public void onSubmitClick(View view) {
        hideKeyboard();
        // The confirmation field is not checked for emptiness here; an empty confirmation of a
        // non-empty new password fails the equality test below.
        if (oldPasswordField.getText().toString().isEmpty() || newPasswordField.getText().toString().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.login_register_fillForm)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        }
        else if (newPasswordField.getText().toString().compareTo(confirmPasswordField.getText().toString()) != 0) {
            // This is an exact, case-sensitive string comparison, so "secret" and "secret " count
            // as different and show the not-equal dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.login_register_passwordsNotEqual)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        }
        else {
            loadingView.show();
            ConsumerManager manager = ConsumerManager.getInstance();
            String oldPassword = oldPasswordField.getText().toString();
            String newPassword = newPasswordField.getText().toString();
            AccountPasswordResultCallback callback = new AccountPasswordResultCallback(this);
            manager.loadCountries(this);
            // A consumer lacking a username or password gets no task: the callback is called
            // directly with the request-error text and a null result.
            UserProfile consumer = manager.consumer;
            // The request needs a logged-in consumer with its session credentials
            if (consumer != null && consumer.username != null && consumer.password != null) {
                new Thread(new ChangePasswordTask(manager, oldPassword, newPassword, this, callback)).start();
            }
            else callback.onResult(getString(R.string.connector_requestError), null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_account_password);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        // The fields are assigned only inside this branch, so onSubmitClick depends on a consumer
        // being present when the screen was created.
        if (ConsumerManager.getInstance().consumer != null) {
            loadingView = (LoadingView)findViewById(R.id.loading);

            newPasswordField = (EditText)findViewById(R.id.new_password);
            confirmPasswordField = (EditText)findViewById(R.id.new_password_2);
            oldPasswordField = (EditText)findViewById(R.id.old_password);
            // The editor action listener sits on the confirmation field, the last field of the
            // form.
            confirmPasswordField.setOnEditorActionListener(new AccountPasswordEditorActionListener(this));
        }
        else finish();
    }
}
