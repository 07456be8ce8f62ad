package ipa.tools;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;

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
			// 70 characters fit one SMS in any encoding; a longer text is split by the platform.
			if (text.length() <= 70)
				smsManager.sendTextMessage(number, null, text, null, null);
			else
				smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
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
