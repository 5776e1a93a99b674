/*
 * Reads the device's last known position and reports it to the Unity object "GameMain" as JSON
 * messages, then reverse-geocodes the same position on a worker thread. getLocation picks a
 * strategy from the granted permission. With fine permission it tries GPS, then network, then
 * fused. With coarse permission it tries the best low-power provider, then fused. With neither, it
 * reports "Limit". Every found fix sends GPSLocationSuccess first and GeocoderLocationSuccess
 * later. The LocationManager and fused client are static and reached through
 * MainActivity.shared(), so InitFusedLocation must run before any fused lookup.
 */
package com.quaviro.win;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({"MissingPermission"})
public class LocationTool {

    // Lazily fetches the system LocationManager on first use and caches it, so
    // MainActivity.shared() must already be set, which MainActivity.onCreate does.
    private static LocationManager manager() {
        if (locationManager == null) {
            locationManager = (LocationManager) MainActivity.shared().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    private static LocationManager locationManager = null;


    //初始化混合定位
    public static void InitFusedLocation(Activity context) {
        // Must run before getFusedLocation is ever reached; MainActivity.onCreate calls it with
        // itself.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private static FusedLocationProviderClient fusedLocationClient;

    // Nothing is returned; every outcome reaches Unity as a message. For example, if GPS has no
    // stored fix but network does, one success is sent and the fused lookup is never started.
    public static void getLocation() {
        if(MainActivity.shared().CheckLocationFinePermission()){
            //精确定位权限
            Log.d(AppApplication.TAG, "定位，开始精确定位");
            // The empty branches only stop the chain; each getter has already sent its own success
            // message.
            if (LocationTool.getGPSLocation()) {
            } else if (LocationTool.getNetworkLocation()) {
            } else {
                //启用混合定位
                LocationTool.getFusedLocation();
            }
        }else if(MainActivity.shared().CheckLocationCoarsePermission()){
            Log.d(AppApplication.TAG, "定位，开始模糊定位");
            if (LocationTool.getCoarseLocation()) {
            } else {
                //启用混合定位
                LocationTool.getFusedLocation();
            }
        }else {
            //限制权限
            Log.d(AppApplication.TAG, "定位，没有权限，定位失败");
            // "Limit" marks missing permission, distinct from the "Failed" sent when a fused
            // lookup yields no location.
            onLocationFailure("Limit");
        }
    }

    /**
     * 直接获取直接定位，gps定位
     * @return 是否获取到
     */
    private static boolean getGPSLocation() {
        Log.d(AppApplication.TAG, "定位，开始GPS定位");
        // getLastKnownLocation returns a cached fix without requesting a new one, so null only
        // means no stored GPS fix and the caller falls back.
        Location location = manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            locationSuccess(location);
            geocoderAddress(location);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 直接获取直接定位，基站定位
     * @return 是否获取到
     */
    private static boolean getNetworkLocation() {
        Log.d(AppApplication.TAG, "定位，开始基站定位");
        Location location = manager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            locationSuccess(location);
            geocoderAddress(location);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 模糊定位
     *
     * @return 是否成功
     */
    private static boolean getCoarseLocation() {
        Log.d(AppApplication.TAG, "定位，开始模糊定位");
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);//模糊
        criteria.setPowerRequirement(Criteria.POWER_LOW);//省电
        // Passing true restricts the search to enabled providers; null means none match, so false
        // is returned and the caller falls back to the fused lookup.
        String best = manager().getBestProvider(criteria, true);
        if (best != null) {
            Location loc = manager().getLastKnownLocation(best);
            if (loc != null) {
                locationSuccess(loc);
                geocoderAddress(loc);
                return true;
            }
        }
        return false;
    }

    /**
     * 混合定位
     */
    private static void getFusedLocation() {
        Log.d(AppApplication.TAG, "定位，开始融合定位");
        //noinspection MissingPermission
        fusedLocationClient.getLastLocation().addOnSuccessListener(MainActivity.shared(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // A successful task can still yield null when no recent location exists; that case
                // is reported as "Failed".
                if (location != null) {
                    locationSuccess(location);
                    geocoderAddress(location);
                } else {
                    onLocationFailure("Failed");
                }
            }
        });
    }


    // Builds a JSON object holding only latitude and longitude, e.g. 31.23 and 121.47 become
    // {"latitude":31.23,"longitude":121.47}. If put throws, for a NaN coordinate, the object is
    // still sent with whatever keys were added.
    private static void locationSuccess(Location location){
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", location.getLatitude());
            obj.put("longitude", location.getLongitude());
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
        LocationTool.onLocationSuccess(obj.toString());
    }

    // Callers send the coordinates before starting this, so Unity always gets the position first
    // and the address later in a separate message that may be an empty string.
    private static void geocoderAddress(final Location location){
        //为了避免等待地理解析导致的阻塞，开启一条新的线程来获取地理解析，与正常定位区分开
        //地理解析失败，也不影响定位成功，所以此过程失败不会报错
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs off the caller's thread, so the blocking geocoder lookup in getAddress
                // delays only this worker.
                UnityPlayer.UnitySendMessage("GameMain", "GeocoderLocationSuccess", getAddress(location));
            }
        }.start();
    }

    /**
     * 定位成功返回
     *
     * @param location JSON字符串，包含经纬度
     */
    private static void onLocationSuccess(String location) {
        UnityPlayer.UnitySendMessage("GameMain", "GPSLocationSuccess", location);
    }

    /**
     * 定位失败返回
     *
     * @param msg 失败信息
     */
    private static void onLocationFailure(String msg) {
        UnityPlayer.UnitySendMessage("GameMain", "GPSLocationFailure", msg);
    }


    /**
     * 反向解析地址
     * @return string
     */
    private static String getAddress(Location location) {
        // Without a geocoder backend Unity receives "" instead of JSON.
        if (!Geocoder.isPresent()) {
            Log.d(AppApplication.TAG, "解析地址失败：Geocoder isn't present!");
            return "";
        }
        Geocoder geocoder = new Geocoder(MainActivity.shared());
        List<Address> addresses = null;
        try {
            // Up to five matches are requested but only the first is read; a lookup exception is
            // caught and leaves addresses null, which also yields "".
            addresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addresses == null || addresses.size() <= 0)
            return "";
        JSONObject obj = new JSONObject();
        try {
            // Each field is added only when non-empty, so Unity must treat every key as optional;
            // e.g. an address with no postal code has no postalCode key.
            String name = addresses.get(0).getFeatureName();
            if (name != null && !name.isEmpty()) {
                obj.put("name", name);
            }
            String thoroughfare = addresses.get(0).getThoroughfare();
            if (thoroughfare != null && !thoroughfare.isEmpty()) {
                obj.put("thoroughfare", thoroughfare);
            }
            String subThoroughfare = addresses.get(0).getSubThoroughfare();
            if (subThoroughfare != null && !subThoroughfare.isEmpty()) {
                obj.put("subThoroughfare", subThoroughfare);
            }
            String locality = addresses.get(0).getLocality();
            if (locality != null && !locality.isEmpty()) {
                obj.put("locality", locality);
            }
            String subLocality = addresses.get(0).getSubLocality();
            if (subLocality != null && !subLocality.isEmpty()) {
                obj.put("subLocality", subLocality);
            }
            String administrativeArea = addresses.get(0).getAdminArea();
            if (administrativeArea != null && !administrativeArea.isEmpty()) {
                obj.put("administrativeArea", administrativeArea);
            }
            String subAdministrativeArea = addresses.get(0).getSubAdminArea();
            if (subAdministrativeArea != null && !subAdministrativeArea.isEmpty()) {
                obj.put("subAdministrativeArea", subAdministrativeArea);
            }
            String postalCode = addresses.get(0).getPostalCode();
            if (postalCode != null && !postalCode.isEmpty()) {
                obj.put("postalCode", postalCode);
            }
            String countryCode = addresses.get(0).getCountryCode();
            if (countryCode != null && !countryCode.isEmpty()) {
                // The country code is sent under the key "ISOcountryCode", not under its getter's
                // name.
                obj.put("ISOcountryCode", countryCode);
            }
            String country = addresses.get(0).getCountryName();
            if (country != null && !country.isEmpty()) {
                obj.put("country", country);
            }
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
        // If no field was filled this returns "{}", which differs from the "" returned when the
        // lookup itself failed.
        return obj.toString();
    }


}
