/*
 * Runs the sign-up form: name, surname, country prefix, phone, two password entries and a terms
 * toggle. The prefix field is filled from the shared selected prefix, from LoginCountriesActivity
 * under request code 90, or by a watcher that splits a '+'-led number against countryCodes.
 * onSubmitClick first requires every field to be filled and the terms button to be selected, then
 * requires both passwords to match, showing a dialog for either failure. Otherwise it strips
 * separators from the phone, joins prefix and phone into the username and starts a RegisterTask on
 * a new thread.
 */
package net.melronex.breakapp.ui.scenes.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.consumer.ConsumerManager;
import app.consumer.RegisterTask;
import app.ui.handlers.MenuActivity;
import app.ui.handlers.login.RegisterCallback;
import app.ui.handlers.login.RegisterEditorActionListener;
import app.ui.handlers.login.RegisterFocusListener;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

public class LoginRegisterActivity extends MenuActivity {
    public LoadingView loadingView;
    public EditText nameField;
    public EditText surnameField;
    public EditText prefixField;
    public EditText usernameInputField;
    public EditText passwordField;
    public EditText passwordRepeatField;
    public Button termsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_register);
        super.onCreate(savedInstanceState);
        setupToolbar(false);

        loadingView = findViewById(R.id.loading);
        nameField = findViewById(R.id.name);
        surnameField = findViewById(R.id.surname);
        prefixField = findViewById(R.id.prefix);
        usernameInputField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        passwordRepeatField = findViewById(R.id.password_2);
        termsButton = findViewById(R.id.terms);

        // With no selected prefix the field stays empty, and submit is refused until one is chosen
        // or typed.
        if (ConsumerManager.getInstance().selectedPrefix != null)
            prefixField.setText(ConsumerManager.getInstance().selectedPrefix);

        // Splits a number typed with a leading '+' into the country prefix and the local part
        usernameInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                // Only input that begins with '+' is split. The first countryCodes row, in array
                // order, whose prefix leads the number wins, so order matters when one prefix is a
                // leading part of another. Example: typing "+393331234567" with a "+39" row sets
                // the prefix to "+39" and the field to "3331234567".
                if (number.isEmpty() || number.charAt(0) != '+')
                    return;
                for (String[] country : ConsumerManager.getInstance().countryCodes) {
                    // The strict length test keeps at least one character after the prefix, so
                    // input equal to a prefix is left alone; compareTo returning 0 means the
                    // strings are equal.
                    if (number.length() > country[1].length() && number.substring(0, country[1].length()).compareTo(country[1]) == 0) {
                        prefixField.setText(country[1]);
                        // setText fires this watcher again, which returns at once unless the
                        // remainder itself starts with '+'.
                        usernameInputField.setText(number.substring(country[1].length()));
                        // Puts the cursor after the remaining digits so typing continues at the
                        // end.
                        usernameInputField.setSelection(usernameInputField.getText().length());
                        break;
                    }
                }
            }
        });

        surnameField.setOnEditorActionListener(new RegisterFocusListener(this));
        passwordRepeatField.setOnEditorActionListener(new RegisterEditorActionListener(this));
    }

    public void onPrefixClick(View view) {
        hideKeyboard();
        // The request code 90 is what onActivityResult matches.
        startActivityForResult(
                new Intent(this, LoginCountriesActivity.class),
                90
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without "prefix", leaves the field unchanged.
        if (requestCode == 90 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("prefix")) {
                prefixField.setText(data.getStringExtra("prefix"));
                usernameInputField.requestFocus();
            }
        }
    }

    public void onTermsClick(View view) {
        startActivity(new Intent(this, TermsActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.none);
    }

    public void onTermsToggle(View view) {
        // This selected state is the only record of acceptance; onSubmitClick reads it from
        // termsButton.
        view.setSelected(!view.isSelected());
    }

    public void onSubmitClick(View view) {
        hideKeyboard();

        String firstName = nameField.getText().toString();
        String lastName = surnameField.getText().toString();
        // The class removes spaces and every character from '+' through '/', that is + , - . and
        // /, so "333 123-4567" becomes "3331234567".
        String phone = usernameInputField.getText().toString().replaceAll("[ +-/]", "");
        String password1 = passwordField.getText().toString();
        String password2 = passwordRepeatField.getText().toString();
        String prefix = prefixField.getText().toString();

        // password2 is not tested for emptiness here; when password1 is set, an empty repeat fails
        // the equality check below instead.
        if (lastName.isEmpty() || firstName.isEmpty() || phone.isEmpty() || password1.isEmpty() || prefix.isEmpty() || !termsButton.isSelected()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.login_register_fillForm)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        } else if (password1.compareTo(password2) != 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.login_register_passwordsNotEqual)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        } else {
            // The cleaned phone is written back so the field shows exactly what is sent.
            usernameInputField.setText(phone);
            loadingView.show();

            ConsumerManager consumerManager = ConsumerManager.getInstance();
            // Example: prefix "+39" and phone "3331234567" give username "+393331234567".
            String username = prefix + phone;
            RegisterCallback callback = new RegisterCallback(this);
            consumerManager.loadCountries(this);

            new Thread(new RegisterTask(
                    username,
                    password1,
                    firstName,
                    lastName,
                    this,
                    callback
            )).start();
        }
    }
}
