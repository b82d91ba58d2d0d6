/*
 * Loads the page whose address comes in the "URL" intent extra into a web view. Every link that is
 * followed stays inside that view. An indeterminate title-bar spinner shows until a page finishes
 * loading.
 */
package com.lorrevex.aisteps.ui.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrevex.aisteps.R;

public class WebViewActivity extends BaseRoboFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before any content is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setProgressBarIndeterminateVisibility(true);
        getActionBar().setTitle(getString(R.string.title_activity_payments));

        final String url = getIntent().getStringExtra("URL");

        setContentView(R.layout.activity_professional_details);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps the navigation inside this view
                // rather than letting the system handle the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load; the user is given no prompt to
                // continue.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(url);
    }

}
