/*
 * Drives the app inside Robolectric as a home screen would. It resolves the package's launcher
 * intent, builds that activity and prints every visible non-empty text in its view tree. With the
 * row property set, it clicks the innermost clickable view showing that text and lets the main
 * looper run. It then reports what followed: the app's own next activity (built and printed the
 * same way), another app's screen, a toast, or nothing.
 */
package com.sollatro.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a host would: the manifest's launcher activity, printing the texts that its
 * screen shows. With -Drow=NAME it taps the row showing NAME and prints what that opens.
 * Run: mvn -q test -Dtest=AppLauncher [-Drow=FAQ]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device that lacks a screen answers with ActivityNotFoundException.
        shadowOf(app).checkActivities(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launch);
        print(activity);

        // An empty value, the default, stops after the first screen.
        String row = System.getProperty("row", "");
        if (row.isEmpty()) {
            return;
        }
        View target = find(activity.getWindow().getDecorView(), row);
        if (target == null) {
            System.out.println("No row named \"" + row + "\"");
            return;
        }
        System.out.println("> tap " + row);
        target.performClick();
        // Runs the work the click posted to the main thread, so a started activity or toast is
        // recorded before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Only activities in this package are built in-process; an intent to another package is
        // printed as it stands.
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            print(start(next));
        } else if (next != null) {
            System.out.println("Opens system screen: " + next);
        } else if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        } else {
            System.out.println("(nothing opens)");
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so its views exist before
        // they are read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        List<String> lines = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), lines);
        for (String line : lines) {
            System.out.println(line);
        }
    }

    private static void texts(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text, buttons included, is a leaf here; one with empty text is skipped,
        // and only ViewGroups are descended into.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** The innermost clickable view that shows the text. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Children are tried first, so the deepest match wins; for example, a clickable row
        // holding the texts FAQ and Help matches -Drow=faq unless its FAQ TextView is itself
        // clickable.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (view.isClickable()) {
            List<String> shown = new ArrayList<>();
            texts(view, shown);
            for (String s : shown) {
                if (s.equalsIgnoreCase(text)) {
                    return view;
                }
            }
        }
        return null;
    }
}
