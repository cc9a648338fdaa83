/*
 * A small stand-in for the support library's android.support.v4.graphics.drawable.DrawableCompat,
 * written for this project. It hands on to the platform Drawable.
 */
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * Static helpers over Drawable.
 */
public class DrawableCompat {

    public static void setTint(Drawable drawable, int tint) {
        // No pre-API-21 handling, unlike the support class.
        drawable.setTint(tint);
    }
}
