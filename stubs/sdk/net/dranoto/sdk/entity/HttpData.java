/*
 * Stand-in for the ad SDK's missing HttpData (the ad network is not rebuilt here): the values and
 * apps of one server answer.
 */
package net.dranoto.sdk.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpData {
    public final HashMap<String, String> values = new HashMap<String, String>();
    private final ArrayList<HttpApp> apps = new ArrayList<HttpApp>();

    /** The value of a top-level element, "" when the answer has none. */
    public String getValue(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    public ArrayList<HttpApp> getApps() {
        return apps;
    }
}
