/*
 * Checks that each screen carrying ad views loads the header and footer ad URLs from Define. One
 * intent, with both a NAME and a LINK extra, is reused to build every screen in the list. This
 * serves the screens that read a category name and those that read an article link.
 */
package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import mobi.telvalio.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannersTest {

	/** J15: every screen with ad views loads the header and footer ads. */
	@Test
	public void screensLoadHeaderAndFooterAds() throws Exception {
		TestApp.start();
		// The NAME extra feeds the category screen and the LINK extra feeds the article viewer;
		// screens that need neither ignore them.
		Intent intent = new Intent().putExtra("NAME", "グルメ").putExtra("LINK", "http://neko-sokuho.example/archives/1.html");
		for (Class<? extends Activity> screen : new Class[] { MainActivity.class, CateActivity.class,
				FavoriteActivity.class, ArchiveActivity.class }) {
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// The shadow reports the last URL loaded into each ad WebView, which must be exactly
			// the Define constant.
			assertEquals(Define.AD_HEADER, shadowOf((WebView) activity.findViewById(R.id.ad_header)).getLastLoadedUrl());
			assertEquals(Define.AD_FOOTER, shadowOf((WebView) activity.findViewById(R.id.ad_footer)).getLastLoadedUrl());
		}
	}
}
