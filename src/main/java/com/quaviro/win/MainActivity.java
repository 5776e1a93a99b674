/*
 * Serves as the Unity host activity, gives static access to itself through shared() and exposes
 * device-info, email, picture-picking and location-permission helpers to the game side. onCreate
 * stores the instance and sets up the fused location client, and many methods and LocationTool go
 * through shared(), so they depend on onCreate having finished with a Unity player present.
 * RequestLocationPermissions keeps the localized-text JSON in obj and asks for both location
 * permissions through EasyPermissions. The result comes back through onRequestPermissionsResult
 * into onPermissionsGranted or onPermissionsDenied, which report "2", "0" or "1" to GameMain's
 * LocationManagerDidAuthorization. The denial dialog reads its texts from that same obj.
 */
package com.quaviro.win;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends UnityPlayerActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Static handle returned by shared() so static helpers can reach this activity; it is assigned
     * only in onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    private static MainActivity mainActivity;
    /**
     * Localized texts from the most recent RequestLocationPermissions; showSettingsDialog reads
     * its denied_* keys, so that call must have run first.
     */
    private JSONObject obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips publishing the instance and initializing the fused client, leaving
        // shared() null for later callers.
        if (mUnityPlayer == null) {
            return;
        }
        mainActivity = this;

        LocationTool.InitFusedLocation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to PictureTool only while its is_pick flag is set.
        if (picturePick.is_pick) {
            picturePick.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static MainActivity shared() {
        return mainActivity;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so that counts as
        // disconnected.
        return info != null && info.isConnected();
    }

    public String getTimeZone() {
        // Returns a time-zone ID such as "Asia/Shanghai", not an offset.
        return TimeZone.getDefault().getID();
    }

    public String getLanguage() {
        return getResources().getConfiguration().locale.getLanguage();
    }

    public String getDeviceInfo() {
        return DeviceTool.getDeviceInfo();
    }

    /**
     * Ends the whole process after finishing the activity, so game state is discarded rather than
     * paused.
     */
    public void exitApplication() {
        MainActivity.shared().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Tries three routes in order and returns true at the first that starts an activity: a chooser
     * of apps answering ACTION_SENDTO for mailto:, then the system email-app selector, then a
     * chooser of apps answering ACTION_SEND for mailto:. It returns false only if all three fail.
     * text is the chooser title, and each route opens an app's launch screen, not a filled-in
     * draft.
     */
    public boolean OpenEmail(String text) {
        try {
            Uri uri = Uri.parse("mailto:");
            List<ResolveInfo> resInfos = MainActivity.shared().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SENDTO, uri), 0);
            if (resInfos != null) {
                List<String> packageNames = new ArrayList<>();
                List<Intent> targetIntentList = new ArrayList<>();
                PackageManager packageManager = MainActivity.shared().getPackageManager();
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    // One app can register several matching activities; tracking package names
                    // adds each app's launch intent once.
                    if (!packageNames.contains(packageName)) {
                        packageNames.add(packageName);
                        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        targetIntentList.add(intent);
                    }
                }
                if (!targetIntentList.isEmpty()) {
                    // The first intent becomes the chooser's target and the rest go in
                    // EXTRA_INITIAL_INTENTS, so with apps A, B and C the chooser still lists all
                    // three.
                    Intent chooserIntent = Intent.createChooser(targetIntentList.remove(0), text);
                    if (chooserIntent != null) {
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntentList.toArray(new Parcelable[0]));
                        MainActivity.shared().startActivity(chooserIntent);
                        return true;
                    }
                }
            }
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
        try {
            // Throws if no email app is installed; the catch then moves on to the third route.
            Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.shared().startActivity(intent);
            return true;
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
        try {
            Uri uri = Uri.parse("mailto:");
            // Same as the first route but queried with ACTION_SEND, which some mail apps answer
            // instead of ACTION_SENDTO.
            List<ResolveInfo> resInfos = MainActivity.shared().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND, uri), 0);
            if (resInfos != null) {
                List<String> packageNames = new ArrayList<>();
                List<Intent> targetIntentList = new ArrayList<>();
                PackageManager packageManager = MainActivity.shared().getPackageManager();
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    if (!packageNames.contains(packageName)) {
                        packageNames.add(packageName);
                        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        targetIntentList.add(intent);
                    }
                }
                if (!targetIntentList.isEmpty()) {
                    Intent chooserIntent = Intent.createChooser(targetIntentList.remove(0), text);
                    if (chooserIntent != null) {
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntentList.toArray(new Parcelable[0]));
                        MainActivity.shared().startActivity(chooserIntent);
                        return true;
                    }
                }
            }
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
        return false;
    }

    public void ContactUS(String email, String title, String desc, String text) {
        MainActivity.shared().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message/rfc822 type limits the chooser to mail-capable apps; the recipient
                // goes in as a one-element array because EXTRA_EMAIL expects an array.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.setType("message/rfc822");
                final Intent chooser = Intent.createChooser(intent, text);
                // The body is attached only when desc is non-empty.
                if (!TextUtils.isEmpty(desc)) {
                    intent.putExtra(Intent.EXTRA_TEXT, desc);
                }
                try {
                    MainActivity.shared().startActivity(chooser);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
            }
        });
    }


    /**
     * Shared by StartPickPicture and onActivityResult, so the pick started here is the one that
     * receives the result.
     */
    private final PictureTool picturePick = new PictureTool();

    public void StartPickPicture(final String funcname) {
        MainActivity.shared().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                picturePick.StartPicture(funcname);


            }
        });
    }


    public boolean CheckLocationPermission() {
        // Either permission is enough, so a coarse-only grant counts as authorized.
        return CheckLocationCoarsePermission() || CheckLocationFinePermission();
    }

    public boolean CheckLocationCoarsePermission() {

        String perm = Manifest.permission.ACCESS_COARSE_LOCATION;
        return EasyPermissions.hasPermissions(MainActivity.shared(), perm);
    }

    public boolean CheckLocationFinePermission() {
        String perm = Manifest.permission.ACCESS_FINE_LOCATION;
        return EasyPermissions.hasPermissions(MainActivity.shared(), perm);
    }

    /**
     * Reports "2" at once if a location permission is already held. Otherwise desc must be JSON
     * whose "desc" key is the request rationale, and it should also hold the denied_* keys for the
     * later dialog. A parse error or a missing "desc" key reports "1".
     */
    public void RequestLocationPermissions(String desc) {

        //先判断有没有权限
        if (CheckLocationPermission()) {
            UnityPlayer.UnitySendMessage("GameMain", "LocationManagerDidAuthorization", "2");
            return;
        }
        //没有权限，开始请求
        try {
            obj = new JSONObject(desc);
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            // The callbacks below do not check the 0x11 request code; they filter on permission
            // names instead.
            EasyPermissions.requestPermissions(MainActivity.shared(), obj.getString("desc"), 0x11, perms);
            Log.d(AppApplication.TAG, "定位，开始获取权限");
        } catch (Exception e) {
            Log.d(AppApplication.TAG, "定位，开始获取权限，多语言解析失败，返回定位失败");
            UnityPlayer.UnitySendMessage("GameMain", "LocationManagerDidAuthorization", "1");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //成功和失败回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        Log.d(AppApplication.TAG, "权限结果");
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(AppApplication.TAG, "同意权限");
        // If the user grants coarse but denies fine in one request, both callbacks run. This one
        // reports "2", and the denied callback sees a permission held and shows no dialog.
        if (containsLocationPermission(perms)) {
            if (CheckLocationPermission()) {
                Log.d(AppApplication.TAG, "定位，已有权限");
                //已授权
                UnityPlayer.UnitySendMessage("GameMain", "LocationManagerDidAuthorization", "2");
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(AppApplication.TAG, "拒绝权限");
        if (containsLocationPermission(perms)) {
            // The settings dialog appears only when neither location permission is held.
            if (!CheckLocationPermission()) {
                showSettingsDialog();
            }
        }
    }

    private boolean containsLocationPermission(List<String> perms) {
        return perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                || perms.contains(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * "0" means the settings dialog was shown. "1" means it could not be built, e.g. obj is still
     * null or a denied_* key is missing, which throws and lands in the catch.
     */
    private void showSettingsDialog() {
        try {
            new AppSettingsDialog
                    .Builder(MainActivity.shared())
                    .setTitle(obj.getString("denied_text"))
                    .setRationale(obj.getString("denied_desc"))
                    .setPositiveButton(obj.getString("denied_ok"))
                    .setNegativeButton(obj.getString("denied_no"))
                    .build()
                    .show();
            Log.d(AppApplication.TAG, "定位，拒绝权限，弹出设置引导弹框，成功");
            UnityPlayer.UnitySendMessage("GameMain", "LocationManagerDidAuthorization", "0");
        } catch (Exception e) {
            Log.d(AppApplication.TAG, "定位，拒绝权限，弹出设置引导弹框，失败");
            UnityPlayer.UnitySendMessage("GameMain", "LocationManagerDidAuthorization", "1");
        }
    }


}
