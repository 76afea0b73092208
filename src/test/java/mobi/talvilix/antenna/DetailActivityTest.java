/*
 * Tests DetailActivity on a fetched article. openAndWait starts the test server, opens the screen
 * on LINK and polls until the source view has text. The first test checks that scripts and ad
 * blocks are stripped, and that the WebView is given the same text. The second drives loadHTML:
 * the page loads with JavaScript on, and on finish the WebView calls the webViewLogger interface,
 * whose log output, stripped of scripts, replaces the source text.
 */
package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import mobi.telvalio.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private static final String LINK = "http://neko-sokuho.example/archives/4.html";

	/** Opens the screen on LINK and waits until the page it fetches is shown. */
	private static DetailActivity openAndWait() throws Exception {
		TestApp.start();
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("LINK", LINK)).setup().get();
		TextView source = (TextView) activity.findViewById(R.id.source);
		// The fetch runs off the main thread, so the test polls until the source text is
		// non-empty.
		TestApp.waitFor(() -> source.getText().length() > 0);
		return activity;
	}

	/** J16: the fetched page, without its scripts and ad blocks, in the text and the WebView. */
	@Test
	public void showsPageWithoutScriptsAndAds() throws Exception {
		DetailActivity activity = openAndWait();
		String text = ((TextView) activity.findViewById(R.id.source)).getText().toString();
		assertTrue(text, text.contains("<h1>迷子の猫、三日ぶりに帰宅</h1>"));
		assertTrue(text, text.contains("についての記事です"));
		assertFalse(text, text.contains("<script") || text.contains("tracker"));
		assertFalse(text, text.contains("<aside") || text.contains("広告"));
		// The WebView is loaded with exactly the cleaned text shown in the TextView.
		assertEquals(text, shadowOf((WebView) activity.findViewById(R.id.archive2)).getLastLoadDataWithBaseURL().data);
	}

	/** J16 through loadHTML: a page of its own, with JavaScript, hands its markup to the logger. */
	@Test
	public void loadHtmlReportsMarkup() throws Exception {
		DetailActivity activity = openAndWait();
		activity.loadHTML(LINK);
		// The WebView field is private, so it is read by reflection under the name "web".
		WebView web = ReflectionHelpers.getField(activity, "web");
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		// onPageFinished is called by hand because no page actually loads; the client answers by
		// loading a javascript: URL that calls window.webViewLogger.log.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.webViewLogger.log("));

		((DetailActivity.WebViewLogger) shadowOf(web).getJavascriptInterface("webViewLogger"))
				.log("<p>本文</p><script>x()</script>");
		// The logger's result reaches the view through the main looper, so it is idled before the
		// check; the script block is removed and only "<p>本文</p>" remains.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("<p>本文</p>", ((TextView) activity.findViewById(R.id.source)).getText().toString());
	}
}
