/*
 * A grid cell that shows a menu item as an image beside a scrolling text label. It keeps the item
 * so the image can be hidden whenever the item is disabled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemSlot extends ImageLabel {
	private static final LayoutBox defaultStyle;
	private static final LayoutBox selectedStyle;
	private final MenuItem item;

	public ItemSlot(MenuItem item, int index, ImageGrid grid, LayoutBox[] layouts) {
		super(2, new ImageWidget(grid), createLabel(item));
		this.item = item;
		// Without layouts, the three states use the default style, none, and a selected style with
		// a fill.
		if (layouts == null) {
			layouts = new LayoutBox[] { defaultStyle, null, selectedStyle };
		}
		setBorders(layouts);
	}

	private static ScrollingLabel createLabel(MenuItem menuItem) {
		ScrollingLabel label;
		(label = new ScrollingLabel(menuItem == null ? "" : menuItem.getLabel(), slotLayout)).setAlignX(0);
		return label;
	}

	protected final void paintContent(Graphics graphics, int x, int y, Rect clip) {
		// Enablement is read again on every paint, so enabling or disabling the item shows on the
		// next repaint.
		getImage().setHiddenSilently(!item.isEnabled());
		super.paintContent(graphics, x, y, clip);
	}

	public final MenuItem getMenuItem() {
		return item;
	}

	private static TextPainter slotLayout = new TextPainter(null, new int[] { ColorPalette.INDEX_2, ColorPalette.INDEX_3,
			ColorPalette.INDEX_3 });

	static {
		defaultStyle = new LayoutBox(ImageUtil.spacing(1), ImageUtil.spacing(2), null);
		selectedStyle = new LayoutBox(ImageUtil.spacing(1), ImageUtil.spacing(2), new FillableBox(0));
	}
}
