/*
 * Stand-in for the ad SDK's missing cutin_free_mark image (the ad network is not rebuilt here): a plain
 * solid placeholder PNG.
 */
package net.dranoto.sdk.resources.bitmaps;

public class cutin_free_mark {
    public String base64 = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mP4uUIVK2IYWhIAjlxxgd4IrZAAAAAASUVORK5CYII=";
}
