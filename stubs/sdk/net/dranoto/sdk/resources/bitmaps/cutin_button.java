/*
 * Stand-in for the ad SDK's missing cutin_button image (the ad network is not rebuilt here): a plain
 * solid placeholder PNG.
 */
package net.dranoto.sdk.resources.bitmaps;

public class cutin_button {
    public String base64 = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAIAAAB/FOjAAAAAE0lEQVR42mPQqzUiCTGMaqCFBgCedG6BC5cCnwAAAABJRU5ErkJggg==";
}
