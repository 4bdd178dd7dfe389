package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Box model around one content node: inner spacing (padding) and outer spacing (margin) per edge,
 * indexed 0=left, 1=top, 2=right, 3=bottom as used by width() and height().
 */
public final class LayoutBox
{
	public final int[] innerSpace;
	public LayoutNode content;
	public LayoutNode border;
	public int[] borderInsets;
	public final PaintableItem scrollBar;
	public final LayoutOverlay overlay;
	public final ImageLayout badge;
	private int[] outerSpace;
	
	public LayoutBox(LayoutNode content)
	{
		this(null, null, content);
	}
	public LayoutBox(int[] outer, int[] inner, LayoutNode content)
	{
		this(outer, inner, content, null, null);
	}
	
	/**
	 * The insets and border arguments are not stored; the delegated call passes null for both, and
	 * outer/inner arrive swapped relative to the eight-argument parameter order.
	 */
	private LayoutBox(int[] outer, int[] inner, LayoutNode content, int[] insets, LayoutNode border)
	{
		this(null, outer, inner, content, null, null, null, null);
	}
	
	public LayoutBox(LayoutBox layout, PaintableItem scrollBar)
	{
		// outerSpace and innerSpace are passed in the private constructor's (inner, outer) order,
		// so copies keep padding and margin on their own sides.
		this(scrollBar, layout.outerSpace, layout.innerSpace, layout.content, layout.borderInsets, layout.border, layout.overlay, layout.badge);
	}
	
	public LayoutBox(LayoutBox layout, ImageLayout badge)
	{
		this(layout.scrollBar, layout.outerSpace, layout.innerSpace, layout.content, layout.borderInsets, layout.border, layout.overlay, badge);
	}
	
	private LayoutBox(PaintableItem scrollBar, int[] inner, int[] outer, LayoutNode content, int[] insets, LayoutNode border, LayoutOverlay overlay, ImageLayout badge)
	{
		// inner and outer arrive crossed (see above): inner is the margin, outer the padding.
		// A null array falls back to ImageUtil.edges(0); span lookups index edges 0..3, so
		// any supplied array needs at least four entries.
		if(inner == null)
			this.outerSpace = ImageUtil.edges(0);
		else
			this.outerSpace = inner;
		
		if(outer == null)
			this.innerSpace = ImageUtil.edges(0);
		else
			this.innerSpace = outer;
		
		this.badge = badge;
		this.overlay = overlay;
		this.scrollBar = scrollBar;
		this.content = content;
		this.borderInsets = insets;
		this.border = border;
	}
	
	/**
	 * Full space taken on one edge: padding plus margin, including any badge or scroll-bar
	 * extra.
	 */
	public final int span(int edge)
	{
		return marginSpan(edge) + paddedSpan(edge);
	}
	
	public final int width()
	{
		return span(0) + span(2);
	}
	
	public final int height()
	{
		return span(1) + span(3);
	}
	
	/**
	 * Paints content inside the padding, then border, overlay, badge and scrollbar; each part is
	 * skipped when null.
	 */
	public final void paint(Graphics surface, int canvasX, int canvasY, int state, Rect clipRegion, Component item)
	{
		int cx;
		int cy;
		if(content != null)
		{
			content.setWidth(item.getWidth());
			content.setHeight(item.getHeight());
			
			cx = canvasX + marginSpan(0);
			cy = canvasY + marginSpan(1);
			
			content.render(surface, cx, cy, state, clipRegion);
		}
		cx = canvasX + span(0);
		cy = canvasY + span(1);
		if(border != null && borderInsets != null)
		{
			// The border covers the item minus horizontal padding, grown outward by its insets;
			// e.g. width 100, padding 4+6, insets 2+2 gives 94.
			int bw = item.getWidth() - paddedSpan(0) - paddedSpan(2) + borderInsets[0] + borderInsets[2];
			int bh = item.getHeight() - paddedSpan(1) - paddedSpan(3) + borderInsets[1] + borderInsets[3];
			border.setWidth(bw);
			border.setHeight(bh);
			border.render(surface, cx - borderInsets[0], cy - borderInsets[1], state, clipRegion);
		}
		if(overlay != null)
			overlay.render(surface, canvasX + span(0), canvasY + span(1) + item.getContentHeight(), state, item.getContentWidth(), clipRegion);
		if(badge != null)
		{
			int bx;
			int by;
			// Edges 1 and 3 place the badge above or below, so only y varies; 0 and 2 place
			// it left or right, so only x varies.
			if(badge.edge != 0 && badge.edge != 2)
			{
				bx = canvasX + span(0);
				if(badge.fixed)
					by = canvasY + marginSpan(1) + (badge.edge == 3 ? item.getHeight() - paddedSpan(3) + badge.padding : 0);
				else
					by = canvasY + (badge.edge == 3 ? item.getHeight() : 0);
			}
			else
			{
				if(badge.fixed)
					bx = canvasX + marginSpan(0) + (badge.edge == 2 ? item.getWidth() - paddedSpan(2) + badge.padding : 0);
				else
					bx = canvasX + (badge.edge == 2 ? item.getWidth() : 0);
				by = canvasY + span(1);
			}
			badge.render(surface, bx, by, state, clipRegion);
		}
		if(scrollBar != null)
		{
			if(item instanceof ScrollableList)
			{
				int viewH = item.getContentHeight();
				int contentH = ((ScrollableList)item).getTotalHeight();
				int px = cx + item.getContentWidth();
				int py = cy;
				// The scrollbar is drawn only when the list content is taller than its view.
				if(contentH > viewH)
				{
					int sp = 0;
					int offset = 0;
					if((scrollBar.isProportional()))
					{
						offset = ((ScrollableList)item).getScrollOffset();
						// Thumb size in hundredths of a percent: view 200, content 800 gives 2500;
						// the ternary keeps the divisor at least viewH.
						sp = viewH * 10000 / (contentH < viewH ? viewH : contentH);
					}
					else
					{
						Component focused = ((ScrollableList)item).focusedItem();
						if(focused != null)
						{
							Component lastItem = ((ScrollableList)item).itemAt(((ScrollableList)item).itemCount() - 1);
							// Scroll range left below the last item; the position is scaled by
							// 10000 only when that range is positive, avoiding division by zero.
							int remain = contentH - lastItem.getHeight();
							if(remain > 0)
								sp = focused.getY() * 10000 / remain;
						}
					}
					scrollBar.paintItem(surface, px, py, state, clipRegion, viewH, offset, sp);
				}
			}
		}
	}
	
	/**
	 * Compares only total spans per edge, so boxes differing only in how padding and margin split
	 * count as equal.
	 */
	public final boolean differsFrom(LayoutBox other)
	{
		if(other == null)
			return true;
		for(int i = 0; i <= 3; i++)
			if(span(i) != other.span(i))
				return true;
		return false;
	}
	
	public final int marginSpan(int edge)
	{
		int size = outerSpace[edge];
		// A badge that is not fixed adds its padded size to the margin on its own edge; a fixed
		// badge goes into the padding instead.
		if(badge != null && !badge.fixed && edge == badge.edge)
			size += (edge == 0 || edge == 2) ? badge.getPaddedWidth() : badge.getPaddedHeight();
		return size;
	}
	
	public final int paddedSpan(int edge)
	{
		int size = innerSpace[edge];
		if(edge == 2) 
			size += Math.max(0, scrollBar != null ? scrollBar.getThickness() : 0);
		else if(edge == 3) 
			size += 0; // the overlay takes no padding of its own
		if(badge != null && badge.fixed && edge == badge.edge)
			size += (edge == 0 || edge == 2) ? badge.getPaddedWidth() : badge.getPaddedHeight();
		return size;
	}
}
