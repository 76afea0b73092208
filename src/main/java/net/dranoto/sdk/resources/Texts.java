/*
 * Chooses Japanese or English UI strings once, at construction time, based on the device's default
 * locale.
 */
package net.dranoto.sdk.resources;

import java.util.Locale;

import net.dranoto.sdk.resources.texts.TextsEN;
import net.dranoto.sdk.resources.texts.TextsJA;

public final class Texts {
    public interface ITexts {
        String テキスト_激選無料アプリ();

        String テキスト_おすすめアプリ();
    }

    public Texts.ITexts get;

    public Texts() {
        // The locale must match "ja_JP" exactly, so a bare "ja" or any other variant gets the
        // English strings.
        if (this.getLocale().equals("ja_JP")) {
            this.get = new TextsJA();
        } else {
            this.get = new TextsEN();
        }
    }

    private String getLocale() {
        String locale = Locale.getDefault().toString();
        return locale;
    }

}
