/*
 * Handles incoming SMS broadcasts, but acts only on texts whose sender matches the stored SMS
 * center number in one of three forms. The parts of a multipart message are joined into one body,
 * and that body then takes one of three paths. A location reply is cut into latitude, longitude,
 * speed and altitude, saved to preferences and handed to the main screen. A bare "alarm" raises a
 * notification and opens the alarm screen. Anything else may post an engine start state event and
 * is shown to the user. Any exception along the way is printed and ends the handling.
 */
package com.mellavex.avlapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import ipa.tools.MessageBox;
import ipa.tools.NotificationHelper;
import ipa.tools.PersianReshape;
import ipa.tools.SharedPrefrencesHelper;
import ipa.tools.ValueKeeper;

import models.EventStartStateChanged;

import org.greenrobot.eventbus.EventBus;

public class BroacatReciever_SMS extends BroadcastReceiver {

	private static final String RECEIVED_ACTION="android.provider.Telephony.SMS_RECEIVED";	
	/**
	 * Instance fields that each receive rewrites; sender ends up as the address of the last part.
	 */
	String sender = "";
	String body = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(RECEIVED_ACTION))
		{
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;

			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				// One PDU per message part; a long SMS arrives as several parts, which are decoded
				// in order.
				msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < msgs.length; i++) {
					ValueKeeper.ShowInfoLog(null,"FOUND MESSAGE");
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				// Reset so text from an earlier broadcast handled by this instance is not carried
				// over.
				body = "";
				for (SmsMessage msg : msgs) {
					sender = msg.getOriginatingAddress();
					body += msg.getMessageBody();
				}
				try
				{
					String smsCenterNo=ValueKeeper.getSMSCenterNo(context, false);
					// For a stored "0123", finalNo1 is "+98123" (first character dropped) and
					// finalNo2 is "+980123", so the sender matches however the network writes it.
					// An empty stored number makes substring throw, which lands in the catch.
					String finalNo1 = "+98" + smsCenterNo.substring(1, smsCenterNo.length());
					String finalNo2="+98"+smsCenterNo;
					
					//IF MESSAGE IS FROM SMS CENTER OF USERS DEVICE
					if (smsCenterNo.equals(sender) || finalNo1.equals(sender) || finalNo2.equals(sender))
					{
						// Stops lower-priority receivers of the ordered SMS broadcast from also
						// getting this message.
						this.abortBroadcast();
						this.setResultData(null);

						MessageBox.HideLoading(context, true);

						// Lowercased once so the markers below and the "alarm" test match whatever
						// case the text used.
						body = body.toLowerCase();

						//check if its  gps data and shows location
						if (body.contains("maps")) {
							//show location on map.. save tempereseries
							int latStartIndex = body.indexOf("q=") + 2;
							int latEndIndex = body.indexOf(",");

							int longStartIndex = latEndIndex + 1;
							int longEndIndex = body.indexOf("&num");

							int speedStartIndex = body.indexOf("speed=") + 6;
							int speedEndIndex = body.indexOf("km/h");

							int altStartIndex = body.indexOf("altitude=") + 9;
							int altEndIndex = body.indexOf("m", altStartIndex);

							// Example: "...q=35.7,51.4&num=1 speed=12km/h altitude=1200m" gives
							// lat "35.7", longt "51.4", speed "12" and alt "1200". Each marker is
							// found by its first occurrence, so lat ends at the first comma in the
							// whole body. The altitude end looks for "m" only after "altitude=". A
							// missing marker gives bad indices, and substring throws into the
							// catch.
							String lat = body.substring(latStartIndex, latEndIndex);
							String longt = body.substring(longStartIndex, longEndIndex);
							String speed = body.substring(speedStartIndex, speedEndIndex);
							String alt = body.substring(altStartIndex, altEndIndex);

							// Saved as the last known values so they outlive this broadcast.
							SharedPrefrencesHelper.setStringPref(context, "LastLatt", lat);
							SharedPrefrencesHelper.setStringPref(context, "LastLongt", longt);
							SharedPrefrencesHelper.setStringPref(context, "LastSpeed", speed);
							SharedPrefrencesHelper.setStringPref(context, "LastAlt", alt);

							Act_Main.CloseDrawer();
							Act_Main.SetLocation(lat, longt, alt, speed, context);
						}
						//check if its alarm and show an alarm screen
						else if (body.trim().equalsIgnoreCase("alarm")) {
							// Icon bitmap passed to the notification; its texts come from reshaped
							// string resources.
							Bitmap bit = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ic_launcher);
							NotificationHelper.ShowNotification(context,
									PersianReshape.reshape(context,
											R.string.alarm_from_avl_system),
									PersianReshape.reshape(context,
											R.string.app_name),
									PersianReshape.reshape(context,
											R.string.alarm), bit,
									R.drawable.ic_launcher,
									System.currentTimeMillis(), 9830,
									true, new int[] { 0xff2e3192, 200, 600 },
									new Intent(), true);

							Intent i = new Intent(context, Act_Alarm.class);
							// A receiver's context has no activity task of its own, so starting an
							// activity from it needs FLAG_ACTIVITY_NEW_TASK.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						else {
							//check start/stop engine
							if (body.toLowerCase().contains("start:on")) {
								// Posted on the default EventBus. "start:on" is tested first, so a
								// body holding both markers reports true.
								EventBus.getDefault().post(new EventStartStateChanged(true));
							}
							else if (body.toLowerCase().contains("start:off")) {
								EventBus.getDefault().post(new EventStartStateChanged(false));
							}
							// With no live screen to hold the message box, as after the app was closed,
							// the reply is shown as a toast.
							if (BaseActivity.currentForegroundActivity == null || BaseActivity.currentForegroundActivity.isFinishing())
								MessageBox.ShowToast(context, PersianReshape.reshape(context, R.string.systm_msg) + "\n" + body, Toast.LENGTH_LONG);
							else
								MessageBox.Show(BaseActivity.currentForegroundActivity, context.getString(R.string.systm_msg),
									body, null, MessageBox.MessageBoxIcon.OK);
						}
					}
				}
				catch(Exception ex1)
				{
					// Only printed; nothing is shown to the user, and any step not yet reached is
					// skipped.
					ex1.printStackTrace();
				}
			}
		}
	}
}
