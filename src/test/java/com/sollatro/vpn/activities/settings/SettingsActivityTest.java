/*
 * Tests the settings screen for unpaid and premium users by writing an int under "premium" in the
 * "prefs" shared preferences before the activity is built. A row tap becomes the class of the next
 * started activity, read from Robolectric's application shadow, or null when nothing started. Each
 * test can then assert where a tap led and read any toast shown instead. The tests cover the gated
 * rows, the premium row's text and arrow, the header, the back arrow, and system screens that may
 * be missing.
 */
package com.sollatro.vpn.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sollatro.vpn.InAppSub.Subscriptions;
import com.sollatro.vpn.R;
import com.sollatro.vpn.activities.BypassAppsActivity;
import com.sollatro.vpn.activities.SpeedTestActivity;
import com.sollatro.vpn.activities.about.AboutActivity;
import com.sollatro.vpn.activities.faq.Faq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivity open(int premium) {
        // Zero writes nothing, so the unpaid case relies on the key being absent; commit writes
        // synchronously, so the activity sees the value when it is created.
        if (premium != 0) {
            app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("premium", premium).commit();
        }
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Class<?> tap(SettingsActivity activity, int row) throws Exception {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each tap sees only
        // what it started itself.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Loading the class lets tests compare against class literals; forName throws if the
        // component names a class that is not on the test classpath.
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    private String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidUserIsSentToSubscriptions() throws Exception {
        SettingsActivity activity = open(0);
        assertEquals("Settings", text(activity, R.id.activity_name));
        assertEquals(app.getString(R.string.menu_premium), text(activity, R.id.tv_pro));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_active).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_next_arrow).getVisibility());
        // Without premium, the bypass, speed test and premium rows all lead to Subscriptions.
        assertEquals(Subscriptions.class, tap(activity, R.id.bypass_apps_ll));
        assertEquals(Subscriptions.class, tap(activity, R.id.speed_test_ll));
        assertEquals(Subscriptions.class, tap(activity, R.id.premium_ll));
        assertEquals(Faq.class, tap(activity, R.id.faq_ll));
        assertEquals(AboutActivity.class, tap(activity, R.id.about_ll));
    }

    @Test
    public void premiumUserOpensGatedScreens() throws Exception {
        SettingsActivity activity = open(1);
        assertEquals(app.getString(R.string.try_premium), text(activity, R.id.tv_pro));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_active).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_next_arrow).getVisibility());
        assertEquals(BypassAppsActivity.class, tap(activity, R.id.bypass_apps_ll));
        assertEquals(SpeedTestActivity.class, tap(activity, R.id.speed_test_ll));
        // For a premium user the premium row starts nothing and shows a toast instead.
        assertNull(tap(activity, R.id.premium_ll));
        assertEquals("You are already a premium user.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyValueOneIsPremium() throws Exception {
        // Writing 2 still routes the bypass row to Subscriptions, so only the value 1 counts as
        // premium here.
        SettingsActivity activity = open(2);
        assertEquals(Subscriptions.class, tap(activity, R.id.bypass_apps_ll));
    }

    @Test
    public void systemScreensOpenOnlyWhenTheyExist() throws Exception {
        // With the check on, starting an activity that no registered activity resolves fails, and
        // the screen is expected to show a toast rather than start anything.
        shadowOf(app).checkActivities(true);
        SettingsActivity activity = open(0);
        assertNull(tap(activity, R.id.vpn_settings_ll));
        assertNull(tap(activity, R.id.data_usage_ll));
        assertEquals("Cannot Data usage", ShadowToast.getTextOfLatestToast());

        // Without the check every screen exists, as on a device that has them.
        shadowOf(app).checkActivities(false);
        activity.findViewById(R.id.data_usage_ll).performClick();
        Intent usage = shadowOf(app).getNextStartedActivity();
        // The data usage row targets the system settings screen by explicit component.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", usage.getComponent().getClassName());
        // One toast across all three taps: the failed data usage tap showed it, so neither the VPN
        // settings tap nor the successful start added another.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void arrowClosesTheScreen() {
        SettingsActivity activity = open(0);
        activity.findViewById(R.id.finish_activity).performClick();
        assertTrue(activity.isFinishing());
    }
}
