/*
 * Drawing tool on a single fixed-layout page (DrawingToolUtils). Each call names the page by its
 * content id and frame id; the canvas itself lives in the page (ReaderFabric.js) and the shared
 * helpers and createCanvas are in FixedLayoutSupport.js.
 * Colour tags: "1" red, "2" yellow, "3" blue, "4" green, "5" violet.
 */

function freeHandPenDrawing(contentId, iframeId, colorTag) {
	readerSetDrawingTool(contentId, iframeId, 'pen', colorTag);
}

function freeHandHighlightDrawing(contentId, iframeId, colorTag) {
	readerSetDrawingTool(contentId, iframeId, 'highlight', colorTag);
}

/** Strokes touched from now on are erased. */
function eraseDrawing(contentId, iframeId) {
	readerSetDrawingTool(contentId, iframeId, 'erase', null);
}

function removeCanvas(contentId, iframeId) {
	readerRemoveDrawing(iframeId);
}

/** drawing: the stored drawing object (or null); isViewMode 'true' shows it without editing. */
function loadDrawing(contentId, iframeId, drawing, isViewMode) {
	readerLoadDrawing(contentId, iframeId, drawing, isViewMode);
}

function saveDrawing(contentId, iframeId, pageIndex) {
	readerSaveDrawing(iframeId, pageIndex);
}

/** Tells the app whether the page's drawing differs from the saved data. */
function getNewDrawingStatus(contentId, iframeId, savedData) {
	JAVA_INTERFACE.callBackDrawingStatus(readerDrawingChanged(iframeId, savedData));
}

/** Tells the app whether the page has any drawing (before "erase all"). */
function checkPageHasDrawing(contentId, iframeId) {
	JAVA_INTERFACE.CallBackIsPageHasDrawing(readerHasDrawing(iframeId));
}
