/*
 * Verifies a user through a 5-character SMS code. onCreate parses the "consumer" extra into a
 * UserProfile, puts its username into the intro text, registers an SmsReceiver for the SMS
 * retriever broadcast and calls onSubmitClick at once, which shows the loading view and starts the
 * Play services SMS retriever. A received status is passed to SmsCodeRunnable on the UI thread. A
 * fifth character in the code field, typed or filled in, calls submitCode, which runs a
 * VerificationCodeTask on a new thread with the stored consumer. The receiver is unregistered in
 * onDestroy.
 */
package net.melronex.breakapp.ui.scenes.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import app.consumer.ConsumerManager;
import app.consumer.VerificationCodeTask;
import app.delivery.model.UserProfile;
import app.ui.handlers.MenuActivity;
import app.ui.handlers.login.SmsCodeRunnable;
import app.ui.handlers.login.SmsRetrieveSuccessListener;
import app.ui.handlers.login.VerificationCallback;
import app.ui.handlers.login.VerificationCountdownTick;

import java.util.Locale;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerificationActivity extends MenuActivity {
    public LoadingView loadingView;
    public EditText codeField;
    public TextView countdownView;
    public Button submitButton;
    /**
     * True only between onStart and onStop; it is not read within this class.
     */
    public boolean started = false;
    public boolean codeSent;
    public long startTime;
    public UserProfile consumer;
    public BroadcastReceiver smsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_verification);
        super.onCreate(savedInstanceState);
        setupToolbar(false);

        loadingView = findViewById(R.id.loading);
        codeField = findViewById(R.id.code);
        countdownView = findViewById(R.id.countdown);
        submitButton = findViewById(R.id.submit);

        codeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = codeField.getText().toString();
                // Exactly five characters triggers a submit, and any later edit that again leaves
                // five characters submits again.
                if (s.length() == 5)
                    submitCode();
            }
        });

        Intent intent = getIntent();
        // Without the extra the screen stays idle: no receiver is registered, no retriever starts
        // and consumer stays null for submitCode.
        if (intent == null || !intent.hasExtra("consumer"))
            return;

        try {
            consumer = UserProfile.fromJson(new JSONObject(intent.getStringExtra("consumer")));
            countdownView.setVisibility(View.GONE);
            TextView introView = findViewById(R.id.intro);
            // The intro text from the layout acts as a format string, and the username fills its
            // placeholder.
            introView.setText(String.format(Locale.getDefault(), introView.getText().toString(), consumer.username));

            smsReceiver = new SmsReceiver();
            // From Android 13 a receiver must say whether other apps (Play services) may reach it
            if (Build.VERSION.SDK_INT >= 33)
                registerReceiver(smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"), RECEIVER_EXPORTED);
            else
                registerReceiver(smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));

            // Starts the retriever right away, so the user does not have to tap submit first.
            onSubmitClick(null);
        } catch (JSONException exception) {
            Log.e(LoginVerificationActivity.class.getName(), "Unable to parse consumer info: " + exception.toString(), exception);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the early-return and parse-failure paths, and clearing the field
        // prevents a second unregister.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    // Starts listening for the verification SMS through the Play Services SMS retriever
    public void onSubmitClick(View v) {
        // v is never read, which lets onCreate and onRequestPermissionsResult pass null.
        loadingView.show();

        SmsRetrieveSuccessListener listener = new SmsRetrieveSuccessListener(this);
        SmsRetriever.getClient(this).startSmsRetriever().addOnCompleteListener(listener);
    }

    /** Receiver of the retrieved verification SMS: hands its code to SmsCodeRunnable. */
    public class SmsReceiver extends BroadcastReceiver {
        public LoginVerificationActivity activity = LoginVerificationActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored, and a broadcast without extras or without a status is
            // dropped silently.
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = null;

                if (extras != null)
                    status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

                // runOnUiThread belongs to the enclosing activity, so the code handling happens on
                // that activity's UI thread.
                if (status != null)
                    runOnUiThread(new SmsCodeRunnable(this, status, extras, context));
            }
        }
    }

    public void startCountdown() {
        // Posts a single tick to the UI thread; this method schedules nothing further itself.
        runOnUiThread(new VerificationCountdownTick(this));
    }

    public void submitCode() {
        loadingView.show();

        ConsumerManager consumerManager = ConsumerManager.getInstance();
        // The code is read when submitting, normally the five characters that triggered it.
        String code = codeField.getText().toString();
        VerificationCallback callback = new VerificationCallback(this);
        consumerManager.loadCountries(this);

        new Thread(new VerificationCodeTask(
                consumerManager,
                consumer,
                code,
                this,
                callback
        )).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1002 restarts the retriever whatever the grant results are.
        if (requestCode == 1002)
            this.onSubmitClick(null);
    }
}
