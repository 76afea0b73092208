/*
 * Stand-in for the ad SDK's missing default_icon image (the ad network is not rebuilt here): a plain
 * solid placeholder PNG.
 */
package net.dranoto.sdk.resources.bitmaps;

public class default_icon {
    public String base64 = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEElEQVR42mNgaO7HjoaWBACgjkSBukTYIAAAAABJRU5ErkJggg==";
}
