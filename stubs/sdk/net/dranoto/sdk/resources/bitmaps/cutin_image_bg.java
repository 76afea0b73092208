/*
 * Stand-in for the ad SDK's missing cutin_image_bg image (the ad network is not rebuilt here): a plain
 * solid placeholder PNG.
 */
package net.dranoto.sdk.resources.bitmaps;

public class cutin_image_bg {
    public String base64 = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mN4RyJgGNUwqmH4agAAkxvKH09ekeIAAAAASUVORK5CYII=";
}
