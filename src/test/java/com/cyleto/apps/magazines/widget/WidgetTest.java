package com.cyleto.apps.magazines.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyleto.apps.magazines.viewer.activities.HomeActivity;
import com.cyleto.apps.magazines.viewer.activities.LocationCheckerActivity;
import com.cyleto.apps.magazines.viewer.activities.MarketLauncher;
import com.cyleto.apps.magazines.viewer.utilities.PreferencesManager;
import com.cyleto.apps.magazines.viewer.widget.recievers.WidgetAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The widget's jobs and the rules they rest on, placed as a home screen does, over the service
 * stand-in. Covers are told apart by their magazine's colour.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private static final List<Integer> AE = Arrays.asList(0xff1f6fb2, 0xffc0392b, 0xff27ae60, 0xfff39c12);
    /**
     * Indices 1 to 3 of AE, the last three colours, expected for fr; as a view it still compares
     * equal to any list holding the same elements in the same order.
     */
    private static final List<Integer> FR = AE.subList(1, 4);

    @Before
    public void setUp() throws Exception {
        // Runs ahead of each test; tests such as statesSayWhyThereIsNoGrid expect no country and
        // no location permission at their start.
        AppHost.reset();
    }

    @Test
    public void placedWidgetShowsTheCountrysLatestIssues() throws Exception {
        int id = place("ae");
        assertEquals(AE, covers(id));
        assertEquals("ae", PreferencesManager.getInstance().getString("pref_location_country_code", null));
        View widget = AppHost.widgetView(id);
        assertNotNull(widget.findViewById(R.id.child_col_33));
        // The header opens the home screen with the widget id; the extra is read with a default of
        // 0, so a missing id fails the check.
        widget.findViewById(R.id.widget_header_view).performClick();
        Intent home = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(id, home.getIntExtra("extra_widget_id", 0));
        // Placing also scheduled a repeating alarm at AlarmManager.INTERVAL_DAY whose
        // PendingIntent targets WidgetAlarmReceiver; dailyAlarmRefreshesFromTheService fires that
        // same alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(WidgetAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * ldpi gives a display density of 0.75, so the covers are laid out scaled down, yet the same
     * four colours must appear in the same order.
     */
    @Test
    @Config(qualifiers = "ldpi")
    public void placedWidgetDrawsAtADensityBelowOne() throws Exception {
        assertEquals(AE, covers(place("ae")));
    }

    @Test
    public void statesSayWhyThereIsNoGrid() throws Exception {
        // No permission has been granted yet in this test, so a bare placeWidget shows the
        // enable-location text.
        assertEquals(string(R.string.widget_enable_location), text(AppHost.placeWidget()));
        // Permission is granted but no country is known, which gives the no-location text.
        assertEquals(string(R.string.widget_no_location), text(place(null)));
        // Offline, the same kind of placement shows the no-connection text instead.
        AppHost.online(false);
        int id = place(null);
        assertEquals(string(R.string.widget_no_connection), text(id));
        AppHost.widgetView(id).findViewById(R.id.container_view).performClick();
        // The tap retries: the text must first turn to loading and then back to no connection,
        // which shows a new attempt ran and the old text did not just stay.
        AppHost.waitUntil(() -> text(id).equals(string(R.string.widget_loading)));
        AppHost.waitUntil(() -> text(id).equals(string(R.string.widget_no_connection)));
        AppHost.online(true);
        // Back online with the country us, the service gives no magazine, so the no-magazines text
        // shows.
        assertEquals(string(R.string.widget_no_magazines), text(place("us")));
    }

    @Test
    public void tappingAnIssueOpensItsAppOrStorePage() throws Exception {
        int id = place("ae");
        // findViewById returns the first match in depth-first order, so this taps the first slot,
        // whose issue belongs to the gulfweekly package.
        AppHost.widgetView(id).findViewById(R.id.widget_row_container).performClick();
        Intent tap = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MarketLauncher.class.getName(), tap.getComponent().getClassName());
        String pkg = "com.cyleto.apps.magazines.viewer.gulfweekly";
        assertEquals(pkg, tap.getStringExtra("extra_package_name"));
        // No activity is registered for that package yet, so the launcher opens its store page and
        // finishes itself.
        MarketLauncher launcher = Robolectric.buildActivity(MarketLauncher.class, tap).create().get();
        assertEquals("samsungapps://ProductDetail/" + pkg, shadowOf(launcher).getNextStartedActivity().getDataString());
        assertTrue(launcher.isFinishing());

        // With a MAIN/LAUNCHER activity registered for the package, a freshly created launcher
        // starts that activity instead and still finishes.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(main, filter);
        launcher = Robolectric.buildActivity(MarketLauncher.class, tap).create().get();
        assertEquals(main, shadowOf(launcher).getNextStartedActivity().getComponent());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void locationCheckScreenAsksLooksAndRetriesTheWidget() throws Exception {
        // Placed without permission, the widget's container tap opens the location check screen
        // for this widget id.
        int id = AppHost.placeWidget();
        AppHost.widgetView(id).findViewById(R.id.container_view).performClick();
        Intent check = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(id, check.getIntExtra("extra_widget_id", 0));
        // Denied: the dialog's cancel closes the screen, its OK asks for the permission.
        LocationCheckerActivity activity = checkLocation(check);
        assertEquals(string(R.string.location_permission_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Cancelling finished the first screen, so a second one is built to try the OK button.
        activity = checkLocation(check);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The permission request goes out under request code 159357, the same code the result
        // below carries back.
        assertEquals(159357, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granted, but no country is found.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(159357, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // No country has been set in this test, so the lookup finds none and the screen closes
        // with the unavailable toast.
        AppHost.waitUntil(activity::isFinishing);
        assertEquals(string(R.string.location_unavailable_message), ShadowToast.getTextOfLatestToast());
        // A country is found: the widget retries and shows its grid.
        AppHost.country("ae");
        activity = checkLocation(check);
        AppHost.waitUntil(activity::isFinishing);
        AppHost.waitUntil(() -> covers(id).equals(AE));
    }

    @Test
    public void dailyAlarmRefreshesFromTheService() throws Exception {
        int id = place("ae");
        // The country changes after placing, so only a fresh request to the service can produce
        // the fr covers.
        AppHost.country("fr");
        // Sending the alarm's PendingIntent queues the broadcast; idling the main looper delivers
        // it to the receiver before the flag is read.
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The defaults here and below differ, so a missing key fails both checks: the alarm must
        // set the flag, and the finished refresh must clear it.
        assertTrue(PreferencesManager.getInstance().getBoolean("pref_connection_force_refresh", false));
        AppHost.waitUntil(() -> covers(id).equals(FR));
        assertFalse(PreferencesManager.getInstance().getBoolean("pref_connection_force_refresh", true));
    }

    @Test
    public void connectivityBackRebindsIt() throws Exception {
        // Placed offline with no country, the widget shows no connection; the connectivity
        // broadcast after the network and country return is what brings the grid.
        AppHost.online(false);
        int id = place(null);
        AppHost.online(true);
        AppHost.country("ae");
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitUntil(() -> covers(id).equals(AE));
    }

    /**
     * sw600dp-port selects the tablet portrait resources, whose grid holds child_col_33.
     */
    @Test
    @Config(qualifiers = "sw600dp-port")
    public void tabletRotationRedrawsIt() throws Exception {
        int id = place("ae");
        assertNotNull(AppHost.widgetView(id).findViewById(R.id.child_col_33));
        // "+land" adds landscape to the current qualifiers rather than replacing them; the
        // broadcast then tells the app the configuration changed.
        RuntimeEnvironment.setQualifiers("+land");
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        // Waiting for the spinner with no covers shows that the portrait grid was torn down and
        // rebuilt, not left as drawn.
        AppHost.waitUntil(() -> AppHost.widgetView(id).findViewById(R.id.pbLoading).getVisibility() == View.VISIBLE
                && covers(id).isEmpty());
        AppHost.waitUntil(() -> covers(id).equals(AE));
        assertNotNull(AppHost.widgetView(id).findViewById(R.id.child_col_15));
    }

    @Test
    public void bindKeepsStoredIssuesAndSaysWhyWithoutCountry() throws Exception {
        int id = place("ae");
        // An empty list from the service: no magazines, but the store is kept.
        AppHost.country("us");
        send(id, "widget_action_bind");
        assertEquals(string(R.string.widget_no_magazines), text(id));
        // A failed answer: the stored issues are drawn.
        AppHost.country("fr");
        // From here on every request through the app's HTTP client throws; the AE covers drawn
        // after an fr bind show the us bind left the stored issues in place.
        PapergardenApplicaiton.getInstance().getHttpClient().interceptors().add(chain -> {
            throw new IOException("service down");
        });
        send(id, "widget_action_bind");
        assertEquals(AE, covers(id));
        // No country: no location online, the stored issues offline, enable location when denied.
        AppHost.country("");
        send(id, "widget_action_bind");
        assertEquals(string(R.string.widget_no_location), text(id));
        AppHost.online(false);
        send(id, "widget_action_bind");
        assertEquals(AE, covers(id));
        AppHost.online(true);
        // Online with the permission denied, the enable-location text is shown and the stored
        // issues are not.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        send(id, "widget_action_bind");
        assertEquals(string(R.string.widget_enable_location), text(id));
    }

    @Test
    public void templatesTwoAndThreeFillTheirSlots() throws Exception {
        int id = place("ae");
        // Template 2's layout has child_col_22 and no child_col_13, and template 3's has
        // child_col_28; each local bind redraws with the new template and keeps the AE colours.
        PreferencesManager.getInstance().putInt("pref_ui_template", 2, true);
        send(id, "widget_action_local_bind");
        assertEquals(AE, covers(id));
        assertNotNull(AppHost.widgetView(id).findViewById(R.id.child_col_22));
        assertNull(AppHost.widgetView(id).findViewById(R.id.child_col_13));
        PreferencesManager.getInstance().putInt("pref_ui_template", 3, true);
        send(id, "widget_action_local_bind");
        assertEquals(AE, covers(id));
        assertNotNull(AppHost.widgetView(id).findViewById(R.id.child_col_28));
    }

    @Test
    public void removingTheWidgetCancelsItsDailyAlarm() throws Exception {
        int id = place("ae");
        // An explicit intent goes straight to WidgetProvider with the removed widget's id under
        // the platform's own extra key.
        AppHost.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(AppHost.app(), WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        AppHost.runFor(50);
        // The single daily alarm that placing scheduled must be gone.
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /**
     * Places a widget with location permission, in the given network country (null: none known).
     */
    private static int place(String country) throws Exception {
        // A null country leaves whatever country was set before unchanged; an empty string clears
        // it instead.
        if (country != null) {
            AppHost.country(country);
        }
        // Granted before placing, so the new widget gets past the permission check.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return AppHost.placeWidget();
    }

    private static void send(int id, String action) throws Exception {
        // Explicit to WidgetProvider with the id under extra_widget_id; runFor then lets the work
        // the broadcast starts finish before the caller asserts.
        AppHost.app().sendBroadcast(new Intent(AppHost.app(), WidgetProvider.class).setAction(action)
                .putExtra("extra_widget_id", id));
        AppHost.runFor(50);
    }

    private static LocationCheckerActivity checkLocation(Intent intent) {
        // setup() runs create, start and resume, so the screen has shown its dialog or begun its
        // work before the test looks.
        return Robolectric.buildActivity(LocationCheckerActivity.class, intent).setup().get();
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // An AlertDialog button delivers its click through a handler message, so the main looper
        // is idled to run the listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
    }

    private static String string(int res) {
        return AppHost.app().getString(res);
    }

    private static String text(int id) {
        // Joined with single spaces, so comparing with one string passes only when that string is
        // the widget's whole text.
        return String.join(" ", AppHost.texts(AppHost.widgetView(id)));
    }

    /**
     * The colour of each issue slot's cover, in slot order.
     */
    private static List<Integer> covers(int id) {
        // Empty when no slot rows are present, as while the widget is loading.
        List<Integer> colours = new ArrayList<>();
        collect(AppHost.widgetView(id), colours);
        return colours;
    }

    private static void collect(View view, List<Integer> colours) {
        // Visits views depth-first in child order, which is slot order; a row's children are not
        // visited, and its cover is read at the bitmap's centre, for example getPixel(50, 65) on a
        // 100x130 bitmap.
        if (view.getId() == R.id.widget_row_container) {
            Bitmap cover = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.issue_image)).getDrawable()).getBitmap();
            colours.add(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), colours);
            }
        }
    }
}
