/*
 * Boots the app the way a launcher would, by asking the package manager for this package's
 * MAIN/LAUNCHER activity and building it. The test then switches through the three tabs in order.
 * On each tab it waits until real rows have replaced the placeholder and prints the rows.
 * TestApp.start must run first so that the feed loads have something to answer them.
 */
package mobi.talvilix.antenna;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import mobi.telvalio.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: boots the manifest's launcher activity with the back end's stand-in, waits for the
 * tabs' loads and prints what each tab lists. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestApp.start();
		// The app leaves cursors open; their reports would run through the listing.
		CloseGuard.setEnabled(false);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that resolves for the launcher intent; if the manifest declared
		// none, get(0) would throw.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// The class is loaded by the name from the manifest, so the test follows whichever
		// activity the manifest marks as the launcher.
		Class<? extends Activity> main = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// The list IDs and tab names are parallel arrays indexed by tab number, and they must stay
		// in the same order as the tabs.
		int[] lists = { R.id.listView, R.id.pop_listView, R.id.cateList_listView };
		String[] names = { "新着", "人気", "カテゴリ" };
		for (int tab = 0; tab < lists.length; tab++) {
			tabs.setCurrentTab(tab);
			ListView list = (ListView) activity.findViewById(lists[tab]);
			// Waits until an adapter is set and the first item is no longer the string "123" that
			// stands in before the load finishes.
			TestApp.waitFor(() -> list.getAdapter() != null && !"123".equals(list.getItemAtPosition(0)));
			System.out.println("== " + names[tab] + " ==");
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				// String rows such as category names print as they are; Item rows are rendered
				// through the adapter so the printed fields are the texts a user would see.
				if (item instanceof String) {
					System.out.println("  " + item);
				} else if (item instanceof Item) {
					View row = list.getAdapter().getView(i, null, list);
					System.out.println("  " + text(row, R.id.title) + " | " + text(row, R.id.site) + " | "
							+ text(row, R.id.pubDate) + " | " + text(row, R.id.acc));
				}
			}
		}
	}

	/**
	 * Assumes the view with this ID in the row is a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
