/*
 * Persists settings and session data in one private Android SharedPreferences file named
 * ColdChain, through a singleton whose instance methods all go through one static
 * SharedPreferences handle. getInstance opens that file on its first call, and every instance
 * comes from it. The typed store and get pairs wrap the generic getString, getLong, setString and
 * setLong helpers. String getters turn a missing or empty value into null, ids and codes are kept
 * as longs and cast back to int, and the user record is saved as Gson JSON.
 */
package com.calberen.captain.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calberen.captain.models.UserModel;

public class AppSharedPreferences {

    /*for using Shared Preference*/
    private static final String PREFERENCE_FILE_KEY = "ColdChain";
    /**
     * These keys are private, but a caller passing the same text to getString or setString reaches
     * the same entry.
     */
    private static final String ADMIN_EMAIL = "admin_email";
    private static final String ADMIN_PHONE = "admin_phone";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String PREF_USER_DATA = "user_data";
    private static final String PREF_IMAGE_BASE_URL = "image_base_url";
    private static final String PREF_CITY_ID = "city_id";
    private static final String PREF_AREA_ID = "area_id";
    private static final String PREF_COUNTRY_CODE = "country_code";
    private static final String PREF_CURRENCY = "currency";

    /**
     * Set in getInstance before mPrefData, so any instance obtained there already has an open
     * file.
     */
    private static SharedPreferences mSharedPref;

    /**
     * Public and non-final, so other code can read it directly; null until getInstance has run.
     */
    public static AppSharedPreferences mPrefData;

    /**
     * Public, so code outside this class can pass these keys to the key-based getters and setters.
     */
    public static final String PREF_SHOW_TUT = "intro";
    public static final String PREF_LOGIN_SPLASH = "login_splash";


    private static final String LANGUAGE = "language";
    private static final String PREF_RECENT_COUNTRY_CODE = "recent_country_code";
    private static final String PREF_SAVED_PHONE = "saved_phone";
    private static final String PREF_SAVED_PASSWORD = "saved_password";


    private AppSharedPreferences() {
    }

    /**
     * Only the first call's Context opens the file; later calls return the same instance and
     * ignore their argument.
     */
    public static AppSharedPreferences getInstance(Context context) {
        if (mSharedPref == null) {
            mSharedPref = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        }
        if (mPrefData == null) {
            mPrefData = new AppSharedPreferences();
        }
        return mPrefData;
    }

    /**
     * Missing keys read as "", false or 0, so an absent entry and a stored default look the same.
     */
    public String getString(String key) {
        return mSharedPref.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return mSharedPref.getBoolean(key, false);
    }

    public long getLong(String key) {
        return mSharedPref.getLong(key, 0);
    }

    /**
     * Returns the stored string for the key, or "" when it is absent, exactly as getString does.
     */
    public String contains(String key) {
        return mSharedPref.getString(key, "");
    }

    /**
     * commit writes to disk synchronously on the calling thread, so the value is persisted by the
     * time this returns.
     */
    public void setString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Gson writes the model's fields as one JSON string under a single key, replacing any
     * previously stored user.
     */
    public void storeUserDetails(UserModel model) {
        Gson gson = new Gson();
        setString(PREF_USER_DATA, gson.toJson(model));
    }

    /**
     * Returns null when nothing is stored; otherwise Gson builds a new UserModel on each call, and
     * malformed JSON makes Gson throw.
     */
    public UserModel getUserDetails() {
        Gson gson = new Gson();
        String json = getString(PREF_USER_DATA);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return gson.fromJson(json, UserModel.class);
        }
    }

    /**
     * Same parsing as getUserDetails, applied to the given string instead of the stored one; null
     * or empty input gives null.
     */
    public UserModel jsontoUserModel(String json) {
        Gson gson = new Gson();
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return gson.fromJson(json, UserModel.class);
        }
    }

    public void storeAuthToken(String token) {
        setString(AUTH_TOKEN, token);
    }

    /**
     * An empty stored token comes back as null, the rule the other string getters follow, so
     * storing "" reads the same as never storing.
     */
    public String getAuthToken() {
        String token = getString(AUTH_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return null;
        } else {
            return token;
        }
    }
    public void storeAdminEmail(String admin_email) {
        setString(ADMIN_EMAIL, admin_email);
    }

    public String getAdminEmail() {
        String adminEmail = getString(ADMIN_EMAIL);
        if (TextUtils.isEmpty(adminEmail)) {
            return null;
        } else {
            return adminEmail;
        }
    }

    public void storeAdminPhone(String admin_phone) {
        setString(ADMIN_PHONE, admin_phone);
    }

    public String getAdminPhone() {
        String adminPhone = getString(ADMIN_PHONE);
        if (TextUtils.isEmpty(adminPhone)) {
            return null;
        } else {
            return adminPhone;
        }
    }

    public void storeImagBaseUrl(String imgBasePath) {
        setString(PREF_IMAGE_BASE_URL, imgBasePath);
    }

    /**
     * Falls back to AppGlobalConstant.IMAGE_BASE_URL instead of null, so callers get a base URL
     * even before one is stored.
     */
    public String getImagBaseUrl() {
        String stored_IMAGE_BASE_URL = getString(PREF_IMAGE_BASE_URL);
        if (TextUtils.isEmpty(stored_IMAGE_BASE_URL)) {

            return AppGlobalConstant.IMAGE_BASE_URL ;
        } else {
            return stored_IMAGE_BASE_URL;
        }
    }

    public void storeLanguage(String language) {
        setString(LANGUAGE, language);
    }

    public String getLanguage() {
        String stored_language = getString(LANGUAGE);
        if (TextUtils.isEmpty(stored_language)) {
            return null;
        } else {
            return stored_language;
        }
    }

    public void storeRecentCountry(String recentCountry) {
        setString(PREF_RECENT_COUNTRY_CODE, recentCountry);
    }

    public String getRecentCountry() {
        String stored_recentCountry = getString(PREF_RECENT_COUNTRY_CODE);
        if (TextUtils.isEmpty(stored_recentCountry)) {
            return null;
        } else {
            return stored_recentCountry;
        }
    }


    /**
     * Stored as a long, which holds any int without loss; getCountryCode casts it back, so
     * storeCountryCode(92) then getCountryCode() gives 92, and 0 when nothing was stored.
     */
    public void storeCountryCode(int countryCode) {
        setLong(PREF_COUNTRY_CODE, countryCode);
    }

    public int getCountryCode() {
        return (int) getLong(PREF_COUNTRY_CODE);
    }



    /**
     * City and area ids use the same long storage and int cast, so an unset id reads as 0,
     * matching the 0 start of AppGlobalConstant.CITY_ID and AREA_ID.
     */
    public void storeCityId(int cityid) {
        setLong(PREF_CITY_ID, cityid);
    }

    public int getCityId() {
        return (int) getLong(PREF_CITY_ID);
    }


    public void storeAreaId(int areaId) {
        setLong(PREF_AREA_ID, areaId);
    }

    public int getAreaId() {
        return (int) getLong(PREF_AREA_ID);
    }

    public void storeCurrency(String currency) {
        setString(PREF_CURRENCY, currency);
    }

    public String getCurrency() {
        String stored_currency = getString(PREF_CURRENCY);
        if (TextUtils.isEmpty(stored_currency)) {

            return null;
        } else {
            return stored_currency;
        }
    }

    public void storePhone(String Phone) {
        setString(PREF_SAVED_PHONE, Phone);
    }

    public String getStoredPhone() {
        String stored_phone = getString(PREF_SAVED_PHONE);
        if (TextUtils.isEmpty(stored_phone)) {

            return null;
        } else {
            return stored_phone;
        }
    }


    /**
     * Kept as the given string under its own key and read back by getStoredPassword with the
     * empty-to-null rule.
     */
    public void storePassword(String Password) {
        setString(PREF_SAVED_PASSWORD, Password);
    }

    public String getStoredPassword() {
        String stored_password = getString(PREF_SAVED_PASSWORD);
        if (TextUtils.isEmpty(stored_password)) {

            return null;
        } else {
            return stored_password;
        }
    }
}
