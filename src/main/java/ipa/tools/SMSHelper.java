package ipa.tools;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SMSHelper {

	Context mContext;

	public SMSHelper(Context mContext)
	{
		this.mContext = mContext;
	}

	/**
	 * Sends the text, in parts when it is longer than one SMS. False for an empty number or a send
	 * the platform refuses.
	 */
	public boolean SendSMS(String number, String text)
	{
		if (number == null || number.equals(""))
			return false;
		try
		{
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(text);
			if (parts.size() > 1)
				smsManager.sendMultipartTextMessage(number, null, parts, null, null);
			else
				smsManager.sendTextMessage(number, null, text, null, null);
			return true;
		}
		catch (Exception ex)
		{
			ValueKeeper.ShowErrorLog(null, ex.toString());
			return false;
		}
	}

	/**
	 * With showLoading, a sent SMS opens the loading box, which stays until the device's reply
	 * arrives.
	 */
	public boolean SendSMS(String number, String text, Activity activity, boolean showLoading)
	{
		boolean sent = SendSMS(number, text);
		if (sent && showLoading)
			MessageBox.ShowLoading(activity);
		return sent;
	}
}
