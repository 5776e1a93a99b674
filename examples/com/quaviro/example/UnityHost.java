/*
 * Drives the app inside a Robolectric test from commands on standard input and prints what the app
 * does to standard output. main runs the single test through JUnitCore; run prepares the phone,
 * starts MainActivity, then hands each input line to call, pressBack or a timed loop of looper
 * steps. After every step, settle drains the main looper and plays the user: it answers each new
 * permission request once, passes started intents to start, and prints the web page's state when
 * it changes. The activity list, the set of answered requests and the last printed page are the
 * state these methods share.
 */
package com.quaviro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.quaviro.webview.HFiveGameTool;
import com.quaviro.webview.JSBridge;
import com.quaviro.webview.WebViewActivity;
import com.quaviro.win.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Does the Unity engine's part for the app under Robolectric: starts MainActivity as Android does,
 * then reads lines from standard input:
 *   Class.method|arg|arg...   calls that static method of AndroidTool or HFiveGameTool, as C# does,
 *                             or of JSBridge, or the open page's WebAppInterface, as the page does
 *   wait MS                   lets the main looper run for MS milliseconds
 *   back                      presses the back key on the top window
 * It also plays the phone: SIM values, one last known location per provider and an address, a user
 * who answers permission requests as -Dpermission says (grant or deny), picks an image and sees
 * the app's own screens. Every log line is printed, so what reaches Unity shows as "I/Unity: ...".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class UnityHost {

    /**
     * Every activity the host has started, in start order; settle polls each one for requests and
     * intents, and pressBack searches it from the end.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * getLastRequestedPermission keeps giving the last request until a new one is made, so this
     * set stops settle from answering the same request on every later pass.
     */
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    /**
     * Null until a web view has shown something, so the first page state always prints, because
     * Arrays.equals with null is false.
     */
    private String[] shownPage;

    public static void main(String[] args) {
        // Runs this class's one test as JUnit would, so the Robolectric runner sets up the Android
        // environment before run starts.
        Result result = new JUnitCore().run(Request.aClass(UnityHost.class));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 0 only when the test passed, so a calling script can tell; failure traces
        // go to stderr first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Sends Android log lines to stdout, interleaved with the host's own output.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        setUpPhone(context);
        // setup() takes the activity through create, start and resume, as a real launch would.
        activities.add(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Prints each message the app sends to the engine side and answers with an empty string.
        HFiveGameTool.RegisterInterface((msgType, json) -> {
            System.out.println("C# OnJavaMessage(" + msgType + ", " + json + ")");
            return "";
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("wait ")) {
                // Steps the clock in 20 ms slices and sleeps for real too, so posted timers and
                // work from other threads both get their turn; "wait 50" runs slices at 50, 30 and
                // 10, so it idles 60 ms in all.
                for (long ms = Long.parseLong(line.substring(5).trim()); ms > 0; ms -= 20) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    // Settling inside each slice lets a request or page change raised mid-wait be
                    // handled before the next slice.
                    settle();
                }
            } else if (line.equals("back")) {
                pressBack();
            } else {
                // Limit -1 keeps trailing empty fields, so "X.m|a|" passes two arguments, the
                // second empty.
                call(line.split("\\|", -1));
            }
            // Settles again so each command's effects are fully handled before the next line is
            // read; after back, this is the only settle.
            settle();
        }
    }

    /**
     * Fills in what the app can read from the phone: SIM and network values, the same last known
     * location for three providers, one geocoder address, and the file start hands back when the
     * app asks to pick an image.
     */
    private void setUpPhone(Context context) throws Exception {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("26201");
        shadowOf(telephony).setSimOperatorName("Telekom.de");
        shadowOf(telephony).setNetworkOperator("26202");
        shadowOf(telephony).setNetworkOperatorName("Vodafone.de");
        shadowOf(telephony).setSimCountryIso("de");
        shadowOf(telephony).setNetworkCountryIso("de");

        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(52.5163);
            location.setLongitude(13.3777);
            shadowOf(locations).setLastKnownLocation(provider, location);
        }
        Address address = new Address(Locale.GERMANY);
        address.setFeatureName("Brandenburger Tor");
        address.setThoroughfare("Pariser Platz");
        address.setLocality("Berlin");
        address.setPostalCode("10117");
        address.setCountryCode("DE");
        address.setCountryName("Deutschland");
        // The list is static, so every Geocoder the app creates sees this address.
        PhoneGeocoder.addresses.add(address);

        File image = new File(context.getCacheDir(), "gallery.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
    }

    /**
     * Resolves "Class.method|args" by reflection, invokes the method and prints its return value,
     * or "(void)" for a void method.
     */
    private void call(String[] parts) throws Exception {
        int dot = parts[0].lastIndexOf('.');
        String className = parts[0].substring(0, dot);
        // AndroidTool is looked up in com.quaviro.win, every other class name in
        // com.quaviro.webview.
        Class<?> type = Class.forName((className.equals("AndroidTool") ? "com.quaviro.win." : "com.quaviro.webview.") + className);
        // The page's calls go to the WebAppInterface object that the open web view holds.
        Object target = className.equals("WebAppInterface") ? shadowOf(JSBridge.mWebView).getJavascriptInterface("Android") : null;
        // For every class but WebAppInterface the target is null, which Method.invoke accepts only
        // for static methods.
        for (Method method : type.getMethods()) {
            // The first public method that getMethods lists with this name and argument count
            // wins; overloads with the same count are not told apart.
            if (method.getName().equals(parts[0].substring(dot + 1)) && method.getParameterCount() == parts.length - 1) {
                Object[] args = new Object[parts.length - 1];
                for (int i = 0; i < args.length; i++) {
                    // Only int parameters are converted, with Integer.valueOf; every other
                    // parameter gets the raw string, so "42" reaches an int as 42 and a String as
                    // "42".
                    args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(parts[i + 1]) : parts[i + 1];
                }
                Object value = method.invoke(target, args);
                // Settling before the result line puts everything the call set off ahead of it in
                // the output.
                settle();
                System.out.println("< " + (method.getReturnType() == void.class ? "(void)" : value));
                return;
            }
        }
        // Also printed when the name exists but no overload takes that many arguments.
        System.out.println("< no such method");
    }

    /**
     * Runs what is posted to the main looper, then answers what the app asked of the phone.
     */
    private void settle() throws Exception {
        // The first idle runs what the command posted, so permission requests and started intents
        // are recorded before they are looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // Iterates a copy because start may add a WebViewActivity to activities while this loop
        // runs.
        for (Activity activity : new ArrayList<>(activities)) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                // Only -Dpermission=deny refuses; an unset property or any other value grants.
                boolean grant = !"deny".equals(System.getProperty("permission"));
                int[] answers = new int[request.requestedPermissions.length];
                // One answer per requested permission, all alike, since the simulated user answers
                // the whole request at once.
                Arrays.fill(answers, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (grant) {
                    // Granting on the application as well makes later permission checks pass, not
                    // just this callback's answers.
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                }
                System.out.println("phone: user " + (grant ? "grants " : "denies ") + Arrays.toString(request.requestedPermissions));
                // Delivered straight to the activity, as the system would do after the user
                // answers.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
            }
            // getNextStartedActivity removes each intent it returns, so this loop drains
            // everything the activity started since the last pass.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                start(activity, intent);
            }
        }
        // Idles again so work posted by permission callbacks and newly created activities runs
        // before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        if (JSBridge.mWebView != null) {
            // Url and last script are compared as one pair, so a change in either prints one line.
            String[] page = {shadowOf(JSBridge.mWebView).getLastLoadedUrl(), shadowOf(JSBridge.mWebView).getLastEvaluatedJavascript()};
            if (!Arrays.equals(page, shownPage)) {
                System.out.println("page: url " + page[0] + ", last script " + page[1]);
                shownPage = page;
            }
        }
    }

    /**
     * Does what the system would do with an intent the app started: the web view screen becomes a
     * real activity, a pick request gets the cached file back as an OK result, and any other
     * intent is only printed.
     */
    private void start(Activity from, Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // answered above, as the user does
        }
        System.out.println("phone: start " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        // Matched by the explicit component's class name; the activity is built with the same
        // intent, so its extras reach it.
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
            activities.add(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get());
        } else if (Intent.ACTION_PICK.equals(intent.getAction())) {
            File image = new File(from.getCacheDir(), "gallery.png");
            System.out.println("phone: user picks " + image);
            // receiveResult delivers the result to the activity that asked, matched to its
            // original request.
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        }
    }

    /**
     * Sends a back key down and then up, to the showing dialog if there is one, otherwise to the
     * newest activity that is not finishing.
     */
    private void pressBack() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null && dialog.isShowing()) {
                dialog.dispatchKeyEvent(event);
            } else {
                // Searching from the end picks the most recently started activity still alive, so
                // once the web view screen finishes, the key goes to the activity below it.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    if (!activities.get(i).isFinishing()) {
                        activities.get(i).dispatchKeyEvent(event);
                        break;
                    }
                }
            }
        }
    }
}
