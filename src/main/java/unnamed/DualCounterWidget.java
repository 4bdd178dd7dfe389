/*
 * Shows two labelled counts side by side, taken from NativeSongManager.directoryCount and
 * fileCount. The constructor fixes each label's width once from sample text, and paintContent
 * draws the second label offset1 pixels to the right of the first. computeBounds polls both counts
 * on each call and rewrites and invalidates only the label whose count changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Widget showing two counters side by side.
 */
public final class DualCounterWidget extends Component
{
	// *** fields ***
	private ScrollingLabel counter1;
	private ScrollingLabel counter2;
	private int gap = 5;
	private final int width;
	private int count1 = 0;
	private int count2 = 0;
	private final int offset1;
	private static final String[] prefix = 
		{ TextResources.getText("t099"), TextResources.getText("t100") };

	// *** methods *** 
	/*
	 * Set initial values.
	 */
	public DualCounterWidget(TextPainter tp)
	{
		// These three- and four-digit placeholder texts only serve to measure the widths; the real
		// counter text is set at the end of the constructor.
		counter1 = new ScrollingLabel(prefix[0] + "000", tp);
		counter2 = new ScrollingLabel(prefix[1] + "0000", tp);
		counter1.showWidth(false);
		counter2.showWidth(false);
						
		int firstWidth = counter1.getMinWidth();
		int secondWidth = counter2.getMinWidth();
		
		// Example: a first label 40 pixels wide gives offset1 45, and with a 60-pixel second label
		// the widget width is 105.
		offset1 = firstWidth + gap;		
		width = offset1 + secondWidth;			
				
		// Set width and height of content node
		counter1.setWidth(firstWidth);
		counter2.setWidth(secondWidth);
		
		// Height is taken from the minimum height
		counter1.setHeight(counter1.getMinHeight());
		counter2.setHeight(counter2.getMinHeight());		
					
		// Set initial texts
		counter1.setText(prefix[0] + count1);
		counter2.setText(prefix[1] + count2);
	} // ..


	public final int getPreferredHeight()
	{
		return counter1.getMinHeight();
	} // ..


	public final int getPreferredWidth()
	{
		return width;
	} // ..


	/*
	 * Returns false (no interaction possible).
	 */
	protected final boolean onStateChange(int state)
	{
		return false;
	} // ..


	protected final void paintContent(Graphics g, int x, int y, Rect p)
	{
		counter1.render(g, x, y, 0, p);
		counter2.render(g, x + offset1, y, 0, p);		
	} // ..


	protected final Rect computeBounds()
	{
		// Check for updates
		int c1 = NativeSongManager.directoryCount;
		
		// Comparing with the cached count skips the text rewrite and invalidation when nothing
		// changed.
		if(count1 != c1)
		{
			count1 = c1;
			counter1.setText(prefix[0] + count1);
			invalidate();
		} // ..

		int c2 = NativeSongManager.fileCount;
		
		if(count2 != c2)
		{
			count2 = c2;
			counter2.setText(prefix[1] + count2);
			invalidate();
		} // ..
		
		return null;
	} // ..


	public final boolean processKey(int key, int press)
	{
		return false;
	} // ..


} // ..
