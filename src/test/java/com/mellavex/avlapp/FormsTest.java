/*
 * Robolectric tests for the app's form screens: login, password change, settings, device password
 * change, exchange key and help viewer. Each test writes preferences through put, builds a screen
 * with start, types into fields and clicks a button with submit, then checks the stored
 * preferences, the latest toast's text and colour, the next started activity and the last SMS that
 * Robolectric's SmsManager shadow recorded. The setUp step clears that record, so a null from
 * sms() means the test sent nothing.
 */
package com.mellavex.avlapp;

import static org.junit.Assert.*;
import static com.mellavex.avlapp.R.id.*;
import static com.mellavex.avlapp.R.string.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ipa.tools.PersianReshape;
import ipa.tools.SharedPrefrencesHelper;
import ipa.tools.ValueKeeper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    /**
     * Both are 11-digit numbers starting with 09: SIM is stored as the device's SIM number under
     * "SMSCenter", and MOB is typed in as a mobile number.
     */
    private static final String SIM = "09120000000", MOB = "09123456789";
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The same call follows every write in put; the settings test later reads it with false to
        // check that saving the SIM number changes what ValueKeeper returns.
        ValueKeeper.getSMSCenterNo(ctx, true);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    private void put(String k, String v) {
        SharedPrefrencesHelper.setStringPref(ctx, k, v);
        ValueKeeper.getSMSCenterNo(ctx, true);
    }

    private String get(String k) {
        return SharedPrefrencesHelper.getStringPref(ctx, k);
    }

    private <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * f holds pairs of EditText view id and text, typed in before btn is clicked, so submit(a,
     * btn) with no pairs is a plain click; an odd-length f throws ArrayIndexOutOfBoundsException.
     */
    private void submit(Activity a, int btn, Object... f) {
        for (int i = 0; i < f.length; i += 2) {
            ((EditText) a.findViewById((Integer) f[i])).setText((String) f[i + 1]);
        }
        a.findViewById(btn).performClick();
    }

    /**
     * The three fields are in the order last password, new password, repeat; Dialog_ChangePass and
     * Dialog_ChangeDevicePass both use these ids.
     */
    private void pw(Activity a, String last, String n, String n2) {
        submit(a, btnOk, txtLastPass, last, txtNewPass, n, txtNewPass2, n2);
    }

    /**
     * The expected text is the reshaped resource, as MessageBox.ShowToast reshapes string ids, and
     * the colour is the background it sets: 0xffc62828 for ERROR, 0xff2e7d32 for SUCCESS.
     */
    private void toast(int res, int colour) {
        assertEquals(PersianReshape.reshape(ctx, res), ShadowToast.getTextOfLatestToast());
        assertEquals(colour, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
    }

    private void err(int res) {
        toast(res, 0xffc62828);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next activity
     * started after the one checked before.
     */
    private void opened(Activity a, Class<?> c) {
        assertEquals(c.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private ShadowSmsManager.TextSmsParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private void sent(String to, String text) {
        assertEquals(to, sms().getDestinationAddress());
        assertEquals(text, sms().getText());
    }

    @Test
    public void loginWithRightPasswordOpensMain() {
        put("Password", "ab");
        Dialog_Login a = start(Dialog_Login.class);
        submit(a, btnOk, txtPassword, "ab");
        opened(a, Act_Main.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginAsksForPasswordAndRejectsEmptyOrWrong() {
        // With no password stored, opening login starts Dialog_ChangePass; once "ab" is stored, an
        // empty entry and "ba" both give red errors, and nothing more is started.
        Dialog_Login a = start(Dialog_Login.class);
        opened(a, Dialog_ChangePass.class);
        put("Password", "ab");
        submit(a, btnOk, txtPassword, "");
        err(please_enter_req_data);
        submit(a, btnOk, txtPassword, "ba");
        err(wrong_password);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void changePassSavesNewPassword() {
        put("Password", "ab");
        Dialog_ChangePass a = start(Dialog_ChangePass.class);
        pw(a, "ab", "cd", "cd");
        assertEquals("cd", get("Password"));
        toast(pass_changed, 0xff2e7d32);
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePassValidation() {
        Dialog_ChangePass a = start(Dialog_ChangePass.class);
        // With no password stored, the last-password field is hidden and its value is ignored, so
        // a matching new pair saves "x".
        assertEquals(View.GONE, a.findViewById(txtLastPass).getVisibility());
        pw(a, "", "x", "");
        err(please_enter_req_data);
        pw(a, "", "x", "y");
        err(wrong_repass);
        pw(a, "", "x", "x");
        assertEquals("x", get("Password"));
        // Reopened once "x" is saved, the screen requires the last password: empty gives
        // please_enter_req_data, "z" gives last_pass_not_valid, and "x" stays stored.
        a = start(Dialog_ChangePass.class);
        pw(a, "", "y", "y");
        err(please_enter_req_data);
        pw(a, "z", "y", "y");
        err(last_pass_not_valid);
        assertEquals("x", get("Password"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void settingsSavesNumbersAndTextsOwnerToDevice() {
        put("SMSCenter", SIM);
        put("DevicePassword", "5678");
        Act_Settings a = start(Act_Settings.class);
        submit(a, btnSaveOwnerMobileNumber, txtOwnerMobileNumber, MOB);
        assertEquals(MOB, get("OwnerMobile"));
        // The text is the device password, then "malek:", then the owner number, sent to the SIM
        // number.
        sent(SIM, "5678malek:" + MOB);
        submit(a, btnSaveDeviceSimNumber, txtDeviceSimNumber, "09122222222");
        assertEquals("09122222222", get("SMSCenter"));
        assertEquals("09122222222", ValueKeeper.getSMSCenterNo(ctx, false));
    }

    @Test
    public void settingsButtonsOpenScreensAndReturnCloses() {
        Act_Settings a = start(Act_Settings.class);
        submit(a, btnChangePass);
        opened(a, Dialog_ChangePass.class);
        submit(a, btnChangeDevicePass);
        opened(a, Dialog_ChangeDevicePass.class);
        submit(a, btnHelp);
        // peekNextStartedActivity reads the help intent without removing it, so opened can still
        // take it next.
        Intent help = shadowOf(a).peekNextStartedActivity();
        opened(a, Dlg_HelpViewer.class);
        assertEquals(ctx.getString(help_settings), help.getStringExtra("data"));
        submit(a, btnReturn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsRejectsEmptyOrNot11Digits() {
        put("SMSCenter", SIM);
        Act_Settings a = start(Act_Settings.class);
        // Each row is {field id, its save button}; "0912345678" has only 10 digits and so is
        // rejected with invalid_num.
        int[][] fields = {{txtOwnerMobileNumber, btnSaveOwnerMobileNumber},
                {txtDeviceSimNumber, btnSaveDeviceSimNumber}};
        for (int[] f : fields) {
            submit(a, f[1], f[0], "");
            err(please_enter_req_data);
            submit(a, f[1], f[0], "0912345678");
            err(invalid_num);
        }
        // Failed tries leave both preferences as they were and send no SMS.
        assertEquals("", get("OwnerMobile"));
        assertEquals(SIM, get("SMSCenter"));
        assertNull(sms());
    }

    @Test
    public void changeDevicePassSavesAndTextsDevice() {
        put("SMSCenter", SIM);
        Dialog_ChangeDevicePass a = start(Dialog_ChangeDevicePass.class);
        // No DevicePassword is stored, yet "1234" passes as the last password; the SMS is the old
        // password, "pass:", then the new one.
        pw(a, "1234", "4321", "4321");
        assertEquals("4321", get("DevicePassword"));
        sent(SIM, "1234pass:4321");
        assertTrue(a.isFinishing());
    }

    @Test
    public void changeDevicePassValidation() {
        put("SMSCenter", SIM);
        put("DevicePassword", "5678");
        Dialog_ChangeDevicePass a = start(Dialog_ChangeDevicePass.class);
        // Each case breaks one rule: an empty field, a wrong last password, a new password of 3
        // characters, or a repeat that differs.
        pw(a, "5678", "", "4321");
        err(please_enter_req_data);
        pw(a, "", "4321", "4321");
        err(please_enter_req_data);
        pw(a, "8765", "4321", "4321");
        err(last_pass_not_valid);
        pw(a, "5678", "432", "432");
        err(password_must_be_4_chars);
        pw(a, "5678", "4321", "4322");
        err(wrong_repass);
        assertEquals("5678", get("DevicePassword"));
        assertNull(sms());
        assertFalse(a.isFinishing());
        // With SMSCenter emptied, even a valid form leaves DevicePassword unchanged.
        put("SMSCenter", "");
        pw(a, "5678", "4321", "4321");
        assertEquals("5678", get("DevicePassword"));
    }

    @Test
    public void exchangeKeyTextsDeviceAndSaves() {
        put("SMSCenter", SIM);
        Dialog_SendExchangeKey a = start(Dialog_SendExchangeKey.class);
        submit(a, btnOk, txtMobileNo, MOB);
        // The mobile number is wrapped as "(85#" + number + ")$" and sent to the SIM; the number
        // is saved and the SentEXKey flag is set.
        sent(SIM, "(85#" + MOB + ")$");
        assertEquals(MOB, get("MobileNumber"));
        assertTrue(SharedPrefrencesHelper.getBooleanPref(ctx, "SentEXKey"));
        toast(exchange_key_sent, 0xff2e7d32);
        assertTrue(a.isFinishing());
    }

    @Test
    public void exchangeKeyRejectsBadNumberOrMissingDeviceSim() {
        Dialog_SendExchangeKey a = start(Dialog_SendExchangeKey.class);
        submit(a, btnOk, txtMobileNo, "");
        err(please_enter_req_data);
        // A 10-digit number and one starting with 1 both fail the format check; a valid number
        // still fails with error_send_exchange_key, as this test stores no SMSCenter.
        submit(a, btnOk, txtMobileNo, "0912345678");
        err(wrong_phone_format);
        submit(a, btnOk, txtMobileNo, "19123456789");
        err(wrong_phone_format);
        submit(a, btnOk, txtMobileNo, MOB);
        err(error_send_exchange_key);
        assertEquals("", get("MobileNumber"));
        assertNull(sms());
        assertFalse(a.isFinishing());
    }

    @Test
    public void helpViewerShowsReshapedJustifiedTextAndOkCloses() {
        String data = ctx.getString(help_settings);
        Dlg_HelpViewer a = Robolectric.buildActivity(Dlg_HelpViewer.class,
                new Intent(ctx, Dlg_HelpViewer.class).putExtra("data", data)).setup().get();
        String shown = ((TextView) a.findViewById(lblHelpText)).getText().toString();
        // Splitting on runs of whitespace drops the spaces and line breaks that justifying added,
        // so the words must equal the reshaped extra; the contains check proves both a wrap and a
        // widened gap happened.
        assertArrayEquals(PersianReshape.reshape(data).split(" "), shown.split("\\s+"));
        assertTrue(shown.contains("\n") && shown.contains("  "));
        submit(a, btnOk);
        assertTrue(a.isFinishing());
    }
}
