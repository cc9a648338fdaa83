/*
 * Shows search results for one query in a grid of magazine cards, and launches or opens a product
 * page for a tapped magazine. onCreate reads the query, starts a SearchTask on the thread pool and
 * sets the action bar title. The task fills results and the adapter through the package-visible
 * fields, and calls showProgressFor and showMessageFor to overlay a progress or message fragment.
 * onConfigurationChanged recomputes the column count and rebinds the same results. onDestroy sets
 * stopped so that late results are ignored.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

import com.cyleto.apps.magazines.widget.R;
import com.cyleto.apps.magazines.viewer.adapters.MagazineCardAdapter;
import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.Logger;

import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = SearchFragment.class.getSimpleName();

	/**
	 * Created in onCreateView; SearchTask hands it the results when they arrive.
	 */
	MagazineCardAdapter adapter;
	/**
	 * SearchTask checks this flag before touching the UI, so results that arrive after onDestroy
	 * are dropped.
	 */
	boolean stopped = false;
	private GridView gridView = null;
	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can already use it.
	 */
	FragmentActivity activity;
	/**
	 * Search results, written by SearchTask in the background and shared with the adapter.
	 */
	List results;
	String searchText = null;
	/**
	 * The latest overlay added by showProgress; SearchTask removes it when the search finishes.
	 */
	ProgressFragment progressFragment;

	public SearchFragment() {
	}

	public static SearchFragment newInstance(String searchText) {
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putString("search_text_key", searchText);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance is not re-created with the activity, so onCreate, and with it the
		// search, runs only once per instance.
		setRetainInstance(true);
		this.stopped = false;
		this.searchText = getArguments().getString("search_text_key");
		new SearchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		this.activity.getActionBar().setTitle(this.searchText);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.magazines_card_grid,
				container, false);
		gridView = (GridView) rootView
				.findViewById(R.id.magazineCardGridView);
		// results may still be null here if the search has not finished; SearchTask sets the items
		// later.
		adapter = new MagazineCardAdapter(results, this.activity, this, MagazineListType.SEARCH);
		// The adapter and the grid take the same column count so that rows and cards line up.
		int numberOfColumns = AppUtils.getNumberOfColumns(this.activity);
		adapter.setNumColumns(numberOfColumns);
		adapter.setItems(results);
		gridView.setNumColumns(numberOfColumns);
		gridView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without network, an error fragment is added over the grid container at once; the search
		// still runs and reports its own outcome.
		if (!AppUtils.isNetworkAvailable(this.activity)) {
			FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.magazines_card_grid_container, ErrorFragment.
					newInstance(R.string.no_connection_message, R.drawable.internet));
			transaction.commit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The adapter is rebound after the column count and image sizes are updated, so the grid
		// redraws with the new layout.
		int numberOfColumns = AppUtils.getNumberOfColumns(this.activity);
		adapter.setNumColumns(numberOfColumns);
		adapter.setItems(results);
		adapter.loadImageSizes();
		gridView.setNumColumns(numberOfColumns);
		gridView.setAdapter(adapter);
		AppUtils.setLocale(this.activity, newConfig.locale, newConfig.locale);
	}

	@Override
	public void onDestroy() {
		// stopped is set first so that a SearchTask finishing after this point leaves the UI
		// alone; the adapter is then emptied and invalidated.
		this.stopped = true;
		if (adapter != null) {
			adapter.setItems(null);
			adapter.notifyDataSetInvalidated();
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Context context) {
		this.activity = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onClick(View v) {
		// The Magazine for the tapped card is read from the view's tag stored under the card
		// container id.
		Magazine magazine = (Magazine) v
				.getTag(R.id.magazine_card_container);
		// A magazine without a package name does nothing on tap. An installed package is launched;
		// otherwise a ProductDetail URI built from the package name is opened through
		// AppUtils.openUri.
		if (!TextUtils.isEmpty(magazine.getPackageName())) {
			if (AppUtils.isPackageInstalled(this.activity, magazine.getPackageName())) {
				Intent startIntent = this.activity.getPackageManager().getLaunchIntentForPackage(magazine.getPackageName());
				this.activity.startActivity(startIntent);
			} else {
				String uriString = "samsungapps://ProductDetail/" + magazine.getPackageName();
				AppUtils.openUri(this.activity, uriString);
			}
		}
	}

	/**
	 * Static entry points that let SearchTask reach the private overlay methods.
	 */
	static void showProgressFor(SearchFragment fragment, boolean show, String text) {
		fragment.showProgress(show, text);
	}

	private void showProgress(boolean show, String text) {
		try {
			// Each call adds a new ProgressFragment with a fixed background color over
			// content_frame, and keeps only the latest one in progressFragment for SearchTask to
			// remove.
			this.progressFragment
					= ProgressFragment.newInstance(show, text, Color.parseColor("#EDEDED"));
			FragmentTransaction transaction = this.activity
					.getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content_frame, progressFragment, ProgressFragment.TAG);
			transaction.commit();
		} catch (Exception ex) {
			Logger.logError(TAG, ex.getMessage());
		}
	}

	static void showMessageFor(SearchFragment fragment, int messageRefId, int icon) {
		fragment.showMessage(messageRefId, icon);
	}

	private void showMessage(int messageRefId, int icon) {
		try {
			// Pending transactions are run first so the replace below acts on the current set of
			// fragments.
			this.activity.getSupportFragmentManager().executePendingTransactions();
			FragmentTransaction transaction = this.activity
					.getSupportFragmentManager().beginTransaction();
			// replace removes every fragment in content_frame, including a progress overlay, and
			// shows an ErrorFragment with the message, the icon and the query.
			transaction.replace(R.id.content_frame, ErrorFragment.newInstance(messageRefId,
					icon, this.searchText), TAG);
			transaction.commit();
		} catch (Exception ex) {
			Logger.logError(TAG, ex.getMessage());
		}
	}
}
