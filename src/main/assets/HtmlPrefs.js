/*
 * HtmlPrefs.js - page settings the EPUB reader puts into every chapter page (AELUtil.getJavaScript).
 * The reader's own text selection (android.selection.js) takes the place of the WebView's, so
 * the page's context menu and touch callout are turned off. Once the page has loaded, the width
 * of all its columns goes to TextSelection.setContentWidth, so the selection handles can be
 * placed on any page of the chapter.
 */
document.addEventListener('contextmenu', function (e) {
	e.preventDefault();
}, false);

window.addEventListener('load', function () {
	document.documentElement.style.webkitTouchCallout = 'none';
	if (window.TextSelection) {
		TextSelection.setContentWidth(document.documentElement.scrollWidth);
	}
}, false);
