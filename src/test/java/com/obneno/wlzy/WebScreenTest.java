/*
 * Checks the back key and page-driven closing on the web screen. On a top-level route, back exits
 * only when pressed twice within 1.5 seconds. On other routes it steps back through WebView
 * history and exits once there is none. SystemClock.sleep moves Robolectric's clock, which is what
 * the press window is measured against.
 */
package com.obneno.wlzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.obneno.wlzy.bean.EventBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The back key and the page closing the screen. */
public class WebScreenTest extends AppTest {

    @Test
    public void backOnTopLevelRouteNeedsASecondPressWithinOneAndAHalfSeconds() {
        open("?#/home");
        SystemClock.sleep(2000);
        activity.onBackPressed();
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 1.6 s after the first press is outside the window, so this press only shows the toast
        // again. The press 1.0 s later then counts as the second and finishes.
        SystemClock.sleep(1600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        SystemClock.sleep(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backElsewhereStepsBackInHistoryThenExits() {
        open("?#/picDetail");
        // On a route that is not top-level, back calls goBack while history remains, and finishes
        // once canGoBack is false.
        shadowOf(view).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(view).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageBackClosesTheScreenAndOtherEventsStepBack() {
        open("?#/picDetail");
        shadowOf(view).setCanGoBack(true);
        // Any event other than close steps the WebView back. control.back(true) posts
        // event_close_window, which finishes the screen.
        EventBean<Object> other = new EventBean<>();
        other.setEvent("event_other");
        EventBus.getDefault().post(other);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        control.back(true);
        assertTrue(events.contains("event_close_window"));
        assertTrue(activity.isFinishing());
    }
}
