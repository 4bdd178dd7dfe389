/*
 * A widget wrapping a GridLayout with the given column count; getGrid returns that grid, or null
 * if there is no content.
 */
package unnamed;

public class ItemHolder extends WrapperWidget
{
	public ItemHolder(int columns)
	{
		this(new GridLayout(columns));
	}
	
	private ItemHolder(GridLayout g)
	{
		super(g);
	}
	
	public final GridLayout getGrid()
	{
		LayoutNode content = getContent();
		if(content != null)
			return (GridLayout)content;
		return null;
	}
}
