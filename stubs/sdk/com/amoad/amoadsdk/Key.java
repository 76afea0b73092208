/*
 * Stand-in for the AMoAd SDK's missing Key (the ad network is not rebuilt here): the names of the
 * interstitial settings.
 */
package com.amoad.amoadsdk;

enum Key
{
	enabled,
	freq,
	maxCount,
	fromHHMM,
	toHHMM,
	mondayEnabled,
	tuesdayEnabled,
	wednesdayEnabled,
	thursdayEnabled,
	fridayEnabled,
	saturdayEnabled,
	sundayEnabled,
	minExecCount
}
