/*
 * Robolectric tests for the splash ad's display rules, command name parsing and the SyntaxSugar
 * helpers. AMoAdSdkSplash keeps its settings in static fields read by a shared singleton, so setUp
 * resets every one of them before each test. Without the reset, values left by one test would
 * carry into the next. The display test then changes one rule at a time and checks the singleton's
 * answer after each change.
 */
package com.amoad.amoadsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AMoAdSdkSplashTest {

	private Activity activity;
	/**
	 * A single shared instance; only its static settings change between assertions.
	 */
	private final AMoAdSdkSplash splash = AMoAdSdkSplash.getInstance();

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(AMoAdSdkWallActivity.class);
		// Zero limits with every weekday enabled is the baseline under which the first assertion
		// expects the ad to show.
		AMoAdSdkSplash.forced = false;
		AMoAdSdkSplash.count = 0;
		AMoAdSdkSplash.maxCount = 0;
		AMoAdSdkSplash.freq = 0;
		AMoAdSdkSplash.fromHHMM = 0;
		AMoAdSdkSplash.toHHMM = 0;
		AMoAdSdkSplash.minExecCount = 0;
		setWeek(true);
	}

	/**
	 * Sets all seven weekday switches at once, so the weekday rule is either fully open or fully
	 * closed.
	 */
	private static void setWeek(boolean on) {
		AMoAdSdkSplash.mondayEnabled = AMoAdSdkSplash.tuesdayEnabled = AMoAdSdkSplash.wednesdayEnabled = on;
		AMoAdSdkSplash.thursdayEnabled = AMoAdSdkSplash.fridayEnabled = on;
		AMoAdSdkSplash.saturdayEnabled = AMoAdSdkSplash.sundayEnabled = on;
	}

	/** The display rules: count, weekday, launch count, and forced over all of them. */
	@Test
	public void splashDisplayRules() {
		assertTrue(splash.isSplashAdDisped(activity));

		// With maxCount 3, a count of 3 hides the ad and a count of 2 shows it, so the limit is
		// reached at equality.
		AMoAdSdkSplash.maxCount = 3;
		AMoAdSdkSplash.count = 3;
		assertFalse(splash.isSplashAdDisped(activity));
		AMoAdSdkSplash.count = 2;
		assertTrue(splash.isSplashAdDisped(activity));

		// minExecCount 5 hides the ad until execCount under "AMoAdSdk" preferences is written as
		// 5, which shows that an equal launch count is enough.
		AMoAdSdkSplash.minExecCount = 5;
		assertFalse(splash.isSplashAdDisped(activity));
		activity.getSharedPreferences("AMoAdSdk", 0).edit().putInt("execCount", 5).commit();
		assertTrue(splash.isSplashAdDisped(activity));

		setWeek(false);
		assertFalse(splash.isSplashAdDisped(activity));
		// With every weekday disabled, forced alone brings the ad back.
		AMoAdSdkSplash.forced = true;
		assertTrue(splash.isSplashAdDisped(activity));
	}

	/** Command names are case-sensitive; anything else is Unknown. */
	@Test
	public void commandCreate() {
		assertEquals(Command.close, Command.create("close"));
		assertEquals(Command.Unknown, Command.create("Close"));
		assertEquals(Command.Unknown, Command.create(null));
	}

	/** The helpers' null cases, and the ordered map keeping its keys sorted. */
	@Test
	public void syntaxSugar() {
		// A null argument array gives an empty string, while a null element inside the array is
		// joined as "null".
		assertEquals("", SyntaxSugar.S((Object[]) null));
		assertEquals("a1null", SyntaxSugar.S("a", 1, null));
		assertArrayEquals(new Object[1], SyntaxSugar.A((Object[]) null));
		assertEquals(Arrays.asList("x", "y"), SyntaxSugar.L("x", "y"));
		// "b" is put in before "a", yet the keys come out as a then b.
		assertEquals(Arrays.asList("a", "b"), SyntaxSugar.OM("b", 1).$("a", 2).keySet().stream().toList());
	}
}
