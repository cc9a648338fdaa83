/*
 * Builds the home screen as a vertical stack of horizontal magazine rows and adds them to the
 * layout in two passes. On startup a cache check runs, and loadContent picks a country code, then
 * either starts a network load, replays stored cards or falls back to a location lookup with a
 * timeout. buildCards reads the featured, new, subscription and home-category lists from
 * CardDatabase into `cards`, and renderCards turns them into rows. The first half of the rows is
 * shown at once, and the second half is added the first time the scroll view reaches the bottom.
 * Other classes in the package reach the private helpers through the static `...Of` bridge
 * methods. Rows are resized and their adapters refreshed on a configuration change.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyleto.apps.magazines.viewer.activities.DrawerActivity;
import com.cyleto.apps.magazines.viewer.adapters.CardAdapter;
import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.model.Category;
import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineGroup;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.viewer.model.MagazineTable;
import com.cyleto.apps.magazines.viewer.model.ThumbType;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.DisplayUtils;
import com.cyleto.apps.magazines.viewer.utilities.DividerItemDecoration;
import com.cyleto.apps.magazines.viewer.utilities.Logger;
import com.cyleto.apps.magazines.viewer.utilities.ObservableScrollView;
import com.cyleto.apps.magazines.viewer.utilities.PreferencesManager;
import com.cyleto.apps.magazines.viewer.utilities.ScrollDirection;
import com.cyleto.apps.magazines.viewer.utilities.ScrollListener;
import com.cyleto.apps.magazines.widget.PapergardenApplicaiton;
import com.cyleto.apps.magazines.widget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class HomeFragment extends Fragment implements View.OnClickListener, ScrollListener {
    public static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Argument key for the flag that says whether card data is already stored on the device; it is
     * read in onCreate.
     */
    private static final String LOCALLY_STORED_DATA_KEY = "locally_data_key";
    private CheckCacheTask cacheCheckTask;
    private boolean showRefresh = false;
    boolean locallyStored = false;
    List<MagazineGroup> cards = null;
    Fragment contentFragment = null;
    FragmentActivity activity;
    PreferencesManager preferences;
    private LinearLayout itemsContainer;
    private String selectedCountry = null;
    private ProgressBar progressBar;
    private ProgressTask progressTask;
    private View rootView;
    /**
     * Collects every adapter that renderCards creates, so that onConfigurationChanged can resize
     * and refresh all of them.
     */
    private List<CardAdapter> cardAdapters = new ArrayList<>();
    /**
     * Reused on every scroll callback, so onScrolled does not allocate a new Rect each time.
     */
    private Rect visibleRect = new Rect();
    /**
     * Becomes true the first time the user scrolls near the bottom, so the second render pass runs
     * at most once while it stays set.
     */
    boolean scrollLoadTriggered = false;

    LoadMagazinesTask loadMagazinesTask;
    MagazineHandler handler;
    LocationManager locationManager;
    LocationListener locationListener;

    /**
     * Stores the flag in the fragment arguments, so it is still there when the system re-creates
     * the fragment.
     */
    public static HomeFragment newInstance(boolean locallyStored) {

        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean(LOCALLY_STORED_DATA_KEY, locallyStored);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The argument is read only on a fresh creation; when state is being restored,
        // locallyStored keeps its field default of false.
        if (bundle == null && getArguments() != null) {
            locallyStored = getArguments().getBoolean(LOCALLY_STORED_DATA_KEY);
        }
        preferences = PreferencesManager.getInstance();
        // Message 1 on this handler is the location timeout posted by requestLocation; it is
        // removed in onPause() and onDestroy().
        handler = new MagazineHandler(this);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // The action bar title is set only when the drawer's first entry is selected; `activity`
        // is assigned in onAttach, which runs before this.
        if (((DrawerActivity) activity).getSelectedIndex() == 0){
            activity.getActionBar().setTitle(R.string.drawer_main_categories_discover);
        }

        // The inflated root view is kept across view re-creation; a view can have only one parent,
        // so it is detached from the old one before it is returned again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.home_horizontal_list, group, false);
        }

        ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
        scrollView.setScrollViewCallbacks(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Any earlier cache check is cancelled first, so at most one runs; the thread pool
        // executor lets it run in parallel with other tasks instead of queuing behind them.
        cancelTask(cacheCheckTask);
        cacheCheckTask = new CheckCacheTask(this);
        cacheCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        activity.getMenuInflater().inflate(R.menu.refresh_menu, menu);
        // Without a network the refresh item is always hidden; with one, it follows showRefresh as
        // set by setRefreshVisible.
        if (AppUtils.isNetworkAvailable(activity)) {
            menu.findItem(R.id.menu_refresh).setVisible(showRefresh);
        } else {
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }
    }

    @Override
    public void onPause() {
        // Stops location updates and drops the pending timeout message, so neither arrives while
        // the fragment is paused.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        if (handler != null) {
            handler.removeMessages(1);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Hides the refresh item again before the fragment goes away.
        if (AppUtils.isNetworkAvailable(activity)) {
            showRefresh = false;
            activity.invalidateOptionsMenu();
        }

        // cancel(true) may interrupt running tasks, so their results do not arrive after
        // destruction.
        cancelTask(loadMagazinesTask);
        cancelTask(progressTask);
        cancelTask(cacheCheckTask);
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);

        if (handler != null)
            handler.removeMessages(1);

    }

    @Override
    public void onAttach(Context activity) {
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Loads content for the locally stored country code or the system one if available,
     * otherwise tries to obtain the country using location services
     */
    final void loadContent() {

        // Cancels any earlier load, so a repeated call does not leave two loads running.
        cancelTask(loadMagazinesTask);

        // Country code order: stored preference, then AppUtils.getCountryCode, then a location
        // lookup.
        String countryCode = preferences.getString("pref_location_country_code", "");


        if (TextUtils.isEmpty(countryCode)) {

            countryCode = AppUtils.getCountryCode(activity);
        }

        if (TextUtils.isEmpty(countryCode)) {
            requestLocation();
        } else {
            // The code that was found is saved, so the next call takes it from the preference on
            // the first step.
            preferences.putString("pref_location_country_code", countryCode,
                    true);

            // With a network, the magazines are fetched unless the data is stored locally; stored
            // data is replayed only if no cards exist yet. Without a network, existing cards are
            // replayed; if there are none, an error is shown and the drawer is unlocked.
            if (AppUtils.isNetworkAvailable(activity)) {
                if (!locallyStored) {
                    loadMagazinesTask = new LoadMagazinesTask(this, true);


                    loadMagazinesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (cards == null
                        || cards.size() == 0) {

                    cancelTask(progressTask);
                    progressTask = new ProgressTask(this);

                    progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (cards != null && cards.size() != 0) {

                cancelTask(progressTask);
                progressTask = new ProgressTask(this);

                progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {

                showError(R.string.no_connection_message, R.drawable.internet);
                ((DrawerActivity) activity).setDrawerEnabled(true);
            }
        }

    }

    /**
     * Request user location using Android Location services
     */
    private void requestLocation() {

        // Shows the progress placeholder while the location lookup runs.
        showContentFragment(false, null);
        // The task is only created here and is not executed; what happens after a location or the
        // timeout arrives is handled by LocationUpdateListener and MagazineHandler.
        loadMagazinesTask = new LoadMagazinesTask(this, false);
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        // The timeout fires after 3000 ms unless onPause or onDestroy removes it first.
        handler.sendMessageDelayed(message, 3000);

        locationManager = (LocationManager) activity.getSystemService
                (Context.LOCATION_SERVICE);

        locationListener = new LocationUpdateListener(this);

        // Minimum time and distance of 0 ask the network provider for updates as often as it can
        // give them.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                locationListener);
    }

    /**
     * Builds cards for display
     */
    public void buildCards() {
        // Rebuilds the list from scratch, in this order: featured, what's new, subscription, then
        // one row per home category, each reading up to the first "10" magazines from
        // CardDatabase.
        cards = new ArrayList<MagazineGroup>();
        List<Magazine> magazines = new ArrayList<Magazine>();
        List<Magazine> items = CardDatabase.getInstance(activity)
                .getMagazinesFromTable(MagazineTable.FEATURED, "10");
        // A section with no magazines gets no row.
        if (items != null && items.size() > 0) {
            MagazineGroup card = new MagazineGroup(MagazineListType.FEATURED);
            card.setMagazineCount(R.string.home_card_category_featured);
            card.setFeatured(true);
            card.setMagazines(items);
            cards.add(card);
        }
        items = CardDatabase.getInstance(activity).getMagazinesFromTable(
                MagazineTable.WHATS_NEW, "10");
        if (items != null && items.size() > 0) {
            MagazineGroup card = new MagazineGroup(MagazineListType.WHATS_NEW);
            card.setMagazines(items);
            card.setMagazineCount(R.string.home_card_category_whats_new);
            card.setFeatured(true);

            cards.add(card);
        }
        items = CardDatabase.getInstance(activity)
                .getMagazinesFromTable(
                        MagazineTable.SUBSCRIPTION, "10");

        // The subscription row also needs an account name; without one it is left out even when
        // the table has rows.
        if (!TextUtils.isEmpty(AppUtils.getAccountName(activity)) && items != null && items.size() > 0) {
            MagazineGroup card = new MagazineGroup(MagazineListType.SUBSCRIPTION);
            card.setMagazines(items);
            card.setMagazineCount(R.string.home_card_category_subscription);
            card.setFeatured(true);

            cards.add(card);

        }
        // A category whose magazine query returns an empty list gets no row.
        List<Category> categories = CardDatabase.getInstance(activity).getHomeCategories();
        Category category = null;
        for (int i = 0; i < categories.size(); i++) {
            category = categories.get(i);
            magazines = CardDatabase.getInstance(activity).getCategoryMagazines(String.valueOf(category.getId()), "10");

            if (magazines.size() != 0) {

                MagazineGroup card = new MagazineGroup((int) category.getId(), MagazineListType.CATEGORY);
                // The localized names go into shifted slots (Arabic in subtitle, Urdu in the
                // Arabic title, French in the Urdu title, Persian in the French title);
                // renderCards reads them back with the same shift, so each language still shows
                // its own name.
                card.setTitle(category.getName());
                card.setSubtitle(category.getArabicName());
                card.setArabicTitle(category.getUrduName());
                card.setUrduTitle(category.getFrenchName());
                card.setFrenchTitle(category.getPersianName());
                card.setMagazines(magazines);
                card.setFeatured(false);
                cards.add(card);
            }
        }

    }

    /**
     * Static bridge that lets other classes in the package run the private renderCards.
     */
    static void renderCardsOf(HomeFragment homeFragment, Boolean... showHalf) {
        homeFragment.renderCards(showHalf);
    }

    /**
     * Renders cards and sets them to layout.
     *
     * @param showHalf whether to render the remaining second half of the cards
     */
    private void renderCards(Boolean... showHalf) {

        itemsContainer = (LinearLayout) rootView.findViewById(R.id.items_container);
        // No argument, or false, means the first pass, which clears old rows; true means the
        // second pass, which appends to the rows already shown.
        boolean showHalfCards = showHalf.length > 0
                && showHalf[0].booleanValue();
        if (itemsContainer.getChildCount() > 0 && !showHalfCards) {
            itemsContainer.removeAllViews();
        }
        // Row height is the scaled card width × 1.285 plus 140 dp. Featured rows use two thirds of
        // the width. For example, with width 300 and 140 dp = 420 px, cards are 385 + 420 = 805 px
        // and featured rows are 257 + 420 = 677 px.
        int cardHeight = (int) (AppUtils.getScaledCardWidth(activity) * 1.285 + AppUtils
                .dpToPx(140, activity));

        int featuredHeight = (int) ((int) ((AppUtils.getScaledCardWidth(activity) / 3 * 2) * 1.285) +
                AppUtils.dpToPx(140, activity));

        int lastCardPadding = (int) AppUtils.dpToPx(8, activity);
        boolean isRtl = AppUtils.isRightToLeft();
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        int startFrom = 0;
        // With 7 cards, the first pass renders indexes 0–2 and the second renders 3–6. With 2 or
        // fewer cards, the first pass renders all of them and the second pass gets an empty range.
        int endTo = cards.size();
        if (showHalfCards) {
            // continue where the first pass stopped
            startFrom = endTo > 2 ? endTo / 2 : endTo;
        } else {
            endTo = endTo > 2 ? endTo / 2 : endTo;
        }

        // An empty list ends here, with no progress bar and the drawer left as it was.
        if (cards.size() == 0)
            return;

        for (int j = startFrom; j < endTo; j++) {
            View rowView = layoutInflater.inflate(
                    R.layout.home_grid_header_layout, null, false);

            RecyclerView recyclerView = (RecyclerView) rowView.findViewById(R.id.recycel_view);
            if (j >= cards.size())
                return;

            LinearLayout headerLayout = (LinearLayout) rowView
                    .findViewById(R.id.magazine_card_header_id);

            if (cards.get(j).getListType() == MagazineListType.FEATURED) {
                headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, featuredHeight));
            } else {
                // The last row of each pass gets extra bottom padding; clipToPadding is turned off
                // so items can draw into that padding.
                if (j == endTo - 1) {
                    cardHeight += lastCardPadding;
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(lastCardPadding, 0, 0,
                            lastCardPadding);
                }
                headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardHeight));
            }
            if (j >= cards.size())
                return;

            recyclerView.setLayoutManager(new GridLayoutManager(activity, 1,
                    GridLayoutManager.HORIZONTAL, isRtl));
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(
                    activity,
                    GridLayoutManager.HORIZONTAL));
            // For right-to-left layouts the row starts scrolled to its last item and its list is
            // reversed. A row with fewer than 6 magazines is first passed to bindCardRow; its
            // adapter is still unset at this point, so only the padding branch there can run.
            if (isRtl) {
                recyclerView.scrollToPosition(cards.get(j).getMagazines().size() - 1);
                if (cards.get(j).getMagazines().size() < 6) {
                    bindCardRow(j, recyclerView, false);
                }
                Collections.reverse(cards.get(j).getMagazines());
            }
            CardAdapter adapter = new CardAdapter(activity, cards.get(j), this);



            recyclerView.setAdapter(adapter);

            cardAdapters.add(adapter);

            if (cards.size() == 0)
                return;
            // Fixed sections use their string resource as the title; category rows pick a name for
            // the current app language and fall back to the default title.
            TextView titleView = (TextView) rowView
                    .findViewById(R.id.magazine_type_title).findViewById(
                            R.id.magazine_type_title);
            if (cards.get(j).isFeatured()) {
                titleView.setText(cards.get(j).getMagazineCount());
            } else {
                switch (AppUtils.getCurrentLanguage()) {
                    case PERSIAN:
                        titleView.setText(cards.get(j).getFrenchTitle());
                        break;
                    case FRENCH:
                        titleView.setText(cards.get(j).getUrduTitle());
                        break;
                    case URDU:
                        titleView.setText(cards.get(j).getArabicTitle());
                        break;
                    case ARABIC:
                        titleView.setText(cards.get(j).getSubtitle());
                        break;
                    default:
                        titleView.setText(cards.get(j).getTitle());
                        break;

                }
            }
            FrameLayout container = (FrameLayout) rowView.findViewById(R.id.header_view_container);
            container.setOnClickListener(this);
            // The header is tagged with its MagazineGroup, so onClick can open the right detail
            // screen.
            container.setTag(R.id.magazine_card_header_id, cards.get(j));
            itemsContainer.addView(rowView);

        }

        // The second pass removes the loading indicator that the first pass appended when there
        // were more than 2 cards to split.
        if (showHalfCards) {
            itemsContainer.removeViewInLayout(progressBar);
        } else if (endTo > 2) {
            itemsContainer.addView(progressBar = DisplayUtils.createProgressBar(activity));
        }

        // The drawer is unlocked only when no country was selected.
        if (TextUtils.isEmpty(selectedCountry))
            ((DrawerActivity) activity).setDrawerEnabled(true);

    }

    /**
     * Binds magazine data to recycler adapter.
     *
     * @param i            index of the card
     * @param recyclerView recycler view
     */
    private synchronized void bindCardRow(int i, RecyclerView recyclerView, boolean forceBind) {
        // Compares the row's total thumbnail width with the screen width to decide whether the row
        // is too short to fill the screen.
        int magazineWidth = DisplayUtils.getThumbnailSize(activity,
                ThumbType.DEFAULT_CARD, true)[0];

        int screenWidth = DisplayUtils.getScreenWidth(activity);

        // Removes items flagged as favorite. These include the placeholders added below, so
        // binding again pads from the real items and does not stack old placeholders.
        removeHiddenItems(cards.get(i).getMagazines());

        // For example, 3 magazines × 200 px = 600 < 1080 px, so 9 placeholders are appended and
        // the row is scrolled to index 11, the last of the 12 entries.
        if (cards.get(i).getMagazines().size() * magazineWidth < screenWidth) {

            List<Magazine> magazines = new ArrayList<Magazine>(cards.get(
                    i).getMagazines());

            addPlaceholders(magazines, 9);

            cards.get(i).setMagazines(magazines);
            int lastIndex = magazines.size();
            new Handler().postDelayed(new ScrollToEndTask(this, recyclerView, lastIndex), 200);
            // This listener jumps back to the last index on every scroll, so a padded row stays
            // pinned to its end.
            recyclerView.addOnScrollListener(new ScrollToEndListener(this, lastIndex));
            recyclerView.setHorizontalScrollBarEnabled(false);
            // The tag marks padded rows, so resizeCards binds them again after rotation in
            // right-to-left layouts.
            recyclerView.setTag(R.id.recycel_view, "action_scroll_to_end");
            // Only a row that already has an adapter gets a fresh adapter with the reversed list.
            // On the first bind from renderCards the adapter is null, so nothing is reversed here.
            if (recyclerView.getAdapter() != null) {

                recyclerView.setAdapter(null);
                recyclerView.setAdapter(new CardAdapter(activity, cards.get(i), this));
                recyclerView.scrollToPosition(cards.get(i).getMagazines().size() - 1);
                Collections.reverse(magazines);

                ((CardAdapter) recyclerView.getAdapter()).setMagazines(magazines);
            }



        } else if (recyclerView.getAdapter() != null) {
            // A row wide enough to fill the screen gets a new adapter over its reversed list and a
            // delayed scroll by ScrollToLastRunnable.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(new CardAdapter(activity,
                    cards.get(i), this));
            recyclerView.scrollToPosition(cards.get(i).getMagazines().size() - 1);
            Collections.reverse(cards.get(i).getMagazines());

            new Handler().postDelayed(new ScrollToLastRunnable(this, recyclerView, i), 200);
        }
    }

    /**
     * Removes items in place through the iterator, which avoids a ConcurrentModificationException
     * during the loop.
     */
    private static void removeHiddenItems(List<Magazine> list) {

        for (ListIterator<Magazine> iterator = list.listIterator(); iterator
                .hasNext(); ) {
            if (iterator.next().isFavorite()) {
                iterator.remove();
            }
        }
    }

    /**
     * Placeholders are blank Magazine objects flagged as favorite, which lets removeHiddenItems
     * find and strip them later.
     */
    private static final void addPlaceholders(List<Magazine> list, int count) {

        for (int i = 0; i < count; i++) {
            Magazine placeholder = new Magazine();
            placeholder.setFavorite(true);
            list.add(placeholder);
        }
    }

    /**
     * Resizes the card rows after a configuration change.
     */
    private void resizeCards() {

        // Skips the resize when the activity is being torn down, since its views may no longer be
        // usable.
        if (activity.isDestroyed() || activity.isFinishing())
            return;

        int cardHeight = (int) (AppUtils.getScaledCardWidth(activity) * 1.285 + AppUtils.dpToPx(140, activity));

        int featuredHeight = (int) ((int) ((AppUtils.getScaledCardWidth(activity) / 3 * 2) * 1.285) +
                AppUtils.dpToPx(140, activity));

        boolean isRtl = AppUtils.isRightToLeft();

        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.items_container);

        // Assumes child i is the row for cards[i]. The loading indicator has no header layout, so
        // reaching it ends the loop through the null check.
        for (int i = 0; i < container.getChildCount(); i++) {

            View headerView = container.getChildAt(i);
            if (headerView == null)
                break;
            LinearLayout headerLayout = (LinearLayout) headerView
                    .findViewById(R.id.magazine_card_header_id);
            if (headerLayout == null)
                break;
            // What's new, subscription and category rows get the normal card height; any other
            // type gets the featured height.
            if (cards.get(i).getListType() == MagazineListType.WHATS_NEW
                    || cards.get(i).getListType() == MagazineListType.SUBSCRIPTION
                    || cards.get(i).getListType() == MagazineListType.CATEGORY) {
                headerLayout.getLayoutParams().height = cardHeight;
            } else {
                headerLayout.getLayoutParams().height = featuredHeight;
            }

            if (isRtl) {
                RecyclerView recyclerView = (RecyclerView) headerView
                        .findViewById(R.id.recycel_view);


                // In right-to-left layouts, only rows tagged by bindCardRow as padded are bound
                // again.
                if (recyclerView != null && recyclerView.getTag(R.id.recycel_view) != null) {
                    bindCardRow(i, recyclerView, true);
                }
            }
        }
    }



    /**
     * Static bridge to the private showContentFragment for other classes in the package.
     */
    static void showContentFragmentOf(HomeFragment homeFragment, boolean showRefresh, String message){
        homeFragment.showContentFragment(showRefresh, message);

    }
    private void showContentFragment(boolean showRefresh, String message) {

        try {

            // The progress fragment is added on top and does not replace anything, so the home
            // content stays underneath.
            contentFragment = ProgressFragment.newInstance(showRefresh, message, Color.parseColor("#EDEDED"));
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame,
                    contentFragment, TAG);
            transaction.commit();

        } catch (Exception e) {
            // Any failure in the transaction, such as committing after the state has been saved,
            // is logged and not thrown.
            Logger.error(TAG, e.getMessage());
        }
    }

    static void showErrorOf(HomeFragment homeFragment, int errorMessage, int drawableId) {
        homeFragment.showError(errorMessage, drawableId);
    }

    private void showError(int errorMessage, int drawableId) {

        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // replace removes every fragment added to content_frame, including a progress fragment
            // from showContentFragment, and shows only the error.
            transaction.replace(R.id.content_frame,
                    ErrorFragment.newInstance(errorMessage, drawableId),
                    TAG);
            transaction.commit();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Row headers and magazine items share this listener and are told apart by view id; each
        // carries its data object as a tag.
        if (view.getId() == R.id.header_view_container) {
            MagazineGroup card = (MagazineGroup) view
                    .getTag(R.id.magazine_card_header_id);
            openCardDetail(card);
        } else if (view.getId() == R.id.magazine_card_container) {
            Magazine magazine = (Magazine) view
                    .getTag(R.id.magazine_card_container);
            // An item with no package name does nothing. An installed app is launched; otherwise a
            // store URI built from the package name is opened.
            if (!TextUtils.isEmpty(magazine.getPackageName())) {
                if (AppUtils.isPackageInstalled(activity, magazine.getPackageName())) {
                    Intent launchIntent = activity.getPackageManager()
                            .getLaunchIntentForPackage(
                                    magazine.getPackageName());
                    activity
                            .startActivity(launchIntent);
                } else {
                    AppUtils.openUri(activity, "samsungapps://ProductDetail/" + magazine.getPackageName());
                }
            }
        }
    }

    private void openCardDetail(MagazineGroup card) {
        try {
            // The detail grid is added on top of this fragment, and the drawer is locked while it
            // is shown.
            Fragment fragment = CardGridFragment.newInstance(card);
            activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
            DrawerActivity drawerActivity = (DrawerActivity) activity;
            // Category rows also move the drawer selection to the card's position.
            if (card.getListType() == MagazineListType.CATEGORY) {
                drawerActivity.selectCategoryById(card.getPosition());
            }
            drawerActivity.setDrawerEnabled(false);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    static void setRefreshVisibleOf(HomeFragment homeFragment, boolean visible) {
        homeFragment.setRefreshVisible(visible);
    }

    /**
     * Before attach, `activity` is null, so the call is ignored and the flag stays as it was.
     */
    private void setRefreshVisible(boolean visible) {
        if (activity != null) {
            showRefresh = visible;
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Handle screen rotation
        super.onConfigurationChanged(newConfig);
        // Row heights are updated first; then the shared drawables are reloaded and each adapter
        // recomputes its item sizes and redraws.
        resizeCards();
        PapergardenApplicaiton.getInstance().loadDrawables();
        for (CardAdapter adapter : cardAdapters) {
            adapter.updateSizes();
            adapter.refreshItems();
        }


    }


    @Override
    public void onScrolled(int scrollY, boolean toTop, boolean toBottom) {
        // Scrolling before the first render has nothing to measure.
        if (itemsContainer == null)
            return;
        synchronized (itemsContainer) {
            itemsContainer.getLocalVisibleRect(visibleRect);
            // The toBottom argument is not used; it is recomputed as the content height minus the
            // bottom of the visible area. For example, 3000 − (1800 + 1195) = 5, which is ≤ 10 px,
            // so the second half is rendered.
            toBottom = itemsContainer.getHeight()
                    - (visibleRect.height() + scrollY) <= 10;
            if (toBottom && !scrollLoadTriggered) {
                scrollLoadTriggered = true;
                renderCards(true);
            }
        }
    }

    @Override
    public void onScrollStopped() {

    }

    @Override
    public void onScrollDirectionChanged(ScrollDirection scrollDirection) {

    }

    static void cancelTaskOf(HomeFragment homeFragment, AsyncTask task) {
        homeFragment.cancelTask(task);
    }

    /**
     * A null task is ignored; cancel(true) allows a running task to be interrupted.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null)
            task.cancel(true);
    }
}
