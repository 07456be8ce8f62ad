/*
 * Robolectric tests for the main screen Act_Main: the map and its marker from saved position
 * preferences, the SMS permission request, leaving with back, the navigation drawer and the
 * commands its items send by SMS. start builds the activity, idles the main looper so posted work
 * runs, and keeps the first started intent in perm. drawer finds views inside the drawer fragment,
 * sms() gives the last sent SMS as "address|text", and keys stores the owner mobile, device
 * password and SIM number. Static state in ValueKeeper and the SmsManager shadow is reset before
 * each test so no test sees another's.
 */
package com.mellavex.avlapp;

import static android.Manifest.permission.RECEIVE_SMS;
import static android.Manifest.permission.SEND_SMS;
import static org.junit.Assert.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import ipa.tools.PersianReshape;
import ipa.tools.SharedPrefrencesHelper;
import ipa.tools.ValueKeeper;

import java.io.File;
import java.util.List;

import models.EventStartStateChanged;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private Act_Main act;
    private Intent perm;

    @Before
    public void reset() {
        // isQuitting is static and set by the tests that quit.
        ValueKeeper.isQuitting = false;
        ValueKeeper.getSMSCenterNo(app, true);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    private Act_Main start() {
        act = Robolectric.buildActivity(Act_Main.class).setup().get();
        // Posted tasks must run before markers, views or started intents are read.
        ShadowLooper.idleMainLooper();
        // The first started intent is kept before any test reads others; the permission test
        // expects it to open ActPermissionGetter.
        perm = shadowOf(act).getNextStartedActivity();
        return act;
    }

    private View drawer(int id) {
        return act.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView().findViewById(id);
    }

    private static String txt(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void pref(String key, String value) {
        SharedPrefrencesHelper.setStringPref(app, key, value);
    }

    private String sms() {
        ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Joining address and text lets one assertEquals check both, e.g. "09122222222|4321gps".
        return p == null ? null : p.getDestinationAddress() + "|" + p.getText();
    }

    private void assertToast(int res, int colour) {
        assertEquals(PersianReshape.reshape(app, res), ShadowToast.getTextOfLatestToast());
        assertEquals(colour, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
    }

    private void keys() {
        pref("OwnerMobile", "09121111111");
        pref("DevicePassword", "4321");
        pref("SMSCenter", "09122222222");
        ValueKeeper.getSMSCenterNo(app, true);
    }

    @Test
    public void mainScreenShowsSavedPlaceOrDefaults() {
        start();
        assertNotNull(act.getSupportActionBar().getCustomView().findViewById(R.id.btnOpenMenu));
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof Frag_Right_SlideMenu);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Act_Main.PlaceholderFragment);
        // With no saved place, the single marker sits at the default coordinates.
        assertEquals(new LatLng(32.6578068, 51.6774255), Act_Main.PlaceholderFragment.googleMap.getMarkers().get(0).getPosition());

        pref("LastLatt", "35.5");
        pref("LastLongt", "51.25");
        pref("LastSpeed", "57");
        pref("LastAlt", "1430");
        start();
        GoogleMap map = Act_Main.PlaceholderFragment.googleMap;
        // The speed and altitude labels and the snippet put the number right before the reshaped
        // unit, while the info window shows the bare number between spaces.
        String km = PersianReshape.reshape(app, R.string.kilumeters), m = PersianReshape.reshape(app, R.string.meter);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(new LatLng(35.5, 51.25), marker.getPosition());
        assertTrue(marker.getSnippet().contains("57" + km) && marker.getSnippet().contains("1430" + m));
        assertEquals(new LatLng(35.5, 51.25), map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        View root = act.getWindow().getDecorView();
        assertEquals("1430" + m, txt(root, R.id.lblAltValue));
        assertEquals("57" + km, txt(root, R.id.lblSpeedValue));

        View info = map.getInfoWindow(marker);
        assertEquals(act.getString(R.string.car_location), txt(info, R.id.lblTitle));
        assertTrue(txt(info, R.id.lblSpeed).contains(" 57 ") && txt(info, R.id.lblAltiude).contains(" 1430 "));
        assertTrue(txt(info, R.id.lblLatitude).endsWith(" 35.5") && txt(info, R.id.lblLongitude).endsWith(" 51.25"));
    }

    // The system's delivery path, which ends the pending request before onRequestPermissionsResult.
    private PermissionsRequest answer(Activity a, int... results) {
        // The result intent holds the requested names and one code each, 0 for granted and -1 for
        // denied, and is delivered with result code -1; the answered request is returned so a
        // caller can check that a new one followed.
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        Intent d = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, -1, d);
        return r;
    }

    @Test
    public void smsPermissionsAskedUntilGrantedOrDeniedForGood() {
        start();
        assertEquals(ActPermissionGetter.class.getName(), perm.getComponent().getClassName());
        Activity getter = Robolectric.buildActivity(ActPermissionGetter.class, perm).setup().get();
        assertArrayEquals(new String[]{SEND_SMS, RECEIVE_SMS}, shadowOf(getter).getLastRequestedPermission().requestedPermissions);
        // While RECEIVE_SMS would show a rationale, denying either permission makes the getter ask
        // again and stay open; granting both finishes it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECEIVE_SMS, true);
        for (int[] denied : new int[][]{{-1, -1}, {0, -1}}) {
            assertNotSame(answer(getter, denied), shadowOf(getter).getLastRequestedPermission());
            assertFalse(getter.isFinishing());
        }
        answer(getter, 0, 0);
        assertTrue(getter.isFinishing());
        // Without a rationale, one denial finishes the getter without asking again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECEIVE_SMS, false);
        getter = Robolectric.buildActivity(ActPermissionGetter.class, perm).setup().get();
        answer(getter, 0, -1);
        assertTrue(getter.isFinishing());
        // With both permissions already held, the getter finishes without requesting anything.
        shadowOf(app).grantPermissions(SEND_SMS, RECEIVE_SMS);
        getter = Robolectric.buildActivity(ActPermissionGetter.class, perm).setup().get();
        assertNull(shadowOf(getter).getLastRequestedPermission());
        assertTrue(getter.isFinishing());
    }

    @Test
    public void backTwiceWithinThreeSecondsQuits() {
        start();
        act.onBackPressed();
        assertEquals(act.getString(R.string.Press_Back_Again_For_Exit), ShadowToast.getTextOfLatestToast());
        // Moving the first press back 3001 ms makes the next press count as a new first press: it
        // toasts again and does not finish; the third press, right after, quits with result code
        // 1.
        act.lastPressMils -= 3001;
        act.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(ValueKeeper.isQuitting);
        assertEquals(1, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    private void settle(DrawerLayout dl) {
        // Ten steps of 100 ms with computeScroll, one second in all, let the drawer's slide finish
        // before its state is checked.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            dl.computeScroll();
        }
    }

    @Test
    public void menuButtonOpensDrawerAndCloseDrawerClosesIt() {
        start();
        DrawerLayout dl = act.findViewById(R.id.drawer_layout);
        act.getSupportActionBar().getCustomView().findViewById(R.id.btnOpenMenu).performClick();
        settle(dl);
        assertTrue(dl.isDrawerOpen(Gravity.RIGHT));
        Act_Main.CloseDrawer();
        settle(dl);
        assertFalse(dl.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void myCarPlaceNeedsKeysThenSendsGps() {
        start();
        drawer(R.id.lnrMyCarPlace).performClick();
        // Without keys the item shows the red please_set_exchange_first; an empty DevicePassword
        // alone also refuses and sends nothing.
        assertToast(R.string.please_set_exchange_first, 0xffc62828);
        keys();
        pref("DevicePassword", "");
        ShadowToast.reset();
        drawer(R.id.lnrMyCarPlace).performClick();
        assertToast(R.string.please_set_exchange_first, 0xffc62828);
        assertNull(sms());
        pref("DevicePassword", "4321");
        drawer(R.id.lnrMyCarPlace).performClick();
        // The command is the device password followed by "gps", sent to the SIM number.
        assertEquals("09122222222|4321gps", sms());
    }

    @Test
    public void startSwitchSendsCommandAndWaitsForConfirmation() {
        start();
        SwitchCompat sw = (SwitchCompat) drawer(R.id.swStart);
        sw.performClick();
        assertToast(R.string.please_set_exchange_first, 0xffc62828);
        assertFalse(sw.isChecked());
        assertNull(sms());
        keys();
        // Tapping the row sends "start:on", but the switch turns on, and Start is saved, only when
        // EventStartStateChanged arrives on the EventBus; turning it off sends "start:off" and it
        // stays on until such a confirmation.
        drawer(R.id.lnrStart).performClick();
        assertEquals("09122222222|4321start:on", sms());
        assertFalse(sw.isChecked());
        EventBus.getDefault().post(new EventStartStateChanged(true));
        assertTrue(sw.isChecked());
        assertTrue(SharedPrefrencesHelper.getBooleanPref(app, "Start"));
        sw.performClick();
        assertEquals("09122222222|4321start:off", sms());
        assertTrue(sw.isChecked());
    }

    @Test
    public void mapTypeChoiceIsAppliedSavedAndRestored() {
        start();
        RadioGroup rdg = (RadioGroup) drawer(R.id.rdgMapType);
        // The radio child's index is saved as MapType: 1 selects the hybrid map and 2 the terrain
        // map, and a restart restores both the map type and the checked button.
        rdg.check(rdg.getChildAt(1).getId());
        assertEquals(1, SharedPrefrencesHelper.getIntPref(app, "MapType"));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, Act_Main.PlaceholderFragment.googleMap.getMapType());
        rdg.check(rdg.getChildAt(2).getId());
        assertEquals(2, SharedPrefrencesHelper.getIntPref(app, "MapType"));
        start();
        rdg = (RadioGroup) drawer(R.id.rdgMapType);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, Act_Main.PlaceholderFragment.googleMap.getMapType());
        assertEquals(rdg.getChildAt(2).getId(), rdg.getCheckedRadioButtonId());
    }

    @Test
    public void helpCopiesPdfAndOpensViewerOrWarns() throws Exception {
        start();
        drawer(R.id.lnrHelp).performClick();
        File pdf = new File(act.getExternalFilesDir(null), "help.pdf");
        // The copied file's length must equal the byte count available from the asset stream.
        assertEquals(app.getAssets().open("help.pdf").available(), pdf.length());
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdf.getPath(), view.getData().getPath());
        // With checkActivities(true), starting an activity that nothing resolves throws, so the
        // second tap must show the no_pdf_viewer error.
        shadowOf(app).checkActivities(true);
        drawer(R.id.lnrHelp).performClick();
        assertToast(R.string.no_pdf_viewer, 0xffc62828);
    }

    @Test
    public void destroyedScreenLeavesEventBus() {
        ActivityController<Act_Main> c = Robolectric.buildActivity(Act_Main.class).setup();
        List<Fragment> fragments = c.get().getSupportFragmentManager().getFragments();
        // The two fragments are the drawer and the map placeholder; after destroy neither may stay
        // registered on the EventBus.
        assertEquals(2, fragments.size());
        c.destroy();
        for (Fragment f : fragments) {
            assertFalse(EventBus.getDefault().isRegistered(f));
        }
    }

    @Test
    public void drawerSettingsOpensSettingsAndExitQuits() {
        start();
        drawer(R.id.lnrSettings).performClick();
        assertEquals(Act_Settings.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        drawer(R.id.lnrExit).performClick();
        // The exit item both finishes the screen and sets the static isQuitting flag.
        assertTrue(act.isFinishing());
        assertTrue(ValueKeeper.isQuitting);
    }
}
