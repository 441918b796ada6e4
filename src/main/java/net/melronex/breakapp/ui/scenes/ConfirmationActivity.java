/*
 * Shows the message from the launching intent's "text" extra, and closes when clicked or when that
 * extra is absent.
 */
package net.melronex.breakapp.ui.scenes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.handlers.MenuActivity;

import net.melronex.breakapp.R;

public class ConfirmationActivity extends MenuActivity {
	public void onClick(View v) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_confirmation);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		
		// Without the extra there is nothing to show, so the screen closes at once.
		if (intent != null && intent.hasExtra("text")) {
			((TextView) findViewById(R.id.text)).setText(intent.getStringExtra("text"));
		} else {
			finish();
		}
	}
}
