/*
 * Stand-in for the ad SDK's missing ComImages (the ad network is not rebuilt here): the SDK's own
 * bitmaps, icons fetched by URL, and the fade animation.
 */
package net.dranoto.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AlphaAnimation;

import java.io.InputStream;
import java.net.HttpURLConnection;

import net.dranoto.sdk.resources.Bitmaps;

final class ComImages {

    /**
     * One of the {@link Bitmaps} types. The stand-in keeps no scaled copies, so the flag gives the
     * same bitmap either way.
     */
    static Bitmap getBitmap(final int type, final boolean scaleFlg, final Context context) {
        return Bitmaps.getBitmap(type);
    }

    /** The image at the URL, or null when it cannot be fetched. */
    static Bitmap getBitmapIcon(final String url, final Context context) {
        try {
            final HttpURLConnection conn = ComHttp.open(url);
            final InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static AlphaAnimation getAnimation(final float from, final float to, final long duration) {
        final AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(duration);
        return anim;
    }
}
