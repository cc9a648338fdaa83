/*
 * A small stand-in for the support library's android.support.v4.content.ContextCompat, written for
 * this project. It hands on to the platform Context.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

/**
 * Static helpers over Context.
 */
public class ContextCompat {

    /**
     * Calls Context.getDrawable directly, without the support class's pre-API-21 fallback.
     */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
