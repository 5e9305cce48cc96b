/*
 * Lazily created singleton that caches the signed-in user in memory and mirrors it to the
 * user_info preferences as Gson JSON. init has to run before the cache reflects a stored login;
 * saveUser and logout update memory and storage together, while isLoggedIn and isVip read only the
 * cache.
 */
package com.dordabex.weightt.qrcode.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordabex.weightt.qrcode.App;
import com.dordabex.weightt.qrcode.loginAndVip.model.User;
import com.google.gson.Gson;

/**
 * The logged-in user, kept as JSON in SharedPreferences so it survives a restart.
 */
public class UserManager {
    private static final String KEY_USER = "user";
    private static UserManager instance;
    private User curUser;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void init() {
        String json = prefs().getString(KEY_USER, null);
        // No stored JSON leaves curUser null, which reads as logged out.
        curUser = json == null ? null : new Gson().fromJson(json, User.class);
    }

    public void saveUser(User user) {
        curUser = user;
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public void logout() {
        curUser = null;
        prefs().edit().remove(KEY_USER).apply();
    }

    public boolean isLoggedIn() {
        return curUser != null;
    }

    public boolean isVip() {
        // Only isVip equal to 1 counts; any other value, or no user, is not VIP.
        return curUser != null && curUser.getIsVip() == 1;
    }

    public User getCurUser() {
        return curUser;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }
}
