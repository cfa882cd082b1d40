/*
 * Stores the user's account, a user token and an auth token as strings in one private
 * SharedPreferences file, with a static getter and setter per value and removeUser wiping them
 * all. The context sits in a static field that only the constructor sets, so a Preferences
 * instance must be built before any static method runs, and each later instance replaces the
 * context for every caller.
 */
package com.zaltadex.unity.account;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static Context context;
    private static final String KEY_AUTH_TOKEN = "token";
    private static final String KEY_USER_ACCOUNT = "phonenumber";
    private static final String KEY_USER_PASSWORD = "password";

    public Preferences(Context context) {
        this.context = context;
    }


    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        // The user token is written under the password key, and getUserToken reads that same entry
        // back.
        saveString(KEY_USER_PASSWORD, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_PASSWORD);
    }

    public static void saveAuthToken(String token) {
        saveString(KEY_AUTH_TOKEN, token);
    }

    public static String getAuthToken() {
        return getString(KEY_AUTH_TOKEN);
    }

    private static void removeAuthToken(String authToken) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(authToken);
        editor.commit();
    }

    private static void removeUserAccount(String account) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(account);
        editor.commit();
    }

    public static void removeUser() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // clear() drops every entry in the file, not only the three keys declared above.
        editor.clear();
        editor.commit();
    }

    private static void removeUserToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(token);
        editor.commit();
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit() writes synchronously before returning.
        editor.commit();
    }

    private static String getString(String key) {
        // Returns null when the key was never saved or has been removed.
        return getSharedPreferences().getString(key, null);
    }

    static SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("IvAccount", Context.MODE_PRIVATE);
    }

}
