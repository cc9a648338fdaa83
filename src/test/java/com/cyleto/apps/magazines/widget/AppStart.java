/*
 * Runs the app as a user would see it, with native graphics on a fixed xhdpi screen, and prints
 * and saves what it shows. The steps depend on their order: reset and device setup, launching
 * HomeActivity and waiting for its first rows, scrolling to load the rest, then placing the
 * widget. Each stage gets a fixed run time on the AppHost clock before its texts and a screenshot
 * are written. covers() counts the widget's filled slots.
 */
package com.cyleto.apps.magazines.widget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.apps.magazines.viewer.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens HomeActivity as the launcher does and places the widget as a home screen does,
 * on the service stand-in, then prints what each shows and saves a screenshot of each in target/.
 * Run with the README's start command; the country is -Dcountry (ae by default).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.reset();
        // The country system property overrides ae when given.
        AppHost.country(System.getProperty("country", "ae"));
        // The permission lets the activity try to locate the device if the country is empty.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.waitUntil(() -> activity.findViewById(R.id.items_container) != null
                && ((ViewGroup) activity.findViewById(R.id.items_container)).getChildCount() > 0);
        // A further second lets images and the rest of the first rows arrive.
        AppHost.runFor(1000);
        // The user scrolls to the end, which brings the second half of the rows.
        activity.findViewById(R.id.scroll_view).scrollTo(0, 100000);
        AppHost.runFor(2000);
        ViewGroup rows = activity.findViewById(R.id.items_container);
        System.out.println("== App: " + activity.getActionBar().getTitle());
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  row " + i + ": " + AppHost.texts(rows.getChildAt(i)));
        }
        View screen = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The decor view at the screen's pixel size, so the action bar is in the picture.
        System.out.println("  screenshot: " + AppHost.screenshot(screen, metrics.widthPixels, metrics.heightPixels, "app-home"));

        int widgetId = AppHost.placeWidget();
        // Three seconds for the update services to fill the widget's slots and covers.
        AppHost.runFor(3000);
        View widget = AppHost.widgetView(widgetId);
        System.out.println("== Widget: " + AppHost.texts(widget));
        System.out.println("  slots with a cover: " + covers(widget));
        // 220 dp converted with the display density: at xhdpi, density 2, that is 440 by 440
        // pixels.
        System.out.println("  screenshot: " + AppHost.screenshot(widget, (int) (220 * metrics.density), (int) (220 * metrics.density), "widget"));
    }

    private static int covers(View view) {
        // Counts every view with the row container id, recursing through groups, so nested matches
        // are counted too.
        int count = view.getId() == R.id.widget_row_container ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += covers(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
