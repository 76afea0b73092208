/*
 * Stand-in for the ad SDK's missing HttpApp (the ad network is not rebuilt here): one advertised
 * app of a server answer.
 */
package net.dranoto.sdk.entity;

import java.net.URLDecoder;

public class HttpApp extends HttpData {

    /** The value URL-decoded, as package names and redirect URLs are sent encoded. */
    public String getCnvValue(String name) {
        try {
            return URLDecoder.decode(getValue(name), "UTF-8");
        } catch (Exception e) {
            return getValue(name);
        }
    }
}
