/*
 * Checks off the main thread whether the card database holds any magazines, and if it does builds
 * the host's cards from it. onPreExecute removes any current content fragment and shows a progress
 * view. doInBackground counts the magazines and calls buildCards. Back on the UI thread, the
 * result renders the cards and updates locallyStored before loadContent starts the next step.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.os.AsyncTask;

import com.cyleto.apps.magazines.viewer.database.CardDatabase;

class CheckCacheTask extends AsyncTask {
	final HomeFragment host;

	CheckCacheTask(HomeFragment host) {
		this.host = host;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return hasCachedData();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleCheckResult((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		if (this.host.contentFragment != null) {
			this.host.activity.getSupportFragmentManager().beginTransaction()
					.remove(this.host.contentFragment).commitAllowingStateLoss();
		}
		HomeFragment.showContentFragmentOf(host, false, null);
		super.onPreExecute();
	}

	protected Boolean hasCachedData(Void... params) {

		boolean result = CardDatabase.getInstance(
				this.host.activity).countMagazines(null, null) > 0;
		if (result) {
			this.host.buildCards();
		}
		return result;
	}

	protected void handleCheckResult(Boolean result) {
		super.onPostExecute(result);
		// All UI work is skipped when the activity is finishing or destroyed, so no fragment
		// transaction runs on a dead activity.
		if (!this.host.activity.isFinishing() && !this.host.activity.isDestroyed()) {
			if (this.host.contentFragment != null) {
				this.host.activity.getSupportFragmentManager().beginTransaction()
						.remove(this.host.contentFragment).commitAllowingStateLoss();
			}
			if (result) {
				HomeFragment.renderCardsOf(this.host);
			}
			// locallyStored stays true only if it was already true and cached magazines exist; an
			// empty database forces it to false.
			this.host.locallyStored = this.host.locallyStored && result;
			this.host.loadContent();
		}

	}
}
