package ipa.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

	/**
	 * Posts notification id; lights is {argb colour, on ms, off ms}, intent is what a tap opens and
	 * useDefaults adds the default sound and vibration.
	 */
	public static void ShowNotification(Context mContext, String ticker, String title, String text, Bitmap largeIcon,
			int smallIcon, long when, int id, boolean autoCancel, int[] lights, Intent intent, boolean useDefaults)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setLargeIcon(largeIcon)
				.setSmallIcon(smallIcon)
				.setWhen(when)
				.setAutoCancel(autoCancel)
				.setLights(lights[0], lights[1], lights[2])
				.setContentIntent(PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		if (useDefaults)
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}
}
