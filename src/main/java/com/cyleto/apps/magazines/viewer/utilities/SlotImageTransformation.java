/*
 * Picasso hands transform each decoded cover and caches what it returns under a key that includes
 * key(). BitmapUtils.fitBitmapToSize does the crop and the corners, taking the cover's own width
 * and height as the target.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyleto.apps.magazines.viewer.model.ThumbType;
import com.squareup.picasso.Transformation;

/**
 * Shapes a loaded cover for its card slot the way BitmapUtils shapes the placeholders: cropped to
 * the card ratio and given the slot's rounded corners. The request is already resized to the slot,
 * so the cover is fitted at its own size, which serves the grid and the scaled home cards alike.
 */
public class SlotImageTransformation implements Transformation {

    private final Context context;
    private final ThumbType thumbType;

    public SlotImageTransformation(Context context, ThumbType thumbType) {
        this.context = context;
        this.thumbType = thumbType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = BitmapUtils.fitBitmapToSize(context, source.getWidth(),
                source.getHeight(), source, thumbType);
        // Picasso requires the source to be recycled when another bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key depends only on the thumb type, so instances for the same type count as one
        // transformation whatever Context they hold.
        return "slot_" + thumbType;
    }
}
