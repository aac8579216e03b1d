/*
 * Shows a web page whose URL, title and header mode come from the launching intent's extras, in a
 * WebView with JavaScript on and no cache. The WEB_VIEW_IS_SHOW_RIGHT flag controls both the
 * header and its back button. Links open in the same WebView, the back key walks its history, and
 * a later intent reloads the view and drops the history once the new page loads. File inputs on
 * the page open a system image chooser, and the picked image goes back to the page through the
 * callback held in filePathCallback.
 */
package com.galvizo.familytime.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    public boolean showRightButton = false;

    private String url;
    private WebView webView;
    // Set by onNewIntent; the next finished page clears the history.
    private boolean clearHistoryOnLoad;
    private WebSettings webSettings;

    private String shareTitle;
    private String shareDesc;

    private ValueCallback<Uri> imageCallback;
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    /**
     * Reads the extras. When there is no extras bundle it falls back to getStringExtra, which does
     * not read the description. Missing keys leave url and the titles null and the flag false.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            url = bundle.getString("WEB_VIEW_LOAD_URL");
            shareTitle = bundle.getString("WEB_VIEW_SHARE_TITLE");
            shareDesc = bundle.getString("WEB_VIEW_SHARE_DESC");
            showRightButton = bundle.getBoolean("WEB_VIEW_IS_SHOW_RIGHT");
        } else {
            url = intent.getStringExtra("WEB_VIEW_LOAD_URL");
            shareTitle = intent.getStringExtra("WEB_VIEW_SHARE_TITLE");
            showRightButton = intent.getBooleanExtra("WEB_VIEW_IS_SHOW_RIGHT", false);
        }
    }

    /**
     * Keeps the page's callback so onActivityResult can answer it, then opens an image chooser
     * under request code 2.
     */
    private void chooseImage(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, 2);
    }

    @Override
    protected void initViews() {
        handleIntent(getIntent());

        // The same flag decides whether the header and the back button are visible.
        setHeaderVisible(showRightButton);

        setTitle(shareTitle);

        setBackVisible(showRightButton);

        webView = (WebView) findViewById(R.id.web_view);
        webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Pages are always fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setSupportZoom(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (imageCallback == null)
                return;

            Uri result = null;

            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }

            imageCallback.onReceiveValue(result);
            imageCallback = null;
        } else if (requestCode == 2) {
            // With no stored callback there is nothing to answer.
            if (filePathCallback == null)
                return;
            Uri result = null;

            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }

            // The page's callback always gets a value: a one-element array with the picked URI, or
            // an empty array on cancel or when there is no data. It is then cleared so the next
            // chooser starts fresh.
            if (result != null) {
                filePathCallback.onReceiveValue(new Uri[]{result});
            } else {
                filePathCallback.onReceiveValue(new Uri[]{});
            }
            filePathCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's own history first. Only when it cannot go back does the
        // default key handling apply.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // Earlier pages are dropped once the new page has loaded (see WebClient), so back does
        // not return to content from the previous intent.
        clearHistoryOnLoad = true;
        webView.loadUrl(url);
    }

    private class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears only once, on the first page finished after a new intent, so the history
            // holds only the new page onward.
            if (clearHistoryOnLoad) {
                clearHistoryOnLoad = false;
                view.clearHistory();
            }
            // Turns image loading back on if it was off for the first load.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            // Passes the content attribute of the element with id description to
            // window.Callback.addDescription. The call only reaches an object registered in the
            // page under the name Callback.
            String txt = "javascript:window.Callback.addDescription(document.getElementById('description').content)";
            view.loadUrl(txt);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error hides the whole WebView, and nothing in this class makes it visible
            // again.
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation stays in this WebView instead of going to an external browser.
            view.loadUrl(url);
            return true;
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this activity will answer the callback.
            chooseImage(filePathCallback);
            return true;
        }
    }
}
