/*
 * Shows an agreement page in a full-screen WebView with a centered spinner, and exposes close,
 * optin and optout to the page's JavaScript. onCreate builds the URL from Const.URL_CPI_AGREE plus
 * form-encoded parameters and creates a DranoTo with this activity as its listener. onStart builds
 * the WebView once and calls start(); the page loads only when onDranoToStarted(true) arrives.
 * Opt-in and opt-out act only when the latest started page shares the agreement URL's scheme, host
 * and port. onDestroy strips drawables and tears the WebView down.
 */
package net.dranoto.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import org.apache.http.client.utils.URLEncodedUtils;

@SuppressWarnings("unused")
public final class DranoToAgreeActivity extends Activity implements DranoTo.OnDranoToStartedListener {

    private DranoTo dranoTo;
    private String mUrl;
    private volatile String mPageUrl;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Context context = getApplicationContext();
        // The parameter list is form-encoded as UTF-8 and appended after a question mark.
        String query = URLEncodedUtils.format(new ComParameter().createHttpParamList(context), "UTF-8");
        mUrl = Const.URL_CPI_AGREE + "?" + query;

        // This activity implements the listener, so the constructor's cast succeeds and it is
        // registered under the activity_ prefix, taking the timer path.
        dranoTo = new DranoTo(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again whenever the activity returns to the foreground; the guard keeps the
        // WebView from being rebuilt and start() from running again.
        if (mWebView == null) {
            mWebView = new WebView(this);
            setContentView(mWebView);

            // The page reaches the @JavascriptInterface methods below through a global object
            // named SDK.
            mWebView.addJavascriptInterface(this, "SDK");
            mWebView.setWebViewClient(new CustomWebViewClient());
            mWebView.setWebChromeClient(new CustomWebChromeClient());

            mWebView.setVerticalScrollbarOverlay(true);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSavePassword(true);
            webSettings.setSaveFormData(true);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.getSettings().setLoadWithOverviewMode(true);

            // The spinner is added to the content FrameLayout after the WebView, so it is drawn
            // centered on top of it.
            mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            mProgressBar.setIndeterminate(true);
            mProgressBar.setVisibility(ProgressBar.VISIBLE);

            ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
            FrameLayout.LayoutParams progressFLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressFLayout.gravity = Gravity.CENTER;
            view.addView(mProgressBar, progressFLayout);

            // Loading is deferred: the URL is loaded only when onDranoToStarted receives true.
            dranoTo.start();

        }
        mWebView.requestFocus();
    }

    @Override
    public void onDestroy() {
        try {
            ViewGroup parentView = (ViewGroup) findViewById(android.R.id.content);
            clearImage(parentView);
            parentView.removeAllViews();

            if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                unregisterForContextMenu(mWebView);
                mWebView.removeAllViews();
                mWebView.destroy();
            }

            mUrl = null;
            mWebView = null;
            mProgressBar = null;
            dranoTo = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Volatile because JavaScript bridge calls run on a WebView background thread and read
            // it there. It is set when a page starts, so isAgreeOrigin checks the page currently
            // loading.
            mPageUrl = url;
            if (mProgressBar != null && mProgressBar.getVisibility() == ProgressBar.GONE) {
                mProgressBar.setIndeterminate(true);
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean handled = false;
            // Only the SDK's own pages stay here with the SDK bridge; the rest go to another app
            // through ACTION_VIEW, and nothing happens if no app can handle the URI.
            if (!url.startsWith(Const._AGREE_CPI_WEB)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                try {
                    DranoToAgreeActivity.this.startActivity( intent );
                } catch (ActivityNotFoundException e) {}
                handled = true;
            }
            return handled;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgressBar != null && mProgressBar.getVisibility() == ProgressBar.VISIBLE) {
                mProgressBar.setIndeterminate(false);
                mProgressBar.setVisibility(ProgressBar.GONE);
            }
        }
    }
    class CustomWebChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the spinner once progress passes 70 instead of waiting for onPageFinished;
            // onPageStarted shows it again on the next navigation.
            if (newProgress > 70 && mProgressBar != null && mProgressBar.getVisibility() == ProgressBar.VISIBLE) {
                mProgressBar.setIndeterminate(false);
                mProgressBar.setVisibility(ProgressBar.GONE);
            }
        }
    }

    /*
     * ======================================
     * JavaScript to Android
     * ======================================
     */
    @JavascriptInterface
    public void close() {
        // Unlike optin and optout, close is not restricted by page origin.
        finish();
    }
    @JavascriptInterface
    public void optin(String oid) {
        if (!isAgreeOrigin(mPageUrl)) {
            return;
        }
        // A null or empty id is ignored.
        if (!TextUtils.isEmpty(oid)) {
            new ComID().optin(getApplicationContext(), oid);
        }
    }
    @JavascriptInterface
    public void optout() {
        if (!isAgreeOrigin(mPageUrl)) {
            return;
        }
        new ComID().optout(getApplicationContext());
    }

    private static boolean isAgreeOrigin(String url) {
        if (url == null) return false;
        Uri page = Uri.parse(url);
        Uri agree = Uri.parse(Const.URL_CPI_AGREE);
        return agree.getScheme() != null && agree.getScheme().equalsIgnoreCase(page.getScheme())
            && agree.getHost() != null && agree.getHost().equalsIgnoreCase(page.getHost())
            && agree.getPort() == page.getPort();
    }


    /*
     * ======================================
     * common
     * ======================================
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no history to go back to, the BACK case falls through to super, which handles the
        // key as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
            default:
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Walks the view tree recursively and detaches image, progress, thumb and background drawables
     * from every descendant before the views are removed.
     */
    private static final void clearImage(View view) {
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            SeekBar seekBar = ((SeekBar) view);
            seekBar.setProgressDrawable(null);
            seekBar.setThumb(null);
        }
        view.setBackgroundDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int size = viewGroup.getChildCount();
            for(int i = 0; i < size; i++) {
                clearImage(viewGroup.getChildAt(i));
            }
        }
    }


    @Override
    public void onDranoToStarted(boolean flg) {
        // A false result is ignored. mWebView is checked again inside the Runnable because
        // onDestroy may clear it before the UI thread runs it.
        if (flg && mWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The screen may be gone by the time this runs.
                    if (mWebView != null) mWebView.loadUrl(mUrl);
                }
            });
        }
    }
}
