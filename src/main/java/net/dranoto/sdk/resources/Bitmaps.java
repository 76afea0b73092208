/*
 * Turns the embedded images into Bitmaps. Each constant from 0 to 9 picks one image class.
 * getBitmap creates a new instance of that class on each call, reads its Base64 text, and decodes
 * it with decodeByBase64. Nothing is cached, so each call decodes a new Bitmap.
 */
package net.dranoto.sdk.resources;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import net.dranoto.sdk.resources.bitmaps.cutin_button;
import net.dranoto.sdk.resources.bitmaps.cutin_button_finish;
import net.dranoto.sdk.resources.bitmaps.cutin_free_mark;
import net.dranoto.sdk.resources.bitmaps.cutin_header;
import net.dranoto.sdk.resources.bitmaps.cutin_image_bg;
import net.dranoto.sdk.resources.bitmaps.default_banner;
import net.dranoto.sdk.resources.bitmaps.default_icon;
import net.dranoto.sdk.resources.bitmaps.move_icon_bg;
import net.dranoto.sdk.resources.bitmaps.move_icon_bg_shadow;
import net.dranoto.sdk.resources.bitmaps.octoba_ad_splash;

public class Bitmaps {
    /**
     * インタースティシャルのボタン
     */
    public static final int CUTIN_BUTTON = 0;
    /**
     * インタースティシャルの終了ボタン
     */
    public static final int CUTIN_BUTTON_FINISH = 1;
    /**
     * 「無料」マーク
     */
    public static final int CUTIN_FREE_MARK = 2;
    /**
     * インタースティシャルヘッダー
     */
    public static final int CUTIN_HEADER = 3;
    /**
     * インタースティシャルイメージ背景
     */
    public static final int CUTIN_IMAGE_BG = 4;
    /**
     * デフォルトのバナー画像
     */
    public static final int DEFAULT_BANNER = 5;
    /**
     * デフォルトのアイコン画像
     */
    public static final int DEFAULT_ICON = 6;
    /**
     * アイコンの背景
     */
    public static final int MOVE_ICON_BG = 7;
    /**
     * アイコン背景の影
     */
    public static final int MOVE_ICON_BG_SHADOW = 8;
    /**
     * スプラッシュ画像
     */
    public static final int OCTOBA_AD_SPLASH = 9;

    static BitmapFactory.Options options = new BitmapFactory.Options();

    static {
        options.inPurgeable = true;
    }

    /**
     * Any type outside 0 to 9 matches no case, and null is returned. For example, DEFAULT_ICON (6)
     * decodes the default_icon image.
     */
    public static Bitmap getBitmap(int type) {

        Bitmap bmp = null;
        switch (type) {
            case CUTIN_BUTTON:
                bmp = decodeByBase64(new cutin_button().base64);
                break;
            case CUTIN_BUTTON_FINISH:
                bmp = decodeByBase64(new cutin_button_finish().base64);
                break;
            case CUTIN_FREE_MARK:
                bmp = decodeByBase64(new cutin_free_mark().base64);
                break;
            case CUTIN_HEADER:
                bmp = decodeByBase64(new cutin_header().base64);
                break;
            case CUTIN_IMAGE_BG:
                bmp = decodeByBase64(new cutin_image_bg().base64);
                break;
            case DEFAULT_BANNER:
                bmp = decodeByBase64(new default_banner().base64);
                break;
            case DEFAULT_ICON:
                bmp = decodeByBase64(new default_icon().base64);
                break;
            case MOVE_ICON_BG:
                bmp = decodeByBase64(new move_icon_bg().base64);
                break;
            case MOVE_ICON_BG_SHADOW:
                bmp = decodeByBase64(new move_icon_bg_shadow().base64);
                break;
            case OCTOBA_AD_SPLASH:
                bmp = decodeByBase64(new octoba_ad_splash().base64);
                break;
        }

        return bmp;
    }

    /**
     * The annotation covers android.util.Base64, which is only available from Froyo (API 8)
     * onward.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static Bitmap decodeByBase64(String base64) {
        byte[] bin = null;
        try {
            // Base64.DEFAULT decodes standard Base64 text and accepts line breaks inside it.
            bin = Base64.decode(base64, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inPurgeable lets older Android versions reclaim the decoded pixel memory and decode it
        // again later when needed.
        options.inPurgeable = true;
        // decodeByteArray returns null when the bytes are not an image format it can read.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bin, 0, bin.length, options);

        return bitmap;
    }

}
