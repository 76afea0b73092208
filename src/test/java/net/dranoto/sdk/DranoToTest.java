package net.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.talvilix.antenna.TestApp;

import net.dranoto.sdk.DranoTo.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DranoToTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		app = RuntimeEnvironment.getApplication();
		tearDown();
	}

	/** The SDK keeps its state in statics, which outlive a test: each test starts from none. */
	@After
	public void tearDown() {
		ComID.sStatus = null;
		ComAd.sStatus = null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J18: the start runs the ID search and the server's refusal: permission "0", listeners told false. */
	@Test
	public void startEndsInFailurePath() throws Exception {
		Activity activity = Robolectric.setupActivity(DranoToAgreeActivity.class);
		final List<Boolean> told = new ArrayList<Boolean>();
		new DranoTo(activity, flg -> told.add(flg)).start();
		TestApp.waitFor(() -> !told.isEmpty());
		assertEquals(false, told.get(0));
		assertEquals("0", ComPreference.getPermission(app));
		assertEquals("", ComPreference.getOID(app));

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		WebView web = (WebView) content.getChildAt(0);
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
	}

	/** J18 with the ID check passed: the config load fails, so listeners are told false. */
	@Test
	public void failedConfigLoadIsToldAsFailure() throws Exception {
		ComPreference.setPermissionOff(app);
		final List<Boolean> told = new ArrayList<Boolean>();
		new DranoTo(Robolectric.setupActivity(Activity.class), flg -> told.add(flg)).start();
		TestApp.waitFor(() -> !told.isEmpty());
		assertEquals(false, told.get(0));
	}

	/** J18: the list screen opens with its WebView, splash and spinner; other sites leave it. */
	@Test
	public void listScreenOpens() throws Exception {
		Activity activity = Robolectric.buildActivity(DranoToListActivity.class,
				new Intent().putExtra("pr_type", "pr_list")).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof WebView);
		assertNotNull(content.getChildAt(1).getBackground());
		assertTrue(content.getChildAt(2) instanceof ProgressBar);
		assertEquals(View.VISIBLE, content.getChildAt(2).getVisibility());
		TestApp.waitFor(() -> "0".equals(ComPreference.getPermission(app)));

		WebView web = (WebView) content.getChildAt(0);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, Const.URL_CPI_WEB + "?page=2"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/"));
		assertEquals("http://other.example/", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/**
	 * J18: an added package is reported, and its registration dropped, only with permission.
	 * Robolectric keeps no data scheme of a manifest filter, so the receiver is called as the
	 * system calls it.
	 */
	@Test
	public void packageAddedActsOnlyWithPermission() throws Exception {
		final ComDB db = new ComDB(app);
		db.createCPIRegist("example.app", new HashMap<String, String>());
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:example.app"));
		new OctobaPkgReceiver().onReceive(app, added);
		ComPreference.setOID(app, "ID-1");
		ComPreference.setPermissionOn(app);
		new OctobaPkgReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, added.getData()));
		idle();
		assertNull(ComID.sStatus);
		assertTrue(db.isCPIRegist("example.app"));

		new OctobaPkgReceiver().onReceive(app, added);
		TestApp.waitFor(() -> !db.isCPIRegist("example.app"));
	}

	private Status check() {
		final Status[] told = { null };
		new ComID(status -> told[0] = status).checkID(app);
		idle();
		return told[0];
	}

	/** The ID check's branches on the stored permission and ID. */
	@Test
	public void idCheckBranches() {
		ComPreference.setOID(app, "ID-1");
		ComPreference.setPermissionOn(app);
		assertEquals(Status.SUCCESS, check());
		assertEquals("ID-1", ComPreference.getOID(app));

		ComID.sStatus = null;
		ComPreference.setPermissionOff(app);
		assertEquals(Status.SUCCESS, check());
		assertNull(ComPreference.getOID(app));

		ComID.sStatus = null;
		assertEquals(Status.SUCCESS, check());
		assertEquals("0", ComPreference.getPermission(app));
	}

	/** With no permission stored, an ID that another app answers the search with is taken. */
	@Test
	public void idSearchTakesAnotherAppsId() {
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = getResultExtras(true);
				ArrayList<String> ids = new ArrayList<String>();
				ids.add("OTHER-ID");
				extras.putStringArrayList("octoba_id_list", ids);
				setResultExtras(extras);
			}
		}, new IntentFilter("net.dranoto.sdk.id.search"), null, null);
		assertEquals(Status.SUCCESS, check());
		assertEquals("OTHER-ID", ComPreference.getOID(app));
		assertEquals("1", ComPreference.getPermission(app));
	}

	/** With no receiver to answer the search, the ID is asked of the server, which refuses. */
	@Test
	public void idSearchWithNoAnswerAsksServer() throws Exception {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof OctobaIDReceiver) {
				app.unregisterReceiver(wrapper.broadcastReceiver);
			}
		}
		final Status[] told = { null };
		new ComID(status -> told[0] = status).checkID(app);
		TestApp.waitFor(() -> told[0] != null);
		assertEquals(Status.FAILURE, told[0]);
	}

	/** The shared ID receiver stores a set ID and drops it on remove. */
	@Test
	public void idReceiverSetsAndRemoves() {
		app.sendBroadcast(new Intent("net.dranoto.sdk.id.set").putExtra("gid", "SET-ID"));
		idle();
		assertEquals("SET-ID", ComPreference.getOID(app));
		assertTrue(ComPreference.isPermission(app));

		app.sendBroadcast(new Intent("net.dranoto.sdk.id.remove"));
		idle();
		assertNull(ComPreference.getOID(app));
		assertFalse(ComPreference.isPermission(app));
	}
}
