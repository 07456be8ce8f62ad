/*
 * Lets the user change the device password and sends the change by text to the stored SMS center
 * number. The current device password is read once at creation; when there is none, the
 * old-password field is hidden and not checked. On OK the inputs are checked in order: both new
 * fields filled, old password given and matching, new password exactly four characters, and
 * confirmation equal. The first failure shows an error toast and keeps the dialog open. When all
 * checks pass, the text is sent and the dialog closes.
 */
package com.mellavex.avlapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ipa.tools.MessageBox;
import ipa.tools.MessageBox.ToastType;
import ipa.tools.PersianReshape;
import ipa.tools.SMSHelper;
import ipa.tools.SharedPrefrencesHelper;
import ipa.tools.ValueKeeper;

public class Dialog_ChangeDevicePass extends Activity {

	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous click listeners below can reach this activity, since inside them
		// this means the listener.
		activity = this;
		// Must come before setContentView; Android refuses window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_device_pass);

		final EditText txtLastPass = (EditText) findViewById(R.id.txtLastPass);
		txtLastPass.setHint(PersianReshape.reshape(activity, R.string.last_pass));
		txtLastPass.setTypeface(ValueKeeper.getTypeFace(activity));

		final EditText txtNewPass = (EditText) findViewById(R.id.txtNewPass);
		txtNewPass.setHint(PersianReshape.reshape(activity, R.string.new_pass));
		txtNewPass.setTypeface(ValueKeeper.getTypeFace(activity));

		final EditText txtNewPass2 = (EditText) findViewById(R.id.txtNewPass2);
		txtNewPass2.setHint(PersianReshape.reshape(activity, R.string.new_pass2));
		txtNewPass2.setTypeface(ValueKeeper.getTypeFace(activity));

		Button okButton = (Button) findViewById(R.id.btnOk);
		okButton.setText(PersianReshape.reshape(activity, R.string.ok));
		okButton.setTypeface(ValueKeeper.getTypeFace(activity));

		Button cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setText(PersianReshape.reshape(activity, R.string.cancel));
		cancelButton.setTypeface(ValueKeeper.getTypeFace(activity));

		// Read once here; this final local drives both the field's visibility and the check made
		// on OK.
		final String lastPass = ValueKeeper.getDevicePass(activity);
		if (lastPass.equals("")) {
			txtLastPass.setVisibility(View.GONE);
		}
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (txtNewPass.getText().toString().equals("")
						|| txtNewPass2.getText().toString().equals("")) {
					MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity, R.string.please_enter_req_data), Toast.LENGTH_SHORT, ToastType.ERROR);
				} else {
					// The old password is demanded only when one exists, which matches the field
					// being hidden otherwise.
					if (!lastPass.equals("")) {
						if (txtLastPass.getText().toString().equals("")) {
							MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity, R.string.please_enter_req_data), Toast.LENGTH_SHORT, ToastType.ERROR);
							return;
						}
						else if (!txtLastPass.getText().toString().equals(lastPass)) {
							MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity, R.string.last_pass_not_valid), Toast.LENGTH_SHORT, ToastType.ERROR);
							return;
						}
					}
					// The length is counted in chars, so "123" and "12345" are both refused and
					// only a four-character value passes.
					if (txtNewPass.getText().toString().length() != 4) {
						MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity, R.string.password_must_be_4_chars), Toast.LENGTH_SHORT, ToastType.ERROR);
					} else if (!txtNewPass.getText().toString().equals(txtNewPass2.getText().toString())) {
						MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity, R.string.wrong_repass), Toast.LENGTH_SHORT, ToastType.ERROR);
					} else {
						// Example: old "1234" and new "5678" give the text "1234pass:5678"; with
						// no old password it is "pass:5678".
						SMSHelper smsHelper = new SMSHelper(activity);
						String smsCenterNo = ValueKeeper.getSMSCenterNo(activity, false);
						// Kept only when the text to the device went out, so the stored password
						// stays the one the device has.
						if (smsHelper.SendSMS(smsCenterNo, lastPass + "pass:" + txtNewPass.getText().toString(), activity, true))
							SharedPrefrencesHelper.setStringPref(activity, "DevicePassword", txtNewPass.getText().toString());
						// Closes whether or not the send succeeded; after a failed send the stored
						// password is unchanged.
						finish();
					}
				}
			}
		});
	}
}
