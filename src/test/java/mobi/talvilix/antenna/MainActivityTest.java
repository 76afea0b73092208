/*
 * Tests MainActivity's three tabs and its buttons, menu, dialogs and launch counting. setUp starts
 * the test server and a fresh activity for every test, and the list helper waits until a list has
 * the expected number of rows. The paging tests press the footer and check the appended rows:
 * twenty distinct titles, and for the popular tab an order sorted by read count. Other tests
 * follow taps, long presses, the menu items and the back key to the screens, dialogs and database
 * rows they produce. Started intents are read in the order the clicks caused them.
 */
package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mobi.telvalio.antenna.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Returns the list only after it holds the given number of rows, since the feeds load
	 * asynchronously.
	 */
	private ListView list(int id, int rows) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(id);
		TestApp.waitForRows(list, rows);
		return list;
	}

	/** J1: the first page newest first with its row text; the footer appends ?p=1. */
	@Test
	public void latestListsFirstPageAndFooterAppendsNextPage() throws Exception {
		// Eleven rows for the first page; the row at position 0 shows title, site, date and a read
		// count with a PT suffix.
		ListView list = list(R.id.listView, 11);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("猫が駅長に就任、初日から大人気", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("ねこ速報", ((TextView) row.findViewById(R.id.site)).getText().toString());
		assertEquals("2013-06-01 09:10", ((TextView) row.findViewById(R.id.pubDate)).getText().toString());
		assertEquals("812PT", ((TextView) row.findViewById(R.id.acc)).getText().toString());

		TestApp.pressFooter(list);
		TestApp.waitForRows(list, 21);
		List<String> titles = TestApp.titles(list);
		assertEquals("ワイヤレスイヤホン比較", titles.get(10));
		// After the footer, 21 rows give 20 titles; as a set they stay 20, so no article appears
		// twice across the two pages.
		assertEquals(20, new HashSet<String>(titles).size());
	}

	/** J2: most read first; the footer appends the next page of the popular order, none twice. */
	@Test
	public void popularListsMostReadAndFooterAppendsNextPage() throws Exception {
		ListView list = list(R.id.pop_listView, 11);
		assertEquals("猫がキーボードの上で寝る理由", TestApp.titles(list).get(0));

		TestApp.pressFooter(list);
		TestApp.waitForRows(list, 21);
		List<String> titles = TestApp.titles(list);
		assertEquals(20, new HashSet<String>(titles).size());
		assertEquals("猫の形のパンが話題に", titles.get(10));
		List<Integer> acc = new ArrayList<Integer>();
		for (int i = 0; i < 20; i++) {
			acc.add(Integer.valueOf(((Item) list.getItemAtPosition(i)).getAcc()));
		}
		List<Integer> sorted = new ArrayList<Integer>(acc);
		// The comparator b - a sorts the copy in descending order; the read counts as listed must
		// already be in that order across both pages.
		sorted.sort((a, b) -> b - a);
		assertEquals(sorted, acc);
	}

	/** J3: the categories replace the placeholder row; a tap opens the category. */
	@Test
	public void categoryTabListsCategoriesAndOpensOne() throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.cateList_listView);
		// The category list starts with a placeholder row and is replaced once the load ends, so
		// the test waits for ニュース at position 0.
		TestApp.waitFor(() -> "ニュース".equals(list.getItemAtPosition(0)));
		assertEquals(Arrays.asList("ニュース", "ガジェット", "グルメ"),
				Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)));
		assertEquals(3, list.getCount());

		list.performItemClick(null, 2, 2);
		Intent started = TestApp.nextStarted();
		assertEquals(CateActivity.class.getName(), started.getComponent().getClassName());
		// The tapped category's name is passed as the NAME extra, which CateActivity reads.
		assertEquals("グルメ", started.getStringExtra("NAME"));
	}

	/** J7 from the latest and the popular lists: the long press is consumed and OK stores the row. */
	@Test
	public void longPressAddsFavourite() throws Exception {
		ListView latest = list(R.id.listView, 11);
		assertTrue(latest.getOnItemLongClickListener().onItemLongClick(latest, null, 1, 1));
		TestApp.press(TestApp.dialog("お気に入りに追加"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("[新型スマホの発表会まとめ]お気に入りに追加しました", ShadowToast.getTextOfLatestToast());

		ListView pop = list(R.id.pop_listView, 11);
		assertTrue(pop.getOnItemLongClickListener().onItemLongClick(pop, null, 0, 0));
		TestApp.press(TestApp.dialog("お気に入りに追加"), DialogInterface.BUTTON_POSITIVE);

		// Rows are read in _id order: the first came from the latest list's position 1 and the
		// second from the popular list's position 0.
		Cursor c = new FavoriteOpenHelper(activity).getReadableDatabase()
				.rawQuery("SELECT title,link,site FROM favorite ORDER BY _id", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("http://gadget-tsushin.example/entry/2.html", c.getString(1));
		assertEquals("ガジェット通信局", c.getString(2));
		c.moveToNext();
		assertEquals("猫がキーボードの上で寝る理由", c.getString(0));
		c.close();
	}

	/** J1 and J2: when the next page cannot be fetched, the rows already shown stay. */
	@Test
	public void failedNextPageKeepsRows() throws Exception {
		ListView latest = list(R.id.listView, 11);
		ListView pop = list(R.id.pop_listView, 11);
		String port = System.getProperty("http.proxyPort");
		// Pointing the HTTP proxy port at 1 makes the next page's fetch fail, while the rows
		// already loaded stay in memory.
		System.setProperty("http.proxyPort", "1");
		try {
			for (ListView list : new ListView[] { latest, pop }) {
				ListAdapter shown = list.getAdapter();
				TestApp.pressFooter(list);
				// A new adapter instance is the sign that the failed load has finished; the count
				// must still be 11.
				TestApp.waitFor(() -> list.getAdapter() != shown);
				assertEquals(11, list.getCount());
			}
		} finally {
			// The port is restored in finally, because later tests in the same JVM fetch through
			// it.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** J1 and J2: a tap on a row opens the article viewer with its link. */
	@Test
	public void tapOpensArticle() throws Exception {
		ListView latest = list(R.id.listView, 11);
		latest.performItemClick(null, 0, 0);
		Intent started = TestApp.nextStarted();
		assertEquals(ArchiveActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://neko-sokuho.example/archives/1.html", started.getStringExtra("LINK"));

		ListView pop = list(R.id.pop_listView, 11);
		pop.performItemClick(null, 0, 0);
		// The popular tab's first row is a different article from the latest tab's first row.
		assertEquals("http://neko-sokuho.example/archives/19.html", TestApp.nextStarted().getStringExtra("LINK"));
	}

	/** J5 entry: the search button's dialog starts the search with the typed word. */
	@Test
	public void searchButtonStartsSearch() throws Exception {
		activity.findViewById(R.id.search).performClick();
		AlertDialog dialog = TestApp.dialog("検索");
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText("猫");
		TestApp.press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent started = TestApp.nextStarted();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("猫", started.getStringExtra("QUERY"));
	}

	/** J8, J9, J10, J11 entries: the favourite button and the menu items open their screens. */
	@Test
	public void menuOpensScreens() {
		activity.findViewById(R.id.favorite).performClick();
		assertEquals(FavoriteActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		// The menu positions and screen classes are parallel arrays, checked pairwise in order.
		int[] items = { 2, 5, 0, 1 };
		Class<?>[] screens = { FavoriteActivity.class, BlogListActivity.class, AppliActivity.class,
				AMoAdSdkWallActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), TestApp.nextStarted().getComponent().getClassName());
		}
	}

	/** J11: the wall stand-in opens with its word. */
	@Test
	public void recommendedAppsWallOpens() {
		Activity wall = Robolectric.setupActivity(AMoAdSdkWallActivity.class);
		// The wall screen's content view holds a TextView as its first child.
		TextView text = (TextView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("おすすめアプリ"));
	}

	/** J12: the menu opens the page; every tenth launch offers the share, sent to the Facebook app. */
	@Test
	public void facebookPageAndTenthLaunchShare() {
		shadowOf(activity).clickMenuItem(6);
		Intent view = TestApp.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Define.FACEBOOK, view.getDataString());

		// setUp's start counts as the first launch, and it shows no share dialog.
		assertFalse(dialogShown("シェア"));
		// Launches 2 to 9 still show none; the tenth launch is the one that offers the share.
		for (int launch = 2; launch < 10; launch++) {
			Robolectric.setupActivity(MainActivity.class);
		}
		assertFalse(dialogShown("シェア"));
		Robolectric.setupActivity(MainActivity.class);
		TestApp.press(TestApp.dialog("シェア"), DialogInterface.BUTTON_POSITIVE);
		Intent send = TestApp.nextStarted();
		// Other intents may be started around the share, so the test skips forward to the first
		// ACTION_SEND.
		while (!Intent.ACTION_SEND.equals(send.getAction())) {
			send = TestApp.nextStarted();
		}
		// The send intent is limited to one package and carries the page URL built from
		// FACEBOOK_ID.
		assertEquals("com.facebook.katana", send.getPackage());
		assertEquals("http://www.facebook.com/" + Define.FACEBOOK_ID, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * TestApp.dialog throws AssertionError when no dialog has the title, which is read here as not
	 * shown.
	 */
	private static boolean dialogShown(String title) {
		try {
			TestApp.dialog(title);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** J13: the reload button and the menu start a new main screen; the menu closes the old one. */
	@Test
	public void reloadStartsNewMainScreen() {
		activity.findViewById(R.id.reload).performClick();
		assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		// Menu item 3 starts a new MainActivity and finishes this one without asking to quit.
		shadowOf(activity).clickMenuItem(3);
		assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(dialogShown("終了しますか？"));
	}

	/** J14: back asks first; NO keeps the screen, YES closes it. */
	@Test
	public void quitAsksBeforeClosing() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = TestApp.dialog("終了しますか？");
		// The quit dialog's content view is a WebView.
		assertTrue(shadowOf(quit).getView() instanceof android.webkit.WebView);
		TestApp.press(quit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		// A direct finish() still leaves the activity not finishing; only YES on the quit dialog
		// finishes it.
		activity.finish();
		assertFalse(activity.isFinishing());
		TestApp.press(TestApp.dialog("終了しますか？"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
