/*
 * Stand-in for the ad SDK's missing cutin_button_finish image (the ad network is not rebuilt here): a plain
 * solid placeholder PNG.
 */
package net.dranoto.sdk.resources.bitmaps;

public class cutin_button_finish {
    public String base64 = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAIAAAB/FOjAAAAAE0lEQVR42mM4pqFBEmIY1UALDQDCvosBj0XTqgAAAABJRU5ErkJggg==";
}
