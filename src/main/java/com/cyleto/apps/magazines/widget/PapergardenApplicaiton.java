/*
 * Application subclass that holds process-wide shared resources. These are a lazily built OkHttp
 * client with timeouts and a disk cache, a Picasso loader that downloads through that client, and
 * sixteen placeholder drawables scaled per thumbnail slot. onCreate publishes the static instance,
 * builds the placeholders for the current orientation and registers a connectivity receiver. The
 * placeholders form four groups: two variants that differ by the boolean passed to
 * scaleForThumbType, each kept for portrait and for landscape. Every getter picks its group by
 * orientation at call time.
 */
package com.cyleto.apps.magazines.widget;

import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.cyleto.apps.magazines.viewer.model.ThumbType;
import com.cyleto.apps.magazines.viewer.utilities.BitmapUtils;
import com.cyleto.apps.magazines.viewer.utilities.DisplayUtils;
import com.cyleto.apps.magazines.viewer.utilities.ServiceUrls;
import com.cyleto.apps.magazines.viewer.widget.recievers.ConnectivityReceiver;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class PapergardenApplicaiton extends Application {

    /**
     * Assigned in onCreate; getInstance returns null before the application has been created.
     */
    private static PapergardenApplicaiton instance;
    /**
     * Portrait groups are the Primary and Alt fields, landscape the Secondary and AltSecondary
     * fields. Each group's four fields are assigned together, so its default-card field shows
     * whether the whole group is loaded.
     */
    private BitmapDrawable defaultCardPrimary, mainThumbPrimary, topRightPrimary, bottomRightPrimary,
            defaultCardSecondary, mainThumbSecondary, topRightSecondary, bottomRightSecondary;
    private BitmapDrawable defaultCardAlt, mainThumbAlt, topRightAlt, bottomRightAlt,
            defaultCardAltSecondary, mainThumbAltSecondary, topRightAltSecondary,
            bottomRightAltSecondary;

    /**
     * Non-null only while loadDrawables is running; it is the source image every scaled
     * placeholder is cut from.
     */
    private Bitmap placeholderBitmap;

    private Picasso imageLoader;
    private OkHttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance already works for code reached from the rest of
        // onCreate.
        instance = this;

        loadDrawables();
        // Registered on the application itself, so the receiver stays active for the life of the
        // process.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if(ServiceUrls.debugMode) {

        }
    }

    /**
     * Built on the first call and reused; its downloader wraps getHttpClient, so image requests
     * share that client's timeouts and disk cache.
     */
    public Picasso getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new Picasso.Builder(this)
                    .downloader(new OkHttpDownloader(getHttpClient()))
                    .build();
        }
        return imageLoader; 
    }

    /**
     * Created and configured once on the first call, then the same client is returned.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            // 60-second timeouts
            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);
            httpClient.setWriteTimeout(60, TimeUnit.SECONDS);
            

            // getExternalCacheDir returns null when shared storage is unavailable, so the internal
            // cache directory is the fallback.
            File cacheDir = getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = getCacheDir();
            }
            // 10 MB disk cache
            httpClient.setCache(new Cache(cacheDir, 10 * 1024 * 1024));

        }
        return httpClient;
    }

    public static PapergardenApplicaiton getInstance() {
        return instance;
    }

    /**
     * Fills only the two groups for the current orientation. For example, a first call in portrait
     * fills Primary and Alt; a later call in landscape decodes the source again and fills
     * Secondary and AltSecondary. Groups already filled are never rebuilt.
     */
    public void loadDrawables() {
        // The source is decoded if any group is still missing. Once all four exist, nothing is
        // decoded and both orientation blocks below are skipped.
        if (defaultCardPrimary == null || defaultCardSecondary == null || defaultCardAlt == null
                || defaultCardAltSecondary == null) {
            placeholderBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.placeholder);
        }

        // Portrait builds its group with the boolean argument true; landscape builds the matching
        // group in the else branch.
        if (!DisplayUtils.isLandscape(this)) {
            // One field guards the whole group because all four are assigned in the same block.
            if (defaultCardPrimary == null) {
                defaultCardPrimary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.DEFAULT_CARD,
                                this,
                                true));

                mainThumbPrimary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.MAIN_THUMB, this,
                                true));

                topRightPrimary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.TOP_RIGHT, this,
                                true));

                bottomRightPrimary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.BOTTOM_RIGHT,
                                this,
                                true));
            }
        } else {
            // Landscape counterpart of the group above, built from the same source bitmap and the
            // same argument.
            if (defaultCardSecondary == null) {
                defaultCardSecondary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.DEFAULT_CARD,
                                this,
                                true));

                mainThumbSecondary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.MAIN_THUMB, this,
                                true));

                topRightSecondary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.TOP_RIGHT, this,
                                true));

                bottomRightSecondary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.BOTTOM_RIGHT,
                                this,
                                true));
            }
        }

        // The orientation is tested again here for the two groups built with false, using the same
        // guard-per-group rule.
        if (!DisplayUtils.isLandscape(this)) {
            if (defaultCardAlt == null) {
                defaultCardAlt = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.DEFAULT_CARD,
                                this,
                                false));

                mainThumbAlt = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.MAIN_THUMB, this,
                                false));

                topRightAlt = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.TOP_RIGHT, this,
                                false));

                bottomRightAlt = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.BOTTOM_RIGHT,
                                this,
                                false));
            }
        } else {
            // Landscape group built with false, guarded by its default-card field.
            if (defaultCardAltSecondary == null) {
                defaultCardAltSecondary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.DEFAULT_CARD,
                                this,
                                false));

                mainThumbAltSecondary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.MAIN_THUMB, this,
                                false));

                topRightAltSecondary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.TOP_RIGHT, this,
                                false));

                bottomRightAltSecondary = new BitmapDrawable(
                        getResources(),
                        BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.BOTTOM_RIGHT,
                                this, false));
            }
        }

        // The sets hold scaled copies, so the decoded source is released; a later call that
        // fills the other orientation decodes it again.
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
            // Cleared so the field never points at a recycled bitmap; a later call decodes a fresh
            // one if it needs it.
            placeholderBitmap = null;
        }
    }

    /**
     * Orientation is read on every call, so after a rotation this returns the other group's
     * drawable, which is null until loadDrawables has run in that orientation.
     */
    public BitmapDrawable getDefaultCardDrawable() {
        if (!DisplayUtils.isLandscape(this)) {
            return defaultCardPrimary;
        } else {
            return defaultCardSecondary;
        }
    }

    public BitmapDrawable getMainThumbDrawable() {
        if (!DisplayUtils.isLandscape(this)) {
            return mainThumbPrimary;
        } else {
            return mainThumbSecondary;
        }
    }

    public BitmapDrawable getTopRightDrawable() {
        if (!DisplayUtils.isLandscape(this)) {
            return topRightPrimary;
        } else {
            return topRightSecondary;
        }
    }

    public BitmapDrawable getBottomRightDrawable() {
        if (!DisplayUtils.isLandscape(this)) {
            return bottomRightPrimary;
        } else {
            return bottomRightSecondary;
        }
    }

    /**
     * Same orientation rule as the getters above, applied to the groups built with false.
     */
    public BitmapDrawable getDefaultCardAltDrawable() {
        if (!DisplayUtils.isLandscape(this)) {
            return defaultCardAlt;
        } else {
            return defaultCardAltSecondary;
        }
    }

    public BitmapDrawable getMainThumbAltDrawable() {
        if (!DisplayUtils.isLandscape(this)) {
            return mainThumbAlt;
        } else {
            return mainThumbAltSecondary;
        }
    }

    public BitmapDrawable getTopRightAltDrawable() {
        if (!DisplayUtils.isLandscape(this)) {
            return topRightAlt;
        } else {
            return topRightAltSecondary;
        }
    }

    public BitmapDrawable getBottomRightAltDrawable() {
        if (!DisplayUtils.isLandscape(this)) {
            return bottomRightAlt;
        } else {
            return bottomRightAltSecondary;
        }
    }
}
