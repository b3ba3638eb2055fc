/*
 * Stand-in for Umeng's sign-in SDK (com.umeng.socialize), which Maven Central does not serve. It
 * signs in with no platform: a request for a profile ends in onCancel, as when nobody finishes the
 * sign-in, unless a test has handed it the profile that the platform would give (setProfile).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> profiles = new HashMap<>();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * For tests: the profile that the platform hands back to the next requests, or null for none.
     */
    public static void setProfile(SHARE_MEDIA platform, Map<String, String> profile) {
        profiles.put(platform, profile);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> profile = profiles.get(platform);
        if (profile == null) {
            listener.onCancel(platform, ACTION_GET_PROFILE);
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, profile);
        }
    }

    /**
     * This stub does nothing here, whereas Umeng's passes the result on to the platform's handler
     * so that the waiting listener gets its answer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
