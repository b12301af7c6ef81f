/*
 * Freehand drawing canvas inside one fixed-layout page, loaded into the page by addFabricJS
 * (FixedLayoutSupport.js). window.ReaderCanvas gives the page's single canvas:
 *   open(contentId) - the canvas, created over the whole page when there is none yet
 *   get()           - the canvas or null
 *   remove()        - takes the canvas off the page
 * A canvas draws with the pen (thin, opaque) or the highlighter (wide, translucent) in the colour
 * of a colour tag ("1" red, "2" yellow, "3" blue, "4" green, "5" violet), or erases the strokes it
 * touches. Its content is saved as JSON text {"paths":[{"c":colour,"w":width,"a":alpha,
 * "p":[x1,y1,x2,y2,...]}]} in page pixels, or null when nothing is drawn.
 */
(function() {
	var COLORS = { '1': '#e53935', '2': '#fdd835', '3': '#1e88e5', '4': '#43a047', '5': '#8e24aa' };
	var canvas = null;

	function DrawingCanvas(contentId) {
		var root = document.documentElement;
		var width = Math.max(root.scrollWidth, document.body.scrollWidth);
		var height = Math.max(root.scrollHeight, document.body.scrollHeight);
		var element = document.createElement('canvas');
		element.id = 'readerCanvas_' + contentId;
		element.width = width;
		element.height = height;
		element.style.cssText = 'position:absolute;left:0;top:0;z-index:100000;touch-action:none;'
				+ 'width:' + width + 'px;height:' + height + 'px;';
		document.body.appendChild(element);

		this.element = element;
		this.context = element.getContext('2d');
		this.paths = [];
		this.tool = 'pen';
		this.color = COLORS['4'];

		var self = this;
		var drawing = null;
		var pressed = false;
		element.addEventListener('pointerdown', function(event) {
			event.preventDefault();
			element.setPointerCapture(event.pointerId);
			pressed = true;
			if (self.tool === 'erase') {
				self.eraseAt(event.offsetX, event.offsetY);
			} else {
				var highlight = self.tool === 'highlight';
				drawing = { c: self.color, w: highlight ? 14 : 3, a: highlight ? 0.4 : 1,
						p: [Math.round(event.offsetX), Math.round(event.offsetY)] };
				self.paths.push(drawing);
				self.redraw();
			}
		});
		element.addEventListener('pointermove', function(event) {
			if (!pressed) {
				return;
			}
			event.preventDefault();
			if (self.tool === 'erase') {
				self.eraseAt(event.offsetX, event.offsetY);
			} else if (drawing) {
				drawing.p.push(Math.round(event.offsetX), Math.round(event.offsetY));
				self.redraw();
			}
		});
		function release() {
			pressed = false;
			drawing = null;
		}
		element.addEventListener('pointerup', release);
		element.addEventListener('pointercancel', release);
	}

	DrawingCanvas.prototype.redraw = function() {
		var context = this.context;
		context.clearRect(0, 0, this.element.width, this.element.height);
		context.lineCap = 'round';
		context.lineJoin = 'round';
		for (var i = 0; i < this.paths.length; i++) {
			var path = this.paths[i];
			context.globalAlpha = path.a;
			context.strokeStyle = path.c;
			context.lineWidth = path.w;
			context.beginPath();
			context.moveTo(path.p[0], path.p[1]);
			if (path.p.length === 2) {
				context.lineTo(path.p[0] + 0.1, path.p[1]);
			}
			for (var j = 2; j < path.p.length; j += 2) {
				context.lineTo(path.p[j], path.p[j + 1]);
			}
			context.stroke();
		}
		context.globalAlpha = 1;
	};

	/** Removes the strokes passing near a point. */
	DrawingCanvas.prototype.eraseAt = function(x, y) {
		var kept = this.paths.filter(function(path) {
			var reach = Math.max(10, path.w);
			for (var j = 0; j < path.p.length; j += 2) {
				var dx = path.p[j] - x;
				var dy = path.p[j + 1] - y;
				if (dx * dx + dy * dy <= reach * reach) {
					return false;
				}
			}
			return true;
		});
		if (kept.length !== this.paths.length) {
			this.paths = kept;
			this.redraw();
		}
	};

	DrawingCanvas.prototype.setTool = function(tool, colorTag) {
		this.tool = tool;
		if (COLORS[colorTag]) {
			this.color = COLORS[colorTag];
		}
		this.setViewMode(false);
	};

	/** In view mode the drawing is shown and the page underneath takes the touches. */
	DrawingCanvas.prototype.setViewMode = function(viewOnly) {
		this.element.style.pointerEvents = viewOnly ? 'none' : 'auto';
	};

	DrawingCanvas.prototype.serialize = function() {
		return this.paths.length > 0 ? JSON.stringify({ paths: this.paths }) : null;
	};

	DrawingCanvas.prototype.load = function(data) {
		this.paths = [];
		if (data) {
			try {
				this.paths = JSON.parse(data).paths || [];
			} catch (e) {
				console.log('Drawing not readable: ' + e);
			}
		}
		this.redraw();
	};

	DrawingCanvas.prototype.width = function() {
		return this.element.width;
	};

	DrawingCanvas.prototype.height = function() {
		return this.element.height;
	};

	window.ReaderCanvas = {
		open: function(contentId) {
			if (canvas === null) {
				canvas = new DrawingCanvas(contentId);
			}
			return canvas;
		},
		get: function() {
			return canvas;
		},
		remove: function() {
			if (canvas !== null) {
				canvas.element.parentNode.removeChild(canvas.element);
				canvas = null;
			}
		}
	};
})();
