/*
 * Stand-in for the ad SDK's missing move_icon_bg_shadow image (the ad network is not rebuilt here): a plain
 * solid placeholder PNG.
 */
package net.dranoto.sdk.resources.bitmaps;

public class move_icon_bg_shadow {
    public String base64 = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mNwwgEYhpYEAFflMYEw1Oj8AAAAAElFTkSuQmCC";
}
