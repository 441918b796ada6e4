/*
 * Closes the terms screen on click and replaces the default exit animation with a slide-out.
 */
package app.ui.handlers.login;

import android.view.View;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.TermsActivity;

/**
 * Click listener to close current activity.
 */
public final class TermsCloseClickListener implements View.OnClickListener
{
	public final TermsActivity activity;

	public TermsCloseClickListener(TermsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.finish();
		// Called right after finish so this exit uses these animations instead of the default
		// ones.
		activity.overridePendingTransition(R.anim.none, R.anim.slide_out);
	}
}
