/*
 * Removes the host's content fragment on the UI thread before and again after an empty background
 * step, clearing a loading view without doing other work. Both removals use commit rather than
 * commitAllowingStateLoss, so they must run before the activity saves its state. runBackground
 * always returns null, which onPostExecute casts to Void.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.os.AsyncTask;

class ProgressTask extends AsyncTask {
    final HomeFragment host;

    ProgressTask(HomeFragment host) {
        this.host = host;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return runBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        finishProgress((Void) result);
    }

    @Override
    protected void onPreExecute() {
        if (this.host.contentFragment != null) {
            this.host.activity.getSupportFragmentManager().beginTransaction().remove(this.host.contentFragment).commit();
        }
        super.onPreExecute();
    }

    protected Void runBackground(Void... params) {
        return null;
    }

    protected void finishProgress(Void result) {
        super.onPostExecute(result);
        if (this.host.contentFragment != null) {
            this.host.activity.getSupportFragmentManager().beginTransaction().remove(this.host.contentFragment).commit();
        }
    }


}
