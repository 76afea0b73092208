package net.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComDBTest {

	private ComDB db;

	@Before
	public void setUp() {
		db = new ComDB(RuntimeEnvironment.getApplication());
	}

	private void insertOld(String table, String key, String keyValue, long age) {
		ContentValues values = new ContentValues();
		values.put(key, keyValue);
		values.put("data", "<apps><app/></apps>");
		values.put("time", System.currentTimeMillis() - age);
		SQLiteDatabase w = db.getWritableDatabase();
		w.insert(table, null, values);
		w.close();
	}

	/** The list cache: 15 minutes for a fresh read, one day as the fallback. */
	@Test
	public void cpiListWindows() {
		db.createCPIList("new", "<apps><app>a</app></apps>");
		assertEquals("<apps><app>a</app></apps>", db.findCPIList("new"));
		insertOld("dranoto_cpi_list", "mode", "old", 20 * DateUtils.MINUTE_IN_MILLIS);
		assertNull(db.findCPIList("old"));
		assertEquals("<apps><app/></apps>", db.findCPIListOneDay("old"));
		insertOld("dranoto_cpi_list", "mode", "stale", 25 * DateUtils.HOUR_IN_MILLIS);
		assertNull(db.findCPIListOneDay("stale"));
	}

	/** Registrations count for one hour; removing one package also drops every older row. */
	@Test
	public void cpiRegistWindowAndRemoval() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ad_apps_id", "7");
		db.createCPIRegist("a.pkg", params);
		assertTrue(db.isCPIRegist("a.pkg"));
		assertEquals("7", db.findCPIRegist("a.pkg").params.get("ad_apps_id"));
		insertOld("dranoto_cpi_regist", "package", "b.pkg", 2 * DateUtils.HOUR_IN_MILLIS);
		assertFalse(db.isCPIRegist("b.pkg"));
		assertEquals("b.pkg", db.findCPIRegist("b.pkg").pkg);

		db.removeCPIRegistByPkgName("a.pkg");
		assertFalse(db.isCPIRegist("a.pkg"));
		assertNull(db.findCPIRegist("b.pkg"));
	}

	/** Images: three days unless forced. */
	@Test
	public void bmpWindow() {
		db.createBmpBase64("fresh", "AAAA");
		assertEquals("AAAA", db.loadBmpBase64("fresh", false));
		insertOld("dranoto_bmp_base64", "name", "old", 4 * DateUtils.DAY_IN_MILLIS);
		assertNull(db.loadBmpBase64("old", false));
		assertEquals("<apps><app/></apps>", db.loadBmpBase64("old", true));
	}
}
