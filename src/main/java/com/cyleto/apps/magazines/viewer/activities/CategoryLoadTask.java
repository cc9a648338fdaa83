/*
 * Downloads the category list only when a network is present and saves it to CardDatabase, then
 * reads back whatever is stored and passes it to DrawerActivity.setCategories on the main thread.
 * The drawer always receives the stored list, so a skipped or failed download still shows
 * categories saved before.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.os.AsyncTask;

import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.model.CategoryItem;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.JsonParser;
import com.cyleto.apps.magazines.viewer.utilities.RequestParamsFactory;
import com.cyleto.apps.magazines.viewer.utilities.ServiceUrls;

import java.util.List;

/**
 * Stores the service's categories off the main thread and hands the stored ones to the drawer, so
 * they show offline as well.
 */
class CategoryLoadTask extends AsyncTask<Void, Void, List<CategoryItem>> {
    final DrawerActivity activity;

    CategoryLoadTask(DrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<CategoryItem> doInBackground(Void... params) {
        CardDatabase database = CardDatabase.getInstance(activity);
        // Without a network the download is skipped and the task goes straight to the stored list.
        if (AppUtils.isNetworkAvailable(activity)) {
            String response = AppUtils.downloadPage(ServiceUrls.categoriesUrl, true,
                    RequestParamsFactory.createRequestParams(activity));
            // A failed download gives a status code or "", which is not parsed.
            if (response.startsWith("{")) {
                database.insertCategories(JsonParser.parseCategories(response));
            }
        }
        // This read runs after any insert, so a fresh download is already included in the result.
        return database.getCategories();
    }

    @Override
    protected void onPostExecute(List<CategoryItem> categories) {
        // getCategories gives null when none are stored.
        if (categories != null && !activity.isDestroyed()) {
            activity.setCategories(categories);
        }
    }
}
