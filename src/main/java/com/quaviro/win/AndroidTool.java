package com.quaviro.win;

import java.util.Locale;

public class AndroidTool {

    /**
     *  Get device screen width
     * @return return width
     */
    public static int getScreenWidth() {
        return UIUtils.getScreenWidth(MainActivity.shared());
    }


    /**
     *  Get device screen height
     * @return return height
     */
    public static int getScreenHeight() {
        return UIUtils.getScreenHeight(MainActivity.shared());
    }

    /**
     *  Get statusBar height.
     * @return stateBar height
     */
    public static int getStatusBarHeight(){
        return UIUtils.getStatusBarHeight(MainActivity.shared(),false);
    }

    /**
     * Get current time zone
     * @return Time zone ID
     */
    public static String getTimeZone() {
        return MainActivity.shared().getTimeZone();
    }

    /**
     * Get current language
     * @return language ID
     */
    public static String getLanguage(){
        return MainActivity.shared().getLanguage();
    }

    /**
     * Get device information
     */
    public static String getDeviceInfo(){
        return MainActivity.shared().getDeviceInfo();
    }

    /**
     * Check network connection status.
     * @return return status.
     */
    public static boolean isNetworkConnected(){
        return MainActivity.shared().isNetworkConnected();
    }

    /**
     * Open Email APP.
     * @param chooseTitle choose window title.
     */
    public static boolean OpenEmail(String chooseTitle){
        return MainActivity.shared().OpenEmail(chooseTitle);
    }

    /**
     * Open Email APP to contact us
     * @param targetEmail target email
     * @param sendTitle send title
     * @param sendBody send body
     * @param chooseTitle choose window title
     */
    public static void ContactUS(String targetEmail,String sendTitle,String sendBody,String chooseTitle){
        MainActivity.shared().ContactUS(targetEmail,sendTitle,sendBody,chooseTitle);
    }

    /**
     * Check location permission.
     * @return is permission ok.
     */
    public static boolean CheckLocationPermission(){
        return MainActivity.shared().CheckLocationPermission();
    }

    /**
     * Request location permission.
     */
    public static void RequestLocationPermissions(String callbackObj){
        MainActivity.shared().RequestLocationPermissions(callbackObj);
    }

    /**
     * Get SIM and network operator info.
     * @return info as JSON string.
     */
    public static String GetSimInfo(){
        return DeviceTool.getDeviceSim();
    }


    /**
     *  Get local country code.
     */
    public static String GetLocalCountryCode(){
        return Locale.getDefault().getCountry();
    }

    /**
     * Get GPS location
     */
    public static void GetGPSLocation(){
        LocationTool.getLocation();
    }

    /**
     * Start pick picture
     */
    public static void StartPickPicture(String funcname){
        MainActivity.shared().StartPickPicture(funcname);
    }

    public static void SetPasteBoardText(String text){
        SharedTool.SetPasteBoardText(text);
    }

    public static void SendToSms(String text){
        SharedTool.SendToSms(text);
    }

    public static void SendToMessenger(String text){
        SharedTool.SendToMessenger(text);
    }

    public static void SendToWhatsapp(String text){
        SharedTool.SendToWhatsApp(text);
    }

    public static void SendToDefault(String text,String title){
        SharedTool.SendToDefault(text,title);
    }

    public static void InitKYC(String debug,String token){
        KYCTool.InitKYC(debug,token);
    }

    public static void ExitApplication(){
        MainActivity.shared().exitApplication();
    }
}
