/*
 * A 180-pixel-wide MIDP CustomItem that shows one key label and shares a sibling array with other
 * items. Pressing a digit key assigns that digit through setIndex, which first takes the same
 * index away from any sibling holding it and then sets the label: -1 is blank, 23 is "*", 24 is
 * "#", and any other number shows as its digits.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class KeypadItem extends CustomItem
{
	private static final Font font = TextPainter.defaultFont;
	/**
	 * Four pixels of padding around one line of text; paint fills from y 1 for itemHeight-2 pixels
	 * and draws the text at y 3.
	 */
	private static final int itemHeight = font.getHeight() + 4;
	private int index = -1;
	private String label = "";
	private KeypadItem[] siblings;

	public KeypadItem(KeypadItem[] siblings, String label, int index)
	{
		super(label);
		this.siblings = siblings;
		setIndex(index);
	}

	public final int getIndex()
	{
		return this.index;
	}

	public final void setIndex(int index)
	{
		if (this.index != index)
		{

			// A sibling is cleared with -1, which skips this search, so the call goes only one
			// level deep; this item is never cleared because its own index differs from the new
			// one.
			if ((index != -1) && (siblings != null))
			{
				for (int k = 0; k < siblings.length; k++)
				{
					if ((siblings[k] != null) && (siblings[k].index == index))
					{
						siblings[k].setIndex(-1);
					}
				}
			}
			this.index = index;
			switch (this.index)
			{
				case -1:
					label = "";
					break;
				case 23:
					label = "*";
					break;
				case 24:
					label = "#";
					break;
				default:
					label = index + "";
					break;

			}

			repaint();
		}
	}

	protected final void paint(Graphics g, int w, int h)
	{
		g.setColor(0x00ffffff);
		g.fillRect(0, 1, 180, itemHeight - 2);
		g.setColor(0x00000000);
		g.setFont(font);
		// The text is centred in the 180-pixel width: a string 10 pixels wide starts at x 85.
		g.drawString(label, (180 - font.stringWidth(label)) >> 1, 3,
			Graphics.TOP | Graphics.LEFT);
	}

	protected final int getPrefContentHeight(int width)
	{
		return getMinContentHeight();
	}

	protected final int getPrefContentWidth(int height)
	{
		return getMinContentWidth();
	}

	protected final int getMinContentHeight()
	{
		return itemHeight;
	}

	protected final int getMinContentWidth()
	{
		return 180;
	}

	public final void keyPressed(int keyCode)
	{
		int keyIdx = -1;
		// KEY_NUM0 to KEY_NUM9 are consecutive, so KEY_NUM5 gives index 5; all other keys are
		// ignored.
		if ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))
		{
			keyIdx = keyCode - Canvas.KEY_NUM0;
		}
		if (keyIdx != -1)
		{
			setIndex(keyIdx);
		}
	}
}
