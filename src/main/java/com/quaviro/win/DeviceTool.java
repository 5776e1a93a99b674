/*
 * Collects device details for the game. getDeviceInfo builds a multi-line text from Build fields.
 * getDeviceSim gathers SIM and network operator data into a JSON string. Each telephony getter
 * fetches TelephonyManager through UnityPlayer.currentActivity and yields null when no activity is
 * set, so getDeviceSim simply leaves those keys out. Nothing is cached, and every call reads the
 * system again.
 */
package com.quaviro.win;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class DeviceTool {

    /**
     *  Get device hardware information.
     * @return device info
     */
    public static String getDeviceInfo() {
        // Each field begins with a newline, so the text starts with "\n BRAND: ..." and ends with
        // the HARDWARE value with no trailing newline; the int SDK level is turned into text by
        // the concatenation.
        String info = "\n BRAND: " + getDeviceBrand() +
                "\n MODEL: " + getDeviceModel() +
                "\n SDK_INT: " + getDeviceSDK() +
                "\n RELEASE: " + getDeviceAndroidVersion() +
                "\n HARDWARE: " + getDeviceHardware();
        return info;
    }

    /**
     *  Get device brand.
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }


    /**
     *  Get device model.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }


    /**
     *  Get device hardware.
     */
    public static String getDeviceHardware() {
        return Build.HARDWARE;
    }

    /**
     * Get device sdk.
     */
    public static int getDeviceSDK(){
        return Build.VERSION.SDK_INT;
    }


    /**
     *  Get android system version.
     */
    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }


    public static String getDeviceSim() {
        // Keys are added one at a time, and only for values that are non-null, so when there is no
        // activity the result is {}.
        JSONObject json = new JSONObject();
        try {
            String simOp = getSimOperator();
            if ( simOp != null ){
                json.put("sim", simOp);
            }
            String simOpname = getSimOperatorName();
            if ( simOpname != null ){
                json.put("sim_name",simOpname);
            }
            String networkOp = getNetworkOperator();
            if ( networkOp != null ){
                json.put("network",networkOp);
            }
            String networkName = getNetworkOperatorName();
            if ( networkName != null ){
                json.put("network_name",networkName);
            }
            String simCountry = getSimCountryIso();
            if ( simCountry != null ){
                json.put("sim_country_code",simCountry);
            }
            String networkCountry = getNetworkCountryIso();
            if ( networkCountry != null ){
                json.put("network_country_code",networkCountry);
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
        // The JSON text is returned whether or not an error occurred, so the caller always gets a
        // parsable object.
        return json.toString();
    }

    private static TelephonyManager getTelephonyManager(){
        // Unity's current activity serves as the Context; while it is null, no system service is
        // requested and every getter below returns null.
        Activity activity = UnityPlayer.currentActivity;
        TelephonyManager telephonyManager = null;
        if  ( activity != null )
        {
            telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * All six getters follow this pattern: null when there is no TelephonyManager, otherwise the
     * manager's value unchanged.
     */
    private static String getSimOperatorName() {
        String ret = null;
        TelephonyManager telephonyManager = getTelephonyManager();
        if ( telephonyManager != null ){
            ret = telephonyManager.getSimOperatorName();
        }
        return ret;
    }

    private static String getNetworkOperatorName() {
        String ret = null;
        TelephonyManager telephonyManager = getTelephonyManager();
        if ( telephonyManager != null ){
            ret = telephonyManager.getNetworkOperatorName();
        }
        return ret;
    }

    /**
     * The operator code is the numeric MCC plus MNC string, unlike the display names fetched
     * above.
     */
    private static String getSimOperator() {
        String ret = null;
        TelephonyManager telephonyManager = getTelephonyManager();
        if ( telephonyManager != null ){
            ret = telephonyManager.getSimOperator();
        }
        return ret;
    }

    private static String getNetworkOperator() {
        String ret = null;
        TelephonyManager telephonyManager = getTelephonyManager();
        if ( telephonyManager != null ){
            ret = telephonyManager.getNetworkOperator();
        }
        return ret;
    }

    /**
     * Country codes come back as ISO 3166-1 two-letter codes; the network one follows the
     * registered network, which can differ from the SIM's.
     */
    private static String getNetworkCountryIso() {
        String ret = null;
        TelephonyManager telephonyManager = getTelephonyManager();
        if ( telephonyManager != null ){
            ret = telephonyManager.getNetworkCountryIso();
        }
        return ret;
    }

    private static String getSimCountryIso() {
        String ret = null;
        TelephonyManager telephonyManager = getTelephonyManager();
        if ( telephonyManager != null ){
            ret = telephonyManager.getSimCountryIso();
        }
        return ret;
    }

}
