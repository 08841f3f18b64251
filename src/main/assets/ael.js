/*
 * ael.js - the reader's highlight helpers. BTWebView and EpubReaderActivity call
 *   setselectionrange(root, start, end, type)  paints (or, for "remove"/"removenight", unpaints)
 *                                               a stored highlight or note;
 *   getchangedtext(root, start, end, type)      sends the text of a widened range back through
 *                                               TextSelection.setChangedText.
 * Positions are character offsets over the text nodes under root, in document order: the
 * "start:end" that android.selection reports and the highlight table keeps.
 */
var ael = {
	MARK: 'aelmark',
	COLORS: {
		highlight: '#FFF176',
		highlightnight: '#7A6A00',
		note: '#A5D6A7',
		notenight: '#2E6B30'
	},

	/* The text nodes under root with their start offsets. */
	textNodes: function (root) {
		var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false);
		var nodes = [];
		var pos = 0;
		var n;
		while ((n = walker.nextNode())) {
			nodes.push({ node: n, start: pos });
			pos += n.nodeValue.length;
		}
		return nodes;
	},

	/* Offset of a range boundary (container, offset) under root. */
	offsetOf: function (root, container, offset) {
		var range = document.createRange();
		range.setStart(root, 0);
		range.setEnd(container, offset);
		return range.toString().length;
	},

	/* A DOM range over the offsets start..end under root. */
	rangeFor: function (root, start, end) {
		var nodes = ael.textNodes(root);
		var range = document.createRange();
		range.setStart(root, 0);
		range.setEnd(root, 0);
		var started = false;
		for (var i = 0; i < nodes.length; i++) {
			var t = nodes[i];
			var len = t.node.nodeValue.length;
			if (!started && start <= t.start + len) {
				range.setStart(t.node, Math.max(0, start - t.start));
				started = true;
			}
			if (started && end <= t.start + len) {
				range.setEnd(t.node, Math.max(0, end - t.start));
				return range;
			}
		}
		if (started && nodes.length > 0) {
			var last = nodes[nodes.length - 1].node;
			range.setEnd(last, last.nodeValue.length);
		}
		return range;
	},

	/* Removes the marks that overlap start..end; their text stays. */
	unmark: function (root, start, end) {
		var marks = root.querySelectorAll('span.' + ael.MARK);
		for (var i = 0; i < marks.length; i++) {
			var m = marks[i];
			var s = ael.offsetOf(root, m, 0);
			var e = s + m.textContent.length;
			if (s < end && e > start) {
				var parent = m.parentNode;
				while (m.firstChild) {
					parent.insertBefore(m.firstChild, m);
				}
				parent.removeChild(m);
				parent.normalize();
			}
		}
	},

	/* Wraps the text of start..end in marks of the given type. */
	mark: function (root, start, end, type) {
		var nodes = ael.textNodes(root);
		for (var i = 0; i < nodes.length; i++) {
			var node = nodes[i].node;
			var s = Math.max(start, nodes[i].start) - nodes[i].start;
			var e = Math.min(end, nodes[i].start + node.nodeValue.length) - nodes[i].start;
			if (e <= s) {
				continue;
			}
			var tag = node.parentNode.nodeName.toLowerCase();
			if (tag == 'script' || tag == 'style') {
				continue;
			}
			if (s > 0) {
				node = node.splitText(s);
				e -= s;
			}
			if (e < node.nodeValue.length) {
				node.splitText(e);
			}
			var span = document.createElement('span');
			span.className = ael.MARK;
			span.setAttribute('data-type', type);
			span.style.backgroundColor = ael.COLORS[type];
			if (type.indexOf('note') == 0) {
				span.style.borderBottom = '2px dotted #1B5E20';
			}
			node.parentNode.replaceChild(span, node);
			span.appendChild(node);
		}
	}
};

function setselectionrange(root, start, end, type) {
	try {
		ael.unmark(root, start, end);
		if (type.indexOf('remove') != 0) {
			ael.mark(root, start, end, type);
		}
		if (window.getSelection) {
			window.getSelection().removeAllRanges();
		}
	} catch (e) {
		if (window.TextSelection) {
			TextSelection.jsError('setselectionrange: ' + e);
		}
	}
}

function getchangedtext(root, start, end, type) {
	try {
		TextSelection.setChangedText(ael.rangeFor(root, start, end).toString());
	} catch (e) {
		TextSelection.jsError('getchangedtext: ' + e);
	}
}
