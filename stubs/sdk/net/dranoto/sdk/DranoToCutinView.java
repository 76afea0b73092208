/*
 * Stand-in for the ad SDK's missing DranoToCutinView (the ad network is not rebuilt here): the
 * interstitial shown as a plain dialog with the SDK's header image.
 */
package net.dranoto.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import net.dranoto.sdk.resources.Bitmaps;

final class DranoToCutinView {

    /** True while the cut-in is shown. */
    boolean dispFlag = false;

    private final Activity mActivity;
    private AlertDialog mDialog;

    DranoToCutinView(Activity activity) {
        mActivity = activity;
    }

    void init() {
        final ImageView header = new ImageView(mActivity);
        header.setImageBitmap(Bitmaps.getBitmap(Bitmaps.CUTIN_HEADER));
        mDialog = new AlertDialog.Builder(mActivity).setView(header).create();
    }

    /** Shows the cut-in; with finishFlg, closing it finishes the activity. */
    void show(String cutinType, String mode, final boolean finishFlg) {
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dispFlag = false;
                if (finishFlg) {
                    mActivity.finish();
                }
            }
        });
        mDialog.show();
        dispFlag = true;
    }
}
