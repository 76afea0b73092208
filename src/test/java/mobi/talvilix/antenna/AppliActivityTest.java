/*
 * Exercises AppliActivity's WebView: the start URL, which links stay in the view and which leave
 * for another app, the SDK start that records its permission result in preferences, and the menu's
 * close item.
 */
package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.telvalio.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppliActivityTest {

	/** J10: the page loads, store links leave by ACTION_VIEW, the SDK start ends refused, 戻る closes. */
	@Test
	public void showsOtherAppsAndStartsSdk() throws Exception {
		TestApp.start();
		AppliActivity activity = Robolectric.setupActivity(AppliActivity.class);
		WebView web = (WebView) activity.findViewById(R.id.app_webview);
		// The shadow's last loaded URL shows what the activity opened in onCreate.
		assertEquals("http://appli.example/", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning false lets the WebView keep loading an ordinary http link itself; a market:
		// link returns true and is handed out as an ACTION_VIEW intent with the same URI.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://appli.example/next"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=example.app"));
		Intent view = TestApp.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=example.app", view.getDataString());

		// The preferences file name includes the package name, so the test builds it the same way.
		SharedPreferences prefs = activity.getSharedPreferences(
				"OCTOBA_AD_SDK_PREFS_" + activity.getPackageName(), Context.MODE_PRIVATE);
		// The SDK start runs asynchronously, so the test polls until "permission" holds "0".
		TestApp.waitFor(() -> "0".equals(prefs.getString("permission", null)));

		// Menu item 0 is the 戻る item, which finishes the activity.
		shadowOf(activity).clickMenuItem(0);
		assertTrue(activity.isFinishing());
	}
}
