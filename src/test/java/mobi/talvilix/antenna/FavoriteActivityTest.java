/*
 * Fills the favourite table directly, then drives FavoriteActivity through it. The test lists
 * three rows, taps one to open the article viewer, long-presses to delete one, and uses the menu
 * to delete all and to close the screen. The database handle opened before the activity is used
 * again at the end to confirm that the table is empty.
 */
package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import mobi.telvalio.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	/**
	 * Inserts a row with only title and link set, which is enough for the list and the tap.
	 */
	private static void save(SQLiteDatabase db, String title, String link) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("link", link);
		db.insert("favorite", null, values);
	}

	/** J8: lists the table, opens a row, deletes one and then all, and closes. */
	@Test
	public void listsOpensAndDeletesFavourites() {
		SQLiteDatabase db = new FavoriteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		save(db, "一つ目", "http://neko-sokuho.example/archives/1.html");
		save(db, "二つ目", "http://neko-sokuho.example/archives/4.html");
		save(db, "三つ目", "http://neko-sokuho.example/archives/7.html");
		FavoriteActivity activity = Robolectric.setupActivity(FavoriteActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(3, list.getCount());

		// Position 1 is the second saved row, so the viewer must get archives/4.
		list.performItemClick(null, 1, 1);
		Intent started = TestApp.nextStarted();
		assertEquals(ArchiveActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://neko-sokuho.example/archives/4.html", started.getStringExtra("LINK"));

		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		// Deleting position 0 removes 一つ目 and leaves two rows, led by 二つ目.
		TestApp.press(TestApp.dialog("お気に入りに削除"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list.getCount());
		assertEquals("二つ目", ((FavoriteItem) list.getItemAtPosition(0)).getTitle());

		shadowOf(activity).clickMenuItem(0);
		// With the table empty, the list shows one string row saying there are no favourites
		// instead of being empty.
		assertEquals(1, list.getCount());
		assertEquals("お気に入りはありません", list.getItemAtPosition(0));
		assertEquals(0, db.rawQuery("SELECT _id FROM favorite", null).getCount());

		shadowOf(activity).clickMenuItem(1);
		assertTrue(activity.isFinishing());
	}
}
