/*
 * Checks that four screens each show their expected header text and that tapping their back arrow
 * finishes them. The check helper builds the activity, reads activity_name and clicks
 * finish_activity; the test calls it once per screen.
 */
package com.sollatro.vpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sollatro.vpn.InAppSub.Subscriptions;
import com.sollatro.vpn.R;
import com.sollatro.vpn.activities.about.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private void check(Class<? extends Activity> type, String title) {
        // setup runs create, start and resume, so the header text and the arrow's click listener
        // exist before they are used.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.activity_name)).getText().toString());
        activity.findViewById(R.id.finish_activity).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachScreenShowsItsTitleAndArrowCloses() {
        check(Subscriptions.class, "Subscriptions");
        check(BypassAppsActivity.class, "Bypass apps");
        check(SpeedTestActivity.class, "Speed test");
        check(AboutActivity.class, "About us");
    }
}
