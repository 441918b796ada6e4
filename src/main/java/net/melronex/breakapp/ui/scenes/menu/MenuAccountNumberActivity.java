/*
 * Lets a logged-in consumer change their phone number, entered as a dialing prefix plus a local
 * number. The prefix comes from selectedPrefix, from a pick on LoginCountriesActivity (request
 * code 91), or from a watcher that splits a number typed with a leading '+'. onSubmitClick strips
 * separators from the number and joins it to the prefix. It then starts a ConsumerNumberTask on a
 * new thread that reports through an AccountNumberResultCallback.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.consumer.ConsumerManager;
import app.consumer.ConsumerNumberTask;
import app.delivery.model.UserProfile;
import app.ui.handlers.MenuActivity;
import app.ui.menu.AccountNumberEditorActionListener;
import app.ui.menu.AccountNumberResultCallback;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginCountriesActivity;
import net.melronex.breakapp.ui.utils.LoadingView;

public class MenuAccountNumberActivity extends MenuActivity {
    public LoadingView loadingView;
    public EditText prefixField;
    public EditText numberField;

    public void onSubmitClick(View view) {
        hideKeyboard();

        // The class holds a space and the range '+' to '/', which is plus, comma, hyphen, dot and
        // slash, so "+49 151-234/5" becomes "491512345".
        String phone = numberField.getText().toString().replaceAll("[ +-/]", "");
        String prefix = prefixField.getText().toString();
        if (phone.isEmpty() || prefix.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.login_register_fillForm)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
            return;
        }
        // The cleaned number is written back before sending. This fires the text watcher again,
        // but the text no longer starts with '+', so the watcher returns at once.
        numberField.setText(phone);

        loadingView.show();
        ConsumerManager manager = ConsumerManager.getInstance();
        // The prefix and number are joined as they stand, e.g. prefix "+44" and number
        // "7700900123" give "+447700900123".
        String fullPhone = prefix + phone;
        AccountNumberResultCallback callback = new AccountNumberResultCallback(this);
        manager.loadCountries(this);
        UserProfile consumer = manager.consumer;
        // The request needs a logged-in consumer with its session credentials
        if (consumer != null && consumer.username != null && consumer.password != null) {
            // Without a consumer holding a username and password, this thread is not started and
            // the callback receives the request-error text and a null result.
            new Thread(new ConsumerNumberTask(manager, fullPhone, this, callback)).start();
        }
        else callback.onResult(getString(R.string.connector_requestError), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 91 is the request code used by onPrefixClick. A cancelled pick, or a result without a
        // "prefix" extra, leaves the prefix as it was.
        if (requestCode == 91 && resultCode == RESULT_OK && data != null && data.hasExtra("prefix")) {
            prefixField.setText(data.getStringExtra("prefix"));
            numberField.requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_change_number);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        loadingView = (LoadingView)findViewById(R.id.loading);
        prefixField = findViewById(R.id.prefix);

        numberField = findViewById(R.id.username);
        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // Only text starting with '+' is treated as a full international number to split.
                if (value.isEmpty() || value.charAt(0) != '+')return;
                for (String[] country : ConsumerManager.getInstance().countryCodes) {
                    // The text must be strictly longer than the country prefix, so a bare "+44"
                    // stays in the number field until a digit follows it.
                    if (value.length() <= country[1].length()) continue;
                    if (value.substring(0, country[1].length()).compareTo(country[1]) == 0) {
                        // Example: with country[1] = "+44", typing "+447700" gives prefix "+44"
                        // and number "7700". This fires the watcher again on "7700", which returns
                        // because it has no leading '+'.
                        prefixField.setText(country[1]);
                        numberField.setText(value.substring(country[1].length()));
                        numberField.setSelection(numberField.getText().length());
                        // The first prefix in countryCodes that matches wins, so where one code
                        // starts another, their order in the list decides the split.
                        break;
                    }
                }
            }
        });
        // A prefix already chosen elsewhere in the app is filled in, and a pick returned to
        // onActivityResult overrides it later.
        if (ConsumerManager.getInstance().selectedPrefix != null) prefixField.setText(ConsumerManager.getInstance().selectedPrefix);

        numberField.setOnEditorActionListener(new AccountNumberEditorActionListener(this));
    }

    public void onPrefixClick(View view) {
        hideKeyboard();
        startActivityForResult(new Intent(this, LoginCountriesActivity.class), 91);
    }
}
