/*
 * Maps a command name to its constant; any name valueOf rejects, null included, gives Unknown.
 */
package com.amoad.amoadsdk;

enum Command
{
	close,
	dialog,
	reload,
	toast,
	resize,
	ad,
	wall,
	kill,
	Unknown;

	static Command create(String k)
	{
		Command r = null;
		try
		{
			r = Command.valueOf(k);
		}
		catch (Throwable e)
		{
			r = Unknown;
		}
		return r;
	}

}
