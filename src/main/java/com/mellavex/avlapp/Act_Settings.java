/*
 * Settings screen for two 11-character phone numbers kept in preferences, with buttons that open
 * password dialogs, a help viewer, and a way back. The owner field loads and saves "OwnerMobile"
 * and, once valid, also sends the number by SMS to the number from ValueKeeper.getSMSCenterNo. The
 * second field loads and saves "SMSCenter". Both save buttons apply the same checks, so an empty
 * entry or any length other than 11 shows an error toast and saves nothing.
 */
package com.mellavex.avlapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ipa.tools.Activity_Helper;
import ipa.tools.MessageBox;
import ipa.tools.PersianReshape;
import ipa.tools.SMSHelper;
import ipa.tools.SharedPrefrencesHelper;
import ipa.tools.ValueKeeper;

public class Act_Settings extends BaseActivity {
    /**
     * Holds this for the anonymous listeners, where this would refer to the listener itself.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        Activity_Helper.init_ActionBar_SimpleDrawer(null, this);

        TextView lblOwnerMobileNumber = (TextView) findViewById(R.id.lblOwnerMobileNumber);
        lblOwnerMobileNumber.setText(PersianReshape.reshape(activity, R.string.sms_center_num));
        lblOwnerMobileNumber.setTypeface(ValueKeeper.getTypeFace(activity));
        TextView lblDeviceSimNumber = (TextView) findViewById(R.id.lblDeviceSimNumber);
        lblDeviceSimNumber.setTypeface(ValueKeeper.getTypeFace(activity));

        EditText txtOwnerMobileNumber = (EditText) findViewById(R.id.txtOwnerMobileNumber);
        // Both fields default to an empty string when no preference has been stored yet.
        txtOwnerMobileNumber.setText(SharedPrefrencesHelper.getStringPref(activity, "OwnerMobile", ""));
        txtOwnerMobileNumber.setTypeface(ValueKeeper.getTypeFace(activity));
        EditText txtDeviceSimNumber = (EditText) findViewById(R.id.txtDeviceSimNumber);
        txtDeviceSimNumber.setText(SharedPrefrencesHelper.getStringPref(activity, "SMSCenter", ""));
        txtDeviceSimNumber.setTypeface(ValueKeeper.getTypeFace(activity));
        Button btnSaveOwnerMobileNumber = (Button) findViewById(R.id.btnSaveOwnerMobileNumber);
        btnSaveOwnerMobileNumber.setText(PersianReshape.reshape(activity, R.string.save_and_save));
        btnSaveOwnerMobileNumber.setTypeface(ValueKeeper.getTypeFace(activity));

        btnSaveOwnerMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty first, then exact length 11. A 10-character entry
                // gets the invalid-number toast, and the length counts characters, not only
                // digits.
                if (txtOwnerMobileNumber.getText().toString().equals("")) {
                    MessageBox.ShowToast(activity, R.string.please_enter_req_data, Toast.LENGTH_SHORT, MessageBox.ToastType.ERROR);
                } else if (txtOwnerMobileNumber.getText().toString().length() != 11) {
                    MessageBox.ShowToast(activity, R.string.invalid_num, Toast.LENGTH_SHORT, MessageBox.ToastType.ERROR);
                } else {
                    // The preference is written before getSMSCenterNo is called with true and
                    // before the SMS goes out.
                    SharedPrefrencesHelper.setStringPref(activity, "OwnerMobile", txtOwnerMobileNumber.getText().toString());
                    MessageBox.ShowToast(activity, PersianReshape.reshape(activity, R.string.saved), Toast.LENGTH_SHORT, MessageBox.ToastType.SUCCESS);
                    ValueKeeper.getSMSCenterNo(activity, true);
                    SMSHelper smsHelper = new SMSHelper(activity);
                    // The text is the device password followed directly by "malek:" and the
                    // entered number, with no separator before "malek:".
                    smsHelper.SendSMS(ValueKeeper.getSMSCenterNo(activity, false), ValueKeeper.getDevicePass(activity) + "malek:" + txtOwnerMobileNumber.getText().toString(), activity, true);
                }
            }
        });
        Button btnSaveDeviceSimNumber = (Button) findViewById(R.id.btnSaveDeviceSimNumber);
        btnSaveDeviceSimNumber.setTypeface(ValueKeeper.getTypeFace(activity));

        btnSaveDeviceSimNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty and length-11 checks as the owner number, but a valid entry is only
                // stored and no SMS is sent.
                if (txtDeviceSimNumber.getText().toString().equals("")) {
                    MessageBox.ShowToast(activity, R.string.please_enter_req_data, Toast.LENGTH_SHORT, MessageBox.ToastType.ERROR);
                } else if (txtDeviceSimNumber.getText().toString().length() != 11) {
                    MessageBox.ShowToast(activity, R.string.invalid_num, Toast.LENGTH_SHORT, MessageBox.ToastType.ERROR);
                } else {
                    SharedPrefrencesHelper.setStringPref(activity, "SMSCenter", txtDeviceSimNumber.getText().toString());
                    MessageBox.ShowToast(activity, PersianReshape.reshape(activity, R.string.saved), Toast.LENGTH_SHORT, MessageBox.ToastType.SUCCESS);
                    // Called with true after the "SMSCenter" preference changes, the same call the
                    // owner save makes.
                    ValueKeeper.getSMSCenterNo(activity, true);
                }
            }
        });

        Button btnChangePass = (Button) findViewById(R.id.btnChangePass);
        btnChangePass.setText(PersianReshape.reshape(activity, R.string.change_pass));
        btnChangePass.setTypeface(ValueKeeper.getTypeFace(activity));

        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each dialog opens as a separate activity, and this screen stays underneath it.
                startActivity(new Intent(activity, Dialog_ChangePass.class));
            }
        });
        Button btnChangeDevicePass = (Button) findViewById(R.id.btnChangeDevicePass);
        btnChangeDevicePass.setTypeface(ValueKeeper.getTypeFace(activity));

        btnChangeDevicePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, Dialog_ChangeDevicePass.class));
            }
        });
        Button btnHelp = (Button) findViewById(R.id.btnHelp);
        btnHelp.setText(PersianReshape.reshape(activity, R.string.help));
        btnHelp.setTypeface(ValueKeeper.getTypeFace(activity));

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help text travels as the "data" string extra of the intent.
                Intent intent = new Intent(activity, Dlg_HelpViewer.class);
                intent.putExtra("data", getString(R.string.help_settings));
                startActivity(intent);
            }
        });

        Button btnReturn = (Button) findViewById(R.id.btnReturn);
        btnReturn.setText(PersianReshape.reshape(activity, R.string.returnn));
        btnReturn.setTypeface(ValueKeeper.getTypeFace(activity));
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whatever screen started this one.
                activity.finish();
            }
        });
    }
}
