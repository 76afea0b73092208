/*
 * Stand-in for the AMoAd SDK's missing Util (the ad network is not rebuilt here): the app key, the
 * interstitial settings and URL from the ad host (unreachable here, so the settings stay invalid),
 * the random draw and the launch count.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

final class Util
{
	private static final String AD_HOST = "https://amoad.example/sdk/";

	/** Lock for the cache files, shared by the SDK's threads. */
	static final Object obj = new Object();

	/** The media's app key; none is given to this app, so the ad host refuses it. */
	static String appKey = "";

	private static final Random random = new Random();

	static String getAppKey()
	{
		return appKey;
	}

	/** The settings for the key; invalid when the host cannot be reached. */
	static UrlParseResult loadInterstitialParam(String key)
	{
		SimpleHttpResponse res;
		try
		{
			res = new SimpleHttpResponse((HttpURLConnection) new URL(
					SyntaxSugar.S(AD_HOST, "param?appKey=", URLEncoder.encode(key, "UTF-8"))).openConnection(), true);
		}
		catch (Exception e)
		{
			res = new SimpleHttpResponse(null, true);
		}
		return res.code == 200 ? UrlParseResult.parse(res.contents) : new UrlParseResult();
	}

	/** The interstitial page for the app key with the given parameters. */
	static String getInterstitialURL(Map<String, String> params)
	{
		final StringBuilder b = new StringBuilder(AD_HOST).append("interstitial?appKey=").append(appKey);
		try
		{
			for (final Map.Entry<String, String> e : params.entrySet())
			{
				b.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		catch (Exception e)
		{
		}
		return b.toString();
	}

	/** A number from 0 to max - 1. */
	static int createRandom(int max)
	{
		return random.nextInt(max);
	}

	/** How often the app has been launched, as the SDK stores it. */
	static int getExecCount(Activity activity)
	{
		return activity.getSharedPreferences("AMoAdSdk", Context.MODE_PRIVATE).getInt("execCount", 0);
	}
}
