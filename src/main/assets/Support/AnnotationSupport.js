/*
 * Highlights and notes on book pages (fixed-layout page frames and reflowable chapters).
 *
 * The layout script of the page (FixedLayoutSupport.js or ReflowableSupport.js) provides
 * readerPages() - the shown pages as [{page, doc}], page being the 1-based page number - and
 * readerPageDocument(page). Text positions come from CFISupport.js.
 *
 * An annotation is shown by wrapping its text in spans carrying data-anno-id = its transactionId.
 * Its place is read from the stored annotation: the <startOffset>/<endOffset> character offsets of
 * "path" (highlights) or "data" (notes), written by ReaderWebInterface.saveHighlight/saveNote from
 * the selection string this script sends ("start,end,startCFI,endCFI,page").
 * Tapping a highlight calls JAVA_INTERFACE.showHighlight(id), tapping a note showNote(id).
 */

/** Highlight colour codes of HighLightDialog: 1 blue, 2 green, 3 yellow, 4 pink (0 = not chosen). */
var READER_HIGHLIGHT_COLORS = { '0': '#fff176', '1': '#90caf9', '2': '#a5d6a7', '3': '#fff176', '4': '#f8bbd0' };

/** Last non-empty text selection on a page, kept because the app may clear the selection first. */
var readerLastSelection = null;

/** Remembers each non-empty selection made on a page. */
function readerWatchSelection(doc, page) {
	doc.addEventListener('selectionchange', function() {
		var selection = doc.getSelection();
		if (selection && selection.rangeCount > 0 && !selection.isCollapsed) {
			readerLastSelection = { doc: doc, page: page, range: selection.getRangeAt(0).cloneRange() };
		}
	});
}

/** The selection to annotate: the one still on a page, else the last one remembered. */
function readerCurrentSelection() {
	var pages = readerPages();
	for (var i = 0; i < pages.length; i++) {
		var selection = pages[i].doc.getSelection();
		if (selection && selection.rangeCount > 0 && !selection.isCollapsed) {
			return { doc: pages[i].doc, page: pages[i].page, range: selection.getRangeAt(0) };
		}
	}
	return readerLastSelection;
}

/** What is needed to show a stored annotation, or null if it has no character offsets. */
function readerAnnotationRecord(annotation) {
	var location = String(annotation.path || annotation.data || '');
	var start = /<startOffset>(\d+)<\/startOffset>/.exec(location);
	var end = /<endOffset>(\d+)<\/endOffset>/.exec(location);
	if (!start || !end || !annotation.transactionId) {
		return null;
	}
	return {
		id: String(annotation.transactionId),
		type: String(annotation.type_id || (annotation.type === 'notes' ? '3' : '2')),
		color: annotation.color,
		style: annotation.style,
		start: parseInt(start[1], 10),
		end: parseInt(end[1], 10)
	};
}

function readerStyleAnnotationSpan(span, record) {
	if (record.type === '3') {
		span.style.backgroundColor = 'rgba(255, 183, 77, 0.45)';
		span.style.borderBottom = '2px dotted #e65100';
		return;
	}
	var color = READER_HIGHLIGHT_COLORS[String(record.color)] || READER_HIGHLIGHT_COLORS['0'];
	if (String(record.style) === '1') {
		span.style.backgroundColor = 'transparent';
		span.style.borderBottom = '3px solid ' + color;
	} else {
		span.style.backgroundColor = color;
		span.style.borderBottom = '';
	}
}

function readerAnnotationSpans(doc, id) {
	var spans = [];
	var all = doc.querySelectorAll('span[data-anno-id]');
	for (var i = 0; i < all.length; i++) {
		if (all[i].getAttribute('data-anno-id') === id) {
			spans.push(all[i]);
		}
	}
	return spans;
}

function readerRemoveAnnotationFrom(doc, id) {
	var spans = readerAnnotationSpans(doc, id);
	for (var i = 0; i < spans.length; i++) {
		readerUnwrap(spans[i]);
	}
	if (doc.readerAnnotations) {
		delete doc.readerAnnotations[id];
	}
}

function readerRenderAnnotation(doc, record) {
	readerRemoveAnnotationFrom(doc, record.id);
	readerWrapText(doc, record.start, record.end, function(span) {
		span.setAttribute('data-anno-id', record.id);
		readerStyleAnnotationSpan(span, record);
		span.addEventListener('click', function(event) {
			event.stopPropagation();
			if (record.type === '3') {
				JAVA_INTERFACE.showNote(record.id);
			} else {
				JAVA_INTERFACE.showHighlight(record.id);
			}
		});
	});
	doc.readerAnnotations = doc.readerAnnotations || {};
	doc.readerAnnotations[record.id] = record;
}

/** Shows highlights and notes (objects as stored by the app) on a page. */
function readerRenderStored(doc, annotations) {
	for (var i = 0; i < annotations.length; i++) {
		var record = readerAnnotationRecord(annotations[i]);
		if (record && annotations[i].action !== 'delete' && (record.type === '2' || record.type === '3')) {
			readerRenderAnnotation(doc, record);
		}
	}
}

/** Sets up a page that has just been shown: its annotations (JSON array text) and selections. */
function readerShowAnnotations(doc, page, annotationsJSON) {
	try {
		readerRenderStored(doc, JSON.parse(annotationsJSON));
	} catch (e) {
		console.log('Annotations of page ' + page + ' not shown: ' + e);
	}
	readerWatchSelection(doc, page);
}

/** Ids of the annotations shown on a page that overlap the given character range. */
function readerOverlappingAnnotations(doc, start, end) {
	var ids = [];
	var shown = doc.readerAnnotations || {};
	for (var id in shown) {
		if (shown[id].start < end && shown[id].end > start) {
			ids.push(id);
		}
	}
	return ids;
}

/**
 * Annotates the current selection: type 2 = highlight (color code, underline), type 3 = note
 * (noteText, URL-encoded). annotation carries the new transactionId. Without overlap the
 * annotation is shown at once and saved; when it overlaps others the app asks whether to replace
 * them (highlightCrossUpdate/noteCrossUpdate) and then calls replaceAnnotationsWithNew.
 */
function createAnnotation(annotation, pageNum, type, color, underline, noteText) {
	var selection = readerCurrentSelection();
	if (!selection) {
		return;
	}
	var doc = selection.doc;
	var range = selection.range;
	var start = readerTextIndex(doc, range.startContainer, range.startOffset);
	var end = readerTextIndex(doc, range.endContainer, range.endOffset);
	if (end <= start) {
		return;
	}
	var location = [start, end,
			readerCFI(doc, range.startContainer, range.startOffset),
			readerCFI(doc, range.endContainer, range.endOffset),
			selection.page].join(',');
	var text = range.toString();
	var overlapping = readerOverlappingAnnotations(doc, start, end).join(',');

	readerLastSelection = null;
	doc.getSelection().removeAllRanges();

	if (overlapping === '') {
		readerRenderAnnotation(doc, {
			id: String(annotation.transactionId),
			type: String(type),
			color: color,
			style: underline ? 1 : 0,
			start: start,
			end: end
		});
		if (String(type) === '3') {
			JAVA_INTERFACE.saveNote(location, noteText, '');
		} else {
			JAVA_INTERFACE.saveHighlight(location, text, '');
		}
	} else if (String(type) === '3') {
		JAVA_INTERFACE.noteCrossUpdate(location, noteText, overlapping);
	} else {
		JAVA_INTERFACE.highlightCrossUpdate(location, text, overlapping);
	}
}

/** Replaces the annotations with the given ids on a page by the new ones. */
function replaceAnnotationsWithNew(ids, pageNum, annotations) {
	var doc = readerPageDocument(pageNum);
	if (!doc) {
		return;
	}
	var list = String(ids).split(',');
	for (var i = 0; i < list.length; i++) {
		readerRemoveAnnotationFrom(doc, list[i]);
	}
	readerRenderStored(doc, annotations);
}

/** Takes a highlight or note off the page it is shown on. */
function removeAnnotation(annotation) {
	var pages = readerPages();
	for (var i = 0; i < pages.length; i++) {
		readerRemoveAnnotationFrom(pages[i].doc, String(annotation.transactionId));
	}
}

/** Takes the annotations with the given comma separated ids off the shown pages (ids are unique). */
function removeMultipleAnnotations(ids, pageIndex) {
	var list = String(ids).split(',');
	var pages = readerPages();
	for (var i = 0; i < pages.length; i++) {
		for (var j = 0; j < list.length; j++) {
			readerRemoveAnnotationFrom(pages[i].doc, list[j]);
		}
	}
}

/** Shows a changed highlight colour or style. */
function updateHighlightCSS(annotation) {
	var id = String(annotation.transactionId);
	var pages = readerPages();
	for (var i = 0; i < pages.length; i++) {
		var shown = pages[i].doc.readerAnnotations || {};
		if (shown[id]) {
			shown[id].color = annotation.color;
			shown[id].style = annotation.style;
			var spans = readerAnnotationSpans(pages[i].doc, id);
			for (var j = 0; j < spans.length; j++) {
				readerStyleAnnotationSpan(spans[j], shown[id]);
			}
		}
	}
}

/** Shows annotations that arrived by synchronisation, each on its page (object_id). */
function loadAnnotations(annotations) {
	for (var i = 0; i < annotations.length; i++) {
		var doc = readerPageDocument(annotations[i].object_id);
		if (doc) {
			readerRenderStored(doc, [annotations[i]]);
		}
	}
}
