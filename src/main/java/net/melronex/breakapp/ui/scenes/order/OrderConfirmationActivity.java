/*
 * Shows the text passed in the "text" extra, then returns to MainActivity when the user taps,
 * presses back, or when no text was passed at all.
 */
package net.melronex.breakapp.ui.scenes.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.handlers.MenuActivity;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

public class OrderConfirmationActivity extends MenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_confirmation);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null && intent.hasExtra("text")) {
            TextView text = findViewById(R.id.text);
            text.setText(intent.getStringExtra("text"));
        } else {
            onClick(null);
        }
    }

    @Override
    public void onBackPressed() {
        onClick(null);
    }

    public void onClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, so the
        // order screens do not stay behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

}
