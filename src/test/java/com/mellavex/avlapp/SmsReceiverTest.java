/*
 * Robolectric tests that drive the app's SMS handling from end to end. sms() builds a raw 3GPP
 * SMS-DELIVER PDU from a sender and a text, sends it as an ordered SMS_RECEIVED broadcast and
 * drains the main looper. Each test then checks what the receiver left behind: saved coordinates,
 * a map marker, the start switch and preference, dialogs, toasts, a notification and the alarm
 * screen. setUp resets the shared static state first, so each test starts from the same point. NO
 * is the device number the receiver listens to, and other senders are ignored.
 */
package com.mellavex.avlapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.google.android.gms.maps.model.LatLng;

import ipa.tools.MessageBox;
import ipa.tools.PersianReshape;
import ipa.tools.SharedPrefrencesHelper;
import ipa.tools.ValueKeeper;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    /**
     * The receiver must accept this number in this national form and also as +98 followed by the
     * digits after the leading 0.
     */
    private static final String NO = "09131234567";
    /**
     * A GPS reply in the device's format. The tests expect 32.661 and 51.680 as latitude and
     * longitude, 42 as speed and 1570 as altitude, each pulled out and saved as a string.
     */
    private static final String GPS = "http://maps.google.com/maps?q=32.661,51.680&num=1 speed=42km/h altitude=1570m";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Stores NO as the device number the receiver filters senders by, before any activity is
        // built or any broadcast is sent.
        SharedPrefrencesHelper.setStringPref(app, "SMSCenter", NO);
        ValueKeeper.getSMSCenterNo(app, true);
        // These statics outlive a single test, so each one is cleared to keep one test's
        // foreground activity, map or loading dialog out of the next; tests that need an activity
        // build their own.
        BaseActivity.currentForegroundActivity = null;
        Act_Main.PlaceholderFragment.googleMap = null;
        MessageBox.HideLoading(app, true);
    }

    @Test
    public void gpsReplyThenStartReplyBothTakeEffect() {
        // With Act_Main running, the GPS reply both saves its fields and puts exactly one marker
        // at the parsed position on the static map.
        Act_Main a = Robolectric.buildActivity(Act_Main.class).setup().get();
        sms(NO, GPS);
        assertEquals("32.661", pref("LastLatt"));
        assertEquals("51.680", pref("LastLongt"));
        assertEquals("42", pref("LastSpeed"));
        assertEquals("1570", pref("LastAlt"));
        assertEquals(1, Act_Main.PlaceholderFragment.googleMap.getMarkers().size());
        assertEquals(new LatLng(32.661, 51.68), Act_Main.PlaceholderFragment.googleMap.getMarkers().get(0).getPosition());
        // A second reply of another kind must still take effect after the GPS reply, reaching the
        // switch in the drawer and the Start preference.
        sms(NO, "start:on");
        assertTrue(((Frag_Right_SlideMenu) a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).swStart.isChecked());
        assertTrue(SharedPrefrencesHelper.getBooleanPref(app, "Start"));
    }

    @Test
    public void alarmScreenVibratesUntilTappedOrClosed() {
        ActivityController<Act_Alarm> c = Robolectric.buildActivity(Act_Alarm.class).setup();
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(v).isVibrating());
        // The alarm screen starts vibrating at setup with this on/off pattern; a repeat index of 0
        // makes the Vibrator replay the whole pattern until it is cancelled.
        assertArrayEquals(new long[] {0, 200, 100, 300, 400}, shadowOf(v).getPattern());
        assertEquals(0, shadowOf(v).getRepeat());
        // Posts an unrelated notification, so the checks below show that closing the alarm clears
        // every notification, not just its own.
        notifyOne();
        c.get().findViewById(R.id.imvAlarm).performClick();
        assertTrue(c.get().isFinishing());
        assertFalse(shadowOf(v).isVibrating());
        assertEquals(0, shadowOf(nm()).size());

        // Second round: leaving through destroy, without the tap, must also stop the vibration and
        // clear the notifications.
        c = Robolectric.buildActivity(Act_Alarm.class).setup();
        notifyOne();
        c.destroy();
        assertFalse(shadowOf(v).isVibrating());
        assertEquals(0, shadowOf(nm()).size());
    }

    @Test
    public void onlyTheDeviceNumberIsHeard() {
        Act_Main a = Robolectric.buildActivity(Act_Main.class).setup().get();
        String other = "09137654321";
        // Tries a stranger, the device number, and the same number in +98 international form; only
        // the last two count as heard.
        for (String from : new String[] {other, NO, "+98" + NO.substring(1)}) {
            boolean heard = !from.equals(other);
            Dialog loading = loading(a);
            // Heard senders send a harmless reply while the stranger sends GPS, so an accepted
            // stranger would show up in LastLatt.
            sms(from, heard ? "ok" : GPS);
            // A heard reply closes the loading dialog and shows a new alert, so the latest alert
            // dialog is no longer the loading one; for the stranger, both stay as they were.
            assertEquals(from, heard, !loading.isShowing());
            assertEquals(from, heard, loading != ShadowAlertDialog.getLatestAlertDialog());
        }
        assertEquals("", pref("LastLatt"));
    }

    @Test
    public void alarmReplyNotifiesAndOpensAlarmScreen() {
        sms(NO, "Alarm");
        // The alarm reply posts a notification under this id, titled with the reshaped app name,
        // and starts Act_Alarm even when no activity is running.
        Notification n = shadowOf(nm()).getNotification(9830);
        assertEquals(PersianReshape.reshape(app, R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Act_Alarm.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startReplySetsSwitchAndIsShown() {
        // Start is preset to true so the switch begins checked and turning it off can be seen.
        SharedPrefrencesHelper.setBooleanPref(app, "Start", true);
        Act_Main a = Robolectric.buildActivity(Act_Main.class).setup().get();
        Frag_Right_SlideMenu menu = (Frag_Right_SlideMenu) a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        sms(NO, "start:off");
        assertFalse(menu.swStart.isChecked());
        assertFalse(SharedPrefrencesHelper.getBooleanPref(app, "Start"));
        // The raw reply text is also shown in an alert dialog.
        assertEquals("start:off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        sms(NO, "start:on");
        assertTrue(menu.swStart.isChecked());
        assertTrue(SharedPrefrencesHelper.getBooleanPref(app, "Start"));
    }

    @Test
    public void otherReplyShownInMessageBoxOrToast() {
        sms(NO, "door open");
        // With no activity in front, the reply goes to a toast, after a prefix and a line break.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\ndoor open"));
        Act_Main a = Robolectric.buildActivity(Act_Main.class).setup().get();
        sms(NO, "door open");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Once Act_Main is running, the same reply appears in a dialog built on that activity,
        // whose context wraps it.
        assertSame(a, ((ContextWrapper) d.getContext()).getBaseContext());
        assertEquals("door open", shadowOf(d).getMessage().toString());
    }

    private Dialog loading(Act_Main a) {
        // Returns the dialog that ShowLoading just opened, taken as the latest dialog Robolectric
        // recorded.
        MessageBox.ShowLoading(a);
        return ShadowDialog.getLatestDialog();
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void notifyOne() {
        // Id 1 and an empty Notification are enough, because only the count of active
        // notifications is checked.
        nm().notify(1, new Notification());
    }

    private String pref(String key) {
        return SharedPrefrencesHelper.getStringPref(app, key);
    }

    /**
     * Builds a single-part SMS-DELIVER PDU in order: service-centre address; first octet 4
     * (deliver, no more messages); sender address; protocol id 0; data coding 0 (7-bit default
     * alphabet); timestamp; then the text as packed septets.
     */
    private void sms(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        String d = from.replace("+", "");
        o.write(7);
        o.write(0x91);
        o.writeBytes(semi("989350001500"));
        o.write(4);
        // The sender length counts digits, not octets; type 0x91 marks an international number
        // (from a leading +), and 0x81 a number of unknown type.
        o.write(d.length());
        o.write(from.startsWith("+") ? 0x91 : 0x81);
        o.writeBytes(semi(d));
        o.write(0);
        o.write(0);
        o.writeBytes(semi("52010112000000"));
        // The user data length is the number of septets, one per char, so the text must be plain
        // 7-bit characters.
        o.write(text.length());
        int acc = 0, bits = 0;
        // Packs 7 bits per char, low bits first, and writes a byte whenever 8 bits are gathered;
        // write keeps only the low 8 bits of acc. For "ok", 0x6F waits alone at 7 bits. Then
        // 0x6B<<7 makes acc 0x35EF with 14 bits, so 0xEF is written and 0x35 is left with 6 bits.
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
                o.write(acc);
            }
        }
        // Flushes the last partial byte; for "ok" that byte is 0x35.
        if (bits > 0) {
            o.write(acc);
        }
        Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
        i.putExtra("pdus", new byte[][] {o.toByteArray()});
        i.putExtra("format", "3gpp");
        app.sendOrderedBroadcast(i, null);
        // The broadcast and anything the receiver posts run on the main looper, so the looper is
        // drained before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Packs decimal digits two to a byte, with the first digit in the low nibble, and pads an odd
     * count with F in the top nibble: "0913" gives 0x90 0x31, and "123" gives 0x21 0xF3.
     */
    private static byte[] semi(String digits) {
        byte[] b = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < digits.length(); i++) {
            b[i / 2] |= (digits.charAt(i) - '0') << (i % 2 * 4);
        }
        if (digits.length() % 2 == 1) {
            b[b.length - 1] |= 0xF0;
        }
        return b;
    }
}
