package mobi.talvilix.antenna;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: the back end's stand-in as the JVM's proxy, waiting for loads, dialogs and rows. */
public final class TestApp {
	private static FeedServer server;

	/** Starts the stand-in once and points the http and https proxies at it. */
	public static synchronized void start() throws Exception {
		if (server == null) {
			server = FeedServer.start();
			for (String scheme : new String[] { "http", "https" }) {
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
			}
		}
	}

	/** Runs the main looper until the condition holds, as the background loads post their results. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until the list shows this many rows, footer included. */
	static void waitForRows(final ListView list, final int rows) throws InterruptedException {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	/** The titles of the list's article rows. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Item) {
				titles.add(((Item) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}

	/** Presses the list's footer button. */
	static void pressFooter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		((Button) adapter.getView(adapter.getCount() - 1, null, list)).performClick();
	}

	/** The shown alert dialog with this title. */
	static AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Presses a dialog button and lets its click run. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
