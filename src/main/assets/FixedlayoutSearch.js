/*
 * Search script of the single-page viewer (TechmaxActivity.SearchAsync). The chapter is loaded
 * into a hidden WebView with the bridge "interface": getSearchText() gives the text to find,
 * addToSearchList(html) adds one hit (its context, the hit in bold), chapterSearchCompleted()
 * ends the chapter.
 */
(function () {
	var CONTEXT = 40;

	function escapeHtml(text) {
		return text.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
	}

	function search() {
		var bridge = window.interface;
		if (!bridge) return;
		var needle = String(bridge.getSearchText() || '').toLowerCase();
		var text = document.body ? (document.body.innerText || document.body.textContent || '') : '';
		text = text.replace(/\s+/g, ' ');
		var lower = text.toLowerCase();
		if (needle.length > 0) {
			var at = lower.indexOf(needle);
			while (at > -1) {
				var from = Math.max(0, at - CONTEXT);
				var to = Math.min(text.length, at + needle.length + CONTEXT);
				bridge.addToSearchList(escapeHtml(text.substring(from, at)) + '<b>'
						+ escapeHtml(text.substring(at, at + needle.length)) + '</b>'
						+ escapeHtml(text.substring(at + needle.length, to)));
				at = lower.indexOf(needle, at + needle.length);
			}
		}
		bridge.chapterSearchCompleted();
	}

	window.addEventListener('load', search);
})();
