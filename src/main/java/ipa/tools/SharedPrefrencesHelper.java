/*
 * Reads and writes typed values in one private preferences file named "appPrefs", reopened through
 * getPrefs on every call, so a value written by any setter is seen by a later getter for the same
 * key. Each getter has a form that takes a caller's default and a form that falls back to an empty
 * string, zero or false.
 */
package ipa.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPrefrencesHelper {

	public static SharedPreferences getPrefs(Context mContext)
	{
		return mContext.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
	}
	
	/**
	 * An unset key yields the empty string, so a caller cannot tell it apart from a stored empty
	 * value.
	 */
	public static String getStringPref(Context mContext, String prefName)
	{
		return getPrefs(mContext).getString(prefName, "");
	}
	
	public static String getStringPref(Context mContext, String prefName, String defValue)
	{
		return getPrefs(mContext).getString(prefName, defValue);
	}
	
	public static int getIntPref(Context mContext, String prefName)
	{
		return getPrefs(mContext).getInt(prefName, 0);
	}
	
	public static int getIntPref(Context mContext, String prefName, int defValue)
	{
		return getPrefs(mContext).getInt(prefName, defValue);
	}
	
	public static boolean getBooleanPref(Context mContext, String prefName)
	{
		return getPrefs(mContext).getBoolean(prefName, false);
	}
	
	public static boolean getBooleanPref(Context mContext, String prefName, boolean defValue)
	{
		return getPrefs(mContext).getBoolean(prefName, defValue);
	}
	
	public static void setStringPref(Context mContext, String prefName, String value)
	{
		Editor e = getPrefs(mContext).edit();
		e.putString(prefName, value);
		// commit writes to disk synchronously on the calling thread, and its success flag is
		// dropped here, as in the other two setters.
		e.commit();
	}
	
	public static void setIntPref(Context mContext, String prefName, int value)
	{
		Editor e = getPrefs(mContext).edit();
		e.putInt(prefName, value);
		e.commit();
	}
	
	public static void setBooleanPref(Context mContext, String prefName, boolean value)
	{
		Editor e = getPrefs(mContext).edit();
		e.putBoolean(prefName, value);
		e.commit();
	}
}
