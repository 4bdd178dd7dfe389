/*
 * Breaks one timed text into display lines that fit a LyricPanel's width. It stores each line's x
 * offset from the panel's alignment setting, and draws the lines stacked at the panel's font
 * height plus spacing. wrapText tries to split at a comma, then a full-width comma, then a space,
 * recursing through splitAt. If none of these works, it cuts the text into runs of equal character
 * count.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class LabelLines {

	public final int lineCount;
	public final int time;
	/**
	 * Parallel arrays, allocated only when lineCount is positive.
	 */
	private String[] lines;
	private int[] lineX;
	private final LyricPanel owner;

	public LabelLines(LyricPanel panel, String text, int viewportWidth,
					  int time, int y) {
		this.owner = panel;
		this.time = time;
		Vector wrapped = wrapText(text, viewportWidth);
		this.lineCount = wrapped.size();

		if (this.lineCount > 0) {
			this.lines = new String[this.lineCount];
			this.lineX = new int[this.lineCount];

			for (int i = 0; i < this.lineCount; i++) {
				this.lines[i] = (String) wrapped.elementAt(i);
				switch (LyricPanel.getPadding(owner)) {
					case 1: // centered
						// Subtraction binds before the shift, so a 100-pixel line in a 176-pixel
						// viewport starts at (176 - 100) >> 1 = 38.
						this.lineX[i] = viewportWidth
								- LyricPanel.getStyle(owner).font.stringWidth(this.lines[i])
								>> 1;
						break;
					case 2: // right-aligned
						this.lineX[i] = viewportWidth
								- LyricPanel.getStyle(owner).font.stringWidth(this.lines[i]);
						break;
					default:
						this.lineX[i] = 0;
				}
			}
		}
	}

	private Vector wrapText(String text, int maxWidth) {
		Vector result = new Vector();
		int totalWidth;
		// Text that fits, including an empty string, becomes a single line.
		if ((totalWidth = LyricPanel.getStyle(owner).font.stringWidth(text)) > maxWidth) {
			if ((result = splitAt(text, maxWidth, ",", true)).size() == 0
					&& (result = splitAt(text, maxWidth, "\uff0c", true)).size() == 0
					&& (result = splitAt(text, maxWidth, " ", false)).size() == 0) {
				// fallback: segmentation
				int segments = totalWidth / maxWidth + (totalWidth % maxWidth == 0 ? 0 : 1);
				int step = text.length() / segments + (text.length() % segments == 0 ? 0 : 1);
				for (int i = 0; i < segments && text.length() > 0; i++) {
					result.addElement(
							text.substring(0, Math.min(step, text.length())));
					if (step <= text.length()) {
						text = text.substring(step);
					} else {
						text = "";
					}
				}
			}
		} else {
			result.addElement(text);
		}
		return result;
	}

	private Vector splitAt(String text, int maxWidth,
						   String delimiter, boolean keepDelimiter) {
		Vector result = new Vector();
		int pos;
		// A delimiter at index 0 to 2 or within the last three characters is not used, and the
		// split returns empty so the next strategy runs. Commas stay at the end of the first half;
		// a space is dropped.
		if ((pos = text.indexOf(delimiter)) > 2
				&& pos < text.length() - 3) {
			int splitIdx = pos + delimiter.length();
			Vector first = wrapText(
					text.substring(0, splitIdx
							- (keepDelimiter ? 0 : delimiter.length())),
					maxWidth);
			for (int i = 0; i < first.size(); i++) {
				result.addElement(first.elementAt(i));
			}
			Vector second = wrapText(text.substring(splitIdx), maxWidth);
			for (int i = 0; i < second.size(); i++) {
				result.addElement(second.elementAt(i));
			}
		}
		return result;
	}

	public final void draw(Graphics g, int x,
						   int y, int state, boolean highlight) {
		TextPainter painter = highlight
				? LyricPanel.getHighlightStyle(owner) : LyricPanel.getStyle(owner);
		for (int i = 0; i < this.lineCount; i++) {
			painter.drawText(g, this.lines[i], x + this.lineX[i],
					y + i * (painter.font.getHeight()
							+ LyricPanel.getSpacing(owner)), state);
		}
	}

	public final int getHeight() {
		// Counts spacing after every line, including the last.
		return this.lineCount * (LyricPanel.getStyle(owner)
				.font.getHeight() + LyricPanel.getSpacing(owner));
	}
}
