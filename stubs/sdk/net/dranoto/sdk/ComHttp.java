/*
 * Stand-in for the ad SDK's missing ComHttp (the ad network is not rebuilt here): plain GET and
 * POST over HttpURLConnection. The ad hosts cannot be reached, so callers take their failure paths.
 */
package net.dranoto.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class ComHttp {

    private static final int TIMEOUT = 10000;

    /** GET, the body read as JSON. */
    static JSONObject doGet(final String url) throws IOException, JSONException {
        return new JSONObject(read(open(url)));
    }

    /** POST of form parameters, the body returned as text. */
    static String doPost(final String url, final List<NameValuePair> params) throws IOException {
        final HttpURLConnection conn = open(url);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        final OutputStream out = conn.getOutputStream();
        try {
            out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return read(conn);
    }

    static HttpURLConnection open(final String url) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String read(final HttpURLConnection conn) throws IOException {
        try {
            final InputStream in = conn.getInputStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
