/*
 * Reflowable chapters (HTMLPageCreator.getReflowableChapterHTML). The chapter body is wrapped in
 * #setColumnDimensions > #setMarginAndFont; the chapter is laid out in columns one view wide (half
 * a view when two pages are shown) and the reader pages through it by scrolling the view
 * sideways, one view width per page.
 *
 * chapterLoaded() (called at the end of the chapter) lays the chapter out, shows its annotations,
 * tells the app the page count (setTotalNoOfPagesForChapter) and that it is loaded (pageLoaded);
 * the app answers with displayPageView. The app calls setTwoPageView / setSinglePageView,
 * resizeText (1..8 smaller to larger, 100 = the book's own size), setTextElementForPage after each
 * page turn, getOffsetForAnnotation to go to an annotation and createSpanTapNoteReflowable to mark
 * where a tap note was left. Text keeps its place when the layout changes: the first text shown
 * on the page is remembered and its page is shown again (JAVA_INTERFACE.goToPage).
 *
 * Also here: readerPages()/readerPageDocument() for the other support scripts (the whole chapter
 * is one reader page).
 */

var readerChapter = { page: 1, twoPages: false, element: null };

function readerPages() {
	return [{ page: readerChapter.page, doc: document }];
}

function readerPageDocument(page) {
	return document;
}

function readerColumnWidth() {
	return window.innerWidth / (readerChapter.twoPages ? 2 : 1);
}

function readerLayoutColumns() {
	var columns = document.getElementById('setColumnDimensions');
	document.body.style.margin = '0';
	document.body.style.padding = '0';
	columns.style.height = window.innerHeight + 'px';
	columns.style.webkitColumnWidth = readerColumnWidth() + 'px';
	columns.style.columnWidth = readerColumnWidth() + 'px';
	columns.style.webkitColumnGap = '0px';
	columns.style.columnGap = '0px';
}

function readerPageCount() {
	var width = document.getElementById('setColumnDimensions').scrollWidth;
	return Math.max(1, Math.ceil((width - 1) / window.innerWidth));
}

function readerReportPageCount() {
	JAVA_INTERFACE.setTotalNoOfPagesForChapter(String(readerPageCount()), String(window.innerWidth));
}

/** Text size: 1..8 gives 80%..220% of the book's size, 100 (not chosen) the book's own size. */
function readerApplyTextSize(size) {
	var percent = (size >= 100 || size < 1) ? 100 : 60 + size * 20;
	document.getElementById('setMarginAndFont').style.fontSize = percent + '%';
}

/** 1-based reader page on which an element (or its first line) is laid out. */
function readerPageOf(element) {
	return Math.floor((element.getBoundingClientRect().left + window.scrollX) / window.innerWidth) + 1;
}

/** Remembers the element of the first text shown on the current page. */
function setTextElementForPage() {
	var nodes = readerTextNodes(document);
	var range = document.createRange();
	for (var i = 0; i < nodes.length; i++) {
		if (!/\S/.test(nodes[i].data)) {
			continue;
		}
		range.selectNodeContents(nodes[i]);
		var rects = range.getClientRects();
		for (var j = 0; j < rects.length; j++) {
			if (rects[j].right > 0 && rects[j].left < window.innerWidth) {
				readerChapter.element = nodes[i].parentNode;
				return;
			}
		}
	}
}

/** Lays the chapter out again and shows the page with the remembered text. */
function readerRelayout(change) {
	if (readerChapter.element === null) {
		setTextElementForPage();
	}
	change();
	readerLayoutColumns();
	readerReportPageCount();
	if (readerChapter.element !== null) {
		JAVA_INTERFACE.goToPage(readerPageOf(readerChapter.element));
	}
}

function setTwoPageView() {
	readerRelayout(function() { readerChapter.twoPages = true; });
}

function setSinglePageView() {
	readerRelayout(function() { readerChapter.twoPages = false; });
}

function resizeText(size) {
	readerRelayout(function() { readerApplyTextSize(size); });
}

/** Called at the end of the chapter document. */
function chapterLoaded() {
	readerChapter.page = JAVA_INTERFACE.getPageIndex() + 1;
	readerChapter.twoPages = JAVA_INTERFACE.isTwoPageView() === 'true';

	var style = document.createElement('style');
	style.textContent = '#setMarginAndFont img, #setMarginAndFont video { max-width: 100%; max-height: '
			+ (window.innerHeight - 40) + 'px; }';
	(document.head || document.body).appendChild(style);

	readerLayoutColumns();
	readerApplyTextSize(JAVA_INTERFACE.getResizeTextMultiplier());
	readerShowAnnotations(document, readerChapter.page, JAVA_INTERFACE.getAnnotations());
	readerWatchMedia(document);

	var images = document.querySelectorAll('#setMarginAndFont img');
	for (var i = 0; i < images.length; i++) {
		if (!images[i].closest('a')) {
			images[i].addEventListener('click', function() {
				JAVA_INTERFACE.showImage(this.src);
			});
		}
	}

	readerReportPageCount();
	window.addEventListener('load', readerReportPageCount);
	JAVA_INTERFACE.pageLoaded();
}

/** Shows the chapter (the app's answer to pageLoaded). */
function displayPageView(isTwoPageView, pageIndex) {
	document.body.style.visibility = 'visible';
	JAVA_INTERFACE.pageLoadedSuccessfully(String(pageIndex));
	if (isTwoPageView !== readerChapter.twoPages) {
		readerRelayout(function() { readerChapter.twoPages = isTwoPageView; });
	}
}

/** Goes to the page of the chapter that shows an annotation (the first page if it is not shown). */
function getOffsetForAnnotation(annotation) {
	var spans = readerAnnotationSpans(document, String(annotation.transactionId));
	JAVA_INTERFACE.goToAnnotation(spans.length > 0 ? readerPageOf(spans[0]) : 1);
}

/** Marks the place (x, y in chapter pixels) where a tap note was left, with the note's id. */
function createSpanTapNoteReflowable(noteId, x, y) {
	var old = document.getElementById(noteId);
	if (old) {
		old.parentNode.removeChild(old);
	}
	var mark = document.createElement('span');
	mark.id = noteId;
	mark.className = 'reader-tap-note';
	mark.style.position = 'absolute';
	mark.style.left = parseFloat(x) + 'px';
	mark.style.top = parseFloat(y) + 'px';
	document.body.appendChild(mark);
}
