/*
 * Collects a mobile number and sends it by SMS, wrapped in a fixed command text, to the SMS center
 * number. The field is prefilled with the number saved after the last successful send. On OK the
 * number must be non-empty and pass ValueKeeper.ValidatePhone2, and then the text is sent. Only a
 * send reported as successful saves the number, sets the "SentEXKey" flag and closes the dialog. A
 * failed send shows an error toast and leaves the dialog open for another try.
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

public class Dialog_SendExchangeKey extends Activity {

	Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_send_exchange_key);
		final EditText txtMobileNo=(EditText)findViewById(R.id.txtMobileNo);
		txtMobileNo.setHint(PersianReshape.reshape(activity, R.string.mobile_no));
		txtMobileNo.setTypeface(ValueKeeper.getTypeFace(activity));
		
		String firstSavedMobileNo=SharedPrefrencesHelper.getStringPref(activity, "MobileNumber");
		// Only a non-empty saved number is put in the field; otherwise the hint stays visible.
		if(!firstSavedMobileNo.equals("")){
			txtMobileNo.setText(firstSavedMobileNo);
		}
		
		Button okButton=(Button)findViewById(R.id.btnOk);
		okButton.setText(PersianReshape.reshape(activity,R.string.ok));
		okButton.setTypeface(ValueKeeper.getTypeFace(activity));
		
		Button cancelButton=(Button)findViewById(R.id.btnCancel);
		cancelButton.setText(PersianReshape.reshape(activity,R.string.cancel));
		cancelButton.setTypeface(ValueKeeper.getTypeFace(activity));
		
		cancelButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Checked before format validation, so a blank field reports missing data rather
				// than a wrong format.
				if(txtMobileNo.getText().toString().equals("")){
					MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity,R.string.please_enter_req_data), Toast.LENGTH_SHORT, ToastType.ERROR);
				}
				else if(!ValueKeeper.ValidatePhone2(txtMobileNo.getText().toString())){
					MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity,R.string.wrong_phone_format), Toast.LENGTH_SHORT, ToastType.ERROR);
				}	
				else{
					SMSHelper sms=new SMSHelper(Dialog_SendExchangeKey.this);
					String smsNumber=ValueKeeper.getSMSCenterNo(Dialog_SendExchangeKey.this,true);
					// Example: a typed "0123" becomes the text "(85#0123)$".
					String messageText="(85#"+txtMobileNo.getText().toString()+")$";
					boolean sent=sms.SendSMS(smsNumber,messageText);
					if(sent){
						// The number is saved only after a successful send, so the prefill always
						// shows a number that went out.
						SharedPrefrencesHelper.setStringPref(activity, "MobileNumber", txtMobileNo.getText().toString());
						SharedPrefrencesHelper.setBooleanPref(activity, "SentEXKey", true);
						MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity,R.string.exchange_key_sent),Toast.LENGTH_SHORT, ToastType.SUCCESS);
						finish();
					}
					else{
						// The dialog stays open and nothing is saved, so the user can retry with
						// the same input.
						MessageBox.ShowToast(getApplicationContext(),PersianReshape.reshape(activity,R.string.error_send_exchange_key),Toast.LENGTH_SHORT, ToastType.ERROR);
					}						
				}
			}
		});		
	}
}
