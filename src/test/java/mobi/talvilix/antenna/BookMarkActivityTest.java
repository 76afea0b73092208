/*
 * Builds BookMarkActivity and checks that its options menu inflates with the 設定 item.
 */
package mobi.talvilix.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mobi.telvalio.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class BookMarkActivityTest {

	/** J17: the screen opens with its layout and its menu. */
	@Test
	public void opensWithItsMenu() {
		BookMarkActivity activity = Robolectric.setupActivity(BookMarkActivity.class);
		// A RoboMenu stands as the menu the framework would pass, so the menu can be created and
		// read directly.
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("設定", menu.findItem(R.id.menu_settings).getTitle().toString());
	}
}
