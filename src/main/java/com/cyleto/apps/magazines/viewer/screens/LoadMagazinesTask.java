/*
 * Downloads the home channel listing, stores it in the card database and reports the outcome to
 * the home screen. The background step encrypts a timestamp into a token, downloads the page and
 * compares the page's SHA-1 with the hash kept in preferences. An unchanged page yields
 * action_ignore_bind; otherwise the database is rebuilt from the parsed groups and the host's
 * cards are rebuilt. The result string then picks the UI path: empty or an HTTP error code shows
 * the no-connection error, "0" shows the no-magazines error, and anything else renders the cards
 * and removes the content fragment.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyleto.apps.magazines.widget.R;
import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.model.Category;
import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineGroup;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.CryptoUtils;
import com.cyleto.apps.magazines.viewer.utilities.JsonParser;
import com.cyleto.apps.magazines.viewer.utilities.RequestParamsFactory;
import com.cyleto.apps.magazines.viewer.utilities.ServiceUrls;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

class LoadMagazinesTask extends AsyncTask {
	final HomeFragment host;
	/**
	 * Decides whether progress value 1 may replace the content with a loading view; the caller
	 * sets it.
	 */
	private boolean showProgress = false;


	public LoadMagazinesTask(HomeFragment host, boolean showProgress) {
		this.host = host;
		this.showProgress = showProgress;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchMagazines();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		handleProgress((Integer[]) values);
	}

	@Override
	protected void onPreExecute() {
		// With no cards yet, the full loading view is requested through progress value 1. With
		// cards already shown, only the refresh indicator appears, and only when those cards did
		// not come from local storage.
		if (this.host.cards == null || this.host.cards.size() == 0) {
			publishProgress(new Integer[]{1});
		} else {
			if (!this.host.locallyStored) {
				HomeFragment.setRefreshVisibleOf(host, true);
			}
		}
		super.onPreExecute();
	}

	@SuppressLint("UseSparseArrays")
	protected String fetchMagazines(Void... params) {
		String result = null;
		String page = null;
		// The same millisecond timestamp is sent in the URL and encrypted into the token, so the
		// token always matches the timestamp it travels with.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String token = CryptoUtils.encryptForContext(this.host.activity, timeStamp);
		// The format string receives "10", the token and the timestamp, in that order.
		page = AppUtils.downloadPage(String.format(ServiceUrls.homeChannelsUrl, "10", token, timeStamp),
				true, RequestParamsFactory.createRequestParams(this.host.activity));
		String storedHash = this.host.preferences.getString("pref_json_result_hash", null);
		String currentHash = CryptoUtils.sha1(page);
		// an unchanged response needs no rebinding
		if (currentHash.equals(storedHash)) {
			result = "action_ignore_bind";
		} else {
			// The new hash is saved before the body is checked, so even a non-JSON page is
			// remembered and an identical response is ignored next time.
			this.host.preferences.putString("pref_json_result_hash", currentHash, true);
			// Only a body starting with an object or array is parsed; any other body leaves the
			// database untouched and goes straight on to buildCards.
			if (page.startsWith("{") || page.startsWith("[")) {
				List<MagazineGroup> groups = JsonParser.parseHomeSections(page, this.host.activity);
				// All stored magazines are deleted before the new groups are inserted, so the
				// stored set reflects only this response.
				CardDatabase.getInstance(this.host.activity).deleteAllMagazines();
				// cards is replaced with an empty list here, before buildCards below runs.
				this.host.cards = new ArrayList<>();
				// Each counter starts at 1 for the first entry of its kind. featuredSequence is
				// advanced by both featured and subscription entries.
				int categorySequence = 0;
				int featuredSequence = 0;
				int whatsNewSequence = 0;
				for (MagazineGroup magazineGroup : groups) {
					// Each group's magazines are inserted once, before their per-type rows are
					// added.
					CardDatabase.getInstance(this.host.activity).insertMagazines(magazineGroup.getMagazines());
					for (Magazine magazine : (List<Magazine>) magazineGroup.getMagazines()) {
						switch (magazineGroup.getListType()) {
							case FEATURED: {
								featuredSequence++;
								CardDatabase.getInstance(this.host.activity)
										.insertFeaturedMagazine(featuredSequence, String.valueOf(magazine.getId()));
								break;
							}

							case WHATS_NEW: {
								whatsNewSequence++;
								CardDatabase.getInstance(this.host.activity)
										.insertWhatsNewMagazine(whatsNewSequence, String.valueOf(magazine.getId()));
								break;
							}
							case CATEGORY: {
								// categorySequence counts magazines across all category groups,
								// not groups. For two groups of 3 and 2 magazines the values run
								// from 1 to 5, and insertHomeCategory is called once per magazine
								// with the group's position as id.
								categorySequence++;
								Category category = new Category();
								category.setId(magazineGroup.getPosition());
								category.setName(magazineGroup.getTitle());
								category.setArabicName(magazineGroup.getSubtitle());
								category.setUrduName(magazineGroup.getArabicTitle());
								category.setFrenchName(magazineGroup.getUrduTitle());
								category.setPersianName(magazineGroup.getFrenchTitle());
								category.setSequence(categorySequence);
								CardDatabase.getInstance(this.host.activity)
										.insertHomeCategory(category);
								CardDatabase.getInstance(this.host.activity)
										.insertCategoryMagazine(String.valueOf(category.getId()),
												String.valueOf(magazine.getId()),
												categorySequence);
								break;
							}
							case SUBSCRIPTION: {
								featuredSequence++;
								CardDatabase.getInstance(this.host.activity)
										.insertSubscribedMagazine(String.valueOf(magazine.getId()));
								break;
							}
							default:
								break;
						}
					}
				}
			}
			// buildCards runs both after a parse and when the body was not JSON.
			this.host.buildCards();
			// Result codes: "OK" when cards exist, "" when there are none and no network, and "0"
			// when there are none but the network is available.
			if (this.host.cards != null && this.host.cards.size() > 0) {
				result = "OK";
			} else if (this.host.cards.size() == 0) {
				if (!AppUtils.isNetworkAvailable(this.host.activity)) {
					result = "";
				} else {
					result = "0";
				}
			} else {
				result = page;
			}
		}

		return result;
	}

	protected void handleResult(String result) {
		// A null or empty result, or one equal to the text of HTTP 404, 503 or 408, shows the
		// no-connection error.
		if (TextUtils.isEmpty(result) || result.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
				|| result.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))
				|| result.equals(String.valueOf(HttpURLConnection.HTTP_CLIENT_TIMEOUT))) {
			HomeFragment.setRefreshVisibleOf(host, false);
			HomeFragment.showErrorOf(host, R.string.no_connection_message, R.drawable.internet);
		} else if (result.equals("0")) {
			HomeFragment.setRefreshVisibleOf(host, false);
			HomeFragment.showErrorOf(host, R.string.no_magzines_found, R.drawable.found);
		} else {
			// action_ignore_bind skips re-rendering because the cards on screen already match the
			// response; the refresh indicator and content fragment are still cleared.
			if (result != null
					&& !result.equals("action_ignore_bind")) {
				if (this.host.cards != null && this.host.cards.size() > 0) {
					HomeFragment.renderCardsOf(this.host);
				} else {
					HomeFragment.showErrorOf(host, R.string.no_connection_message, R.drawable.internet);
				}
				// scrollLoadTriggered is reset only after a fresh bind, not after an ignored one.
				this.host.scrollLoadTriggered = false;
			}
			HomeFragment.setRefreshVisibleOf(host, false);
			// The loading fragment is removed only while the activity is alive;
			// commitAllowingStateLoss lets this run even after the state was saved.
			if (this.host.contentFragment != null
					&& !this.host.activity.isDestroyed()
					&& !this.host.activity.isFinishing()) {
				this.host.activity.getSupportFragmentManager().beginTransaction()
						.remove(this.host.contentFragment).commitAllowingStateLoss();
			}
			super.onPostExecute(result);
		}
	}

	protected void handleProgress(Integer... values) {
		if (values.length != 0) {
			// Value 1 shows the loading view if allowed, 2 shows the no-connection error, and any
			// other value shows the no-items error. Only 1 is published in this class, and an
			// empty array does nothing.
			switch (values[0]) {

			case 1:
				if (this.showProgress) {
					HomeFragment.showContentFragmentOf(host, false, null);
				}
				break;

			case 2:
				HomeFragment.showErrorOf(host, R.string.no_connection_message, R.drawable.internet);
				break;

			default:
				HomeFragment.showErrorOf(host, R.string.msg_no_items_available, R.drawable.found);
				break;
			}
		}
		super.onProgressUpdate(values);
	}
}
