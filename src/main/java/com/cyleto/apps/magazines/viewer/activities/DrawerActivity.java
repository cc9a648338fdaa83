/*
 * Switches screens by replacing the fragment in content_frame, and uses selectedIndex and
 * drawerEnabled together to decide what the home button and Back do. onBackPressed first hides a
 * visible drawer. It then returns to Discover through selectItem(0) when another row or a screen
 * without a row is showing, and only otherwise leaves the activity. Categories arrive later from
 * CategoryLoadTask, which rebuilds the adapter's sections. Search and settings set selectedIndex
 * to -1 and disable the drawer.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.cyleto.apps.magazines.viewer.adapters.DrawerAdapter;
import com.cyleto.apps.magazines.viewer.model.CategoryItem;
import com.cyleto.apps.magazines.viewer.model.IconEntry;
import com.cyleto.apps.magazines.viewer.screens.CardGridFragment;
import com.cyleto.apps.magazines.viewer.screens.DownloadGridFragment;
import com.cyleto.apps.magazines.viewer.screens.HomeFragment;
import com.cyleto.apps.magazines.viewer.screens.SettingsFragment;
import com.cyleto.apps.magazines.widget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search activity with a drawer list beside content_frame: Discover (0), Downloads (1), a header
 * row (2), then the categories. The drawer is a plain ListView that the home button shows and
 * hides. While the drawer is disabled, or away from Discover, the home button and Back return to
 * Discover.
 */
public class DrawerActivity extends SearchActivity {
    ListView drawerList;
    DrawerAdapter drawerAdapter;
    /**
     * The drawer row on show: 0 is Discover, -1 a screen without a row (search, settings).
     */
    private int selectedIndex = 0;
    /**
     * Only selectItem sets this back to true, so a disabled drawer stays disabled until a row is
     * chosen or Back returns to Discover.
     */
    private boolean drawerEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        // Built with no categories first, so Discover and Downloads can be used before the load
        // task finishes.
        drawerAdapter = new DrawerAdapter(this, buildSections(null));
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        // Row 0 starts checked, which matches the initial selectedIndex of 0.
        drawerList.setItemChecked(0, true);
        getActionBar().setHomeButtonEnabled(true);
        // The thread pool executor lets the task run at once rather than wait behind other
        // AsyncTasks on the default serial executor.
        new CategoryLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The drawer entries; categories may be null.
     */
    private Map<String, List<IconEntry>> buildSections(List<CategoryItem> categories) {
        // Positions 0 to 2 are fixed rows that selectItem and selectCategoryById depend on.
        // Category rows always start at index 3, in the order of the list.
        List<IconEntry> entries = new ArrayList<IconEntry>();
        entries.add(new IconEntry(0, getString(R.string.drawer_main_categories_discover), null, null));
        entries.add(new IconEntry(1, getString(R.string.drawer_main_categories_downloads), null, null));
        entries.add(new IconEntry(2, getString(R.string.drawer_categories_header), null, null));
        if (categories != null) {
            for (CategoryItem category : categories) {
                entries.add(new IconEntry(category.getId(), category.getName(), null, category));
            }
        }
        Map<String, List<IconEntry>> sections = new HashMap<String, List<IconEntry>>();
        sections.put("", entries);
        return sections;
    }

    /**
     * Called by CategoryLoadTask with the stored categories.
     */
    void setCategories(List<CategoryItem> categories) {
        // Each call rebuilds the three fixed rows together with the categories.
        drawerAdapter.setSections(buildSections(categories));
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the screen of a drawer row and hides the drawer.
     */
    void selectItem(int position) {
        android.app.Fragment fragment;
        String tag;
        // Every position above 1 is read as a category row, and the entry's tag, set by
        // buildSections, is passed as the CategoryItem.
        if (position == 0) {
            fragment = HomeFragment.newInstance(true);
            tag = HomeFragment.TAG;
        } else if (position == 1) {
            fragment = new DownloadGridFragment();
            tag = DownloadGridFragment.TAG;
        } else {
            fragment = CardGridFragment.newInstance((CategoryItem) ((IconEntry) drawerAdapter.getItem(position)).getTag());
            tag = CardGridFragment.TAG;
        }
        // Set before the commit: HomeFragment reads it when it builds its view.
        selectedIndex = position;
        // Choosing any row re-enables the drawer that search or settings disabled.
        drawerEnabled = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
        drawerList.setItemChecked(position, true);
        drawerAdapter.setSelectedPosition(position);
        // The drawer is always hidden after a choice; the home button shows it again.
        drawerList.setVisibility(View.GONE);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * A disabled drawer is hidden and the home button goes back instead.
     */
    public void setDrawerEnabled(boolean enabled) {
        drawerEnabled = enabled;
        if (!enabled) {
            drawerList.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the drawer row of the category; -1 when it is not listed.
     */
    public void selectCategoryById(int id) {
        // Starts at -1, so an unknown id leaves no row counted as selected. The loop begins at 3
        // to skip the fixed rows, whose ids 0 to 2 could otherwise equal a category id. It does
        // not stop at a match, so if two rows share an id, the last one is selected.
        selectedIndex = -1;
        for (int i = 3; i < drawerAdapter.getCount(); i++) {
            if (((IconEntry) drawerAdapter.getItem(i)).getId() == id) {
                selectedIndex = i;
                drawerList.setItemChecked(i, true);
                drawerAdapter.setSelectedPosition(i);
            }
        }
    }

    @Override
    public void performSearch(String query) {
        // The search fragment is committed first; the -1 and the disabled drawer then make both
        // Back and home lead to Discover.
        super.performSearch(query);
        selectedIndex = -1;
        setDrawerEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerEnabled) {
                drawerList.setVisibility(drawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
                // A disabled drawer is already hidden, so Back falls through to selectItem(0) and
                // returns to Discover.
                onBackPressed();
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_settings) {
            // Settings has no drawer row, so selectedIndex becomes -1 and the drawer is disabled,
            // as for search.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment(), SettingsFragment.class.getSimpleName()).commit();
            getActionBar().setTitle(R.string.menu_settings);
            selectedIndex = -1;
            setDrawerEnabled(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A visible drawer is closed before any screen change, so one Back press never does both.
        if (drawerList.getVisibility() == View.VISIBLE) {
            drawerList.setVisibility(View.GONE);
        } else if (selectedIndex != 0 || !drawerEnabled) {
            selectItem(0);
        } else {
            // The activity is left only from Discover with the drawer enabled and hidden.
            super.onBackPressed();
        }
    }
}
