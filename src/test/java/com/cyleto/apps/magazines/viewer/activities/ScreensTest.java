/*
 * Drives HomeActivity through search, the navigation drawer, the Downloads grid and the Settings
 * preferences, and checks what each shows and which activities it starts. setUp resets the shared
 * singletons, sets the device country and clears SearchActivity's static query state. Each test
 * then calls open(), so Discover has finished loading before the screen under test is reached. The
 * helpers screen(), grid() and search() read the content frame, read the card grid and type a
 * query as a user does. install() registers packages with the shadow package manager before the
 * activity starts.
 */
package com.cyleto.apps.magazines.viewer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.model.DrawerItem;
import com.cyleto.apps.magazines.widget.AppHost;
import com.cyleto.apps.magazines.widget.HostRunner;
import com.cyleto.apps.magazines.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/**
 * The screens around Discover: search from the action bar, the drawer, Downloads and Settings,
 * each opened in HomeActivity as the user does.
 */
@RunWith(HostRunner.class)
public class ScreensTest {
    /**
     * Set by open(); the helpers below dereference it, so they only work after open() has run.
     */
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // The singletons still hold the previous test's application; without the reset they would
        // serve a stale context.
        AppHost.reset();
        AppHost.country("ae");
        // SearchActivity keeps the query and the expanded flag in static fields, which outlive one
        // test; clearing them stops an earlier search from reappearing.
        SearchActivity.searchQuery = "";
        SearchActivity.searchExpanded = false;
    }

    /** Opens the app and lets Discover load, so its late answers do not race the test. */
    private void open() throws Exception {
        // setup() runs the whole create-to-resume sequence, so the options menu exists for
        // search() and clickMenuItem.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.waitUntil(() -> screen().contains("Featured"));
    }

    private List<String> screen() {
        // Collects visible, non-empty texts in order from the fragment container, so the result
        // follows whichever fragment is shown.
        return AppHost.texts(activity.findViewById(R.id.content_frame));
    }

    /** The grid of the screen on show (search results, a category, Downloads). */
    private GridView grid() {
        // Null while no screen with a card grid is shown, which is why callers check grid() !=
        // null before counting children.
        return activity.findViewById(R.id.magazineCardGridView);
    }

    /** Expands the search item, types the query and presses Enter in the field. */
    private void search(String query) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        // Expanding the item makes its action view available; the field lookup below depends on
        // it.
        item.expandActionView();
        EditText field = item.getActionView().findViewById(R.id.search_input);
        field.setText(query);
        // Only an ACTION_DOWN of Enter is sent, and that alone submits the query here.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchShowsTheServiceResults() throws Exception {
        open();
        // A query of blanks must not open a search screen: after 300 ms no fragment tagged
        // SearchFragment exists.
        search("   ");
        AppHost.runFor(300);
        assertNull(activity.getFragmentManager().findFragmentByTag("SearchFragment"));

        search("gulf");
        AppHost.waitUntil(() -> grid() != null && grid().getChildCount() > 0);
        assertEquals("gulf", activity.getActionBar().getTitle());
        // Each card gives two texts, its name and then its price label.
        assertEquals(List.of("Gulf Weekly", "Free"), AppHost.texts(grid()));

        search("zzz");
        AppHost.waitUntil(() -> screen().contains(activity.getString(R.string.msg_no_items_available)));
    }

    @Test
    public void drawerListsTheCategoriesAndOpensOne() throws Exception {
        open();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The home button opens the drawer; its list fills once the categories arrive, hence the
        // wait for six entries.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppHost.waitUntil(() -> AppHost.texts(drawer).size() == 6);
        assertEquals(List.of("Discover", "Downloads", "Categories", "News", "Lifestyle", "Sport"),
                AppHost.texts(drawer));

        // Position 4 is Lifestyle in the list above: Discover 0, Downloads 1, Categories 2, News
        // 3, Lifestyle 4.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        AppHost.waitUntil(() -> grid() != null && grid().getChildCount() == 2);
        assertEquals("Lifestyle", activity.getActionBar().getTitle());
        assertEquals(List.of("Maison Style", "Free", "Oasis Living", "Paid"), AppHost.texts(grid()));
    }

    @Test
    public void downloadsListInstalledMagazinesWithTheirCovers() throws Exception {
        install("gulfweekly", "Gulf Weekly");
        install("maisonstyle", "Maison Style");
        open();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // A null view is enough: position 1 is Downloads, and the click reaches the list's item
        // click listener.
        drawer.performItemClick(null, 1, 1);
        AppHost.waitUntil(() -> grid() != null && grid().getChildCount() == 2);
        assertEquals("Downloads", activity.getActionBar().getTitle());
        // Sorted, because only the set of labels is checked and not their order.
        assertEquals(List.of("Gulf Weekly", "Maison Style"), AppHost.texts(grid()).stream().sorted().toList());
        // The covers are getPageCover's pages, stored in tbl_installed_magaziness: Gulf Weekly has three, Maison Style one.
        for (int i = 0; i < 2; i++) {
            DrawerItem item = (DrawerItem) grid().getAdapter().getItem(i);
            // The summary holds the package name, so its suffix tells which of the two installed
            // magazines this card is.
            boolean gulf = item.getSummary().endsWith(".gulfweekly");
            String pages = "http://" + System.getProperty("magazines.service") + (gulf ? "/pages/11/" : "/pages/21/");
            assertEquals(pages + "front_555.png", item.getTitle());
            // Only a magazine with more than one page gets a second cover in the keyword; Maison
            // Style's single page leaves it null.
            assertEquals(gulf ? pages + "inside_555.png" : null, item.getKeyword());
            // The thumbnail stored for the package must equal the shown cover.
            assertEquals(item.getTitle(), CardDatabase.getInstance(activity).getInstalledMagazine(item.getSummary()).getMainThumb());
        }
    }

    @Test
    public void settingsShowVersionLicencesAndTheAccountLists() throws Exception {
        open();
        // Another version name than the fallback 1.0 shows that it is read.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.5";
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_settings, 0);
        AppHost.waitUntil(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PreferenceFragment);
        assertEquals("Settings", activity.getActionBar().getTitle());
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.content_frame);
        assertEquals("2.5", settings.findPreference("pref_version").getSummary());
        ListView list = settings.getView().findViewById(android.R.id.list);

        // Position 4 is the licence entry; its click shows an alert dialog.
        list.performItemClick(null, 4, 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.preferences_lisence_dialog_title),
                shadowOf(dialog).getTitle());

        // Without an account the box unchecks; with no sign-in app nothing is asked.
        CheckBoxPreference subscribed = (CheckBoxPreference) settings.findPreference("pref_subscribed_list");
        // Position 0 is the subscribed-list box; with no account the click leaves it unchecked and
        // starts nothing.
        list.performItemClick(null, 0, 0);
        assertFalse(subscribed.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ComponentName signIn = new ComponentName("com.osp.app.signin", "com.osp.app.signin.SignIn");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Registering a launcher filter for the sign-in activity lets the package manager resolve
        // it.
        pm.addActivityIfNotPresent(signIn);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(signIn, launcher);
        // With the sign-in app present the box still stays unchecked, and the sign-in activity is
        // started for a result.
        list.performItemClick(null, 0, 0);
        assertFalse(subscribed.isChecked());
        assertEquals(signIn, shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
    }

    private static void install(String suffix, String label) {
        PackageInfo info = new PackageInfo();
        // The suffix is appended to the viewer's package prefix; the label is the non-localized
        // name that Downloads shows.
        info.packageName = "com.cyleto.apps.magazines.viewer." + suffix;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
    }
}
