/*
 * Tests the article viewer, which setUp opens with a title and a link. One test walks the scroll
 * buttons and each menu item: favourite, share, open in browser, main screen and review. The other
 * long-presses an image, confirms the download dialog, and checks the DownloadManager request and
 * the toast shown when the completion broadcast arrives.
 */
package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;

import mobi.telvalio.antenna.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

	private static final String LINK = "http://neko-sokuho.example/archives/1.html";
	private ArchiveActivity activity;
	private WebView archive;

	@Before
	public void setUp() {
		// Each test gets a fresh activity built from this intent.
		activity = Robolectric.buildActivity(ArchiveActivity.class, new Intent()
				.putExtra("TITLE", "猫が駅長に就任、初日から大人気").putExtra("LINK", LINK)).setup().get();
		archive = (WebView) activity.findViewById(R.id.archive);
	}

	/** J6: the link in the viewer, its buttons, and each menu item. */
	@Test
	public void showsArticleAndMenuActs() {
		assertEquals("猫が駅長に就任、初日から大人気", activity.getTitle().toString());
		assertEquals(LINK, shadowOf(archive).getLastLoadedUrl());
		// The scroll buttons are only clicked; the test expects them to run without throwing.
		for (int id : new int[] { R.id.up, R.id.down, R.id.top, R.id.bottom }) {
			activity.findViewById(id).performClick();
		}

		shadowOf(activity).clickMenuItem(0);
		// Menu item 0 stores the article, so the favourite table's first row must hold LINK.
		Cursor c = new FavoriteOpenHelper(activity).getReadableDatabase().rawQuery("SELECT link FROM favorite", null);
		assertTrue(c.moveToFirst());
		assertEquals(LINK, c.getString(0));
		c.close();

		shadowOf(activity).clickMenuItem(5);
		// The started intent wraps the share in its EXTRA_INTENT extra; the inner ACTION_SEND text
		// ends with "|" followed by the link.
		Intent share = TestApp.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("|" + LINK));

		// Item 4 opens the link itself, item 2 returns to MainActivity, and item 1 asks first
		// before opening the store page.
		shadowOf(activity).clickMenuItem(4);
		assertEquals(LINK, TestApp.nextStarted().getDataString());

		shadowOf(activity).clickMenuItem(2);
		assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(1);
		TestApp.press(TestApp.dialog("レビューを書く"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Define.GOOGLE_PLAY, TestApp.nextStarted().getDataString());
	}

	/** J6: a long press on an image offers the download into the package folder; its end is told. */
	@Test
	public void longPressOnImageDownloadsIt() {
		String image = "http://neko-sokuho.example/img/1.jpg";
		// The hit test says an image at this URL is under the finger, which is the case in which
		// the long press offers a download.
		shadowOf(archive).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
		shadowOf(archive).getOnLongClickListener().onLongClick(archive);
		TestApp.press(TestApp.dialog("画像ダウンロード"), DialogInterface.BUTTON_POSITIVE);

		// Exactly one request is queued, for the image URI, with its destination under a folder
		// named after the package.
		ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
		assertEquals(image, request.getUri().toString());
		assertTrue(request.getDestination().toString(),
				request.getDestination().getPath().contains("/" + activity.getPackageName() + "/"));

		// Idling the main looper lets the completion receiver run before the toast is read.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("画像ダウンロード完了！", ShadowToast.getTextOfLatestToast());
		// No ACTION_MEDIA_UNMOUNTED broadcast may be sent during the download.
		for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			assertNotEquals(Intent.ACTION_MEDIA_UNMOUNTED, sent.getAction());
		}
	}
}
