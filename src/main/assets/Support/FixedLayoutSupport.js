/*
 * Shell of fixed-layout pages (HTMLPageCreator.getSinglePageHTML / getTwoPageHTML).
 *
 * The shell holds one frame (single page) or two frames (#leftDiv, #rightDiv) with ids
 * "iframe<n>", n = 1-based page number. Each frame calls loadPage1(n) / loadPage2(n) when it is
 * ready; the page document is then asked from the app (JAVA_INTERFACE.getPage1HTML/getPage2HTML)
 * and written into the frame. The page calls parent.setStyleOnPage1/2(n, width, height, multiplier)
 * from its bodyLoaded(): the page is scaled to fit, its annotations are shown and its media
 * watched. When every frame has its page (or stays blank, when the app has no page for it) the app
 * is told (pageLoaded); it answers with displayPageView, which shows the pages and reports
 * pageLoadedSuccessfully.
 *
 * Also here: readerPages()/readerPageDocument() for the other support scripts, assessment icons
 * (parent.assessmentID) and the loading of the drawing canvas (ReaderFabric.js) into a page.
 */

var readerPagesReported = false;

function readerFrame(page) {
	return document.getElementById('iframe' + page);
}

function readerPageFrames() {
	var frames = [];
	var all = document.getElementsByTagName('iframe');
	for (var i = 0; i < all.length; i++) {
		var match = /^iframe(-?\d+)$/.exec(all[i].id);
		if (match) {
			frames.push({ page: parseInt(match[1], 10), frame: all[i] });
		}
	}
	return frames;
}

/** The pages shown in this view: [{page, doc}]. */
function readerPages() {
	var pages = [];
	var frames = readerPageFrames();
	for (var i = 0; i < frames.length; i++) {
		if (frames[i].frame.getAttribute('data-page-state') === 'ready') {
			pages.push({ page: frames[i].page, doc: frames[i].frame.contentDocument });
		}
	}
	return pages;
}

/** Document of a shown page, or null. */
function readerPageDocument(page) {
	var frame = readerFrame(page);
	return frame && frame.getAttribute('data-page-state') === 'ready' ? frame.contentDocument : null;
}

/** Writes the page document into its frame once; a page the app cannot give stays blank. */
function readerWritePage(page, pageHTML) {
	var frame = readerFrame(page);
	if (!frame || frame.getAttribute('data-page-state')) {
		return;
	}
	frame.setAttribute('data-page-state', 'loading');
	var html = null;
	try {
		html = pageHTML(String(page));
	} catch (e) {
		console.log('No page ' + page + ': ' + e);
	}
	if (!html) {
		frame.setAttribute('data-page-state', 'blank');
		readerCheckPagesLoaded();
		return;
	}
	var doc = frame.contentDocument;
	doc.open();
	doc.write(html);
	doc.close();
}

function loadPage1(page) {
	readerWritePage(page, function(index) { return JAVA_INTERFACE.getPage1HTML(index); });
}

function loadPage2(page) {
	readerWritePage(page, function(index) { return JAVA_INTERFACE.getPage2HTML(index); });
}

/** Scales a page frame to fit its half (two pages) or the whole view; spreads meet in the middle. */
function readerFitPage(frame, width, height) {
	var twoPages = document.getElementById('mainDiv') !== null;
	var boxWidth = document.documentElement.clientWidth / (twoPages ? 2 : 1);
	var boxHeight = document.documentElement.clientHeight;
	if (!(width > 0 && height > 0)) {
		width = boxWidth;
		height = boxHeight;
	}
	var scale = Math.min(boxWidth / width, boxHeight / height);
	var left = (boxWidth - width * scale) / 2;
	if (twoPages) {
		left = frame.parentNode.id === 'leftDiv' ? boxWidth - width * scale : 0;
		frame.parentNode.style.overflow = 'hidden';
		frame.parentNode.style.verticalAlign = 'top';
	}
	document.body.style.overflow = 'hidden';
	frame.style.width = width + 'px';
	frame.style.height = height + 'px';
	frame.style.transformOrigin = '0 0';
	frame.style.transform = 'scale(' + scale + ')';
	frame.style.position = 'relative';
	frame.style.left = left + 'px';
	frame.style.top = ((boxHeight - height * scale) / 2) + 'px';
}

function readerPageReady(page, width, height, annotationsJSON) {
	var frame = readerFrame(page);
	if (!frame) {
		return;
	}
	readerFitPage(frame, width, height);
	frame.setAttribute('data-page-state', 'ready');
	readerShowAnnotations(frame.contentDocument, page, annotationsJSON);
	readerWatchMedia(frame.contentDocument);
	readerCheckPagesLoaded();
}

/** Called by the left (or only) page when its body is loaded. */
function setStyleOnPage1(page, width, height, multiplier) {
	readerPageReady(page, width, height, JAVA_INTERFACE.getAnnotations());
}

/** Called by the right page when its body is loaded. */
function setStyleOnPage2(page, width, height, multiplier) {
	readerPageReady(page, width, height, JAVA_INTERFACE.getAnnotations2());
}

/** Tells the app once that every frame has its page. */
function readerCheckPagesLoaded() {
	var frames = readerPageFrames();
	for (var i = 0; i < frames.length; i++) {
		var state = frames[i].frame.getAttribute('data-page-state');
		if (state !== 'ready' && state !== 'blank') {
			return;
		}
	}
	if (!readerPagesReported) {
		readerPagesReported = true;
		JAVA_INTERFACE.pageLoaded();
	}
}

/** Shows the loaded pages (the app's answer to pageLoaded). */
function displayPageView(isTwoPageView, pageIndex) {
	document.body.style.visibility = 'visible';
	var frames = readerPageFrames();
	for (var i = 0; i < frames.length; i++) {
		if (frames[i].frame.getAttribute('data-page-state') === 'ready') {
			frames[i].frame.style.visibility = 'visible';
		}
	}
	JAVA_INTERFACE.pageLoadedSuccessfully(String(pageIndex));
}

/** Tap on an assessment icon of a page. */
function assessmentID(id) {
	JAVA_INTERFACE.getAssessmentValue(String(id));
}

/** Loads the drawing canvas script into a page (once). */
function addFabricJS(path, iframeId) {
	var frame = document.getElementById(iframeId);
	if (!frame || frame.getAttribute('data-page-state') !== 'ready') {
		return;
	}
	var doc = frame.contentDocument;
	if (frame.contentWindow.ReaderCanvas || doc.getElementById('readerFabricScript')) {
		return;
	}
	var script = doc.createElement('script');
	script.id = 'readerFabricScript';
	script.src = path;
	(doc.head || doc.body).appendChild(script);
}

/** Runs action(ReaderCanvas) in a page, loading the canvas script first when needed. */
function readerWithCanvas(iframeId, action) {
	var frame = document.getElementById(iframeId);
	if (!frame || frame.getAttribute('data-page-state') !== 'ready') {
		return;
	}
	var pageWindow = frame.contentWindow;
	if (pageWindow.ReaderCanvas) {
		action(pageWindow.ReaderCanvas);
		return;
	}
	addFabricJS('file:///android_asset/Support/ReaderFabric.js', iframeId);
	frame.contentDocument.getElementById('readerFabricScript').addEventListener('load', function() {
		action(pageWindow.ReaderCanvas);
	});
}

/** The drawing canvas open on a page, or null. */
function readerCanvasOf(iframeId) {
	var frame = document.getElementById(iframeId);
	var pageWindow = frame ? frame.contentWindow : null;
	return pageWindow && pageWindow.ReaderCanvas ? pageWindow.ReaderCanvas.get() : null;
}

/** Whether the drawing on a page differs from the saved one ('null' when none is saved). */
function readerDrawingChanged(iframeId, savedData) {
	var canvas = readerCanvasOf(iframeId);
	var current = canvas ? canvas.serialize() : null;
	var saved = (savedData === undefined || savedData === null || savedData === 'null' || savedData === '') ? null : savedData;
	return current !== saved;
}

function readerHasDrawing(iframeId) {
	var canvas = readerCanvasOf(iframeId);
	return canvas !== null && canvas.serialize() !== null;
}

/** Hands the drawing of a page to the app (null when the page has none). */
function readerSaveDrawing(iframeId, pageIndex) {
	var canvas = readerCanvasOf(iframeId);
	JAVA_INTERFACE.getDrawingData(canvas ? canvas.serialize() : null, String(pageIndex),
			String(canvas ? canvas.width() : 0), String(canvas ? canvas.height() : 0));
}

/** Shows a saved drawing (drawing = the stored object, its "data" the canvas content). */
function readerLoadDrawing(contentId, iframeId, drawing, isViewMode) {
	readerWithCanvas(iframeId, function(canvases) {
		var canvas = canvases.open(contentId);
		canvas.load(drawing ? drawing.data : null);
		canvas.setViewMode(String(isViewMode) === 'true');
	});
}

function readerSetDrawingTool(contentId, iframeId, tool, colorTag) {
	readerWithCanvas(iframeId, function(canvases) {
		canvases.open(contentId).setTool(tool, colorTag);
	});
}

function readerRemoveDrawing(iframeId) {
	readerWithCanvas(iframeId, function(canvases) {
		canvases.remove();
	});
}

/** Opens an empty canvas for drawing, unless one is open already. */
function createCanvas(contentId, iframeId) {
	readerWithCanvas(iframeId, function(canvases) {
		canvases.open(contentId).setViewMode(false);
	});
}
