/*
 * Loads the installed magazine apps for a DownloadGridFragment. On the worker thread it fills
 * owner.items and owner.packageNames, posts the names for cover thumbnails when online, and merges
 * stored thumbnails. On the main thread it hides the spinner and shows the grid or the error view.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.os.AsyncTask;
import android.view.View;

import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.ServiceUrls;

import java.net.HttpURLConnection;

class DownloadLoadTask extends AsyncTask<Void, Void, String> {

    final DownloadGridFragment owner;

    DownloadLoadTask(DownloadGridFragment downloadGridFragment) {
        this.owner = downloadGridFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(Void... unused) {
        return fetchDownloads(unused);
    }

    protected String fetchDownloads(Void... unused) {
        String result;

        // A fresh builder each run, so names from an earlier run are not posted again.
        owner.packageNames = new StringBuilder();
        owner.items =
                AppUtils.getInstalledMagazineApps(owner.getActivity(), owner.packageNames);
        if (AppUtils.isNetworkAvailable(owner.activity)) {
            result = AppUtils.postPackageName(ServiceUrls.pageCoverUrl, owner.packageNames.toString()).trim();

            // A non-JSON reply is returned early, skipping thumbnail parsing and the database
            // merge.
            if (result == null || !result.startsWith("{") && !result.startsWith("[")) {
                return result;
            }
            AppUtils.parseThumbnails(owner.activity, result, owner.items);
        } else {
            // When offline, "404" is returned, but the stored thumbnails are still merged below.
            result = String.valueOf(HttpURLConnection.HTTP_NOT_FOUND);
        }

        owner.mergeDownloadInfo();

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);

        if ((owner.items == null || owner.items.size() == 0)
                && !result.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
                && !result.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))) {
            result.equals(String.valueOf(HttpURLConnection.HTTP_CLIENT_TIMEOUT));
        }

        owner.progressBar.setVisibility(View.GONE);
        // The error view depends only on the item count, not on result.
        if (owner.items.size() == 0) {
            owner.errorView.setVisibility(View.VISIBLE);
        } else {
            owner.errorView.setVisibility(View.GONE);
        }

        // Any non-null result shows the grid, including "404" when offline, so installed apps
        // still appear with their stored thumbnails.
        if (result != null) {
            owner.gridView.setVisibility(View.VISIBLE);
            owner.adapter.setItems(owner.items);
            owner.adapter.notifyDataSetChanged();
        }
    }
}
