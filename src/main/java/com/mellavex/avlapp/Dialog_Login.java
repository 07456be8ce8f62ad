/*
 * Login gate shown before the main screen; it checks a typed password against the "Password"
 * preference. If no password is stored yet, Dialog_ChangePass is started on top so one can be set,
 * and this screen is still built beneath it. On OK, an empty field or a mismatch shows an error
 * toast. A match opens Act_Main and finishes this activity, so it leaves the back stack.
 */
package com.mellavex.avlapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ipa.tools.MessageBox;
import ipa.tools.MessageBox.ToastType;
import ipa.tools.PersianReshape;
import ipa.tools.SharedPrefrencesHelper;
import ipa.tools.ValueKeeper;

public class Dialog_Login extends Activity {

	Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the anonymous listeners below refer to this activity.
		activity=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_login);
		String pass=SharedPrefrencesHelper.getStringPref(activity, "Password","");
		if(pass.equals("")){
			// Starting another activity does not stop onCreate; the rest of this layout is still
			// set up and appears once that screen closes.
			startActivity(new Intent(activity,Dialog_ChangePass.class));
		}
		final EditText txtPassword=(EditText)findViewById(R.id.txtPassword);
		txtPassword.setTypeface(ValueKeeper.getTypeFace(activity));
		Button okButton=(Button)findViewById(R.id.btnOk);
		okButton.setText(PersianReshape.reshape(activity,R.string.login));
		okButton.setTypeface(ValueKeeper.getTypeFace(activity));

		TextView lblLoginTitle=(TextView)findViewById(R.id.lblLoginTitle);
		lblLoginTitle.setText(PersianReshape.reshape(activity,R.string.login_to_system));
		lblLoginTitle.setTypeface(ValueKeeper.getTypeFace(activity));
		
		TextView lblPassword=(TextView)findViewById(R.id.lblPassword);
		lblPassword.setText(PersianReshape.reshape(activity,R.string.password));
		lblPassword.setTypeface(ValueKeeper.getTypeFace(activity));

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
				// An empty entry is refused before the comparison, so with no stored password a
				// blank field can never match "".
				if(txtPassword.getText().toString().equals("")){
					MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity,R.string.please_enter_req_data), Toast.LENGTH_SHORT, ToastType.ERROR);
				}
				else{
					// Read again on each press rather than cached in onCreate, so a password just
					// set in Dialog_ChangePass is the one checked.
					String sharedPass=SharedPrefrencesHelper.getStringPref(activity, "Password","");
					if(!txtPassword.getText().toString().equals(sharedPass)){
						MessageBox.ShowToast(getApplicationContext(), PersianReshape.reshape(activity,R.string.wrong_password), Toast.LENGTH_SHORT, ToastType.ERROR);
					}
					else{
						startActivity(new Intent(activity,Act_Main.class));
						finish();
					}
				}
			}
		});		
	}
}
