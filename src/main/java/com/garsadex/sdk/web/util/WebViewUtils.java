/*
 * Runs a task on the thread that owns a WebView, either immediately or by posting it, and reports
 * whether the task ran or was queued.
 */
package com.garsadex.sdk.web.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.garsadex.sdk.utils.ReflectHelper;
import com.garsadex.sdk.utils.SFLogN;

public class WebViewUtils {
    public static boolean runOnWebViewThread(WebView webView, Runnable r) {
        if (webView == null || r == null) {
            return false;
        }

        Looper webViewLooper = null;
        // From API 18 the looper is read reflectively from the WebView's mWebViewThread field. If
        // that read fails the looper stays null, and the method returns false without running the
        // task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                webViewLooper = (Looper) ReflectHelper.getField(WebView.class.getName(), "mWebViewThread", webView);
            } catch (Exception e) {
                SFLogN.warn("WebViewUtils","get webView looper failed!", e);
            }
        } else {
            webViewLooper = Looper.getMainLooper();
        }
        if (webViewLooper == null) {
            return false;
        }

        // run directly when already on the WebView thread, otherwise post to it
        if (webViewLooper == Looper.myLooper()) {
            r.run();
            return true;
        } else {
            // Handler.post returns false when the looper is quitting, so the caller sees that as
            // failure.
            return new Handler(webViewLooper).post(r);
        }
    }
}
