/*
 * Marks the search word on the shown pages (ReaderSearchUtility). Matches are found in the page
 * text without regard to case and wrapped in spans of class reader-search-match.
 * Uses readerPages() of the layout script and the text helpers of CFISupport.js.
 */

/** Marks every occurrence of keyword on the shown pages, replacing earlier marks. */
function highlightAllOccurencesOfString(keyword, pageNum) {
	removeAllHighlights(pageNum);
	var needle = String(keyword).toLowerCase();
	if (needle === '') {
		return;
	}
	var pages = readerPages();
	for (var i = 0; i < pages.length; i++) {
		var doc = pages[i].doc;
		var text = readerTextNodes(doc).map(function(node) { return node.data; }).join('').toLowerCase();
		for (var at = text.indexOf(needle); at >= 0; at = text.indexOf(needle, at + needle.length)) {
			readerWrapText(doc, at, at + needle.length, function(span) {
				span.className = 'reader-search-match';
				span.style.backgroundColor = '#ffca28';
			});
		}
	}
}

/** Removes the search marks from the shown pages. */
function removeAllHighlights(pageNum) {
	var pages = readerPages();
	for (var i = 0; i < pages.length; i++) {
		var marks = pages[i].doc.querySelectorAll('span.reader-search-match');
		for (var j = 0; j < marks.length; j++) {
			readerUnwrap(marks[j]);
		}
	}
}
