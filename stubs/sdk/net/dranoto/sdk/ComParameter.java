/*
 * Stand-in for the ad SDK's missing ComParameter (the ad network is not rebuilt here): builds the
 * request parameters from the app and the stored preferences, and reads the server's XML answer.
 */
package net.dranoto.sdk;

import android.content.Context;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import net.dranoto.sdk.entity.HttpApp;
import net.dranoto.sdk.entity.HttpData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

final class ComParameter {

    /**
     * Parameters that describe the app and the SDK.
     */
    ArrayList<NameValuePair> createHttpParamList(final Context context) {
        final ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("media_key", ComPreference.getMediaKey(context)));
        list.add(new BasicNameValuePair("package", context.getPackageName()));
        list.add(new BasicNameValuePair("app_version", String.valueOf(ComPreference.getAppVersionCode(context))));
        list.add(new BasicNameValuePair("sdk_version", Const.OCTOBA_AD_VERSION));
        list.add(new BasicNameValuePair("platform", Const.PLATFORM));
        list.add(new BasicNameValuePair("locale", ComPreference.getLocale(context)));
        list.add(new BasicNameValuePair("media_id", ComPreference.getMediaId(context)));
        list.add(new BasicNameValuePair("user_id", ComPreference.getUserId(context)));
        return list;
    }

    /**
     * The app parameters with the API action.
     */
    ArrayList<NameValuePair> createHttpParams(final Context context, final String action) {
        final ArrayList<NameValuePair> list = createHttpParamList(context);
        list.add(new BasicNameValuePair("action", action));
        return list;
    }

    /**
     * Adds the stored ID and permission.
     */
    ArrayList<NameValuePair> addPermissionHttpParams(final Context context,
            final ArrayList<NameValuePair> list) {
        final String oid = ComPreference.getOID(context);
        list.add(new BasicNameValuePair(Const.PARAM_NAME_ID, oid == null ? "" : oid));
        list.add(new BasicNameValuePair("permission", ComPreference.getPermission(context)));
        return list;
    }

    /**
     * Reads the text elements of the answer into {@link HttpData}; each &lt;app&gt; becomes an
     * {@link HttpApp}. What was read before a parse error is kept.
     */
    HttpData parseXml(final String xml) {
        final HttpData data = new HttpData();
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            HttpApp app = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    if ("app".equals(parser.getName())) {
                        app = new HttpApp();
                        data.getApps().add(app);
                    } else if (!"apps".equals(parser.getName())) {
                        final String name = parser.getName();
                        if (parser.next() == XmlPullParser.TEXT) {
                            (app != null ? app.values : data.values).put(name, parser.getText());
                        }
                    }
                } else if (type == XmlPullParser.END_TAG && "app".equals(parser.getName())) {
                    app = null;
                }
            }
        } catch (Exception e) {
        }
        return data;
    }
}
