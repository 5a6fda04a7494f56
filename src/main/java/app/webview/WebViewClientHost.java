/*
 * Forwards two WebView callbacks by posting a CallbackRunnable to a main-looper Handler. The
 * message to Dart is therefore built on the main thread after the callback has returned.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.intents.CallbackRunnable;

/**
 * The web view client whose callbacks are sent to Dart on the main looper.
 */
public final class WebViewClientHost extends WebViewClient {
    public final WebViewApiRegistry api;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public WebViewClientHost(WebViewApiRegistry api) {
        this.api = api;
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        handler.post(new CallbackRunnable(this, view, request, 5));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        handler.post(new CallbackRunnable(this, view, request, 6));
        // Returns false at once, so the WebView goes on loading the URL itself; the posted report
        // cannot change that decision.
        return false;
    }
}
