/*
 * Stand-in for the AMoAd SDK's missing Cast (the ad network is not rebuilt here): the conversions
 * that SyntaxSugar.M reads values with.
 */
package com.amoad.amoadsdk;

import android.util.Log;

final class Cast
{
	static String toString(Object o)
	{
		return o == null ? null : o.toString();
	}

	static Integer toInteger(Object o)
	{
		return forceInteger(o, true, null);
	}

	/** The value as an Integer, or valueOnFailed; log tells whether a failure is logged. */
	static Integer forceInteger(Object o, boolean log, Integer valueOnFailed)
	{
		if (o instanceof Number)
		{
			return ((Number) o).intValue();
		}
		try
		{
			return Integer.valueOf(o.toString().trim());
		}
		catch (Exception e)
		{
			if (log)
			{
				Log.w("AMoAdSdk", "not an integer: " + o);
			}
			return valueOnFailed;
		}
	}

	static Boolean toBoolean(Object o)
	{
		return forceBoolean(o, true, null);
	}

	/** "true"/"1" and "false"/"0" (any case) as a Boolean, or valueOnFailed. */
	static Boolean forceBoolean(Object o, boolean log, Boolean valueOnFailed)
	{
		if (o instanceof Boolean)
		{
			return (Boolean) o;
		}
		final String s = o == null ? "" : o.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equals("1"))
		{
			return true;
		}
		if (s.equalsIgnoreCase("false") || s.equals("0"))
		{
			return false;
		}
		if (log)
		{
			Log.w("AMoAdSdk", "not a boolean: " + o);
		}
		return valueOnFailed;
	}
}
