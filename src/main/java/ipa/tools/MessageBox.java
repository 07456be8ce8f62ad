package ipa.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.mellavex.avlapp.R;

public class MessageBox {

	public enum ToastType { INFO, ERROR, SUCCESS }

	public enum MessageBoxIcon { OK }

	private static ProgressDialog loading;

	/**
	 * The toast's colour tells its type: blue for INFO, red for ERROR, green for SUCCESS.
	 */
	public static void ShowToast(Context mContext, String text, int duration, ToastType type)
	{
		Toast toast = Toast.makeText(mContext, text, duration);
		TextView view = new TextView(mContext);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTypeface(ValueKeeper.getTypeFace(mContext));
		view.setPadding(24, 16, 24, 16);
		view.setBackgroundColor(type == ToastType.ERROR ? 0xffc62828 : type == ToastType.SUCCESS ? 0xff2e7d32 : 0xff1565c0);
		toast.setView(view);
		toast.show();
	}

	public static void ShowToast(Context mContext, int stringId, int duration, ToastType type)
	{
		ShowToast(mContext, PersianReshape.reshape(mContext, stringId), duration, type);
	}

	public static void ShowToast(Context mContext, String text, int duration)
	{
		ShowToast(mContext, text, duration, ToastType.INFO);
	}

	/**
	 * A message box with one OK button that closes it, then calls listener when one is given.
	 */
	public static void Show(Activity activity, String title, String message, DialogInterface.OnClickListener listener, MessageBoxIcon icon)
	{
		new AlertDialog.Builder(activity)
				.setTitle(PersianReshape.reshape(title))
				.setMessage(PersianReshape.reshape(message))
				.setIcon(icon == MessageBoxIcon.OK ? android.R.drawable.ic_dialog_info : 0)
				.setPositiveButton(PersianReshape.reshape(activity, R.string.ok), listener)
				.show();
	}

	/**
	 * Opens the loading box that stays until HideLoading closes it.
	 */
	public static void ShowLoading(Activity activity)
	{
		HideLoading(activity, true);
		loading = new ProgressDialog(activity);
		loading.setIndeterminate(true);
		loading.show();
	}

	/**
	 * Closes the loading box; while DontHideLoading is set, only a forced call closes it.
	 */
	public static void HideLoading(Context mContext, boolean force)
	{
		if (loading != null && (force || !ValueKeeper.DontHideLoading))
		{
			try
			{
				loading.dismiss();
			}
			catch (Exception ex)
			{
				ValueKeeper.ShowErrorLog(null, ex.toString());
			}
			loading = null;
		}
	}
}
