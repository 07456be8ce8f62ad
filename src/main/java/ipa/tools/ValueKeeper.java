/*
 * Holds process-wide static state and helpers: a lazily built database helper, cached device
 * identifiers and typefaces, a switchable logger, string splitting and joining, cursor-to-array
 * conversion with optional Persian reshaping, zip extraction and checks on stored settings. Cached
 * values are filled on first request and kept for the life of the process, so later changes to
 * their sources are not seen unless a refresh is forced. Settings come from
 * SharedPrefrencesHelper, and text meant for display may pass through PersianReshape.
 */
package ipa.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mellavex.avlapp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ValueKeeper {

	/**
	 * Gates all four Show*Log methods; when false they write nothing.
	 */
	public static boolean SHOWLOG = true;
	public static String tag = "AVLApp";
	private static DataBaseHelper dbHelper;
	/**
	 * Computed once at class load from the external storage root.
	 */
	public static String DataBasePath = 
			Environment.getExternalStorageDirectory() + "/data/data/com.mellavex.avlApp";
	public static String DataBaseName = "AVLApp.db";
	public static boolean isQuitting = false;
	public static boolean PlayAudioAlerts = true;
	public static boolean DontHideLoading = false;
	private static Typeface face;
	private static Typeface face2;
	private static String SMSCenterNo = "";
	private static String Device_IMEI = "";
	private static String Device_Model = "";
	private static String Device_Name = "";
	private static String Device_Brand = "";
	public static String FontName = "BYekan.ttf";
	public static String FontName2 = "BKoodak.ttf";
	
	
	
	private static DataBaseHelper init_DbHelper()
	{
		dbHelper = new DataBaseHelper();
		return dbHelper;
	}
	
	public static DataBaseHelper getDBHelper()
	{
		// Built on the first call and reused afterwards.
		return (dbHelper!=null? dbHelper : init_DbHelper());
	}
	
	/**
	 * True only for input that starts with "0" and is exactly 11 characters long, such as "0"
	 * followed by ten digits; null gives false, and the later characters are not checked to be
	 * digits.
	 */
	public final static boolean ValidatePhone2(CharSequence phone)
	{
		boolean res = false;
		
		if (phone!=null)
		{
			res = phone.toString().startsWith("0");
			if (phone.length()!=11)
				res=false;
		}
		
		return res;
	}
	
	public static String getSMSCenterNo(Context mContext, boolean forceRefresh) 
	{
		// While the cache holds "", it counts as unset, so an empty stored value is read again on
		// every call.
		if (SMSCenterNo.equals("") || forceRefresh)
			SMSCenterNo = SharedPrefrencesHelper.getStringPref(mContext, "SMSCenter");
			
		return SMSCenterNo;
	}
	
	public static String getDevice_IMEI(Context mContext)
	{
		// Filled once from DeviceInformationHelper; the model, name and brand getters below use
		// the same empty-string test.
		if (Device_IMEI.equals(""))
			Device_IMEI = DeviceInformationHelper.getDeviceIMEI(mContext);
		
		return Device_IMEI;
	}
	
	public static String getDevice_Model()
	{
		if (Device_Model.equals(""))
			Device_Model = DeviceInformationHelper.getDeviceModel();
		
		return Device_Model;
	}
	
	public static String getDevice_Name() {
		if (Device_Name.equals(""))
			Device_Name = DeviceInformationHelper.getDeviceName();
		
		return Device_Name;
	}
	
	public static String getDevice_Brand() {
		if (Device_Brand.equals(""))
			Device_Brand = DeviceInformationHelper.getDeviceBrand();
		
		return Device_Brand;
	}
	
	
	private static Typeface initTypeFace(Context mContext)
	{
		// FontName is read only on this first load, so changing it later has no effect on the
		// cached face.
		face = Typeface.createFromAsset(mContext.getAssets(),"font/"+FontName);
		return face;
	}
	
	private static Typeface initTypeFace2(Context mContext)
	{
		face2 = Typeface.createFromAsset(mContext.getAssets(),"font/"+FontName2);
		return face2;
	}
	
	public static Typeface getTypeFace(Context mContext)
	{
		return (face!=null? face : initTypeFace(mContext));
	}
	
	public static Typeface getTypeFace2(Context mContext)
	{
		return (face2!=null? face2 : initTypeFace2(mContext));
	}
	
	public static void ShowDebugLog(String TAG, String msg)
	{
		if (SHOWLOG)
		{
			if (TAG == null) TAG = tag;
			Log.d(TAG, msg);
		}
	}
	
	public static void ShowInfoLog(String TAG, String msg)
	{
		if (SHOWLOG)
		{
			if (TAG == null) TAG = tag;
			Log.i(TAG, msg);
		}
	}
	
	public static void ShowWarningLog(String TAG, String msg)
	{
		if (SHOWLOG)
		{
			if (TAG == null) TAG = tag;
			Log.w(TAG, msg);
		}
	}
	
	public static void ShowErrorLog(String TAG, String msg)
	{
		if (SHOWLOG)
		{
			if (TAG == null) TAG = tag;
			Log.e(TAG, msg);
		}
	}
	
	/**
	 * Splits on a single character, drops one leading delimiter and a trailing empty piece, and
	 * keeps empty pieces in the middle. For ",a,,b," with ',' the leading comma is removed, the
	 * loop yields "a", "" and "b", and the final empty piece is not added, giving three elements.
	 * Empty input returns a one-element array holding "", and a null input lands in the catch and
	 * returns an array holding null.
	 */
	public static String[] Split(String expression, char delimiter)
	{	
		try
		{
			String[] res;
			if (expression.equals(""))
			{
				String[] s = new String[1];
				s[0] = expression;
				return s;
			}
		
			//remove starting delimiter if there is any
			if (expression.charAt(0) == delimiter)
			{
				expression = expression.substring(1);
			}
					
			//read substrings between delimiters
			ArrayList<String> substrings = new ArrayList<String>();
			char[] characters = expression.toCharArray();
			String s = "";
			for (int i=0; i<characters.length; i++)
			{
				if (characters[i] == delimiter)
				{
					substrings.add(s);
					s = "";
				}
				else
					s = s + characters[i];
			}
			if (s != "") substrings.add(s);
		
			res = new String[substrings.size()];
			//convert result to array
			for (int i=0; i<substrings.size(); i++)
				res[i]=substrings.get(i).toString();
		
			return res;
		}
		catch(Exception ex)
		{
			String[] result = new String[1];
			result[0] = expression;
			return result;
		}
	}
	
	
	public static String CompileStringArray(String[] sourceArray, char delimiter)
	{
		String result = "";
		for (int i=0; i<sourceArray.length; i++)
			result = result + sourceArray[i] + delimiter;
		
		// Each element is followed by the delimiter and the last one is cut off here, so ["a","b"]
		// with ',' gives "a,b"; an empty array makes this substring throw
		// StringIndexOutOfBoundsException.
		return result.substring(0, result.length()-1);
	}
	
	public static String[] ReshapeArray(String[] sourceArray)
	{
		String[] res = new String[sourceArray.length];
		
		for (int i=0; i<sourceArray.length; i++)
			res[i] = PersianReshape.reshape(sourceArray[i]);
		
		return res;
	}
	
	public static String[] ConvertCursorToArray(Cursor c, String columnName, boolean reshape)
	{
		if (c == null)
			return null;
		else
		{
			// Rows are read by absolute position, so the cursor's starting position does not
			// matter, and the cursor is left on the last row afterwards.
			String[] res = new String[c.getCount()];
			for (int i=0; i<c.getCount(); i++)
			{
				c.moveToPosition(i);
				res[i] = c.getString(c.getColumnIndex(columnName));
			}
			return (reshape ? ReshapeArray(res) : res);
		}
	}
	public static String[] ConvertCursorToArray(Cursor c, String columnName, boolean reshape, boolean addHeader, String headerText)
	{
		if (c == null)
			return null;
		else
		{
			String[] res;
			if (addHeader)
			{
				res = new String[c.getCount() + 1];
				res[0] = headerText;
				for (int i=0; i<c.getCount(); i++)
				{
					c.moveToPosition(i);
					res[i+1] = c.getString(c.getColumnIndex(columnName));
				}	
			}
			else
			{
				res = new String[c.getCount()];
				for (int i=0; i<c.getCount(); i++)
				{
					c.moveToPosition(i);
					res[i] = c.getString(c.getColumnIndex(columnName));
				}
			}
			return (reshape ? ReshapeArray(res) : res);
		}
	}
	
	public static String[] ConvertArrayListToArray(ArrayList<String> list)
	{
		String[] res = new String[list.size()];
		for (int i=0; i<list.size(); i++)
		{
			res[i] = list.get(i);
		}
		
		return res;
	}
	
	public static String getAppVersion(Context context){
        // Returned when the package manager cannot find this package.
        String result = "1.0";
        try{
                result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e){}
 
        return result;
	}
	
	public static int BooleanToInt(boolean value)
	{
		return (value ? 1 : 0);
	}
	
	public static boolean IntToBoolean(int value)
	{
		// Only 1 maps to true; any other value, such as 2 or -1, gives false.
		return (value == 1 ? true : false);
	}
	
	public static boolean CheckExchangeKeySent(Context mContext)
	{
		// getDevicePass supplies a default when no password is stored, so this side is empty only
		// if an empty string was saved; a missing owner mobile is the usual cause of the error
		// toast.
		if (TextUtils.isEmpty(getDevicePass(mContext)) ||
			TextUtils.isEmpty(SharedPrefrencesHelper.getStringPref(mContext, "OwnerMobile", "")))
		{
			MessageBox.ShowToast(mContext, PersianReshape.reshape(mContext, R.string.please_set_exchange_first), Toast.LENGTH_SHORT, MessageBox.ToastType.ERROR);
			return false;
		}
		else
			return true;
	}
	
	/**
	 * parentFolder is joined to entry names by plain concatenation, so it must end with a
	 * separator; for "/x/" and entry "a/b.txt" the output is "/x/a/b.txt". Returns false on the
	 * first IOException and leaves any files already written in place.
	 */
	public static boolean UnzipFile(String parentFolder, String ZipFileName)
	{
		try{
			FileInputStream fileInputStream; 
			fileInputStream = new FileInputStream(parentFolder + ZipFileName); 
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
			ZipEntry zipEntry = null; 
			// The separator is appended so that a sibling folder sharing the prefix, such as "/x2"
			// next to "/x", does not pass the check below.
			String targetRoot = new File(parentFolder).getCanonicalPath() + File.separator;

			byte[] buffer = new byte[1024]; 
			int count = 0;  
			while ((zipEntry = zipInputStream.getNextEntry()) != null){ 
				String fileName = zipEntry.getName(); 
				// skip entries that would be written outside the target folder
				if (!new File(parentFolder + fileName).getCanonicalPath().startsWith(targetRoot)){ 
					zipInputStream.closeEntry(); 
					continue; 
				} 
				if (zipEntry.isDirectory()){ 
					File fileTmp = new File(parentFolder + fileName); 
					fileTmp.mkdirs(); 
				} 
				else{ 
					// An archive need not list a file's folders as entries of their own.
					new File(parentFolder + fileName).getParentFile().mkdirs();
					FileOutputStream fileout = new FileOutputStream(parentFolder + fileName); 
					// Copies the current entry in 1024-byte chunks until read returns -1 at the
					// end of that entry.
					while((count = zipInputStream.read(buffer)) != -1) { 
						fileout.write(buffer, 0, count); 
					} 
					fileout.close(); 

					zipInputStream.closeEntry(); 
				} 
			} 
			zipInputStream.close(); 
			return true;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		return false;
	} 
	
	public static String getDevicePass(Context mContext)
	{
		// Falls back to a fixed default when no password has been stored.
		return SharedPrefrencesHelper.getStringPref(mContext, "DevicePassword", "1234");
	}
	
}
