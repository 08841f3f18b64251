// Stand-in for the BTAndroidWebViewSelection text-selection bridge, written for this project: the object
// BTWebView registers with addJavascriptInterface under getInterfaceName(). The page's selection script
// calls its methods (e.g. TextSelection.selectionChanged(range, text, handleBounds, menuBounds)) and each
// call is passed on to the listener on the main thread, since the listener works on the WebView and
// the page calls arrive on the WebView's JavaScript bridge thread.
package com.lanrito.androidwebviewselection;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

public class TextSelectionJavascriptInterface {

    /** Name under which the page script reaches this object. */
    private static final String INTERFACE_NAME = "TextSelection";

    protected TextSelectionJavascriptInterfaceListener mListener;
    private final Handler mMainHandler;

    public TextSelectionJavascriptInterface(Context context, TextSelectionJavascriptInterfaceListener listener) {
        mListener = listener;
        mMainHandler = new Handler(context.getMainLooper());
    }

    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    @JavascriptInterface
    public void jsError(final String error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.tsjiJSError(error);
            }
        });
    }

    @JavascriptInterface
    public void startSelectionMode() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.tsjiStartSelectionMode();
            }
        });
    }

    @JavascriptInterface
    public void endSelectionMode() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.tsjiEndSelectionMode();
            }
        });
    }

    @JavascriptInterface
    public void selectionChanged(final String range, final String text, final String handleBounds,
                                 final String menuBounds) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.tsjiSelectionChanged(range, text, handleBounds, menuBounds);
            }
        });
    }

    @JavascriptInterface
    public void setContentWidth(final float contentWidth) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.tsjiSetContentWidth(contentWidth);
            }
        });
    }

    @JavascriptInterface
    public void setChangedText(final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.tsjisetChangedText(message);
            }
        });
    }
}
