/*
 * Starts the home screen's magazine load when a message arrives and the network is available,
 * first removing the fragment's location listener from its location manager. Without network, a
 * screen with no cards gets the no-connection error. A screen that already has cards runs a
 * ProgressTask, which only removes the content fragment. loadMagazinesTask must hold a task not
 * yet executed, since an AsyncTask can run only once.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyleto.apps.magazines.widget.R;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * The fragment is held weakly so a pending message does not keep it alive. A message that comes
 * after the fragment was collected is dropped.
 */
final class MagazineHandler extends Handler {
    private final WeakReference<HomeFragment> fragmentRef;

    public MagazineHandler(HomeFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragmentRef.get() == null) {
            return;
        }
        if (AppUtils.isNetworkAvailable(fragmentRef.get().activity)) {
            fragmentRef.get().locationManager
                    .removeUpdates(fragmentRef.get().locationListener);
            fragmentRef.get().loadMagazinesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (fragmentRef.get().cards == null || fragmentRef.get().cards.size() == 0) {
                HomeFragment.showErrorOf(fragmentRef.get(), R.string.no_connection_message, R.drawable.internet);
            } else {
                new ProgressTask(Objects.requireNonNull(fragmentRef.get())).execute();
            }
        }
    }
}
