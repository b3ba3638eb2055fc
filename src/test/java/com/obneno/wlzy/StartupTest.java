/*
 * Covers the launch, the consent dialogs on the splash screen and the policy pages. The web screen
 * is opened first through open, and started must then be the splash intent, which startSplash
 * builds. dialog always means the most recently created dialog, and click lets the main looper run
 * after clicking so posted work has finished before the next assertion.
 */
package com.obneno.wlzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.CookieManager;

import com.obneno.wlzy.activity.LicenseActivity;
import com.obneno.wlzy.activity.SplashActivity;
import com.obneno.wlzy.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start, the consent dialogs and the policy pages. */
public class StartupTest extends AppTest {

    private SplashActivity splash;

    private void startSplash() {
        // Confirms that the intent started over the web screen targets SplashActivity before
        // building it.
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void click(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void startLoadsTheSiteWithRouteCookieUserAgentAndControl() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obneno.wlzy");
        // The route extra is appended to SITE. The test also checks the user agent suffix and the
        // version cookie that the web screen sets.
        open(launcher.putExtra("route", "?#/home"));
        assertEquals(SITE + "?#/home", url());
        assertTrue(view.getSettings().getUserAgentString().endsWith(";yj_native_app Android"));
        assertTrue(CookieManager.getInstance().getCookie(SITE).contains("1395_native_app_version=68"));
        assertNotNull(control);
        startSplash();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void agreeingSavesConsentAsksForStorageAndClosesTheSplashLater() {
        // With no route the web screen loads SITE as is.
        open((String) null);
        assertEquals(SITE, url());
        startSplash();
        click(R.id.btnPositive);
        // Agreeing stores true under "confirm" and requests storage permission with code 10010. A
        // denial still goes on: the splash finishes between 1.9 and 2.1 seconds after the answer.
        assertTrue(SPUtils.init(splash).getBooleanData("confirm", false));
        assertEquals(10010, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(10010, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());

        // A second splash after consent creates no dialog, so the latest dialog is still the old,
        // hidden one.
        Dialog shown = dialog();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(dialog() == shown && !shown.isShowing());
    }

    @Test
    public void decliningAsksAgainAndRefusingClosesSplashAndWebScreen() {
        open((String) null);
        startSplash();
        Dialog license = dialog();
        // Declining swaps the license dialog for a confirm dialog. Its positive button, or its
        // tvShowLicense link, brings the license dialog back.
        click(R.id.btnNegative);
        Dialog confirm = dialog();
        assertTrue(confirm.isShowing() && !license.isShowing());
        click(R.id.btnPositive);
        assertTrue(license.isShowing() && !confirm.isShowing());
        click(R.id.btnNegative);
        confirm.findViewById(R.id.tvShowLicense).performClick();
        assertTrue(license.isShowing() && !confirm.isShowing());
        click(R.id.btnNegative);
        // Refusing in the confirm dialog finishes both the splash and the web screen, and consent
        // stays unsaved.
        confirm.findViewById(R.id.btnNegative).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertTrue(activity.isFinishing());
        assertFalse(SPUtils.init(splash).getBooleanData("confirm", false));
    }

    @Test
    public void policyLinksOpenTheirPages() {
        open((String) null);
        startSplash();
        // The privacy link opens LicenseActivity, which loads protocol.html in its WebView. The
        // user link passes its page in the url extra.
        click(R.id.tvPrivacyLicense);
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        click(R.id.tvUserLicense);
        Intent user = shadowOf(splash).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), privacy.getComponent().getClassName());
        LicenseActivity page = Robolectric.buildActivity(LicenseActivity.class, privacy).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
        assertEquals("https://www.app-site.example/protocol.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://www.app-site.example/user_protocol.html", user.getStringExtra("url"));
    }
}
