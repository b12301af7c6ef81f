/*
 * Drawing tool on two fixed-layout pages side by side (DrawingToolUtils). Each call names the
 * page by its content id and frame id; the canvas itself lives in the page (ReaderFabric.js) and
 * the shared helpers and createCanvas are in FixedLayoutSupport.js.
 * Colour tags: "1" red, "2" yellow, "3" blue, "4" green, "5" violet.
 */

function freeHandPenDrawingLeftPage(contentId, iframeId, colorTag) {
	readerSetDrawingTool(contentId, iframeId, 'pen', colorTag);
}

function freeHandPenDrawingRightPage(contentId, iframeId, colorTag) {
	readerSetDrawingTool(contentId, iframeId, 'pen', colorTag);
}

function freeHandHighlightDrawingLeftPage(contentId, iframeId, colorTag) {
	readerSetDrawingTool(contentId, iframeId, 'highlight', colorTag);
}

function freeHandHighlightDrawingRightPage(contentId, iframeId, colorTag) {
	readerSetDrawingTool(contentId, iframeId, 'highlight', colorTag);
}

function eraseDrawingLeftPage(contentId, iframeId) {
	readerSetDrawingTool(contentId, iframeId, 'erase', null);
}

function eraseDrawingRightPage(contentId, iframeId) {
	readerSetDrawingTool(contentId, iframeId, 'erase', null);
}

function removeLeftCanvas(contentId, iframeId) {
	readerRemoveDrawing(iframeId);
}

function removeRightCanvas(contentId, iframeId) {
	readerRemoveDrawing(iframeId);
}

function loadDrawingLeftPage(contentId, iframeId, drawing, isViewMode) {
	readerLoadDrawing(contentId, iframeId, drawing, isViewMode);
}

function loadDrawingRightPage(contentId, iframeId, drawing, isViewMode) {
	readerLoadDrawing(contentId, iframeId, drawing, isViewMode);
}

function loadTwoPageDrawings(leftContentId, leftIframeId, leftDrawing, rightContentId, rightIframeId, rightDrawing, isViewMode) {
	readerLoadDrawing(leftContentId, leftIframeId, leftDrawing, isViewMode);
	readerLoadDrawing(rightContentId, rightIframeId, rightDrawing, isViewMode);
}

function saveDrawingLeftPage(contentId, iframeId, pageIndex) {
	readerSaveDrawing(iframeId, pageIndex);
}

function saveDrawingRightPage(contentId, iframeId, pageIndex) {
	readerSaveDrawing(iframeId, pageIndex);
}

/** Tells the app whether the drawing of either page differs from its saved data. */
function getNewDrawingStatusOnTwoPage(leftContentId, leftIframeId, leftSavedData, rightContentId, rightIframeId, rightSavedData) {
	JAVA_INTERFACE.callBackDrawingStatus(readerDrawingChanged(leftIframeId, leftSavedData)
			|| readerDrawingChanged(rightIframeId, rightSavedData));
}

/** Tells the app whether either page has any drawing (before "erase all"). */
function checkPageHasDrawing(leftContentId, leftIframeId, rightContentId, rightIframeId) {
	JAVA_INTERFACE.CallBackIsPageHasDrawing(readerHasDrawing(leftIframeId) || readerHasDrawing(rightIframeId));
}
