/*
 * Wraps one SharedPreferences file named by Lorvavel to persist session and user data: user id,
 * token, names, email, mobile, profile image, several boolean flags and app URLs. The constructor
 * opens the file once; every setter then starts a fresh editor, writes one key and calls commit,
 * which writes synchronously and whose result is ignored. String getters return "" and boolean
 * getters return false when the key is absent, except isFirstTimeLaunch, which returns true.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public static final String Lorvavel = "Lorvavel";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    /**
     * The value 0 equals Context.MODE_PRIVATE, so the file is private to this app.
     */
    int PRIVATE_MODE = 0;

    public SharedPrefs(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(Lorvavel, PRIVATE_MODE);
        editor = pref.edit();
    }



    public void setUserId(String settoken) {
        editor = pref.edit();
        editor.putString("UserId",settoken);
        editor.commit();
    }
    /**
     * The argument is unused: the value always comes from the fixed key "UserId", with "" if it
     * was never set.
     */
    public String getUserId(String getToken) {
        return pref.getString("UserId", "");
    }

    public void setToken(String settoken) {

        editor = pref.edit();
        editor.putString("token", settoken);
        editor.commit();
    }


    /**
     * Reads whichever key the caller passes, not a fixed one. setToken stores under "token", so
     * getToken("token") returns that value, while an unset key returns "". getfname, getemail,
     * getMobile, getProfileImage and getUpcFlag work the same way, and their setters use the keys
     * "fname", "email", "mobile", "image" and "upcFlag".
     */
    public String getToken(String getToken) {
        return pref.getString(getToken, "");
    }





    public void setfname(String setfname) {
        editor = pref.edit();
        editor.putString("fname", setfname);
        editor.commit();
    }
    /**
     * The value is stored under "username", which has no dedicated getter. A getter that takes a
     * key, such as getfname("username"), reads it back.
     */
    public void setUsername(String setfname) {
        editor = pref.edit();
        editor.putString("username", setfname);
        editor.commit();
    }
    public String getfname(String getfname) {
        return pref.getString(getfname, "");
    }


    public void setemail(String setemail) {
        editor = pref.edit();
        editor.putString("email", setemail);
        editor.commit();
    }


    public String getemail(String getemail) {
        return pref.getString(getemail, "");
    }


    public void setProfileImage(String setimage) {
        editor = pref.edit();
        editor.putString("image", setimage);
        editor.commit();
    }


    public String getProfileImage(String getimage) {
        return pref.getString(getimage, "");
    }

    public void setDeviceRegister(boolean setParseRegister) {

        editor = pref.edit();
        editor.putBoolean("deviceRegister", setParseRegister);
        editor.commit();
    }
    public void setPushNotify(boolean pushNotify) {

        editor = pref.edit();
        editor.putBoolean("pushNotify", pushNotify);
        editor.commit();
    }


    public void setUserAddedUPCStatus(boolean setUPC) {

        editor = pref.edit();
        editor.putBoolean("isUserAddedUPC", setUPC);
        editor.commit();
    }

    public boolean getUserAddedUPCStatus() {
        return pref.getBoolean("isUserAddedUPC", false);
    }

    public boolean getDeviceRegister() {
        return pref.getBoolean("deviceRegister", false);
    }

    public boolean getPushNotify() {
        return pref.getBoolean("pushNotify", false);
    }


    public void setMobile(String setMobile) {

        editor = pref.edit();
        editor.putString("mobile", setMobile);
        editor.commit();
    }



    public String getMobile(String getMobile) {
        return pref.getString(getMobile, "");
    }

    public void setupcFlag(String setupcFlag) {
        editor = pref.edit();
        editor.putString("upcFlag", setupcFlag);
        editor.commit();
    }


    public String getUpcFlag(String getUpcFlag) {
        return pref.getString(getUpcFlag, "");
    }






    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    /**
     * Defaults to true, so this reports a first launch until setFirstTimeLaunch(false) stores a
     * value.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }


    public void setShareAppUrl(String URL) {
        editor = pref.edit();
        editor.putString("SHARE_AND_EARN", URL);
        editor.commit();
    }

    public void setYSAppUrl(String URL) {
        editor = pref.edit();
        editor.putString("YS_MALL", URL);
        editor.commit();
    }

    public String getShareAppUrl() {
        return pref.getString("SHARE_AND_EARN","");
    }
    public String getYSAppUrl() {
        return pref.getString("YS_MALL","");
    }


    /**
     * Writes a URL under a key the caller chooses. Because all keys share this one file,
     * setAppUrl("SHARE_AND_EARN", url) has the same effect as setShareAppUrl(url), and the key
     * "YS_MALL" matches setYSAppUrl in the same way.
     */
    public void setAppUrl(String title,String URL) {
        editor = pref.edit();
        editor.putString(title, URL);
        editor.commit();
    }

    public String getAppUrl(String title) {
        return pref.getString(title, "");
    }
}
