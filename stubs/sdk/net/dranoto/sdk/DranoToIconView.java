/*
 * Stand-in for the ad SDK's missing DranoToIconView (the ad network is not rebuilt here): the
 * SDK's default icon on a plain background.
 */
package net.dranoto.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;

import net.dranoto.sdk.resources.Bitmaps;

public final class DranoToIconView extends ImageView {

    public DranoToIconView(Activity activity) {
        super(activity);
    }

    /** Shows the default icon; the skin colour, when given, fills the background. */
    public DranoToIconView createView(String skinColor, String textColor) {
        setImageBitmap(Bitmaps.getBitmap(Bitmaps.DEFAULT_ICON));
        if (skinColor != null) {
            setBackgroundColor(Color.parseColor(skinColor));
        }
        return this;
    }
}
