/*
 * Tests the static AndroidTool entry points against a MainActivity that Robolectric builds before
 * each test; that activity is expected to become the shared one and UnityPlayer's current
 * activity. Messages sent to Unity are read back from the log entries tagged UnityPlayer.TAG. The
 * unity helper polls for them, because geocoding answers from another thread. Started intents are
 * read one at a time through started, after the main looper is idled. The tests cover screen and
 * locale values, SIM and network info, email and share intents, the location permission flow,
 * location sources with geocoding, and picture picking.
 */
package com.quaviro.win;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.quaviro.example.PhoneGeocoder;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AndroidToolTest {
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What reached Unity, waiting up to 5 s for the expected count (the geocoder runs on its own thread). */
    static List<String> unity(int count) throws InterruptedException {
        List<String> sent = new ArrayList<>();
        // The loop runs at most 500 rounds with 10 ms sleeps, about 5 s. The count is a minimum,
        // so the helper returns as soon as that many or more messages are logged. On time-out it
        // returns a shorter list, and the caller's assertion then fails.
        for (int i = 0; i < 500 && sent.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The log keeps every message logged so far in the test, so the list is rebuilt on
            // each round. Callers therefore index from the test's first message.
            sent.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
                sent.add(item.msg);
            }
            if (sent.size() < count) {
                Thread.sleep(10);
            }
        }
        return sent;
    }

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue, so each call takes the next
        // one in order, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startMakesTheActivityShared() {
        assertSame(activity, MainActivity.shared());
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void screenSizesAreInPixels() {
        // The qualifiers give 400x700 dp at xhdpi, which is a density of 2, so the expected sizes
        // are 800 and 1400 pixels.
        assertEquals(800, AndroidTool.getScreenWidth());
        assertEquals(1400, AndroidTool.getScreenHeight());
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(activity.getResources().getDimensionPixelSize(id), AndroidTool.getStatusBarHeight());
        assertTrue(AndroidTool.getStatusBarHeight() > UIUtils.getStatusBarHeight(activity, true));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void localeAnswers() {
        // The expected answers split two sources: the language follows the fr-rFR configuration,
        // but the country follows the JVM default Locale, CANADA, not FR.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Locale.setDefault(Locale.CANADA);
        assertEquals("Asia/Tokyo", AndroidTool.getTimeZone());
        assertEquals("fr", AndroidTool.getLanguage());
        assertEquals("CA", AndroidTool.GetLocalCountryCode());
    }

    @Test
    public void deviceAndSimInfo() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("26201");
        shadowOf(telephony).setNetworkOperatorName("Vodafone.de");
        shadowOf(telephony).setSimCountryIso("de");
        // The three values set on the TelephonyManager shadow are expected under the keys sim,
        // network_name and sim_country_code.
        JSONObject sim = new JSONObject(AndroidTool.GetSimInfo());
        assertEquals("26201", sim.getString("sim"));
        assertEquals("Vodafone.de", sim.getString("network_name"));
        assertEquals("de", sim.getString("sim_country_code"));
        // The check depends on the test running at SDK level 35.
        assertTrue(AndroidTool.getDeviceInfo().contains("SDK_INT: 35"));
    }

    @Test
    public void networkConnection() {
        assertTrue(AndroidTool.isNetworkConnected());
        // Robolectric starts with a connected active network. Setting it to null is expected to
        // turn the answer to false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AndroidTool.isNetworkConnected());
    }

    @Test
    public void emailOpensAChooserOrAnswersFalse() {
        // With checkActivities(true), Robolectric throws when no activity resolves an intent. No
        // mail app is registered yet, so OpenEmail is expected to answer false rather than fail.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(AndroidTool.OpenEmail("Mail with"));

        shadowOf(activity.getApplication()).checkActivities(false);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Main";
        PackageManager packageManager = activity.getPackageManager();
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        // The mail app is registered for the mailto: SENDTO query and for its own launcher intent.
        // The chooser's inner intent is expected to point at the component found this way.
        shadowOf(packageManager).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.mail"), mail);
        assertTrue(AndroidTool.OpenEmail("Mail with"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Mail with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("com.example.mail", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getComponent().getPackageName());

        AndroidTool.ContactUS("help@quaviro.com", "Subject", "Body", "Send with");
        // ContactUS is expected to wrap an ACTION_SEND in a chooser, with the address as the first
        // element of the EXTRA_EMAIL array.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("help@quaviro.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void permissionAnswers() throws Exception {
        String desc = "{\"desc\":\"d\",\"denied_text\":\"t\",\"denied_desc\":\"r\",\"denied_ok\":\"Settings\",\"denied_no\":\"No\"}";
        assertFalse(AndroidTool.CheckLocationPermission());
        // The malformed description must not throw; the request code checked next comes from the
        // well-formed one.
        AndroidTool.RequestLocationPermissions("not json");
        AndroidTool.RequestLocationPermissions(desc);
        // The results below are fed back under the same request code the request used.
        assertEquals(0x11, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both permissions are denied. This is expected to show the settings dialog, whose
        // positive button opens the app details page.
        activity.onRequestPermissionsResult(0x11, new String[]{COARSE, FINE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started().getAction());

        // The grant is made on the application as well, because CheckLocationPermission reads the
        // real permission state, not the result arrays. Coarse alone is expected to be enough for
        // it to answer true.
        shadowOf(activity.getApplication()).grantPermissions(COARSE);
        activity.onRequestPermissionsResult(0x11, new String[]{COARSE, FINE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(AndroidTool.CheckLocationPermission());
        AndroidTool.RequestLocationPermissions(desc);
        // The four authorization messages are checked together, in the order they were logged.
        assertEquals(List.of(
                "GameMain.LocationManagerDidAuthorization(1)",
                "GameMain.LocationManagerDidAuthorization(0)",
                "GameMain.LocationManagerDidAuthorization(2)",
                "GameMain.LocationManagerDidAuthorization(2)"), unity(4));
    }

    /** One activity for all cases: LocationTool keeps the first LocationManager it gets. */
    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void locationSourcesInOrder() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Address address = new Address(Locale.GERMANY);
        address.setLocality("Berlin");
        address.setCountryCode("DE");
        // The geocoder's address list is static, so it is cleared before the test adds the one
        // Berlin, DE address expected in every geocoder answer.
        PhoneGeocoder.addresses.clear();
        PhoneGeocoder.addresses.add(address);

        AndroidTool.GetGPSLocation();
        // With no location permission, the answer is expected to be the Limit failure.
        assertEquals(List.of("GameMain.GPSLocationFailure(Limit)"), unity(1));

        shadowOf(activity.getApplication()).grantPermissions(COARSE, FINE);
        AndroidTool.GetGPSLocation();
        // With both permissions granted but no last known fix, the answer is expected to be
        // Failed. The index is 1 because the log still holds the first failure.
        assertEquals("GameMain.GPSLocationFailure(Failed)", unity(2).get(1));

        String[] expected = {"fused", "network", "gps"};
        // Each round sets a fix on one more provider, with latitude i+1, and earlier fixes stay in
        // place. The test expects the newest provider's latitude every time, so gps wins over
        // network and network over fused.
        for (int i = 0; i < expected.length; i++) {
            Location fix = new Location(expected[i]);
            fix.setLatitude(i + 1);
            shadowOf(manager).setLastKnownLocation(expected[i], fix);
            AndroidTool.GetGPSLocation();
            // Each round adds two messages, a location success and a geocoder result, after the
            // two failures. For example, round 1 waits for 6 messages and reads entries 4 and 5.
            List<String> sent = unity(4 + 2 * i);
            // The expected JSON writes whole numbers without a fraction, for example a latitude of
            // 2 and a longitude of 0.
            assertEquals("GameMain.GPSLocationSuccess({\"latitude\":" + (i + 1) + ",\"longitude\":0})", sent.get(2 + 2 * i));
            assertEquals("GameMain.GeocoderLocationSuccess({\"locality\":\"Berlin\",\"ISOcountryCode\":\"DE\"})", sent.get(3 + 2 * i));
        }

        shadowOf(activity.getApplication()).denyPermissions(FINE);
        shadowOf(manager).setLastKnownLocation("network", null);
        shadowOf(manager).setLastKnownLocation("passive", null);
        AndroidTool.GetGPSLocation();
        // Fine is now denied, and network and passive have no fix, while fused and gps keep
        // theirs. A success is still expected at entry 8, after 2 failures and 3 rounds of 2
        // messages; its latitude is not checked.
        assertTrue(unity(10).get(8).startsWith("GameMain.GPSLocationSuccess({\"latitude\":"));
    }

    @Test
    public void pickedPictureReachesUnity() throws Exception {
        File image = new File(activity.getCacheDir(), "gallery.png");
        // Three bytes are written so the size of the file Unity is given can be checked.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        AndroidTool.StartPickPicture("OnPicture");
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String sent = unity(1).get(0);
        // The method prefix and the closing parenthesis are cut off, which leaves the path passed
        // to Unity.
        String path = sent.substring("GameMain.OnPicture(".length(), sent.length() - 1);
        assertTrue(path.startsWith(activity.getCacheDir().getPath()));
        assertEquals(3, new File(path).length());

        AndroidTool.StartPickPicture("OnPicture");
        // A cancelled pick is expected to call the same Unity method with an empty argument.
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals("GameMain.OnPicture()", unity(2).get(1));
    }

    @Test
    public void sharing() {
        AndroidTool.SetPasteBoardText("code 42");
        // The main looper is idled first, because the clipboard write may be posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AndroidTool.SendToSms("hi");
        Intent sms = started();
        // SMS is expected to use the smsto: scheme, with the text in the sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        AndroidTool.SendToMessenger("hi");
        // The next two sends are expected to target fixed app packages directly, with no chooser.
        assertEquals("com.facebook.orca", started().getPackage());
        AndroidTool.SendToWhatsapp("hi");
        Intent whatsapp = started();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("hi", whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        AndroidTool.SendToDefault("hi", "Share with");
        // SendToDefault is expected to wrap its intent in a chooser titled with the second
        // argument.
        Intent chooser = started();
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertNotNull(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }
}
