/*
 * Rebuilds the search action view each time the menu is created and wires its listeners. Those
 * listeners write back into the static searchQuery and searchExpanded and the instance fields
 * searchInput, clearButton and queryChanged. SearchKeyListener starts searches through
 * performSearch, which DrawerActivity overrides to update its drawer state after the search
 * fragment is committed. Because the static fields outlive each activity, the steps in
 * onCreateOptionsMenu run in a fixed order: restore the text, attach the listeners, then expand
 * again.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.cyleto.apps.magazines.viewer.custom.views.SamAutoCompleteTextView;
import com.cyleto.apps.magazines.viewer.screens.SearchFragment;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.widget.R;

import java.util.Locale;

/**
 * Activity with the search action view in the action bar. The query and the expanded state are
 * static, so a rebuilt menu (or a new activity) shows them again. Results go to content_frame,
 * which the subclass's layout provides.
 */
public class SearchActivity extends FragmentActivity {
    static String searchQuery = "";
    static boolean searchExpanded = false;
    /**
     * Set by SearchTouchListener; nothing in these classes clears it.
     */
    static boolean drawableTouched = false;
    /**
     * Null until onCreateOptionsMenu runs; the listeners and onOptionsItemSelected all use it
     * without a check.
     */
    SamAutoCompleteTextView searchInput;
    ImageButton clearButton;
    /**
     * Set to true by every change once the watcher is attached; nothing in this class resets it.
     */
    boolean queryChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ServiceUrls.locale must be set before any screen reads it.
        AppUtils.setLocale(this, Locale.getDefault(), Locale.ENGLISH);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        View searchView = searchItem.getActionView();
        searchInput = (SamAutoCompleteTextView) searchView.findViewById(R.id.search_input);
        clearButton = (ImageButton) searchView.findViewById(R.id.search_clear);
        // The stored query is put back before the watcher is added, so it does not count as a change.
        searchInput.setText(searchQuery);
        clearButton.setVisibility(searchQuery.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        searchInput.setOnKeyListener(new SearchKeyListener(this, searchItem));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnTouchListener(new SearchTouchListener(this));
        searchInput.setOnEditTextImeBackListener(new SearchImeBackListener(searchItem));
        clearButton.setOnClickListener(new ClearSearchClickListener(this));
        searchItem.setOnActionExpandListener(new SearchMenuItemListener(this));
        if (searchExpanded) {
            // The expand listener is already attached, so this runs
            // SearchMenuItemListener.onMenuItemActionExpand, which may clear the restored query.
            searchItem.expandActionView();
            // Posted to the field's queue, so it runs after the menu setup has finished.
            searchInput.post(new ShowKeyboardRunnable(this));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The search item expands itself after this returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            searchExpanded = true;
            // Relies on searchInput existing, which holds once onCreateOptionsMenu has run.
            searchInput.post(new ShowKeyboardRunnable(this));
        }
        return super.onOptionsItemSelected(item);
    }

    public void performSearch(String query) {
        // Each search replaces the current screen and adds no back stack entry, so Back is handled
        // by the activity's own logic.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, SearchFragment.newInstance(query),
                SearchFragment.class.getSimpleName()).commit();
    }
}
