package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** The article cleaner: scripts, ad blocks, the part after カテゴリ, and protocol-less YouTube. */
	@Test
	public void archiveStripsScriptsAndAds() {
		String html = "<p>本文</p>\n<script type=\"text/javascript\">\nvar a;\n</script>"
				+ "<aside class=\"ad\">広告</aside><ins class=\"x\">広告</ins>"
				+ "<div id=\"nend_ad1\">nend</div><div id=\"adcon2\">adcon</div>"
				+ "<script src=\"x.js\">"
				+ "<div class=\"section-box\">\namazon\n</div>"
				+ "<iframe src=\"//www.youtube.com/embed/x\"></iframe>\n"
				+ "<td>カテゴリ</td><td>雑談</td>\n<p>後</p>";
		assertEquals("<p>本文</p>\n<div style=\"display:none;\">"
				+ "<iframe src=\"http://www.youtube.com/embed/x\"></iframe>\n", HtmlRequest.archive(html));
	}

	/** The blog filter: a site with mode 1 is left out, mode 0 stays. */
	@Test
	public void blogFilterLeavesOutCheckedSites() {
		BlogListOpenHelper helper = new BlogListOpenHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		for (String[] row : new String[][] { { "ねこ速報", "1" }, { "まとめ料理部", "0" } }) {
			ContentValues values = new ContentValues();
			values.put("title", row[0]);
			values.put("mode", row[1]);
			db.insert("blog_list", null, values);
		}
		assertFalse(helper.exists(db, "ねこ速報"));
		assertTrue(helper.exists(db, "まとめ料理部"));
	}
}
