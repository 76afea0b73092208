/*
 * Shows an advertising web page in a full-screen WebView, with a splash image and a spinner laid
 * over it while the page loads. onCreate builds the page URL from the common HTTP parameters plus
 * this app's package name and the "pr_type" extra. onStart builds the views the first time and
 * starts DranoTo, whose started callback loads the URL. Page JavaScript calls back into the
 * activity through the "SDK" bridge. After clickAd, a later onStart reloads the page once the
 * clicked package shows up as installed.
 */
package net.dranoto.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.dranoto.sdk.resources.Bitmaps;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DranoToListActivity extends Activity implements DranoTo.OnDranoToStartedListener {

	private DranoTo dranoTo = null;
	private String mPrType;
	private String mUrl;
	/**
	 * Package name from the last clickAd. While it is non-empty, each onStart checks whether that
	 * package is now installed. It is reset to "" only after a successful check, so an app that is
	 * still missing is checked again on the next onStart.
	 */
	private String mMovePkgName;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private ImageView splashImageView;
	/**
	 * Fetched lazily, either by onStart or by editNotInstallApps, whichever needs it first.
	 */
	private PackageManager mPackageManager;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which runs later in onStart.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = this.getIntent();
		this.mPrType = intent.getStringExtra("pr_type");
		Context context = this.getApplicationContext();

		ArrayList<NameValuePair> paramList = new ComParameter().createHttpParamList(context);
		paramList.add(new BasicNameValuePair("media_pn",    this.getPackageName()));
		paramList.add(new BasicNameValuePair("pr_type",     this.mPrType));
		paramList.add(new BasicNameValuePair("utm_source",  "octoba_ad"));
		paramList.add(new BasicNameValuePair("utm_medium",  "android"));
		paramList.add(new BasicNameValuePair("utm_term",    this.mPrType));
		paramList.add(new BasicNameValuePair("utm_content", "text_link"));
		// URLEncodedUtils.format percent-encodes each name and value as UTF-8 and joins the pairs
		// with "&", in the order they were added above.
		String params = URLEncodedUtils.format(paramList, "UTF-8");
		this.mUrl = Const.URL_CPI_WEB + "?" + params;
		this.mMovePkgName = "";

		// Only constructed here; start() waits until onStart has created the WebView, because
		// onDranoToStarted loads nothing while mWebView is null.
		this.dranoTo = new DranoTo(this);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override public void onStart() {
		super.onStart();

		// The views are built only on the first onStart. Later onStart calls, such as returning
		// from another app, take the else branch.
		if(this.mWebView == null) {
			this.mWebView = new WebView(this);
			this.setContentView(this.mWebView);

			// The splash and then the spinner are added to the content frame after the WebView, so
			// they draw on top of it, with the spinner above the splash.
			ViewGroup view = (ViewGroup)this.findViewById(android.R.id.content);

			this.splashImageView = new ImageView(this);
			this.splashImageView.setBackgroundDrawable(new BitmapDrawable(ComImages.getBitmap(Bitmaps.OCTOBA_AD_SPLASH, false, this)));
			FrameLayout.LayoutParams splashFLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			splashFLayout.gravity = Gravity.CENTER;
			view.addView(this.splashImageView, splashFLayout);

			this.mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
			this.mProgressBar.setIndeterminate(true);
			this.mProgressBar.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams progressFLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressFLayout.gravity = Gravity.CENTER;
			view.addView(this.mProgressBar, progressFLayout);

			this.mWebView.getSettings().setJavaScriptEnabled(true);
			// Exposes this activity's @JavascriptInterface methods to page scripts under the name
			// "SDK".
			this.mWebView.addJavascriptInterface(this, "SDK");
			this.mWebView.setWebViewClient(new CustomWebViewClient());
			this.mWebView.setWebChromeClient(new CustomWebChromeClient());
			this.mWebView.setVerticalScrollbarOverlay(true);

			WebSettings webSettings = this.mWebView.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setSavePassword(true);
			webSettings.setSaveFormData(true);
			this.mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			this.dranoTo.start();
		} else {
			// getApplicationInfo throws NameNotFoundException when the package is not installed.
			// In that case nothing is reloaded and the name is kept.
			if(!TextUtils.isEmpty(this.mMovePkgName)) {
				try {
					if(this.mPackageManager == null) {
						this.mPackageManager = this.getPackageManager();
					}
					this.mPackageManager.getApplicationInfo(this.mMovePkgName, 0);
					this.runOnUiThread(new Runnable() {
						@Override public void run() {
							mWebView.loadUrl(mUrl);
						}
					});
					this.mMovePkgName = "";
				} catch (NameNotFoundException e) {}
			}
		}
		this.mWebView.requestFocus();
	}

	@Override public void onDestroy() {
		// Drawables are detached before the views are removed. The whole teardown sits in the try
		// so that super.onDestroy still runs if a step throws.
		try {
			ViewGroup rootView = (ViewGroup)this.findViewById(android.R.id.content);
			clearImage(rootView);
			rootView.removeAllViews();

			// Loading is stopped and the clients are detached before destroy(), so no client
			// callback reaches this activity afterwards.
			if(this.mWebView != null) {
				this.mWebView.stopLoading();
				this.mWebView.clearCache(true);
				this.mWebView.clearHistory();
				this.mWebView.setWebChromeClient(null);
				this.mWebView.setWebViewClient(null);
				this.unregisterForContextMenu(this.mWebView);
				this.mWebView.removeAllViews();
				this.mWebView.destroy();
			}

			this.mPrType     = null;
			this.mUrl        = null;
			this.mWebView    = null;
			this.mProgressBar= null;
			this.dranoTo     = null;
		} catch(Exception e) {}

		super.onDestroy();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					// Back moves through the WebView history first. Only when there is no history
					// does the key fall through to the default handling.
					if(this.mWebView.canGoBack()) {
						this.mWebView.goBack();
						return true;
					}
					break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@JavascriptInterface
	public void clickAd(String pkgName, String redirectUrl) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("target_package", pkgName);
		paramMap.put("redirect_url", redirectUrl);

		this.mMovePkgName = pkgName;
		DranoTo.CPI.registCPIMoveGooglePlay(this, paramMap, this.mPrType);
	}

	@JavascriptInterface
	public void close() {
		this.finish();
	}

	@JavascriptInterface
	public void optin(String apiKey) {
		// A null or empty key is ignored, so no opt-in is recorded.
		if(!TextUtils.isEmpty(apiKey)) {
			new ComID().optin(this.getApplicationContext(), apiKey);
		}
	}

	@JavascriptInterface
	public void optout() {
		new ComID().optout(this.getApplicationContext());
	}

	@JavascriptInterface
	public String editNotInstallApps(final String params) {
		if(!TextUtils.isEmpty(params)) {
			if(this.mPackageManager == null) {
				this.mPackageManager = this.getPackageManager();
			}

			ArrayList<String> pkgNameList = new ArrayList<String>();
			// The catch is outside the loop, so a malformed entry ends parsing there and the names
			// read before it are still checked.
			try {
				JSONArray paramsJson = new JSONArray(params);
				for(int i=0, imax=paramsJson.length(); i<imax; i++) {
					pkgNameList.add(paramsJson.getJSONObject(i).getString("pkg_name"));
				}
			} catch (Exception e) {}

			JSONArray notInsPkgNameList = new JSONArray();
			for(String pkgName: pkgNameList) {
				try {
					this.mPackageManager.getApplicationInfo(pkgName, 0);
				} catch (NameNotFoundException e) {
					try {
						JSONObject pkg_json = new JSONObject();
						pkg_json.put("pkg_name", pkgName);
						notInsPkgNameList.put(pkg_json);
					} catch (Exception e2) {}
				}
			}
			return notInsPkgNameList.toString();
		}
		return "";
	}

	private static final void clearImage(View v) {
		// ImageButton is tested before ImageView because it is a subclass. Every view loses its
		// background, and ViewGroups recurse into each child.
		if(v instanceof ImageButton) {
			((ImageButton)v).setImageDrawable(null);
		} else if(v instanceof ImageView) {
			((ImageView)v).setImageDrawable(null);
		} else if(v instanceof SeekBar) {
			((SeekBar)v).setProgressDrawable(null);
			((SeekBar)v).setThumb(null);
		}
		v.setBackgroundDrawable(null);

		if(v instanceof ViewGroup) {
			ViewGroup tmpV = (ViewGroup)v;
			for(int i=0,imax=tmpV.getChildCount();i<imax;i++) {
				View tmpView = tmpV.getChildAt(i);
				clearImage(tmpView);
			}
		}
	}

	/**
	 * When flg is false, no page is loaded and the splash and spinner stay up. loadUrl is posted
	 * through runOnUiThread because WebView calls must run on the UI thread.
	 */
	@Override public void onDranoToStarted(final boolean flg) {
		if(flg && this.mWebView != null) {
			this.runOnUiThread(new Runnable() {
				@Override public void run() {
					mWebView.loadUrl(mUrl);
				}
			});
		}
	}

	/**
	 * The spinner is shown again at each page start and hidden when a page finishes.
	 */
	class CustomWebViewClient extends WebViewClient {

		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(mProgressBar != null && mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setIndeterminate(true);
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			boolean rtn = false;
			// Only the SDK's own pages stay here with the SDK bridge; the rest go to another app.
			if(!url.startsWith(Const._CPI_WEB)) {
				Uri intentUri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// With no component set and CATEGORY_BROWSABLE added, the system picks an activity
				// that accepts browsable links. If none exists, the exception is swallowed and the
				// link does nothing. Returning true keeps the WebView from loading the URL itself.
				intent.setComponent(null);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {}
				rtn = true;
			}
			return rtn;
		}


		@Override public void onPageFinished(WebView view, String url){
			if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setIndeterminate(false);
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uses load progress to hide the overlays early. Above 40 the splash starts fading; above 70
	 * the spinner is hidden, whichever comes first between this and onPageFinished.
	 */
	class CustomWebChromeClient extends WebChromeClient {

		@Override public void onProgressChanged(WebView view, int newProgress) {
			if(newProgress > 40 && splashImageView.getVisibility() == View.VISIBLE) {
				anim();
			}
			if(newProgress > 70 && mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setIndeterminate(false);
				mProgressBar.setVisibility(View.GONE);
			}
		}

		private void anim() {
			// The getAnimation() check keeps repeated progress events, such as 45 followed by 60,
			// from restarting the fade.
			if(splashImageView.getAnimation() == null) {
				AlphaAnimation anim = ComImages.getAnimation(1, 0, 1500);
				// Keeps the animation's last frame applied until the end listener makes the splash
				// GONE. That GONE state also stops onProgressChanged from calling anim() again.
				anim.setFillAfter(true);
				anim.setAnimationListener(new AnimationAbstract() {
					@Override public void onAnimationEnd(Animation animation) {
						ComUtils.uiThread(new Runnable() {
							@Override public void run() {
								splashImageView.setVisibility(View.GONE);
								splashImageView.setAnimation(null);
							}
						});
					}
				});
				splashImageView.startAnimation(anim);
			}
		}

		/**
		 * Supplies empty start and repeat callbacks, so the listener above only needs to override
		 * onAnimationEnd.
		 */
		public abstract class AnimationAbstract implements Animation.AnimationListener  {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		}
	}
}
