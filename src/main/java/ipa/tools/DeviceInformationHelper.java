/*
 * Reads identifying details of the phone: the IMEI through the telephony service, and the model,
 * device and brand strings from android.os.Build, each as a static call that needs no setup beyond
 * a Context.
 */
package ipa.tools;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInformationHelper {

	/**
	 * The phone's IMEI, or "" when there is none or the platform refuses it.
	 */
	public static String getDeviceIMEI(Context mContext)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return (imei != null ? imei : "");
		}
		catch (SecurityException ex)
		{
			return "";
		}
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	public static String getDeviceName()
	{
		return Build.DEVICE;
	}

	public static String getDeviceBrand()
	{
		return Build.BRAND;
	}
}
