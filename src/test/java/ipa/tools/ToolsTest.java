/*
 * Robolectric tests for the ipa.tools helpers: MapHelper's choice of map app, PersianReshape's
 * joining of Persian letters, and ValueKeeper's string, array, cursor, zip, device and database
 * utilities. setUp clears ValueKeeper's cached IMEI and database helper through reflection,
 * because both are private statics that an earlier test may have filled. install registers a
 * package with Robolectric's package manager, which is how the map test makes apps appear
 * installed one at a time.
 */
package ipa.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.MatrixCursor;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mellavex.avlapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static final String SALAM = "\u0633\u0644\u0627\u0645";
    private static final String SALAM_SHAPED = "\uFEB3\uFEFC\uFEE1";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // An empty IMEI and a null helper are the unfilled states, so each test starts as if
        // ValueKeeper had never been asked.
        setStatic("Device_IMEI", "");
        setStatic("dbHelper", null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        // Throws NoSuchFieldException if either field is renamed in ValueKeeper.
        Field f = ValueKeeper.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void simpleShowLocationPrefersGoogleMapsThenSygicElseToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no map app installed, the helper shows the reshaped "please install" toast and
        // starts nothing.
        MapHelper.SimpleShowLocation(activity, "35.7", "51.4", "Car");
        assertEquals(PersianReshape.reshape(app, R.string.please_install_a_map_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        install("com.sygic.aura");
        // With Sygic alone, its URI gives longitude before latitude and asks for a drive.
        MapHelper.SimpleShowLocation(activity, "35.7", "51.4", "Car");
        assertEquals("com.sygic.aura://coordinate|51.4|35.7|drive", shadowOf(activity).getNextStartedActivity().getDataString());

        install("com.google.android.apps.maps");
        // Sygic stays installed, which shows that Google Maps wins when both are present; it gets
        // an explicit ACTION_VIEW with a geo URI whose q labels the point.
        MapHelper.SimpleShowLocation(activity, "35.7", "51.4", "Car");
        Intent google = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, google.getAction());
        assertEquals("com.google.android.apps.maps", google.getComponent().getPackageName());
        assertEquals("geo:35.7,51.4?q=Car@35.7,51.4", google.getDataString());
    }

    @Test
    public void persianReshapeJoinsLettersAndLeavesOtherTextAlone() {
        // Letters take their joined forms, and lam followed by alef becomes one ligature, so four
        // letters give three chars.
        assertEquals(SALAM_SHAPED, PersianReshape.reshape(SALAM));
        assertEquals("\uFEE3\uFB91\uFE8E\uFEE5", PersianReshape.reshape("\u0645\u06A9\u0627\u0646"));
        // Persian-specific letters (peh, tcheh, gaf, Farsi yeh) are joined as well.
        assertEquals("\uFB58\uFB7D\uFB95\uFBFD", PersianReshape.reshape("\u067E\u0686\u06AF\u06CC"));
        // Latin text, digits and punctuation pass through unchanged.
        assertEquals("GPS 123, ok!", PersianReshape.reshape("GPS 123, ok!"));
        assertArrayEquals(new String[] {SALAM_SHAPED, "abc"}, ValueKeeper.ReshapeArray(new String[] {SALAM, "abc"}));
        // The resource overload reshapes the text of the string resource.
        assertEquals("\uFEE3\uFEEE\uFED7\uFECC\uFBFF\uFE96", PersianReshape.reshape(app, R.string.location));
    }

    @Test
    public void splitCompileConvertAndValidate() {
        // Empty fields between separators are kept, but a trailing separator adds no field, a
        // leading one is skipped, and an empty input gives one empty field.
        assertArrayEquals(new String[] {"a", "", "b"}, ValueKeeper.Split("a,,b,", ','));
        assertArrayEquals(new String[] {"a", "b"}, ValueKeeper.Split(",a,b", ','));
        assertArrayEquals(new String[] {""}, ValueKeeper.Split("", ','));
        assertEquals("a,b", ValueKeeper.CompileStringArray(new String[] {"a", "b"}, ','));
        // Joining zero elements throws StringIndexOutOfBoundsException rather than returning "",
        // so callers must pass at least one element.
        try {
            ValueKeeper.CompileStringArray(new String[0], ',');
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
        assertArrayEquals(new String[] {"x", "y"}, ValueKeeper.ConvertArrayListToArray(new ArrayList<>(Arrays.asList("x", "y"))));
        // Only these cases are pinned: 11 digits starting with 09 pass, while ten digits, a
        // leading 1 or null fail.
        assertTrue(ValueKeeper.ValidatePhone2("09123456789"));
        assertFalse(ValueKeeper.ValidatePhone2("0912345678"));
        assertFalse(ValueKeeper.ValidatePhone2("19123456789"));
        assertFalse(ValueKeeper.ValidatePhone2(null));
        assertEquals("10", "" + ValueKeeper.BooleanToInt(true) + ValueKeeper.BooleanToInt(false));
        assertTrue(ValueKeeper.IntToBoolean(1));
        // Only 1 maps to true; 0, 2 and -1 are all false.
        assertFalse(ValueKeeper.IntToBoolean(2) || ValueKeeper.IntToBoolean(0) || ValueKeeper.IntToBoolean(-1));
        // The version name that the Robolectric test build reports for the app.
        assertEquals("1.0", ValueKeeper.getAppVersion(app));
    }

    @Test
    public void convertCursorToArrayWithAndWithoutHeader() {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "name"});
        c.addRow(new Object[] {1, SALAM});
        c.addRow(new Object[] {2, "b"});
        // The same cursor is read four times and each call returns every row, so the method
        // positions the cursor itself instead of reading on from where the last call stopped.
        assertArrayEquals(new String[] {SALAM, "b"}, ValueKeeper.ConvertCursorToArray(c, "name", false));
        // With true, each value is reshaped, while "b" is unaffected.
        assertArrayEquals(new String[] {SALAM_SHAPED, "b"}, ValueKeeper.ConvertCursorToArray(c, "name", true));
        // The five-argument form puts the header first when asked, reshaped like the rows.
        assertArrayEquals(new String[] {SALAM_SHAPED, SALAM_SHAPED, "b"},
                ValueKeeper.ConvertCursorToArray(c, "name", true, true, SALAM));
        // With the header flag false, the header "h" is left out.
        assertArrayEquals(new String[] {SALAM, "b"}, ValueKeeper.ConvertCursorToArray(c, "name", false, false, "h"));
    }

    @Test
    public void unzipWritesUnderParentSkippingOutside() throws Exception {
        File tmp = Files.createTempDirectory("unzip").toFile();
        File root = new File(tmp, "dir");
        root.mkdirs();
        String parent = root.getPath() + File.separator;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(parent + "a.zip"))) {
            // sub/ is an explicit directory, while new/ exists only as the parent of g.txt, so
            // unzip must create missing parents. Both ../ entries resolve outside dir. dir2.txt
            // would land in a sibling whose path starts with the same letters as dir, which a bare
            // string-prefix check would let through.
            for (String name : new String[] {"sub/", "sub/f.txt", "new/g.txt", "../evil.txt", "../dir2.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write("hi".getBytes());
                }
                zip.closeEntry();
            }
        }
        // Returns true even though the two outside entries were skipped.
        assertTrue(ValueKeeper.UnzipFile(parent, "a.zip"));
        assertTrue(new File(root, "sub").isDirectory());
        assertEquals("hi", new String(Files.readAllBytes(new File(root, "sub/f.txt").toPath())));
        assertTrue(new File(root, "new/g.txt").isFile());
        // Neither escaping entry was written next to dir.
        assertFalse(new File(tmp, "evil.txt").exists());
        assertFalse(new File(tmp, "dir2.txt").exists());
        // A zip file that does not exist gives false, not an exception.
        assertFalse(ValueKeeper.UnzipFile(parent, "missing.zip"));
    }

    @Test
    public void deviceFactsAreReadAndImeiIsCachedOnceGiven() {
        // Model, name and brand are read straight from Build.
        assertEquals(Build.MODEL, ValueKeeper.getDevice_Model());
        assertEquals(Build.DEVICE, ValueKeeper.getDevice_Name());
        assertEquals(Build.BRAND, ValueKeeper.getDevice_Brand());
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("356938035643809");
        // Without READ_PHONE_STATE, the IMEI comes back empty, and that empty value is not cached,
        // so the next call reads again.
        shadowOf(tm).setReadPhoneStatePermission(false);
        assertEquals("", ValueKeeper.getDevice_IMEI(app));
        shadowOf(tm).setReadPhoneStatePermission(true);
        assertEquals("356938035643809", ValueKeeper.getDevice_IMEI(app));
        // Once a non-empty IMEI is held, later changes on the device are ignored.
        shadowOf(tm).setDeviceId("111");
        assertEquals("356938035643809", ValueKeeper.getDevice_IMEI(app));
    }

    @Test
    public void getDBHelperSharesOneHelperOverTheAppDatabase() {
        // setUp nulled the helper, so this first call fills it; later calls return the same
        // instance, and afterwards the file at DataBasePath/DataBaseName exists.
        DataBaseHelper helper = ValueKeeper.getDBHelper();
        assertSame(helper, ValueKeeper.getDBHelper());
        assertTrue(new File(ValueKeeper.DataBasePath, ValueKeeper.DataBaseName).exists());
    }
}
