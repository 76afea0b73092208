package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import mobi.telvalio.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private static ListView search(String word) throws Exception {
		TestApp.start();
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("QUERY", word)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		TestApp.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** J5: the articles whose title holds the word; a tap opens the article. */
	@Test
	public void listsMatchingTitlesAndOpensOne() throws Exception {
		ListView list = search("猫の");
		List<String> titles = TestApp.titles(list);
		assertEquals(3, titles.size());
		for (String title : titles) {
			assertTrue(title, title.contains("猫の"));
		}
		assertEquals("猫の形のパンが話題に", titles.get(0));

		list.performItemClick(null, 0, 0);
		Intent started = TestApp.nextStarted();
		assertEquals(ArchiveActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://neko-sokuho.example/archives/13.html", started.getStringExtra("LINK"));
	}

	@Test
	public void noMatchGivesEmptyList() throws Exception {
		assertEquals(0, search("存在しない言葉").getCount());
	}
}
