// Stand-in for the listener of the BTAndroidWebViewSelection text-selection bridge, written for this project:
// what the page's selection script reports, delivered by TextSelectionJavascriptInterface (BTWebView
// implements it).
package com.lanrito.androidwebviewselection;

public interface TextSelectionJavascriptInterfaceListener {

    /** The selection script failed; error is its message. */
    void tsjiJSError(String error);

    /** The page started a text selection. */
    void tsjiStartSelectionMode();

    /** The page ended the text selection. */
    void tsjiEndSelectionMode();

    /**
     * The selection changed. range is "start:end" (character offsets in the chapter), text the
     * selected text, handleBounds and menuBounds JSON objects {left, top, right, bottom} in page
     * units.
     */
    void tsjiSelectionChanged(String range, String text, String handleBounds, String menuBounds);

    /** Width of the page content in page units. */
    void tsjiSetContentWidth(float contentWidth);

    /** The text of a widened range, as computed by the page's getchangedtext. */
    void tsjisetChangedText(String message);
}
