/*
 * Stand-in for the ad SDK's missing default_banner image (the ad network is not rebuilt here): a plain
 * solid placeholder PNG.
 */
package net.dranoto.sdk.resources.bitmaps;

public class default_banner {
    public String base64 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAFCAIAAACreXkmAAAAFElEQVR42mMQTT1AU8QwasGAWwAAiHzEQQsFbAcAAAAASUVORK5CYII=";
}
