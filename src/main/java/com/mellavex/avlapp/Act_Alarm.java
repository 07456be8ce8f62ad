/*
 * Alarm screen without a title bar that shows a reshaped alarm message and vibrates in a loop from
 * onCreate. A tap on the image finishes it, clears the app's notifications and stops vibrating,
 * and onDestroy repeats both steps.
 */
package com.mellavex.avlapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ipa.tools.PersianReshape;
import ipa.tools.ValueKeeper;

public class Act_Alarm extends Activity {
    Activity activity;
    Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alarm);
        // Timings are in milliseconds: wait 0, vibrate 200, pause 100, vibrate 300, pause 400. The
        // repeat index 0 passed to vibrate loops the pattern from its start until cancel is
        // called.
        long[] pattern = {0, 200, 100, 300, 400};
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        TextView lblAlarm = (TextView) findViewById(R.id.lblAlarm);
        lblAlarm.setText(PersianReshape.reshape(this, R.string.this_is_alarm_from_devive));
        lblAlarm.setTypeface(ValueKeeper.getTypeFace(this));

        ImageView imvAlarm = (ImageView) findViewById(R.id.imvAlarm);

        imvAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the tap and onDestroy clear notifications and stop the vibrator, so the
                // alarm also stops when the activity is closed some other way.
                finish();
                NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
                vibrator.cancel();
            }
        });

        vibrator.vibrate(pattern, 0);
    }

    @Override
    protected void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        if (vibrator != null) {
            vibrator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the window are reported as unhandled, and every other touch is consumed.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return false;
        }
        return true;

    }
}
