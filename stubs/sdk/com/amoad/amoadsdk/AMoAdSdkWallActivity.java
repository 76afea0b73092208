/*
 * Stand-in for the AMoAd SDK's missing AMoAdSdkWallActivity (the ad network is not rebuilt here):
 * the app-wall screen opens with a word saying what it stands for.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AMoAdSdkWallActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final TextView text = new TextView(this);
		text.setText("おすすめアプリ (AMoAd の広告ウォールの代役)");
		setContentView(text);
	}
}
