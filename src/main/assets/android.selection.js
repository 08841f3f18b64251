/*
 * android.selection.js - the text selection of the reader's page (BTWebView). The Java calls
 *   android.selection.startTouch(x, y)  on every touch down (x, y in page pixels of the view);
 *   android.selection.longTouch()       on a long press: selects the word last touched;
 *   android.selection.setStartPos(x, y) / setEndPos(x, y)  when a handle is dropped;
 *   android.selection.clearSelection()  when the selection ends on the Java side.
 * It answers through the bridge "TextSelection": setContentWidth(width) and
 * selectionChanged("start:end", text, handleBounds, menuBounds), with start/end the character
 * offsets in document.body (see ael.js) and the bounds JSON {left, top, right, bottom} in page
 * pixels of the whole document; endSelectionMode() when nothing is left selected, jsError(message)
 * when something fails.
 */
var android = window.android || {};

android.selection = {
	touchX: 0,
	touchY: 0,
	range: null,

	startTouch: function (x, y) {
		android.selection.touchX = x;
		android.selection.touchY = y;
	},

	/* A collapsed range at a point of the view, or null. */
	caretAt: function (x, y) {
		if (document.caretRangeFromPoint) {
			return document.caretRangeFromPoint(x, y);
		}
		if (document.caretPositionFromPoint) {
			var p = document.caretPositionFromPoint(x, y);
			if (p) {
				var r = document.createRange();
				r.setStart(p.offsetNode, p.offset);
				r.collapse(true);
				return r;
			}
		}
		return null;
	},

	longTouch: function () {
		try {
			var caret = android.selection.caretAt(android.selection.touchX, android.selection.touchY);
			if (!caret || caret.startContainer.nodeType != 3) {
				return;
			}
			var node = caret.startContainer;
			var text = node.nodeValue;
			var word = /[^\s.,;:!?"'()\[\]{}<>]/;
			var s = caret.startOffset;
			var e = caret.startOffset;
			while (s > 0 && word.test(text.charAt(s - 1))) {
				s--;
			}
			while (e < text.length && word.test(text.charAt(e))) {
				e++;
			}
			if (e <= s) {
				return;
			}
			var range = document.createRange();
			range.setStart(node, s);
			range.setEnd(node, e);
			TextSelection.setContentWidth(document.documentElement.scrollWidth);
			android.selection.select(range);
		} catch (err) {
			TextSelection.jsError('longTouch: ' + err);
		}
	},

	setStartPos: function (x, y) {
		android.selection.moveEdge(x, y, true);
	},

	setEndPos: function (x, y) {
		android.selection.moveEdge(x, y, false);
	},

	moveEdge: function (x, y, start) {
		try {
			var range = android.selection.range;
			var caret = android.selection.caretAt(x, y);
			if (!range || !caret) {
				return;
			}
			range = range.cloneRange();
			if (start) {
				range.setStart(caret.startContainer, caret.startOffset);
			} else {
				range.setEnd(caret.startContainer, caret.startOffset);
			}
			android.selection.select(range);
		} catch (err) {
			TextSelection.jsError('moveEdge: ' + err);
		}
	},

	select: function (range) {
		var selection = window.getSelection();
		selection.removeAllRanges();
		if (range.collapsed || range.toString().length == 0) {
			android.selection.range = null;
			TextSelection.endSelectionMode();
			return;
		}
		selection.addRange(range);
		android.selection.range = range;
		android.selection.report();
	},

	report: function () {
		var range = android.selection.range;
		var body = document.body;
		var start = ael.offsetOf(body, range.startContainer, range.startOffset);
		var end = ael.offsetOf(body, range.endContainer, range.endOffset);
		var rects = range.getClientRects();
		var box = range.getBoundingClientRect();
		var first = rects.length ? rects[0] : box;
		var last = rects.length ? rects[rects.length - 1] : box;
		var sx = window.scrollX;
		var sy = window.scrollY;
		var handles = {
			left: Math.round(first.left + sx), top: Math.round(first.top + sy),
			right: Math.round(last.right + sx), bottom: Math.round(last.bottom + sy)
		};
		var menu = {
			left: Math.round(box.left + sx), top: Math.round(box.top + sy),
			right: Math.round(box.right + sx), bottom: Math.round(box.bottom + sy)
		};
		TextSelection.selectionChanged(start + ':' + end, range.toString(),
				JSON.stringify(handles), JSON.stringify(menu));
	},

	clearSelection: function () {
		try {
			window.getSelection().removeAllRanges();
		} catch (err) {
		}
		android.selection.range = null;
	}
};
