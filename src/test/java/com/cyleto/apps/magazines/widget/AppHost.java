/*
 * Sets up the device state the app reads, delivers the services the app starts, and advances time
 * for the tests and the start run. reset() clears static singletons by reflection so each test
 * binds them to its own application. online(), country() and signIn() change the shadow
 * connectivity, telephony and account managers. runFor() and waitUntil() repeatedly call step(),
 * which advances the main looper, hands queued service starts to deliver() and sleeps so
 * background threads progress. texts() and screenshot() read back what a view tree shows and
 * draws.
 */
package com.cyleto.apps.magazines.widget;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.apps.magazines.viewer.widget.service.ConfigurationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the tests and the start: the magazine service stand-in, the device's
 * network, country and account, and the system's delivery of started services.
 */
public final class AppHost {
    /**
     * Long-lived service instances keyed by class, so repeated starts reach the same object;
     * emptied by reset().
     */
    private static final Map<Class<?>, Service> running = new HashMap<>();

    private AppHost() {
    }

    /**
     * Drops the process-wide singletons that a previous test bound to its own application.
     */
    public static void reset() throws Exception {
        // Forgetting running services makes the next start create an instance on the current
        // application.
        running.clear();
        // Each pair is a class name and a static field name; setting the field to null makes the
        // next access build a new instance.
        for (String[] field : new String[][]{
                {"com.cyleto.apps.magazines.viewer.database.CardDatabase", "instance"},
                {"com.cyleto.apps.magazines.viewer.database.MagazineStore", "instance"},
                {"com.cyleto.apps.magazines.viewer.utilities.PreferencesManager", "instance"},
                {"com.cyleto.apps.magazines.viewer.utilities.AppUtils", "telephonyManager"},
                {"com.squareup.picasso.Picasso", "singleton"}}) {
            // getDeclaredField also finds private fields; a missing class or field throws and
            // fails the test.
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when online; null as the active network is how
        // ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    public static void country(String iso) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    public static void signIn(String name) {
        // The account type is the sign-in app's; the name only labels the account.
        shadowOf(AccountManager.get(app())).addAccount(new Account(name, "com.osp.app.signin"));
    }

    /**
     * Runs the main looper and the started services for the given time.
     */
    public static void runFor(long millis) throws Exception {
        // Wall-clock time; at least one step runs even when millis is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper and the started services until the condition holds; fails after 20 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each step, so one that already holds returns without
        // running anything.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            step();
        }
    }

    private static void step() throws Exception {
        // The looper clock goes forward with real time, so delayed messages come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent intent;
        // Drains every queued start, including starts queued while an earlier one was being
        // delivered.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            deliver(intent);
        }
        // Gives background threads, such as network calls, time to progress between steps.
        Thread.sleep(10);
    }

    /**
     * Delivers a started service as the system does: one instance per service while it runs.
     */
    private static void deliver(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // Starts of any class other than these two are taken from the queue and dropped.
        if (type == WidgetProvider.UpdateWidgetService.class) {
            // Each intent gets a new UpdateWidgetService instance, since an IntentService stops
            // once its work is done.
            WidgetProvider.UpdateWidgetService service = Robolectric
                    .buildService(WidgetProvider.UpdateWidgetService.class, intent).create().get();
            // An IntentService handles its intents on a worker thread.
            Thread worker = new Thread(() -> service.onHandleIntent(intent));
            worker.start();
            // Idling the main looper while waiting lets work the worker posts to the main thread
            // run, so the worker can finish.
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(10);
            }
        } else if (type == ConfigurationService.class) {
            // ConfigurationService is created once and kept, so later starts reach onStartCommand
            // of the same instance.
            Service service = running.get(type);
            if (service == null) {
                service = Robolectric.buildService(ConfigurationService.class, intent).create().get();
                running.put(type, service);
                // The shadow ActivityManager then lists this service as running, for code that
                // checks before starting it.
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app(), ConfigurationService.class);
                shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                        .setServices(Collections.singletonList(info));
            }
            // Every start uses flags 0 and start id 1.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /**
     * Places the widget as a home screen does and lets the app draw it.
     */
    public static int placeWidget() throws Exception {
        // The shadow creates the widget from this layout through WidgetProvider; the 300 ms let
        // the update services draw it.
        int id = shadowOf(AppWidgetManager.getInstance(app()))
                .createWidget(WidgetProvider.class, R.layout.widget_initial_layout);
        runFor(300);
        return id;
    }

    public static View widgetView(int widgetId) {
        // The view the shadow manager holds for the widget id.
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
    }

    /**
     * The texts a view tree shows, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Invisible or gone views are skipped with their children; empty texts are left out.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * Lays the view out at the given size and saves what it draws as target/NAME.png.
     */
    public static File screenshot(View view, int width, int height, String name) throws Exception {
        // Exact measure specs force the given size whatever the view's own layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory; the target directory has to exist already.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument changes nothing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
