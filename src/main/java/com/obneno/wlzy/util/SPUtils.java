/*
 * Every write uses apply, so reads see it at once while the disk write happens later. The login
 * user is kept three ways: as JSON, and as separate user_id and token keys.
 */
package com.obneno.wlzy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obneno.wlzy.bean.MemberDTO;
import com.obneno.wlzy.bean.UserInfoBean;

/**
 * The app's key-value storage, on one SharedPreferences file.
 */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences("wlzy", Context.MODE_PRIVATE);
    }

    public static SPUtils init(Context context) {
        // Using the application context keeps the wrapper from holding on to an Activity.
        return new SPUtils(context.getApplicationContext());
    }

    public void addBooleanData(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanData(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void addStringData(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getStringData(String key) {
        // A missing string comes back as an empty string, never null.
        return getStringData(key, "");
    }

    public String getStringData(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void addIntData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * @return the user stored under "user_info", or null when nobody is logged in
     */
    public MemberDTO getLoginUser() {
        String userInfo = getStringData("user_info");
        return TextUtils.isEmpty(userInfo) ? null : new Gson().fromJson(userInfo, MemberDTO.class);
    }

    /**
     * For c_id 7 with no token, Gson writes {"c_id":7} because it skips nulls, user_id becomes 7,
     * and putString with null removes the token key. getLoginUser then returns a MemberDTO whose
     * c_nick and c_avatar are null.
     */
    public void saveUserInfo(UserInfoBean userInfo) {
        addStringData("user_info", new Gson().toJson(userInfo));
        addIntData("user_id", userInfo.getC_id());
        addStringData("token", userInfo.getToken());
    }
}
