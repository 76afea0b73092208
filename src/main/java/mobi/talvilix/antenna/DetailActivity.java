/*
 * Shows one article: init copies the title, site, link, thumbnail and date from the intent extras,
 * and onCreate then starts an AsyncHttpRequest on the link. loadHTML loads the page in a hidden
 * WebView with JavaScript on; when loading finishes, ViewSourceClient runs a script that hands the
 * whole document markup to WebViewLogger.log on a browser thread. log posts back to the UI thread
 * through handler, filters the markup with HtmlRequest.archive and puts the result both into the
 * source TextView and into the visible web2 view.
 */
package mobi.talvilix.antenna;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import mobi.telvalio.antenna.R;

/**
 * 記事詳細画面アクティビティ
 * 
 */
public class DetailActivity extends Activity {
	private String _title;
	private String _site;
	private String _link;
	private String _thumb;
	private String _pubDate;
	private Handler handler = new Handler();
	private WebView web,web2;
	private String html;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		/* ハードウェアアクセラレータを有効にする */
		if (Build.VERSION.SDK_INT > 10) {
		   getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
		  		                android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		// 値の初期化
		init();

		// アサイン
		web2 = (WebView)findViewById(R.id.archive2);
		// A missing LINK extra leaves this null.
		String link = _link;
		AsyncHttpRequest http = new AsyncHttpRequest(this);
	    http.owner = this;
	    http.execute(link);
	}
	
	
	// HTTPのレスポンスを受け取るメソッド
	public static String getSourceText(URL url)
	        throws IOException {

	    InputStream stream;
	    stream = url.openStream();

	    // readLine drops line breaks and the lines are joined with nothing between them, so "a\nb"
	    // becomes "ab"; the platform default charset decodes the bytes.
	    StringBuilder sb = new StringBuilder();

	    try {
	        BufferedReader bReader 
	           = new BufferedReader(new InputStreamReader(stream));

	        String line = null;
	        while ((line = bReader.readLine()) != null) {
	            sb.append(line);
	        }

	    } finally {
	        // The stream is closed even when reading fails, and the IOException then passes to the
	        // caller.
	        stream.close();
	    }

	    return sb.toString();
	}
    
	/**
	 * 値を初期化するメソッド
	 * 
	 */
    public void init() {
    	Intent intent = getIntent();
    	// Each extra absent from the intent leaves its field null.
    	_title  = intent.getStringExtra("TITLE");
    	_site   = intent.getStringExtra("SITE");
    	_link   = intent.getStringExtra("LINK");
    	_thumb  = intent.getStringExtra("THUMB");
    	_pubDate = intent.getStringExtra("PUBDATE");
    }
    
    /**
     * ボタンをセットするメソッド
     */
    
    public void setButton() {
    }
    
    /**
     * JavaScript取得
     * 
     */
    class WebViewLogger {
    	 
        /**
        * 文字列のリソースを表示します.
        * @param resource 文字列のリソース.
        */
        @JavascriptInterface
        public void log(final String resource) {
            // JavaScript interface calls arrive on a WebView worker thread, so view work is posted
            // to handler, which was created with the activity on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
        			String newSource = HtmlRequest.archive(resource);
                    TextView textView = (TextView) findViewById(R.id.source);
                    textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    textView.setText(newSource);
                    
                    // With a null base URL, relative links in the filtered markup do not resolve
                    // against the article address.
                    web2.loadDataWithBaseURL(null, newSource, "text/html", "UTF-8", null);
                }
            });
        }
    }
    
    /**
     * WebViewに表示させるクライアントを設定し、記事を読み込みます。
     * @param url URL.
     */
    public void loadHTML(final String url) {
    	
        // web is a WebView of its own, off screen, that only loads the page and reports its markup.
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new ViewSourceClient());
        // The name webViewLogger must match the object called in the script injected by
        // ViewSourceClient.
        web.addJavascriptInterface(new WebViewLogger(), "webViewLogger");
        
		/* スクロールバーを後で隠すためのコード(最初だけ表示) */
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		web.setVerticalScrollbarOverlay(true);
		
		/* キャッシュ消すよー */
		if(Build.VERSION.SDK_INT > 7){
			// From API 8 up the page is always fetched fresh rather than from the cache.
			web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// プラグインオンです
			web.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
        // JavaScript stays on, so the injected log call in onPageFinished runs.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        
        /* 高解像度対応 */
        web.getSettings().setUseWideViewPort(true);
        // When this load finishes, ViewSourceClient.onPageFinished triggers the markup capture.
        web.loadUrl(_link);

        
    }
    
    /**
     * WebViewに表示させるクライアント
     */
    class ViewSourceClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            Toast.makeText(DetailActivity.this, "Finished", Toast.LENGTH_LONG).show();
            // The script serialises the live DOM after the page's own scripts ran, not the raw
            // server response, and passes it to the Java log method.
            view.loadUrl("javascript:window.webViewLogger.log(document.documentElement.outerHTML);");
        }
    }

}
