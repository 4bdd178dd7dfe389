/*
 * Immutable holder pairing an image with the column and row indices given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageEntry 
{
	public final Image image;
	public final int columnIndex;
	public final int rowIndex;

	
	public ImageEntry(Image i, int c, int r) 
	{		
		columnIndex = c;
		rowIndex = r;
		image = i;
	} // ..
		
}  // ..
