/*
 * Stand-in for the ad SDK's missing Japanese texts (the ad network is not rebuilt here).
 */
package net.dranoto.sdk.resources.texts;

import net.dranoto.sdk.resources.Texts;

public final class TextsJA implements Texts.ITexts {
    public String テキスト_激選無料アプリ() {
        return "激選無料アプリ";
    }

    public String テキスト_おすすめアプリ() {
        return "おすすめアプリ";
    }
}
