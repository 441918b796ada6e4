/*
 * When SMS retrieval setup completes, requests a fresh verification code. It clears the code
 * field, disables submit, shows the loading view and loads countries. It then starts
 * VerificationCodeRequestTask on a new thread with a VerificationSecondsCallback. The submit
 * button doubles as a guard, so a completion that arrives while submit is disabled does nothing.
 */
package app.ui.handlers.login;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.consumer.ConsumerManager;
import app.consumer.VerificationCodeRequestTask;
import app.delivery.model.UserProfile;

import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

public final class SmsRetrieveSuccessListener implements OnCompleteListener<Void> {
	public final LoginVerificationActivity activity;
	public SmsRetrieveSuccessListener(LoginVerificationActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onComplete(Task<Void> result) {
		// processing should only continue if the submit button is not already disabled
		if(!activity.submitButton.isEnabled()) {
			return;
		}
		activity.codeField.setText("");
		activity.submitButton.setEnabled(false);
		activity.loadingView.show();
		// request a new verification code
		final ConsumerManager manager = ConsumerManager.getInstance();
		final UserProfile consumer = activity.consumer;
		final VerificationSecondsCallback callback = new VerificationSecondsCallback(activity);
		manager.loadCountries(activity);
		new Thread(new VerificationCodeRequestTask(activity, consumer, callback)).start();
	}
}
