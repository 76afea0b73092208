/*
 * Stand-in for the AMoAd SDK's missing UrlParseResult (the ad network is not rebuilt here): the
 * interstitial settings read from a query-style answer.
 */
package com.amoad.amoadsdk;

class UrlParseResult extends SyntaxSugar.M<Key, Object>
{
	/** True when the answer came and held at least one known setting. */
	boolean valid = false;

	/** Reads "name=value&amp;..." pairs; unknown names are skipped. */
	static UrlParseResult parse(String query)
	{
		final UrlParseResult r = new UrlParseResult();
		for (final String pair : query.trim().split("&"))
		{
			final int eq = pair.indexOf('=');
			if (eq > 0)
			{
				try
				{
					r.put(Key.valueOf(pair.substring(0, eq)), pair.substring(eq + 1));
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		}
		r.valid = !r.isEmpty();
		return r;
	}
}
