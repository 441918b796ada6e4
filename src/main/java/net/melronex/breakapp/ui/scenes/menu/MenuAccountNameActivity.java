/*
 * Lets a logged-in consumer change their first name and surname. onCreate fills both fields from
 * the shared ConsumerManager consumer, or closes the screen when no consumer is logged in.
 * onSubmitClick checks that both fields are filled and shows the loading view. It then starts a
 * ConsumerNameTask on a new thread, which reports back through an AccountNameCallback bound to
 * this activity.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.consumer.ConsumerManager;
import app.consumer.ConsumerNameTask;
import app.delivery.model.UserProfile;
import app.ui.handlers.MenuActivity;
import app.ui.menu.AccountNameCallback;
import app.ui.menu.AccountNameEditorActionListener;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

public class MenuAccountNameActivity extends MenuActivity {
    public LoadingView loadingView;
    public EditText nameField;
    public EditText surnameField;

    public void onSubmitClick(View view) {
        hideKeyboard();

        // A single blank field is enough to show the fill-form dialog and send nothing; text made
        // only of spaces still counts as filled, because the check is isEmpty only.
        if (nameField.getText().toString().isEmpty() || surnameField.getText().toString().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.login_register_fillForm)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
            return;
        }

        loadingView.show();
        ConsumerManager manager = ConsumerManager.getInstance();
        String name = nameField.getText().toString();
        String surname = surnameField.getText().toString();
        AccountNameCallback callback = new AccountNameCallback(this);
        manager.loadCountries(this);
        // A consumer lacking a username or password gets no task: the callback is handed the
        // request-error text and a null result instead, so the screen handles it through the same
        // callback a task would use.
        UserProfile consumer = manager.consumer;
        // The request needs a logged-in consumer with its session credentials
        if (consumer != null && consumer.username != null && consumer.password != null) {
            // The request runs off the UI thread on its own Thread, and its outcome comes back
            // only through the callback.
            new Thread(new ConsumerNameTask(manager, name, surname, this, callback)).start();
        }
        else callback.onResult(getString(R.string.connector_requestError), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_account_name);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        // With no consumer, the fields are never looked up and the activity finishes, so
        // onSubmitClick can only run after this branch has assigned them.
        if (ConsumerManager.getInstance().consumer != null) {
            loadingView = (LoadingView)findViewById(R.id.loading);
            nameField = (EditText)findViewById(R.id.username);
            nameField.setText(ConsumerManager.getInstance().consumer.name);

            surnameField = (EditText)findViewById(R.id.surname);
            surnameField.setText(ConsumerManager.getInstance().consumer.surname);
            // The editor action listener sits on the surname field, the last field of the form.
            surnameField.setOnEditorActionListener(new AccountNameEditorActionListener(this));
        }
        else finish();
    }
}
