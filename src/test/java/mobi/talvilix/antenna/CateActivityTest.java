/*
 * Tests the category screen opened with NAME "ニュース". It checks the title view, the first page
 * newest first, and the footer that appends the next page. It also covers the tap that opens an
 * article, the long press that saves a favourite, and the menu items that open favourites, the
 * wall and the search dialog.
 */
package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.util.List;

import mobi.telvalio.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CateActivityTest {

	/** J4: the category's articles newest first, the footer appends &p=1, taps and menu work. */
	@Test
	public void listsCategoryPagesAndActsAsMain() throws Exception {
		TestApp.start();
		CateActivity activity = Robolectric.buildActivity(CateActivity.class,
				new Intent().putExtra("NAME", "ニュース")).setup().get();
		assertEquals("ニュース", ((TextView) activity.findViewById(R.id.cate_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.cate_listView);
		// Eleven rows are expected for the first page, with titles index 0 holding the newest
		// article.
		TestApp.waitForRows(list, 11);
		assertEquals("猫が駅長に就任、初日から大人気", TestApp.titles(list).get(0));
		assertEquals("迷子の猫、三日ぶりに帰宅", TestApp.titles(list).get(1));

		// The footer press fetches the next page and appends it, so the count grows from 11 to 13
		// and titles index 10 is the first new article.
		TestApp.pressFooter(list);
		TestApp.waitForRows(list, 13);
		List<String> titles = TestApp.titles(list);
		assertEquals("猫の写真展が開幕", titles.get(10));
		assertEquals("猫舌でも食べられる鍋料理", titles.get(11));

		// Position 11 is the second appended article, so its link must be archives/25.
		list.performItemClick(null, 11, 11);
		Intent started = TestApp.nextStarted();
		assertEquals(ArchiveActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://neko-sokuho.example/archives/25.html", started.getStringExtra("LINK"));

		// The long press must return true, meaning it is consumed; OK then toasts the row's title
		// in brackets.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		TestApp.press(TestApp.dialog("お気に入りに追加"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("[迷子の猫、三日ぶりに帰宅]お気に入りに追加しました", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(2);
		assertEquals(FavoriteActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(1);
		assertEquals(AMoAdSdkWallActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(4);
		AlertDialog search = TestApp.dialog("検索");
		((EditText) shadowOf(search).getView()).setText("カレー");
		TestApp.press(search, DialogInterface.BUTTON_POSITIVE);
		assertEquals("カレー", TestApp.nextStarted().getStringExtra("QUERY"));
	}
}
