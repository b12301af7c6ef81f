/*
 * Read-aloud (SMIL) word marking and the page's own audio and video.
 *
 * SMILController calls HighlightText / RemoveHighlighting with the id of the text element being
 * read and the 1-based page number; the colour and opacity come from the app
 * (JAVA_INTERFACE.getSMILColor: hex colour, getSMILOpacity). stop_audio pauses the media of the
 * shown pages when the page changes. Playing and pausing media on a page is reported to the app
 * (audioPlayed/audioPaused/videoPlayed/videoPaused) for the learning records.
 * Uses readerPages() / readerPageDocument() of the layout script.
 */

var readerSmilColor = null;

function readerSmilBackground() {
	if (readerSmilColor === null) {
		var hex = String(JAVA_INTERFACE.getSMILColor());
		hex = hex.substring(hex.length - 6);
		var opacity = parseFloat(JAVA_INTERFACE.getSMILOpacity());
		readerSmilColor = 'rgba(' + parseInt(hex.substring(0, 2), 16) + ',' + parseInt(hex.substring(2, 4), 16) + ','
				+ parseInt(hex.substring(4, 6), 16) + ',' + (isNaN(opacity) ? 1 : opacity) + ')';
	}
	return readerSmilColor;
}

function readerSmilElement(spanId, pageNumber) {
	var doc = readerPageDocument(pageNumber);
	return doc ? doc.getElementById(spanId) : null;
}

/** Marks the text element being read. */
function HighlightText(spanId, pageNumber) {
	var element = readerSmilElement(spanId, pageNumber);
	if (!element) {
		return;
	}
	if (!element.hasAttribute('data-smil-background')) {
		element.setAttribute('data-smil-background', element.style.backgroundColor);
	}
	element.style.backgroundColor = readerSmilBackground();
}

/** Removes the mark of HighlightText. */
function RemoveHighlighting(spanId, pageNumber) {
	var element = readerSmilElement(spanId, pageNumber);
	if (!element || !element.hasAttribute('data-smil-background')) {
		return;
	}
	element.style.backgroundColor = element.getAttribute('data-smil-background');
	element.removeAttribute('data-smil-background');
}

/** Pauses all audio and video of the shown pages. */
function stop_audio() {
	var pages = readerPages();
	for (var i = 0; i < pages.length; i++) {
		var media = pages[i].doc.querySelectorAll('audio,video');
		for (var j = 0; j < media.length; j++) {
			media[j].pause();
		}
	}
}

function readerMediaSource(element) {
	var source = element.querySelector('source');
	return element.currentSrc || element.src || (source ? source.src : '');
}

/** Reports playing and pausing of the page's audio and video to the app. */
function readerWatchMedia(doc) {
	var media = doc.querySelectorAll('audio,video');
	for (var i = 0; i < media.length; i++) {
		media[i].addEventListener('play', function() {
			if (this.tagName.toLowerCase() === 'video') {
				JAVA_INTERFACE.videoPlayed(readerMediaSource(this));
			} else {
				JAVA_INTERFACE.audioPlayed(readerMediaSource(this));
			}
		});
		media[i].addEventListener('pause', function() {
			if (this.tagName.toLowerCase() === 'video') {
				JAVA_INTERFACE.videoPaused(readerMediaSource(this));
			} else {
				JAVA_INTERFACE.audioPaused(readerMediaSource(this));
			}
		});
	}
}
