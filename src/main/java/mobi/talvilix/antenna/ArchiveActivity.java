/*
 * Shows one article in a WebView with header and footer ad views, scroll buttons and an options
 * menu. onCreate registers a download-complete receiver, then init reads the article fields from
 * the launching intent, then setWebView loads the article link. A long press on an image asks to
 * download it. download queues it with DownloadManager and records the file name in a field. The
 * receiver reads that field to scan the finished file. Menu actions work on the current WebView
 * page: bookmarking into the favorite table, sharing, opening in a browser and moving through
 * history.
 */
package mobi.talvilix.antenna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.telvalio.antenna.R;

public class ArchiveActivity extends Activity implements View.OnClickListener {

	WebView webView2, webView3;
	WebView wv_header;
	WebView wv_footer;

	/**
	 * Filled from the launching intent in init. _link is the first page loaded and also the
	 * fallback link when a bookmark is saved from a blank page.
	 */
	String _title, _link, _site, _thumb, _mode, _pubDate, _nowurl;
	int moveCount = 0;
	/**
	 * Name of the most recently queued download. It is set by download and read by the completion
	 * receiver to rebuild the saved file path.
	 */
	String _fileName;
	BroadcastReceiver downLoadComp;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archive);

		// ハードウエアアクセラレーション対応
		if (Build.VERSION.SDK_INT > 10) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		setTitle("Loading ...");
		Button btn0 = (Button) findViewById(R.id.up);
		btn0.setHeight(25);

		ImageButton open_menu = (ImageButton) findViewById(R.id.open_menu);
		open_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		// 画像ダウンロード完了時の処理
		downLoadComp = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String path;
				// Rebuilds the same external-storage/package-name/file path that download writes
				// to, using the latest queued name.
				path = Environment.getExternalStorageDirectory().toString()
						+ "/" + context.getPackageName() + "/" + _fileName;

				String[] paths = { path };
				String[] mimeTypes = { "image/jpg" };

				// The file is handed to the media scanner twice, through MediaScannerConnection
				// and through the scan-file broadcast, so that it shows up as an image.
				MediaScannerConnection.scanFile(getApplicationContext(), paths,
						mimeTypes, null);

				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(path))));
				Toast.makeText(ArchiveActivity.this, "画像ダウンロード完了！",
						Toast.LENGTH_LONG).show();
			}
		};
		// Registered here and unregistered in onDestroy. The two calls must stay paired, since
		// unregistering a receiver that was never registered throws.
		registerReceiver(downLoadComp, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// init must run before setWebView, because setWebView loads _link and init is what reads
		// it from the intent.
		init();
		setWebView();
	}

	// WebView作成
	public void init() {

		Button btn0 = (Button) findViewById(R.id.up);
		// All four scroll buttons use this activity as their listener. onClick tells them apart by
		// view id.
		btn0.setOnClickListener(this);

		Button btn1 = (Button) findViewById(R.id.down);
		btn1.setOnClickListener(this);

		Button btn2 = (Button) findViewById(R.id.top);
		btn2.setOnClickListener(this);

		Button btn3 = (Button) findViewById(R.id.bottom);
		btn3.setOnClickListener(this);

		// インテント取得
		Intent intent = getIntent();

		// インテントからitem情報を取得
		_title = intent.getStringExtra("TITLE");
		_site = intent.getStringExtra("SITE");
		_link = intent.getStringExtra("LINK");
		_thumb = intent.getStringExtra("THUMB");
		_mode = intent.getStringExtra("MODE");
		_pubDate = intent.getStringExtra("PUBDATE");

		setTitle(_title);

		// -------------------------------------------------------------------------------
		// AD_HEADER
		wv_header = (WebView) findViewById(R.id.ad_header);
		wv_header.loadUrl(Define.AD_HEADER);
		wv_header.getSettings().setJavaScriptEnabled(true);
		wv_header.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// -------------------------------------------------------------------------------
		// AD_FOOTER
		wv_footer = (WebView) findViewById(R.id.ad_footer);
		wv_footer.loadUrl(Define.AD_FOOTER);
		wv_footer.getSettings().setJavaScriptEnabled(true);
		wv_footer.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// -------------------------------------------------------------------------------
	}

	public String replaceURL(String url) {
		String url2 = url;

		Pattern p = Pattern.compile("url=(.*)", Pattern.DOTALL);
		Matcher m = p.matcher(url2);
		url2 = m.find() ? m.group(1) : url2;
		Toast.makeText(this, url2, Toast.LENGTH_LONG).show();

		return url2;
	}

	/**
	 * Webリンクのセットアップ
	 * 
	 * 設定：JavaScript無効、ロングクリック時のダウンロード
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setWebView() {

		webView2 = (WebView) findViewById(R.id.archive);
		webView2.getSettings().setJavaScriptEnabled(false); // JavaScriptを無効にする
		webView2.setNetworkAvailable(true);
		// LOAD_NO_CACHE makes each page load fetch fresh content instead of a cached copy.
		webView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView2.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView2.setWebViewClient(new CustomWebViewClient());
		webView2.setOnLongClickListener(new View.OnLongClickListener() { // ロングクリック時のダウンロード
					@Override
					public boolean onLongClick(View v) {
						WebView webview = (WebView) v;
						// The hit test describes what was under the last touch. getExtra holds the
						// image URL for image hits.
						WebView.HitTestResult hr = webview.getHitTestResult();
						final String url = hr.getExtra();

						// Only an image or image link with a URL offers a download. YES calls
						// download with that URL, and NO does nothing.
						if (url != null && (hr.getType() == WebView.HitTestResult.IMAGE_TYPE
								|| hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
							AlertDialog.Builder dlg = new AlertDialog.Builder(
									ArchiveActivity.this);
							dlg.setTitle("画像ダウンロード");
							dlg.setMessage("ダウンロードしますか？\r\n" + url);
							dlg.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											download(url);
										}

									});
							dlg.setNegativeButton("NO",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// キャンセル
										}
									});
							dlg.show();
						}
						// Returning false leaves the long press to the WebView's own handling as
						// well.
						return false;
					}
				});
		webView2.getSettings().setLoadWithOverviewMode(true);
		// Wide viewport plus overview mode show the page zoomed out to fit its full width.
		webView2.getSettings().setUseWideViewPort(true);
		// 記事のURLを読み込む
		webView2.loadUrl(_link);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The WebView's onResume and onPause are called by reflection. Any failure is printed
			// rather than crashing the lifecycle callback.
			WebView.class.getMethod("onResume").invoke(webView2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			WebView.class.getMethod("onPause").invoke(webView2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downLoadComp);
		super.onDestroy();
	}

	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("vnd.youtube:")) {
				// http://www.youtube.com/watch?v=XXXX
				url = "http://www.youtube.com/watch?v="
						+ url.replace("vnd.youtube:", "");

			} else if (url.startsWith("http://www.youtube")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else if (url.startsWith("http://www.nicovideo.jp")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else if (url.startsWith("http://www.ustream.tv")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else {
				return false;
			}

			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
	}

	/**
	 * 画像をダウンロード
	 */
	private void download(String urlStr) {

		// SDカードのパスを取得
		String rootPath = Environment.getExternalStorageDirectory().getPath();

		// フォルダの作成(/mnt/sdcard/パッケージ名/)
		String pName = getPackageName();
		File dir = new File(rootPath, pName);
		// mkdirs also creates missing parents. Its result is not checked, so the request is queued
		// even if the folder could not be made.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Naming by the current millisecond time keeps successive downloads from overwriting each
		// other.
		String name = System.currentTimeMillis() + ".jpg";
		_fileName = name;

		// ダウンロード
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(urlStr);
		DownloadManager.Request req = new DownloadManager.Request(uri);

		req.setTitle("DownLoad...");
		req.setDescription(name + "ダウンロード完了！！");
		req.setMimeType("image/jpg");
		// /mnt/sdcard/パッケージ名/{ファイル名}: the folder made above, given as a file URI because
		// Android 10 and later refuse a public directory that is not one of the standard ones
		req.setDestinationUri(Uri.fromFile(new File(dir, name)));
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);

		// enqueue returns at once. Completion arrives later through the receiver registered in
		// onCreate.
		dm.enqueue(req);
	}

	/**
	 * お気に入りにアイテムを追加
	 * 
	 * @return
	 */
	public boolean saveItem(String title, String link, String site,
			String cate, String tag, String thumb, String pubDate) {
		FavoriteOpenHelper helper = new FavoriteOpenHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();

		// WebViewからタイトルとURLを取得
		title = webView2.getTitle();
		link = webView2.getUrl();

		// A blank current page falls back to the article link from the intent.
		if (link.equals("about:blank")) {
			link = _link;
		} else {
			link = webView2.getUrl();
		}

		// Once the user has navigated away from the first page, site, thumbnail and date no longer
		// describe the current page, so they are stored as null.
		if (webView2.canGoBack()) {
			site = null;
			thumb = null;
			pubDate = null;
		}

		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("link", link);
		values.put("site", site);
		values.put("cate", cate);
		values.put("tag", tag);
		values.put("thumb", thumb);
		values.put("pubDate", pubDate);

		db.insert("favorite", null, values);
		// The database is opened for each save and closed right after the insert.
		helper.close();

		Toast.makeText(this, "[" + title + "]お気に入りに追加しました",
				Toast.LENGTH_SHORT).show();

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The add order sets the display order, and the second argument is the id that
		// onMenuItemSelected switches on.
		menu.add(0, 3, 0, "スタート記事").setIcon(R.drawable.ic_menu_agenda);
		menu.add(0, 2, 0, "ホーム").setIcon(R.drawable.ic_menu_home);
		menu.add(0, 6, 0, "次へ").setIcon(R.drawable.ic_menu_forward);
		menu.add(0, 0, 0, "ブックマーク").setIcon(R.drawable.ic_menu_attachment);
		menu.add(0, 5, 0, "共有").setIcon(R.drawable.ic_menu_share);
		menu.add(0, 4, 0, "ブラウザ").setIcon(R.drawable.ic_menu_mapmode);
		menu.add(0, 1, 0, "レビュー").setIcon(R.drawable.ic_menu_edit);
		return true;
	}

	/** メニューアイテムをクリックした時の処理 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		int count;
		switch (item.getItemId()) {
		case 0:
			// Bookmarks the current page. The category and tag are stored as empty strings.
			saveItem(_title, _link, _site, "", "", _thumb, _pubDate);
			return true;

		case 1:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("レビューを書く");
			alert.setMessage("アプリの改善につなげられるよう、ご感想レビューをください。なるべく高評価をいただけると喜びます＾＾");
			alert.setPositiveButton("書く",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Uri uri = Uri.parse(Define.GOOGLE_PLAY);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					});

			alert.setNegativeButton("キャンセル",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			AlertDialog dialog = alert.create();
			dialog.show();
			return true;

		case 2:
			// ホーム
			Intent intent2 = new Intent(getApplication(), MainActivity.class);
			startActivity(intent2);
			finish();
			return true;

		case 3:
			// Walks back step by step until no further step is possible, then moves to the oldest
			// entry. Example: with two earlier pages, -1 and -2 succeed and -3 fails, so count is
			// -3 and goBackOrForward(-2) reaches the first page. With no history it calls
			// goBackOrForward(0) and stays put.
			count = -1;
			while (webView2.canGoBackOrForward(count)) {
				--count;
			}
			webView2.goBackOrForward(count + 1);

			return true;

		case 4:
			// WebViewのURLを取得
			Uri uri = Uri.parse(webView2.getUrl());
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
			return true;

		case 5:
			// 共有
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// The shared text is the page title and URL joined by "|".
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					webView2.getTitle() + "|" + webView2.getUrl());
			startActivity(Intent.createChooser(shareIntent, "アプリを選択してください"));
			return true;

		case 6:
			// 次へ
			webView2.goForward();
			return true;

		}
		return true;
	}

	public void scrollDown(View v) {
		// Flings with a vertical speed of twice the view height. A view 800 px tall gets 1600, and
		// the up button uses -1600.
		webView2.flingScroll(0, webView2.getHeight() * 2);
	}

	// スクロールUP
	public void scrollUp(View v) {
		int y = webView2.getHeight() * 2 * -1;
		webView2.flingScroll(0, y);
	}

	// スクロールボトム
	public void scrollBottom() {
		// pageDown(true) and pageUp(true) jump straight to the bottom and top, not one page.
		webView2.pageDown(true);
	}

	// スクロールトップ
	public void scrollTop() {
		webView2.pageUp(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up: // PageUpボタン
			scrollUp(v);
			break;
		case R.id.down: // PageDownボタン
			scrollDown(v);
			break;
		case R.id.top: // Topボタン
			scrollTop();
			break;
		case R.id.bottom: // Bottomボタン
			scrollBottom();
			break;
		}
	}

	/** 戻るボタンの処理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back with history steps the page back and consumes the key. Otherwise the default
		// handling runs, which for Back closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView2.canGoBack()) {
			webView2.goBack(); // 戻るページがあるのでWebViewを戻す。
			return result;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	class HtmlWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// After each page finishes, this runs JavaScript in the view that passes the page's
			// full HTML to window.webViewLogger.log.
			view.loadUrl("javascript:window.webViewLogger.log(document.documentElement.outerHTML);");
		}
	}
}
