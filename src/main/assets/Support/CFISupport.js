/*
 * Text positions in a book page, shared by AnnotationSupport.js and SearchSupport.js.
 *
 * A position is a character offset into the text of the page body, counting every text node in
 * document order except the contents of script, style and noscript elements. Wrapping text in
 * spans (highlights, notes, search matches) does not change these offsets, so stored offsets stay
 * valid whatever is shown on the page.
 *
 * readerCFI gives the EPUB CFI path of a position (e.g. "/4/2/3:12": even steps for elements,
 * odd steps for text, ":" character offset), which the app stores with each annotation. It is
 * taken from the page as the book has it, without the spans this reader adds.
 */

/**
 * Text nodes of the page body (or of root, a copy of it) in document order, without script and
 * style contents.
 */
function readerTextNodes(doc, root) {
	var nodes = [];
	root = root || doc.body;
	if (!root) {
		return nodes;
	}
	var walker = doc.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false);
	var node;
	while ((node = walker.nextNode())) {
		if (!node.parentNode.closest('script,style,noscript')) {
			nodes.push(node);
		}
	}
	return nodes;
}

/** Character offset of a DOM boundary point (node, offset), as in a selection range. */
function readerTextIndex(doc, node, offset) {
	var probe = doc.createRange();
	probe.setStart(node, offset);
	probe.collapse(true);
	var nodes = readerTextNodes(doc);
	var index = 0;
	for (var i = 0; i < nodes.length; i++) {
		if (nodes[i] === node) {
			return index + offset;
		}
		if (probe.comparePoint(nodes[i], 0) >= 0) {
			return index;
		}
		index += nodes[i].length;
	}
	return index;
}

/** Text node and offset in it of a character offset, or null on a page without text. */
function readerPointAt(doc, index, root) {
	var nodes = readerTextNodes(doc, root);
	var start = 0;
	for (var i = 0; i < nodes.length; i++) {
		if (index < start + nodes[i].length) {
			return { node: nodes[i], offset: index - start };
		}
		start += nodes[i].length;
	}
	return nodes.length > 0 ? { node: nodes[nodes.length - 1], offset: nodes[nodes.length - 1].length } : null;
}

/** EPUB CFI path (from the html element) of a DOM boundary point. */
function readerCFI(doc, node, offset) {
	var index = readerTextIndex(doc, node, offset);
	var body = doc.body.cloneNode(true);
	var added = body.querySelectorAll('span[data-anno-id], span.reader-search-match');
	for (var i = 0; i < added.length; i++) {
		readerUnwrap(added[i]);
	}
	var bodyStep = 1;
	for (var beforeBody = doc.body.previousElementSibling; beforeBody; beforeBody = beforeBody.previousElementSibling) {
		bodyStep++;
	}
	var point = readerPointAt(doc, index, body);
	if (!point) {
		return '/' + (2 * bodyStep);
	}
	var elementsBefore = 0;
	for (var sibling = point.node.previousSibling; sibling; sibling = sibling.previousSibling) {
		if (sibling.nodeType === 1) {
			elementsBefore++;
		}
	}
	var path = '/' + (2 * elementsBefore + 1) + ':' + point.offset;
	for (var element = point.node.parentNode; element !== body; element = element.parentNode) {
		var position = 1;
		for (var before = element.previousElementSibling; before; before = before.previousElementSibling) {
			position++;
		}
		path = '/' + (2 * position) + path;
	}
	return '/' + (2 * bodyStep) + path;
}

/**
 * Wraps the text between two character offsets in spans, one per text node it covers, and
 * returns them. decorate(span) sets each span up. Runs of white space alone are left unwrapped.
 */
function readerWrapText(doc, start, end, decorate) {
	var nodes = readerTextNodes(doc);
	var spans = [];
	var nodeStart = 0;
	for (var i = 0; i < nodes.length; i++) {
		var node = nodes[i];
		var length = node.length;
		var from = Math.max(start - nodeStart, 0);
		var to = Math.min(end - nodeStart, length);
		nodeStart += length;
		if (to <= from || !/\S/.test(node.data.substring(from, to))) {
			continue;
		}
		var part = from > 0 ? node.splitText(from) : node;
		if (to - from < part.length) {
			part.splitText(to - from);
		}
		var span = doc.createElement('span');
		decorate(span);
		part.parentNode.insertBefore(span, part);
		span.appendChild(part);
		spans.push(span);
	}
	return spans;
}

/** Removes a span made by readerWrapText, keeping its text where it was. */
function readerUnwrap(span) {
	var parent = span.parentNode;
	if (!parent) {
		return;
	}
	while (span.firstChild) {
		parent.insertBefore(span.firstChild, span);
	}
	parent.removeChild(span);
	parent.normalize();
}
