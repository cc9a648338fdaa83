/*
 * Job that writes a bitmap to a file path through BitmapUtils. When asked, it recycles the bitmap
 * afterwards; a null bitmap makes it do nothing.
 */
package com.cyleto.apps.magazines.widget;

import android.graphics.Bitmap;

import com.cyleto.apps.magazines.viewer.utilities.BitmapUtils;

class BitmapSaveTask implements Runnable {
    private final String filePath;
    final WidgetProvider.UpdateWidgetService service;
    private final boolean recycle;
    private final Bitmap bitmap;

    BitmapSaveTask(WidgetProvider.UpdateWidgetService service, Bitmap bitmap, String filePath, boolean recycle) {
        this.service = service;
        this.bitmap = bitmap;
        this.filePath = filePath;
        this.recycle = recycle;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            BitmapUtils.saveBitmap(filePath, bitmap);
        }
        // Recycling comes after the save because a recycled bitmap's pixels can no longer be read.
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
    }

}
