/*
 * Tests the blog list screen, which fetches the sites on its first visit and stores each site's
 * checkbox state as the mode column of blog_list. A later visit reads the same rows back, and
 * MainActivity's latest list leaves out articles from a checked site. The test chains all three
 * steps, because the filter depends on what the checkbox wrote.
 */
package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import mobi.telvalio.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogListActivityTest {

	/**
	 * Renders a fresh row view for the position, passing no convertView.
	 */
	private static View row(BlogListActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.blog_listView);
		return list.getAdapter().getView(position, null, list);
	}

	/** J9: the first visit fetches and shows the sites; a checked site leaves the article lists. */
	@Test
	public void firstVisitListsSitesAndCheckedSiteIsFiltered() throws Exception {
		TestApp.start();
		BlogListActivity activity = Robolectric.setupActivity(BlogListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.blog_listView);
		// Three sites are expected from the first fetch.
		TestApp.waitForRows(list, 3);
		View first = row(activity, 0);
		assertTrue(((TextView) first.findViewById(R.id.blog_list_title)).getText().toString().startsWith("ねこ速報"));
		CheckBox box = (CheckBox) first.findViewById(R.id.checkBox);
		assertFalse(box.isChecked());

		box.setChecked(true);
		// Re-rendering the row from the recycled view must show the box still checked, so the
		// state lives outside the view.
		assertTrue(((CheckBox) list.getAdapter().getView(0, first, list).findViewById(R.id.checkBox)).isChecked());
		Cursor c = new BlogListOpenHelper(activity).getReadableDatabase()
				.rawQuery("SELECT title,mode FROM blog_list ORDER BY _id", null);
		assertEquals(3, c.getCount());
		c.moveToFirst();
		assertEquals("ねこ速報", c.getString(0));
		// A checked site is stored with mode "1" and an unchecked one with "0", in _id order.
		assertEquals("1", c.getString(1));
		c.moveToNext();
		assertEquals("0", c.getString(1));
		c.close();

		// The second visit shows three rows right after setup, without waiting, and keeps the
		// first box checked.
		BlogListActivity again = Robolectric.setupActivity(BlogListActivity.class);
		assertEquals(3, ((ListView) again.findViewById(R.id.blog_listView)).getCount());
		assertTrue(((CheckBox) row(again, 0).findViewById(R.id.checkBox)).isChecked());

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView latest = (ListView) main.findViewById(R.id.listView);
		TestApp.waitForRows(latest, 7);
		assertEquals("新型スマホの発表会まとめ", TestApp.titles(latest).get(0));
		// Only positions 0 to 5 of the seven rows are read as Items, and none of them may come
		// from the checked site.
		for (int i = 0; i < 6; i++) {
			assertFalse("ねこ速報".equals(((Item) latest.getItemAtPosition(i)).getSite()));
		}
	}
}
