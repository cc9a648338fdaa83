/*
 * Loads the card list for a CardGridFragment off the main thread and reports the outcome back to
 * it. fetchCards publishes a start signal, builds a service URL from the group's list type and
 * downloads the page. When the reply looks like JSON, it parses it into owner.items, stores it in
 * CardDatabase and returns "OK"; any other reply text is returned unchanged. On the main thread,
 * handleResult removes the loading message and shows either the grid or an error screen.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.CryptoUtils;
import com.cyleto.apps.magazines.viewer.utilities.JsonParser;
import com.cyleto.apps.magazines.viewer.utilities.RequestParamsFactory;
import com.cyleto.apps.magazines.viewer.utilities.ServiceUrls;
import com.cyleto.apps.magazines.widget.R;

import java.net.HttpURLConnection;

class CardGridLoadTask extends AsyncTask<Void, Integer, String> {

    /**
     * The fragment whose fields this task reads and writes directly; it stays referenced after the
     * fragment is destroyed, so handleResult filters results by owner.stopped.
     */
    final CardGridFragment owner;

    CardGridLoadTask(CardGridFragment cardGridFragment) {
        this.owner = cardGridFragment;
    }

    protected String doInBackground(Void... unused) {
        return fetchCards(unused);
    }

    protected String fetchCards(Void... unused) {
        // Delivered to handleProgress on the main thread, which adds the loading message.
        publishProgress(0);
        String response = "";
        String magazineUrl = "";
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The token is derived from the current time in milliseconds, and both values are
        // formatted into the home-section URLs; category URLs use neither.
        String token = CryptoUtils.encryptForContext(owner.activity, timestamp);

        switch (owner.card.getListType()) {
            case FEATURED: {
                magazineUrl = String.format(ServiceUrls.featuredUrl, token, timestamp);
                break;
            }

            case SUBSCRIPTION: {
                magazineUrl = String.format(ServiceUrls.subscriptionsUrl, token, timestamp);
                break;
            }

            case WHATS_NEW: {
                magazineUrl = String.format(ServiceUrls.whatsNewUrl, token, timestamp);
                break;
            }

            case CATEGORY: {
                magazineUrl = ServiceUrls.magazinesByCategoryUrl + owner.card.getPosition();
                break;
            }
            // An unknown list type leaves the URL empty.
            default:
                break;
        }

        // Submit data to server and get result

        response = AppUtils.downloadPage(magazineUrl, true, RequestParamsFactory.createRequestParams(owner.activity));

        // Non-JSON text, such as a status code like "404", skips parsing and is returned as is for
        // handleResult to classify.
        if (response.startsWith("{") || response.startsWith("[")) {
            // When the task is cancelled, nothing is parsed or written and null is returned.
            if (!isCancelled()) {
                if (owner.card.getListType() != MagazineListType.CATEGORY) {
                    owner.items = JsonParser.parseHomeSection(response, owner.activity, owner.card.getListType());
                } else {
                    // Category rows are deleted before the fresh list is inserted, so the database
                    // keeps only the latest list for that category; home sections are inserted
                    // without deleting.
                    CardDatabase.getInstance(owner.activity).deleteMagazinesByCategory(owner.card.getPosition());
                    owner.items = JsonParser.parseMagazinesResponse(response, owner.activity);
                }
                CardDatabase.getInstance(owner.activity).insertMagazines(owner.items);
                response = "OK";
            } else {
                response = null;
            }
        }

        return response;
    }

    protected void onPostExecute(String result) {
        handleResult(result);
    }

    /**
     * Outcome by result: null, empty, "404", "503" or "408" shows the no-connection error; "OK"
     * with items fills the adapter; "OK" with an empty list shows the no-items error; any other
     * text also shows the no-connection error.
     */
    protected void handleResult(String result) {
        // Results arriving after onDestroy() are dropped.
        if (!owner.stopped) {
            if (owner.messageFragment != null) {
                // commitAllowingStateLoss keeps the removal from throwing if the activity has
                // already saved its state.
                owner.activity.getSupportFragmentManager().beginTransaction().remove(owner.messageFragment).commitAllowingStateLoss();
            }

            if (!owner.stopped) {
                if (!TextUtils.isEmpty(result)
                        && !result.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
                        && !result.equals(String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE))
                        && !result.equals(String.valueOf(HttpURLConnection.HTTP_CLIENT_TIMEOUT))) {
                    if (result != null && result.equals("OK")) {
                        if (owner.items.size() != 0) {
                            owner.adapter.setItems(owner.items);
                            owner.adapter.notifyDataSetChanged();
                        } else {
                            owner.showError(R.string.msg_no_items_available, R.drawable.found);
                        }
                    } else {
                        owner.showError(R.string.no_connection_message, R.drawable.internet);
                    }
                    super.onPostExecute(result);
                } else {
                    owner.showError(R.string.no_connection_message, R.drawable.internet);
                }
            }
        }
    }

    protected void onProgressUpdate(Integer... progress) {
        handleProgress(progress);
    }

    protected void handleProgress(Integer... progress) {
        // Only the value 0, which fetchCards publishes once at its start, shows the message, with
        // no spinner and no text.
        if (progress != null && progress.length > 0 && progress[0] == 0) {
            owner.showMessage(false, null);
        }
        super.onProgressUpdate(progress);

    }
}
