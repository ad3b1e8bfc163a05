/*
 * Holds fixed configuration values for the app's network layer: a base server address taken from a
 * JVM system property, relative endpoint paths that are appended to it, two response status codes
 * and one integer constant. Every member is a static final field, so each value is fixed once the
 * class loads.
 */
package com.utils;

public class Constants {

    /**
     * Base URL for API calls, read once from the JVM system property "server.host"; the endpoint
     * names below are relative paths, so this value keeps its trailing slash.
     */
    public final static String SERVER_HOST = System.getProperty("server.host", "https://www.app-backend.example/api/v1/");
    /**
     * Status codes are held as String values rather than ints, so anything compared with them must
     * be text such as "200".
     */
    public static final String STATUS_SUCCESS = "200";
    public static final String STATUS_ERROR = "404";

    public static final String URL_PHARMACY = "";


    public static final String FORGOT_PASSWORD = "forgetPassword";



    public static final String SEND_OTP= "send-otp";
    public static final String CREATE_ACCOUNT= "create-account";
    public static final String VERIFY_OTP= "verify-otp";
    public static final String VERIFY_PASSWORD= "verify-pass";
    public static final String CHECK_USERNAME= "check-username";

    public static final String CHECK_USER_STATUS= "check-user-status";
    public static final String GET_SETTINGS = "getSettings";
    public static final String PRODUCT_VERIFY= "product-verify";
    public static final String FETCH_ALL_UPC= "account/upcs";
    public static final String DELETE_UPC= "account/delete-upc";
    public static final String ADD_UPC= "account/add-upc";
    public static final String LUCKY_DRAWS= "lucky-draws";
    /**
     * Both filter constants reuse the lucky-draws path with the query string already attached, so
     * each is a complete relative path and needs nothing appended to select the filter.
     */
    public static final String FILTER_ALL= "lucky-draws?filter=all";
    public static final String FILTER_MONTH= "lucky-draws?filter=month";
    public static final String LUCKY_DRAW_CHECK = "lucky-draws-check";
    public static final String UPDATE_PROFILE = "account/update-profile";
    public static final String UPDATE_PROFILE_IMAGE = "account/profile-image";

    public static final int PERMISSION_READ_PHONE_STATE = 100;

}
