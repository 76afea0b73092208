/*
 * Stand-in for the ad SDK's missing English texts (the ad network is not rebuilt here).
 */
package net.dranoto.sdk.resources.texts;

import net.dranoto.sdk.resources.Texts;

public final class TextsEN implements Texts.ITexts {
    public String テキスト_激選無料アプリ() {
        return "Selected free apps";
    }

    public String テキスト_おすすめアプリ() {
        return "Recommended apps";
    }
}
