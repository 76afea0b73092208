/*
 * Shows a recommendation page in a WebView and sends non-web links to other apps. onCreate sets up
 * the layout and title and starts the DranoTo object. It wires the on-screen menu button to the
 * options menu and installs a WebView client that decides, link by link, where each link opens.
 * The back key walks the WebView history before the default handling, and the single menu item
 * closes the activity.
 */
package mobi.talvilix.antenna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import mobi.telvalio.antenna.R;

import net.dranoto.sdk.DranoTo;

/** おすすめアプリを表示するWebView */
@SuppressLint("SetJavaScriptEnabled")
public class AppliActivity extends Activity {

	/** DranoTo */
	private DranoTo dranoTo;

	/** おすすめアプリ表示用WebView */
	WebView _webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_appli);
		setTitle("おすすめアプリ");

		// DranoTo
		dranoTo = new DranoTo(this).start();
		
		// -------------------------------------------------------------------------------
		// setOnClickListener
		ImageButton open_menu = (ImageButton) findViewById(R.id.open_menu);
		// The image button opens the same options menu that onCreateOptionsMenu builds, so the
		// close item is reachable without a hardware menu key.
		open_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		// おすすめアプリを表示
		_webView = (WebView) findViewById(R.id.app_webview);
		_webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				Toast toast = Toast.makeText(AppliActivity.this, "Marketに移動します", Toast.LENGTH_SHORT);
				toast.show();
				// A link that is not http: or https:, such as a market: link, goes to an
				// ACTION_VIEW intent and returns true, so the WebView does not try to load it. Web
				// links return false and load in place. The toast is shown for every link either
				// way.
				if (!(url.startsWith("http:") || url.startsWith("https:"))) {
					ret = true;
					// インテント生成
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
				return ret;
			};
		});

		_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		_webView.setVerticalScrollbarOverlay(true);
		// JavaScript is switched on before loadUrl so the loaded page can run its scripts.
		_webView.getSettings().setJavaScriptEnabled(true);

		// おすすめアプリを読み込む
		_webView.loadUrl("http://appli.example/");
	}

	/** メニューボタンを生成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "戻る");
		return true;
	}

	/** メニューアイテムをクリックした時の処理 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// Only item id 0, the one item added in onCreateOptionsMenu, has an action. Any id returns
		// true.
		switch (item.getItemId()) {

		case 0:
			finish();
			break;
		}
		return true;
	}

	/** 戻るボタンの処理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back with history steps the page back and consumes the key. Otherwise the default
		// handling runs, which for Back closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && _webView.canGoBack()) {
			_webView.goBack(); // 戻るページがあるのでWebViewを戻す。
			return result;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


}
