/*
 * Page script of the fixed-layout reader (FixedLayoutActivity, DoublePageFragment). Each page's
 * WebView exposes the bridge "interface" (DoublePageFragment.JSInterfaceOne/Two).
 *
 * Called by the app:  srcHighlight(id), removeHighlight(id), removeAllHighlight(), PlayAudio().
 * Calls the app:      setHighLightDone, touchPlay, setPlayVisible, onready, mediaPath,
 *                     chapterCompleted.
 */
var AEL_HIGHLIGHT = '-epub-media-overlay-active';

function aelBridge() {
	return window.interface;
}

/* Marks the element being read aloud, then lets the app start its audio clip. */
function srcHighlight(id) {
	removeAllHighlight();
	var el = document.getElementById(id);
	if (el) {
		el.classList.add(AEL_HIGHLIGHT);
		el.style.backgroundColor = '#FFFF66';
	}
	if (aelBridge()) {
		aelBridge().setHighLightDone();
	}
}

function removeHighlight(id) {
	var el = document.getElementById(id);
	if (el) {
		el.classList.remove(AEL_HIGHLIGHT);
		el.style.backgroundColor = '';
	}
}

function removeAllHighlight() {
	var marked = document.querySelectorAll('.' + AEL_HIGHLIGHT);
	for (var i = 0; i < marked.length; i++) {
		removeHighlight(marked[i].id);
	}
}

/* The page's media overlay (SMIL path relative to the book's contents folder), or "". */
function aelOverlay() {
	return aelBridge() ? aelBridge().onready() : '';
}

function aelClock(value) {
	if (!value) return 0;
	var v = String(value).trim();
	if (v.indexOf(':') >= 0) {
		var parts = v.split(':'), s = 0;
		for (var i = 0; i < parts.length; i++) s = s * 60 + parseFloat(parts[i]);
		return s;
	}
	if (/ms$/.test(v)) return parseFloat(v) / 1000;
	if (/min$/.test(v)) return parseFloat(v) * 60;
	if (/h$/.test(v)) return parseFloat(v) * 3600;
	return parseFloat(v);
}

/* The <par> entries of the overlay that belong to this page: [{id, src, begin, end}]. */
function aelPars(smilPath) {
	var pars = [];
	try {
		var xhr = new XMLHttpRequest();
		var base = document.baseURI.substring(0, document.baseURI.lastIndexOf('/') + 1);
		xhr.open('GET', base + smilPath.substring(smilPath.lastIndexOf('/') + 1), false);
		xhr.send(null);
		var doc = new DOMParser().parseFromString(xhr.responseText, 'application/xml');
		var list = doc.getElementsByTagNameNS('*', 'par');
		for (var i = 0; i < list.length; i++) {
			var text = list[i].getElementsByTagNameNS('*', 'text')[0];
			var audio = list[i].getElementsByTagNameNS('*', 'audio')[0];
			if (!text || !audio) continue;
			var id = text.getAttribute('src').split('#')[1];
			if (id && document.getElementById(id)) {
				pars.push({ id: id, src: audio.getAttribute('src'),
					begin: aelClock(audio.getAttribute('clipBegin')), end: aelClock(audio.getAttribute('clipEnd')) });
			}
		}
	} catch (e) {
	}
	return pars;
}

/* Reads this page's overlay entries in turn, then reports the page as completed. */
function PlayAudio() {
	var pars = aelPars(aelOverlay());
	var i = 0;
	function next() {
		if (i >= pars.length) {
			removeAllHighlight();
			aelBridge().chapterCompleted();
			return;
		}
		var p = pars[i++];
		aelBridge().mediaPath(p.src, String(p.begin), String(p.end), p.id);
		var el = document.getElementById(p.id);
		if (el) el.style.backgroundColor = '#FFFF66';
		setTimeout(function () {
			if (el) el.style.backgroundColor = '';
			next();
		}, Math.max(0, (p.end - p.begin) * 1000));
	}
	next();
}

/* A tap on a spoken element jumps the reading there. */
document.addEventListener('click', function (event) {
	var el = event.target;
	while (el && el !== document.body && !el.id) el = el.parentNode;
	if (el && el.id && aelBridge()) {
		aelBridge().touchPlay(el.id);
	}
});

window.addEventListener('load', function () {
	if (aelBridge()) {
		aelBridge().setPlayVisible(aelOverlay().length > 0);
	}
});
