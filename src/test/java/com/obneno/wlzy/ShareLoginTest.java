/*
 * Checks the share and WeChat login messages against UMShareAPI, whose WeChat profile a test may
 * set and the @After method clears. Sharing needs an installed app that can take a plain-text
 * ACTION_SEND in the platform's package, and only then does the page get shareCallback. Login
 * hands the profile to the page as WeixinBean JSON; with no profile the page gets nothing.
 */
package com.obneno.wlzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.google.gson.Gson;
import com.obneno.wlzy.bean.WeixinBean;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Sharing and signing in through the Umeng stand-in. */
public class ShareLoginTest extends AppTest {

    /**
     * The profile is static, so it is cleared after every test; otherwise a later login test would
     * succeed without setting one.
     */
    @After
    public void noProfile() {
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, null);
    }

    /**
     * Every share points at the article route on the app's own site.
     */
    private void share(String type, String wxType, String title) {
        Map<String, Object> share = new HashMap<>();
        share.put("type", type);
        share.put("wx_type", wxType);
        share.put("title", title);
        share.put("url", SITE + "?#/article");
        send("setShareContent", share);
    }

    @Test
    public void shareGoesToThePlatformsAppAndCallsBack() {
        open("?#/article");
        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        weChat.activityInfo.name = "com.tencent.mm.Share";
        // Registers one resolver match for a plain-text send to the WeChat package. Without it no
        // share target exists, as the next test shows.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm"), weChat);
        // Type "0" with an empty title shares with "wlzy" as EXTRA_SUBJECT. The page callback then
        // receives the text null.
        share("0", null, "");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("wlzy", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(call("shareCallback", "null"), url());
    }

    @Test
    public void shareWithoutThePlatformsAppEndsWithoutCallback() {
        open("?#/article");
        // With no platform app installed, none of the four share types starts an activity or
        // changes the URL.
        share("0", "1", "t");
        share("1", null, "t");
        share("2", null, "t");
        share("3", null, "t");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(SITE + "?#/article", url());
    }

    @Test
    public void weChatLoginHandsTheProfileToThePage() {
        open("?#/login");
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "o1");
        profile.put("unionid", "u1");
        profile.put("name", "n");
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, profile);
        send("wxLogin", java.util.Collections.singletonMap("type", "1"));
        WeixinBean expected = new WeixinBean();
        expected.setType("1");
        expected.setOpenid("o1");
        expected.setUnionid("u1");
        expected.setName("n");
        // The first argument is empty, and the second is the profile serialized through the same
        // WeixinBean type with the login type attached.
        assertEquals(String.format("javascript:YouJueManager.getInstance().youjueWXLoginSuccess('%s','%s')", "", new Gson().toJson(expected)), url());
    }

    @Test
    public void loginNobodyFinishesSendsNothing() {
        open("?#/login");
        // No profile is set, so none of the three login types completes, and the page keeps its
        // route URL.
        send("wxLogin", java.util.Collections.singletonMap("type", "1"));
        send("wxLogin", java.util.Collections.singletonMap("type", "2"));
        send("wxLogin", java.util.Collections.singletonMap("type", "3"));
        assertEquals(SITE + "?#/login", url());
    }
}
