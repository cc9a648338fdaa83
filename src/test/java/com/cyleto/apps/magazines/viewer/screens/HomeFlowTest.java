/*
 * Runs HomeActivity from launch through the Discover rows, an opened row's grid and a tap on a
 * magazine card. Network, country, account and location are set on the device through AppHost and
 * Robolectric shadows before launch() starts the activity and waits for rows or a message.
 * titles(), row(), message() and fragment() read the result back from the view tree and the
 * fragment manager. Tests that scroll call scrollToEnd(), because Discover adds its later rows
 * only after the scroll view reaches its end. GeocoderInAe replaces reverse lookups for the
 * location test.
 */
package com.cyleto.apps.magazines.viewer.screens;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.apps.magazines.viewer.activities.HomeActivity;
import com.cyleto.apps.magazines.viewer.adapters.MagazineCardAdapter;
import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.model.CategoryItem;
import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.widget.AppHost;
import com.cyleto.apps.magazines.widget.HostRunner;
import com.cyleto.apps.magazines.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Discover, opening a row and tapping a magazine, through HomeActivity on the service stand-in.
 */
@RunWith(HostRunner.class)
public class HomeFlowTest {
    /**
     * Gulf Weekly's package name; both the store URI and the launch component are built from it.
     */
    private static final String GULF = "com.cyleto.apps.magazines.viewer.gulfweekly";

    @Before
    public void setUp() throws Exception {
        // Fresh singletons per test, so rows cached in memory by an earlier test do not show.
        AppHost.reset();
    }

    @Test
    public void discoverShowsTheServiceRowsAndKeepsThemForOffline() throws Exception {
        AppHost.country("ae");
        AppHost.online(false);
        // Offline on a first start nothing has been stored yet, so the no-connection message is
        // expected.
        assertEquals(AppHost.app().getString(R.string.no_connection_message), message(launch()));

        AppHost.online(true);
        // Only the first two rows show at first; the remaining three arrive after the scroll to
        // the end.
        HomeActivity home = launch();
        assertEquals(asList("Featured", "What's new"), titles(home));
        scrollToEnd(home);
        assertEquals(asList("Featured", "What's new", "News", "Lifestyle", "Sport"), titles(home));
        // Captured after all five rows loaded; the offline start below must reproduce these texts
        // exactly.
        List<String> shown = AppHost.texts(home.findViewById(R.id.items_container));

        // Started again without a network: the stored rows show.
        AppHost.reset();
        // reset clears only the in-memory singletons, so the rows stored during the online start
        // are still there to be read.
        AppHost.online(false);
        HomeActivity offline = launch();
        scrollToEnd(offline);
        assertEquals(shown, AppHost.texts(offline.findViewById(R.id.items_container)));
    }

    /**
     * On this tall screen the first two rows do not fill the scroll view, so no scroll can reach
     * an end; all five rows must still show within 500 ms.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    public void discoverShowsEveryRowWhenTheFirstHalfLeavesNothingToScroll() throws Exception {
        AppHost.country("ae");
        HomeActivity home = launch();
        AppHost.runFor(500);
        assertEquals(asList("Featured", "What's new", "News", "Lifestyle", "Sport"), titles(home));
    }

    @Test
    public void discoverSignedInShowsSubscriptions() throws Exception {
        AppHost.country("ae");
        // An account of the sign-in app's type is what adds the Subscriptions row after the first
        // two.
        AppHost.signIn("reader@example.com");
        HomeActivity home = launch();
        assertEquals(asList("Featured", "What's new", "Subscriptions"), titles(home));
        // A row's texts begin with its title, followed by each card's name and price label.
        assertEquals(asList("Subscriptions", "Desert Business", "Paid", "Goal Arabia", "Free"),
                AppHost.texts(row(home, 2)));
        // Rotated, the subscription row keeps the card height of the rows beside it.
        home.onConfigurationChanged(new Configuration(home.getResources().getConfiguration()));
        // onConfigurationChanged was called directly with a copy of the current configuration;
        // heights are compared from layout params, not from a measured layout.
        assertEquals(rowHeight(home, 1), rowHeight(home, 2));
    }

    /**
     * The shadow Geocoder answers any location with country ae, so Discover loads as it does for
     * ae once a location comes.
     */
    @Test
    @Config(shadows = GeocoderInAe.class)
    public void discoverWithNoCountryLooksUpTheLocation() throws Exception {
        // Location is allowed and the network provider enabled, but no country is set, so the
        // activity has to locate the device.
        LocationManager locations = locating();
        // launch() is not used, because it would wait for rows or a message that only appear after
        // a location arrives.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Listeners are registered asynchronously; waiting for one ensures simulateLocation below
        // reaches it.
        AppHost.waitUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // A ProgressFragment shows while the device is being located.
        assertTrue(fragment(home, ProgressFragment.class) != null);

        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // The coordinates do not matter, since the shadow Geocoder ignores them.
        location.setLatitude(25.2);
        location.setLongitude(55.3);
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup starts at once, not on the 3-second timeout: it stops the updates first.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        AppHost.waitUntil(() -> !titles(home).isEmpty());
        assertEquals(asList("Featured", "What's new"), titles(home));
    }

    @Test
    public void discoverWithNoCountryAndNoLocationSaysNoMagazines() throws Exception {
        // Location is possible, but no fix is ever simulated.
        locating();
        // No location comes: the lookup runs on its timeout, with no country.
        HomeActivity home = launch();
        assertEquals(home.getString(R.string.no_magzines_found), message(home));
        // A timeout that comes after the screen was collected is dropped.
        new MagazineHandler(null).handleMessage(Message.obtain(null, 1));
    }

    @Test
    public void openRowShowsItsMagazinesFromTheService() throws Exception {
        AppHost.country("ae");
        HomeActivity home = launch();
        // The Lifestyle row is the fourth child and only exists after the scroll loads the second
        // half.
        scrollToEnd(home);
        // The Lifestyle row holds Maison Style only in ae; the service's category 2 has two.
        row(home, 3).findViewById(R.id.header_view_container).performClick();
        // Waits for both the fragment swap and the service's answer: a CardGridFragment must exist
        // and its grid must show texts.
        AppHost.waitUntil(() -> fragment(home, CardGridFragment.class) != null
                && AppHost.texts(home.findViewById(R.id.magazineCardGridView)).size() > 0);
        // Two cards of two texts each; Oasis Living comes from the service although the ae row did
        // not list it.
        assertEquals(asList("Maison Style", "Free", "Oasis Living", "Paid"),
                AppHost.texts(home.findViewById(R.id.magazineCardGridView)));
    }

    @Test
    public void openRowWithNoMagazinesOrOfflineShowsMessages() throws Exception {
        AppHost.country("ae");
        HomeActivity home = launch();
        // Category 9 is expected to have no magazines, so the grid screen shows the no-items
        // message.
        show(home, CardGridFragment.newInstance(category(9)));
        assertEquals(home.getString(R.string.msg_no_items_available), message(home));

        // Going offline after launch makes a grid screen opened now show the no-connection message
        // instead of cards.
        AppHost.online(false);
        show(home, CardGridFragment.newInstance(category(1)));
        assertEquals(home.getString(R.string.no_connection_message), message(home));
    }

    @Test
    public void gridCardWithoutIssuesOrIconShowsNeitherOnARecycledView() throws Exception {
        AppHost.country("ae");
        HomeActivity home = launch();
        // Magazine 11 is read from the database filled during launch, so it has issues and an icon
        // that loads.
        Magazine stored = CardDatabase.getInstance(home).getMagazines("_id=?", new String[]{"11"}).get(0);
        Magazine bare = new Magazine();
        bare.setName("Bare");
        // An empty issue list and no icon, so its card should show neither.
        bare.setIssues(new ArrayList());
        MagazineCardAdapter adapter = new MagazineCardAdapter(asList(stored, bare), home, null, MagazineListType.CATEGORY);
        FrameLayout grid = new FrameLayout(home);
        // Without a convertView a new card is inflated; its icon loads asynchronously, hence the
        // wait for a drawable.
        View card = adapter.getView(0, null, grid);
        ImageView icon = card.findViewById(R.id.magazine_card_icon);
        AppHost.waitUntil(() -> icon.getDrawable() != null);
        // The first card's view is passed back as convertView, as a grid recycles views.
        adapter.getView(1, card, grid);
        AppHost.runFor(300);
        // After 300 ms the recycled icon is still empty, so the first magazine's image neither
        // stayed nor arrived late.
        assertNull(icon.getDrawable());
    }

    @Test
    public void tapMagazineOpensItsStorePageOrStartsIt() throws Exception {
        AppHost.country("ae");
        HomeActivity home = launch();
        // The first card of Featured is Gulf Weekly, not installed yet, so the store page is
        // opened with its package name in the URI.
        row(home, 0).findViewById(R.id.magazine_card_container).performClick();
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("samsungapps://ProductDetail/" + GULF, store.getDataString());

        // Installed, its card in the Featured grid starts it.
        ComponentName main = new ComponentName(GULF, GULF + ".Main");
        // A main activity with a launcher filter makes the package manager report the magazine as
        // launchable.
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        row(home, 0).findViewById(R.id.header_view_container).performClick();
        AppHost.waitUntil(() -> home.findViewById(R.id.magazineCardGridView) != null
                && ((ViewGroup) home.findViewById(R.id.magazineCardGridView)).getChildCount() > 0);
        // findViewById returns the first card container in the grid, which now starts the
        // installed app instead of the store.
        home.findViewById(R.id.magazineCardGridView).findViewById(R.id.magazine_card_container).performClick();
        assertEquals(main, shadowOf(AppHost.app()).getNextStartedActivity().getComponent());
    }

    /**
     * Answers every reverse lookup with an address in the United Arab Emirates.
     */
    @Implements(Geocoder.class)
    public static class GeocoderInAe {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only the country code is set; every other address field stays empty.
            Address address = new Address(Locale.US);
            address.setCountryCode("ae");
            return Collections.singletonList(address);
        }
    }

    /**
     * A device that may locate itself over the network, with no location known yet.
     */
    private static LocationManager locating() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // No last known location is set, so nothing is available until a fix is simulated.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return locations;
    }

    /**
     * Opens Discover as the launcher does and waits for its rows or its message.
     */
    private static HomeActivity launch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Either a row title or an error message ends the wait; AppHost fails it after 20 seconds.
        AppHost.waitUntil(() -> !titles(home).isEmpty() || message(home) != null);
        return home;
    }

    /**
     * Lets the rows be laid out, then scrolls to their end.
     */
    private static void scrollToEnd(Activity activity) throws Exception {
        // The rows need a layout before the scroll view has a height to scroll.
        AppHost.runFor(300);
        // 100000 exceeds any content height, so the scroll view clamps the position to its end.
        activity.findViewById(R.id.scroll_view).scrollTo(0, 100000);
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ViewGroup rows = activity.findViewById(R.id.items_container);
        // A null container, as on a message screen, gives an empty list.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            // Children without a title view are skipped.
            TextView title = rows.getChildAt(i).findViewById(R.id.magazine_type_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static int rowHeight(Activity activity, int index) {
        // The header's layout-params height, the value set in code, rather than a measured height.
        return row(activity, index).findViewById(R.id.magazine_card_header_id).getLayoutParams().height;
    }

    private static View row(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.items_container)).getChildAt(index);
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first added fragment of the type, or null when there is none.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The text of the message screen on show, or null.
     */
    private static String message(Activity activity) {
        ErrorFragment error = fragment(activity, ErrorFragment.class);
        // Also null while the fragment exists but its view has not been created yet.
        return error == null || error.getView() == null ? null
                : ((TextView) error.getView().findViewById(R.id.error_message)).getText().toString();
    }

    /**
     * Shows a screen in the content frame as the drawer does, and waits for its message.
     */
    private static void show(Activity activity, Fragment screen) throws Exception {
        activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commit();
        // Runs the commit at once rather than on the next looper pass, so the wait below sees the
        // new screen.
        activity.getFragmentManager().executePendingTransactions();
        AppHost.waitUntil(() -> message(activity) != null);
    }

    private static CategoryItem category(int id) {
        // Only the id and name are set; the grid screen loads its magazines by the id.
        CategoryItem category = new CategoryItem();
        category.setId(id);
        category.setName("Category " + id);
        return category;
    }
}
