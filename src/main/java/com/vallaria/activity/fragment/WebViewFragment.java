/*
 * Shows the URL from the host activity's intent data in a WebView that is built in code.
 * onCreateView creates and configures the view and reads the URL, and onActivityCreated loads it,
 * so that order is required. The web client sends pages outside the app's host to another app that
 * can open them, and drives the refresh animation. Back presses step through the page history, and
 * the fragment's lifecycle calls are passed on to the WebView.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallaria.R;

import java.util.List;

public class WebViewFragment extends VallaRiaFragment {

    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
            // one page back per press: the key's down event goes back, its up event is left alone
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN
                    && WebViewFragment.this.webView.canGoBack()) {
                WebViewFragment.this.webView.goBack();
                return true;
            }
            return false;
        }
    };

    private WebView webView;
    private String textUrl;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                    final Bundle savedInstanceState) {

        // A new WebView is created for each view creation and serves as the fragment's whole
        // layout.
        webView = new WebView(getActivity());

        setupWebView();
        // textUrl must be set here, before onActivityCreated loads it.
        setUrlToLoad();

        return webView;
    }


    private void setupWebView() {
        int color = getResources().getColor(R.color.bg_web_views);
        webView.setBackgroundColor(color);
        // The client intercepts page starts and starts and stops the refresh animation.
        webView.setWebViewClient(new InterceptorWebClient());

        webView.setWebChromeClient(new WebChromeClient());

        webView.setOnKeyListener(keyListener);

        setupWebViewSettings();
    }

    private void setupWebViewSettings() {
        final WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
    }

    private void setUrlToLoad() {
        Intent receivedIntent = getActivity().getIntent();
        Uri sentUri = receivedIntent.getData();
        // The whole data URI, query included, is used as the page address.
        textUrl = sentUri.toString();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.loadUrl(textUrl);
    }

    @Override
    public void onResume() {
        // The WebView resumes before the fragment, and is paused and destroyed after or before it,
        // mirroring the order of the calls.
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    private class InterceptorWebClient extends WebViewClient {
        private static final String APP_HOST = "venueapp.example";

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            startRefreshAnimation();

            Uri processedUri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, processedUri);

            // Links outside the app's own site go to another app when one can handle them
            final boolean shouldOpenInAnotherApp = !url.contains(APP_HOST) &&
                            systemCanHandle(intent);
            if (shouldOpenInAnotherApp) {
                startActivity(intent);
                // Stops the page load the WebView had begun, since another app now shows the link.
                webView.stopLoading();
            } else {
                // Pages on the app host, or links no app can handle, load inside the WebView.
                super.onPageStarted(view, url, favicon);
            }
        }

        private boolean systemCanHandle(Intent intent) {
            PackageManager packageManager = getActivity().getPackageManager();
            // A flags value of 0 asks for every matching activity without filtering.
            int flags = 0;
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, flags);
            // True when at least one installed activity accepts the view intent.
            return activities.size() > 0;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Ends the animation begun in onPageStarted.
            stopRefreshAnimation();
            super.onPageFinished(view, url);
        }
    }
}
