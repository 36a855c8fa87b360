/*
 * Loads the page at the privacy_server string resource into a WebView with JavaScript enabled. An
 * indeterminate progress dialog covers it until the Callback client reports that a page has
 * finished loading.
 */
package com.drarano.hamasiyanare.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarano.hamasiyanare.R;

public class PrivacyActivity extends AppCompatActivity {
    /**
     * Shared with Callback, which dismisses it from onPageFinished.
     */
    ProgressDialog progressDialog;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_fragment);
        final WebView webView = (WebView) findViewById(R.id.privacy_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new Callback());

        progressDialog= new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("انتظر التحميل");
        // The indeterminate dialog blocks the screen until onPageFinished dismisses it.
        progressDialog.show();
        webView.loadUrl(getString(R.string.privacy_server));

    }


    private class Callback extends WebViewClient {

        /**
         * Defers to the base WebViewClient, which returns false, so links that are followed load
         * inside this WebView instead of an external browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                WebResourceRequest request) {
            return super.shouldOverrideUrlLoading( view, request);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This fires for every page that finishes loading, including redirects; dismissing
            // again does nothing.
            progressDialog.dismiss();
        }
    }

}
