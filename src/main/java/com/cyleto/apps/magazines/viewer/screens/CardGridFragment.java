/*
 * Shows a grid of magazine cards for one MagazineGroup, which is either a home section (featured,
 * subscriptions or what's new) or a category. onCreate reads the group from the arguments and sets
 * the action bar. When offline it shows an error fragment; otherwise it starts a CardGridLoadTask.
 * onCreateView builds the grid and adapter only when online. The task reads and writes this
 * fragment's package-private fields (activity, card, items, adapter, messageFragment, stopped) and
 * calls showMessage and showError on the main thread. Tapping a card launches the magazine app if
 * it is installed, or opens its store page if not.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

import com.cyleto.apps.magazines.viewer.activities.DrawerActivity;
import com.cyleto.apps.magazines.viewer.adapters.MagazineCardAdapter;
import com.cyleto.apps.magazines.viewer.model.CategoryItem;
import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineGroup;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.Logger;
import com.cyleto.apps.magazines.widget.R;

public class CardGridFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = CardGridFragment.class.getSimpleName();
    /**
     * Raw list assigned by the load task on its worker thread and handed to the adapter on the
     * main thread; it is null until a load succeeds.
     */
    List items;
    /**
     * The group being shown, set in onCreate from the arguments; the other methods dereference it
     * without checks, so the fragment must be created through newInstance.
     */
    MagazineGroup card;
    MagazineCardAdapter adapter;
    /**
     * Loading message that showMessage added over content_frame; onCreateView, onDestroy and the
     * task's handleResult remove it.
     */
    ProgressFragment messageFragment;
    /**
     * Host activity captured in onAttach, which runs before onCreate, so onCreate and the load
     * task can use it.
     */
    FragmentActivity activity;
    /**
     * Set in onDestroy() and cleared in onCreate(). The load task checks it before touching views
     * or posting fragment transactions.
     */
    boolean stopped = false;
    private GridView gridView = null;
    private CardGridLoadTask loadTask;

    public CardGridFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Both factories store the group under "card_grid_key", and onCreate() reads it back from that
     * key, so the strings must match.
     */
    public static CardGridFragment newInstance(MagazineGroup params) {
        CardGridFragment fragment = new CardGridFragment();
        Bundle args = new Bundle();
        args.putSerializable("card_grid_key", params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a CATEGORY group from a category. The localized names go into the group's title
     * fields shifted by one (Arabic into subtitle, Urdu into the Arabic title, and so on).
     * getTitleForLanguage reads them back with the same shift, so the two must change together.
     */
    public static CardGridFragment newInstance(CategoryItem params) {
        MagazineGroup card = new MagazineGroup((int) params.getId(), MagazineListType.CATEGORY);
        card.setTitle(params.getName());
        card.setSubtitle(params.getArabicName());
        card.setArabicTitle(params.getUrduName());
        card.setUrduTitle(params.getFrenchName());
        card.setFrenchTitle(params.getPersianName());
        CardGridFragment fragment = new CardGridFragment();
        Bundle args = new Bundle();
        args.putSerializable("card_grid_key", card);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            card = (MagazineGroup) getArguments().getSerializable("card_grid_key");
        }

        // Reset so a recreated fragment accepts results again after an earlier onDestroy().
        stopped = false;

        // getTitle() dereferences card, so the arguments must be read before this line.
        getActivity().getActionBar().setTitle(getTitle());

        // When offline, the error fragment replaces content_frame at once, no task starts, and
        // onCreateView later builds no grid.
        if (!AppUtils.isNetworkAvailable(activity)) {
            showError(R.string.no_connection_message, R.drawable.internet);
        } else {
            // Only one task runs per fragment: a leftover one is cancelled before a new one
            // starts.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new CardGridLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // For non-category lists the drawer is disabled and the action bar's home button becomes
        // an up arrow, with the icon chosen by layout direction.
        if (card.getListType() != MagazineListType.CATEGORY) {
            ((DrawerActivity) getActivity()).setDrawerEnabled(false);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

            int backIcon = AppUtils.isRightToLeft() ? R.drawable.ic_back_home : R.drawable.ic_ab_back_dark;
            // getIdentifier returns 0 when the platform has no such id, and the check below skips
            // that case.
            int homeId = Resources.getSystem().getIdentifier("up", "id", "android");
            if (homeId > 0) {
                ImageView home = (ImageView) ((DrawerActivity) activity).findViewById(homeId);
                home.setImageResource(backIcon);
            }
        } else {
            ((DrawerActivity) getActivity()).setDrawerEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Online only, matching onCreate. When offline the base implementation is used, which
        // leaves gridView and adapter null; onConfigurationChanged and onDestroy check for that.
        if (AppUtils.isNetworkAvailable(activity)) {
            rootView = inflater.inflate(R.layout.magazines_card_grid, container, false);
            gridView = (GridView) rootView.findViewById(R.id.magazineCardGridView);
            // items is usually still null here because the task has not finished; handleResult
            // supplies the list later.
            adapter = new MagazineCardAdapter(items, activity, this, card.getListType());
            int numColumns = AppUtils.getNumberOfColumns(activity);
            adapter.setNumColumns(numColumns);
            adapter.setItems(items);

            gridView.setNumColumns(numColumns);
            gridView.setAdapter(adapter);
            // Removes a loading message left from an earlier run when the view is rebuilt.
            if (messageFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(messageFragment).commitAllowingStateLoss();
            }
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Set first, so that handleResult ignores any task result delivered after this point.
        stopped = true;
        if (adapter != null) {
            // Drops the adapter's reference to the list.
            adapter.setItems(null);
        }

        // Cancelling also stops the data step: fetchCards checks isCancelled before it writes
        // items or the database.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // The loading message is removed, so it does not outlive this grid. The error screen that
        // replaced the grid stays. This is done only while the activity is alive.
        if (!activity.isDestroyed()) {
            if (messageFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(messageFragment).commitAllowingStateLoss();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private String getTitle() {
        // Non-category lists pass the magazine count to getString(). Categories use the localized name.
        return card.getListType() != MagazineListType.CATEGORY ? getString(card.getMagazineCount()) :
                getTitleForLanguage();
    }

    /**
     * Any language without its own case falls back to the English title. Example: with ARABIC
     * current, getSubtitle() returns the Arabic name that the category factory stored there.
     */
    private String getTitleForLanguage() {
        String title;
        switch (AppUtils.getCurrentLanguage()) {
            default:
            case ENGLISH:
                title = card.getTitle();
                break;
            case ARABIC:
                title = card.getSubtitle();
                break;
            case URDU:
                title = card.getArabicTitle();
                break;
            case FRENCH:
                title = card.getUrduTitle();
                break;
            case PERSIAN:
                title = card.getFrenchTitle();
                break;
        }
        return title;
    }

    public MagazineListType getCardType() {
        return card.getListType();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.magazine_card_container) {
            // The adapter stores each card's Magazine as a tag keyed by the container id.
            Magazine tag = (Magazine) v.getTag(R.id.magazine_card_container);
            // Cards without a package name do nothing. An installed package is launched through
            // its launcher intent; otherwise the store detail page for that package is opened.
            if (!TextUtils.isEmpty(tag.getPackageName())) {
                if (AppUtils.isPackageInstalled(activity, tag.getPackageName())) {
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(tag.getPackageName());
                    activity.startActivity(intent);
                } else {
                    AppUtils.openUri(activity, "samsungapps://ProductDetail/" + tag.getPackageName());
                }
            }
        }
    }

    void showMessage(boolean showProgress, String message) {
        try {
            // The message is added on top of content_frame rather than replacing it, so the grid
            // stays beneath. commit() throws once the activity state is saved, and the catch logs
            // that.
            messageFragment = ProgressFragment.newInstance(showProgress, message, Color.parseColor("#EDEDED"));
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_frame, messageFragment, CardGridFragment.TAG);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
    }

    void showError(int errorMsgRes, int errorImgRes) {
        try {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // getTitle() is passed so the error screen keeps this list's title in the action bar.
            ErrorFragment error = ErrorFragment.newInstance(errorMsgRes, errorImgRes, getTitle());
            // Replaces the content frame, unlike the message.
            fragmentTransaction.replace(R.id.content_frame, error, ErrorFragment.TAG);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adapter is null when the view was built offline, and then there is no grid to resize.
        if (adapter != null) {
            int numColumns = AppUtils.getNumberOfColumns(activity);
            adapter.setNumColumns(numColumns);
            adapter.loadImageSizes();

            gridView.setNumColumns(numColumns);
            gridView.setAdapter(adapter);
        }
    }

}
