/*
 * Fills the verification code field from a retrieved SMS. When the retrieval status is success and
 * the message contains the localised code prefix, it takes the first five characters after that
 * prefix. It writes them into the field only while the field is enabled.
 */
package app.ui.handlers.login;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

public final class SmsCodeRunnable implements Runnable {
	public final LoginVerificationActivity.SmsReceiver receiver;
	public final Status status;
	public final Bundle extras;
	public final Context context;
	public SmsCodeRunnable(LoginVerificationActivity.SmsReceiver receiver, Status status, Bundle extras, Context context) {
		this.receiver = receiver;
		this.status = status;
		this.extras = extras;
		this.context = context;
	}
	@Override
	public void run() {
		if(status.getStatusCode() == CommonStatusCodes.SUCCESS) {
			// Get SMS message contents
			final String message = (String)extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
			// the five-character code follows the localised prefix text
			if(message != null && message.contains(context.getString(R.string.sms_verification_code))) {
				// The prefix length is skipped from the start of the message, not from where the
				// prefix was found, so the prefix must open the message. With a 6-character prefix
				// and text "Code: 12345 ...", this yields "12345". Fewer than five characters
				// after the prefix make substring throw.
				final String code = message.substring(context.getString(R.string.sms_verification_code).length()).trim().substring(0, 5);
				if(receiver.activity.codeField.isEnabled()) {
					receiver.activity.codeField.setText(code);
				}
			}
		}
	}
}
