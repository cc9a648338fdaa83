/*
 * Runs one search for the host fragment's query and shows the outcome. The background step
 * publishes progress 0, which adds the progress overlay, then downloads the search URL with the
 * trimmed, URL-encoded query. A JSON body is parsed into the host's results, stored in the card
 * database and reported as "OK"; any other body is returned as it is. On the UI thread the result
 * removes the overlay, then either fills the adapter or shows a no-connection or no-items message.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyleto.apps.magazines.widget.R;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.JsonParser;
import com.cyleto.apps.magazines.viewer.utilities.RequestParamsFactory;
import com.cyleto.apps.magazines.viewer.utilities.ServiceUrls;

import java.net.HttpURLConnection;

class SearchTask extends AsyncTask {
    final SearchFragment host;

    SearchTask(SearchFragment host) {
        this.host = host;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The varargs array is cast to Void[]; SearchFragment executes the task with an empty Void
        // array, so the cast holds.
        return search((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        handleProgress((Integer[]) values);
    }

    protected String search(Void... params) {
        String result = null;
        String page = null;
        // Progress is published before the download so that the overlay is up while the request
        // runs.
        publishProgress(new Integer[]{0});

        page = AppUtils.downloadPage(String.format(ServiceUrls.searchUrl,
                        AppUtils.urlEncode(this.host.searchText.trim())), true,
                RequestParamsFactory.createRequestParams(this.host.activity));

        // Only a body starting with an object or array counts as results; any other body is passed
        // on to handleResult unchanged.
        if (page.startsWith("{") || page.startsWith("[")) {
            this.host.results = JsonParser.parseHomeSection(page, this.host.activity, MagazineListType.SEARCH);
            // Results are added to the card database without first deleting the stored magazines.
            CardDatabase.getInstance(this.host.activity).insertMagazines(this.host.results);
            result = "OK";
        } else {
            result = page;
        }
        return result;
    }

    protected void handleResult(String result) {
        // Nothing is shown once the fragment has been destroyed.
        if (!this.host.stopped) {
            // The overlay is removed with commitAllowingStateLoss so the removal still works after
            // the activity has saved its state.
            if (this.host.progressFragment != null
                    && this.host.activity != null) {
                this.host.activity.getSupportFragmentManager().beginTransaction()
                        .remove(this.host.progressFragment).commitAllowingStateLoss();
            }
            // A null or empty result, or the text of HTTP 404, 503 or 408, shows the no-connection
            // message.
            if (TextUtils.isEmpty(result) || result.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
                    || result.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))
                    || result.equals(String.valueOf(HttpURLConnection.HTTP_CLIENT_TIMEOUT))) {
                SearchFragment.showMessageFor(this.host, R.string.no_connection_message, R.drawable.internet);
            } else {
                if (result != null && result.equals("OK")) {
                    // An OK result with zero entries shows the no-items message instead of an
                    // empty grid.
                    if (this.host.results.size() != 0) {
                        this.host.adapter.setItems(this.host.results);
                        this.host.adapter.notifyDataSetChanged();
                    } else {
                        SearchFragment.showMessageFor(this.host, R.string.msg_no_items_available, R.drawable.found);
                    }
                } else {
                    // Any other non-JSON body is treated like a connection failure.
                    SearchFragment.showMessageFor(this.host, R.string.no_connection_message, R.drawable.internet);
                }
                super.onPostExecute(result);
            }
        }
    }

    protected void handleProgress(Integer... values) {
        if (values != null) {
            if (values.length > 0) {
                // Only value 0 adds the overlay, with no text, through showProgressFor.
                if (values[0] == 0) {
                    SearchFragment.showProgressFor(this.host, false, null);
                }
            }
        }
        super.onProgressUpdate(values);
    }
}
