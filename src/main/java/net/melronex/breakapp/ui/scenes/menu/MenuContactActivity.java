/*
 * Sends a contact message built from name, phone, email and message fields. onSubmitClick checks
 * the fields, packs all four into a JSONObject and starts a ContactTask on a new thread, which
 * reports through a ContactCallback. No logged-in consumer is needed to send.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import app.consumer.ConsumerManager;
import app.consumer.ContactTask;
import app.ui.handlers.MenuActivity;
import app.ui.menu.ContactCallback;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuContactActivity extends MenuActivity {
    public LoadingView loadingView;

    public EditText nameField;
    public EditText messageField;
    public EditText emailField;
    public EditText phoneField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        loadingView = (LoadingView)findViewById(R.id.loading);
        emailField = (EditText)findViewById(R.id.email);
        nameField = (EditText)findViewById(R.id.name);
        phoneField = (EditText)findViewById(R.id.phone);
        messageField = (EditText)findViewById(R.id.message);
    }

    public void onSubmitClick(View view) {
        hideKeyboard();
        // Name and message are required, and at least one of phone and email must be filled. For
        // example, phone "123" with an empty email passes, while blank phone and email show the
        // email-or-phone dialog.
        if (nameField.getText().toString().isEmpty() || messageField.getText().toString().isEmpty() || (phoneField.getText().toString().isEmpty() && emailField.getText().toString().isEmpty())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.menu_contact_emailOrPhone)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        }
        else if (!emailField.getText().toString().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            // An email is checked only when it is given, against the platform's EMAIL_ADDRESS
            // pattern. A phone-only form skips this step.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.menu_contact_invalidEmail)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        }
        else {
            // All four keys are always present, and an unfilled field goes in as an empty string
            // rather than being left out.
            JSONObject contactForm = new JSONObject();
            try {
                contactForm.put("name", nameField.getText().toString());
                contactForm.put("phone", phoneField.getText().toString());
                contactForm.put("email", emailField.getText().toString());
                contactForm.put("message", messageField.getText().toString());
            } catch (JSONException e) {}

            loadingView.show();
            ConsumerManager manager = ConsumerManager.getInstance();
            ContactCallback callback = new ContactCallback(this);
            manager.loadCountries(this);
            // Unlike the account screens, there is no consumer credential check before the task
            // starts.
            new Thread(new ContactTask(contactForm, this, callback)).start();
        }
    }
}
