/*
 * Shows a privacy page in a WebView with JavaScript enabled, loading the address stored in the
 * privacy_server string resource. An indeterminate progress dialog covers the load. The Callback
 * client dismisses it when the page finishes, and onDestroyView dismisses it too, so it does not
 * outlive the view.
 */
package com.drarano.hamasiyanare.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarano.hamasiyanare.R;

public class Privacy_Fragment extends Fragment {

    ProgressDialog progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_fragment, container, false);
        WebView myWebView = (WebView) view.findViewById(R.id.privacy_view);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new Callback());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("انتظر التحميل");
        // The dialog is shown before loading starts and is dismissed in onPageFinished, or with
        // the view.
        progressDialog.show();
        myWebView.loadUrl(getContext().getString(R.string.privacy_server));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss();
    }

    /**
     * Calling through to the base shouldOverrideUrlLoading, which returns false, lets the WebView
     * load followed links itself instead of handing them to another app.
     */
    private class Callback extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
