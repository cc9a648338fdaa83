/*
 * Shows the installed magazine apps with cover thumbnails and opens an app when its cell is
 * tapped. onCreateView finds the progress bar and error view. onViewCreated then shows the
 * spinner, hides the grid, attaches an adapter and starts a DownloadLoadTask. The task fills items
 * on a worker thread, calls mergeDownloadInfo and finally toggles the views. The activity field,
 * set in onAttach, is shared with the task.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.List;

import com.cyleto.apps.magazines.viewer.activities.DrawerActivity;
import com.cyleto.apps.magazines.viewer.adapters.MagazineThumbAdapter;
import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.model.DrawerItem;
import com.cyleto.apps.magazines.viewer.model.MagazineThumbs;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.widget.R;

/**
 * Grid of installed magazine apps with their covers. DownloadLoadTask fills items and
 * packageNames, and drives progressBar, errorView, gridView and adapter directly.
 */
public class DownloadGridFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = DownloadGridFragment.class.getSimpleName();
    ProgressBar progressBar;
    GridView gridView;
    View errorView;
    MagazineThumbAdapter adapter;
    FragmentActivity activity;
    /**
     * Raw list of DrawerItem objects set by the task; it outlives view recreation, so a rebuilt
     * view can start with the earlier list.
     */
    List items;
    /**
     * Filled by getInstalledMagazineApps and posted unchanged to the page cover address.
     */
    StringBuilder packageNames = null;
    private DownloadLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.magazines_card_grid, container, false);
        errorView = rootView.findViewById(R.id.error_message);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        gridView = (GridView) view.findViewById(R.id.magazineCardGridView);
        gridView.setVisibility(View.GONE);
        adapter = new MagazineThumbAdapter(items, getActivity(), this, this);
        gridView.setAdapter(adapter);
        // Fast scroll is enabled only when a list is already present from an earlier load.
        if (items != null && items.size() > 0) {
            gridView.setFastScrollEnabled(true);
        }

        // Cancels a task left from an earlier view, so only one task writes items and
        // packageNames.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new DownloadLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        activity.getActionBar().setTitle(R.string.drawer_main_categories_downloads);
        ((DrawerActivity) getActivity()).setDrawerEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.magazine_card_container) {
            // Here the item's summary holds the package name. Empty summaries are ignored,
            // installed apps are launched, and others open their store page.
            DrawerItem tag = (DrawerItem) v.getTag(R.id.magazine_card_container);
            if (!TextUtils.isEmpty(tag.getSummary())) {
                if (AppUtils.isPackageInstalled(activity, tag.getSummary())) {
                    Intent intent =
                            activity.getPackageManager().getLaunchIntentForPackage(tag.getSummary());
                    activity.startActivity(intent);
                } else {
                    AppUtils.openUri(activity, "samsungapps://ProductDetail/" + tag.getSummary());
                }
            }
        }
    }

    /**
     * Runs on the task's worker thread after the thumbnails are parsed. For each item it looks up
     * stored thumbnails by package name and copies the main, top-right and bottom-right ones into
     * title, keyword and badge. Items with no stored row keep their values. items must be
     * non-null.
     */
    final void mergeDownloadInfo() {
        CardDatabase db = CardDatabase.getInstance(activity);

        for (Object item1 : items) {
            DrawerItem item = (DrawerItem) item1;
            MagazineThumbs thumbs = db.getInstalledMagazine(item.getSummary());
            if (thumbs != null) {
                item.setTitle(thumbs.getMainThumb());
                item.setKeyword(thumbs.getTopRightThumb());
                item.setBadge(thumbs.getBottomRightThumb());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The adapter is reattached so cells re-measure.
        int numColumns = AppUtils.getNumberOfColumns(activity);
        // Requires onViewCreated to have run, because adapter and gridView are used without
        // checks.
        adapter.setNumColumns(numColumns);
        adapter.loadLayoutResources();

        gridView.setNumColumns(numColumns);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

}
