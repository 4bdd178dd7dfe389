/*
 * Builds a popup menu list. Its frame is drawn from five cached menu_element bitmaps, sized to the
 * item count and placed by layout style, by alignment or by an anchor. Each MenuItem gets one
 * ItemSlot numbered from 1. Every slot but the last uses the default layouts with the taller row
 * height, and the last uses lastLayouts with the final row height. Focus starts on the first item
 * and wraps around.
 */
package unnamed;

public final class MenuForm extends ScrollableList
{
	
	private boolean enabled = true;
	  /**
	   * As used below, element 0 is the top piece, 3 the repeated row, 1 the final row and 4 the
	   * bottom piece, while 2 is given to the layouts.
	   */
	  private static final ImageWidget menuElements[] = {
	      ResourceManager.getCachedBitmap("menu_element_01", true), ResourceManager.getCachedBitmap("menu_element_02", true), ResourceManager.getCachedBitmap("menu_element_03", true), ResourceManager.getCachedBitmap("menu_element_04", true), ResourceManager.getCachedBitmap("menu_element_05", true)
	  };
	  private static final LayoutBox defaultLayouts[] = {
	    new LayoutBox(
	      new int[] {
	        0, 0, 0, menuElements[3].getMinHeight() - menuElements[2].getMinHeight()
	      }, new int[] {
	        10, 0, 12, 0
	      }, null), null, new LayoutBox(new int[] {
	        0, 0, 0, menuElements[3].getMinHeight() - menuElements[2].getMinHeight()
	      }, new int[] {
	        10, 0, 12, 0
	      }, menuElements[2])
	  };
	  private static final LayoutBox lastLayouts[] = {
	      new LayoutBox(null, new int[] {
	        10, 0, 12, 0
	      }, null), null, new LayoutBox(null, new int[] {
	        10, 0, 12, 0
	      }, menuElements[2])
	  };

 


  public MenuForm(int layoutStyle, int nodeSize, MenuItem items[], int horizontalAlign, int verticalAlign, int offset, int anchorY, int bottom)
  {
	  
	    int menuWidth = menuElements[1].getMinWidth();
	    int menuX = 0;
	    int menuY = 0;

	    // Styles 4 and 5 fix x at 0 and 106. Any other style aligns within the canvas: 1 centres,
	    // 2 aligns right, and anything else aligns left. Example: a 240-wide canvas and a 180-wide
	    // menu centre at x 30.
	    switch(layoutStyle)
	    {
	    case 4: // '\004'
	      menuX = 0;
	      break;

	    case 5: // '\005'
	      menuX = 106;
	      break;

	    default:
	      int canvasWidth = MainCanvas.getInstance().getWidth();
	      switch(horizontalAlign)
	      {
	      case 1: // '\001'
	        menuX = canvasWidth - menuWidth >> 1;
	        break;

	      case 2: // '\002'
	        menuX = canvasWidth - menuWidth;
	        break;

	      default:
	        menuX = 0;
	        break;
	      }
	      break;
	    }
	    // Height is one row per item except the last, plus the final row, the bottom piece and the
	    // top piece. Example: 4 items, rows of 20, a final row of 20 and top and bottom of 8 give
	    // 60 + 20 + 8 + 8 = 96.
	    int menuHeight = menuElements[3].getMinHeight() * (items.length - 1) + menuElements[1].getMinHeight() + menuElements[4].getMinHeight() + menuElements[0].getMinHeight();
	    // -255 means no anchor is given: verticalAlign then places the menu against bottom.
	    if(anchorY == -255)
	    {
	      switch(verticalAlign)
	      {
	      case 1: // '\001'
	        menuY = bottom - menuHeight >> 1;
	        break;

	      case 2: // '\002'
	        menuY = bottom - menuHeight;
	        break;

	      default:
	        menuY = 0;
	        break;
	      }
	    } else
	    if(anchorY > bottom - menuHeight)
	      menuY = bottom - menuHeight;
	    else
	      menuY = anchorY - menuElements[0].getMinHeight();
	    // With an anchor, a menu that would reach past bottom is moved up to end at bottom.
	    // Otherwise the top piece sits above anchorY, so the first row starts at the anchor.
	    setBounds(menuX, menuY, menuWidth, menuHeight);
	    // Background pieces are the top, one row per item except the last, the final row and the
	    // bottom, each placed at the running currentY.
	    ImageWidget menuLabels[] = new ImageWidget[2 + items.length];
	    int offsetX[] = new int[menuLabels.length];
	    int offsetY[] = new int[menuLabels.length];
	    int currentY = 0;
	    menuLabels[0] = menuElements[0];
	    offsetX[0] = 0;
	    offsetY[0] = 0;
	    currentY += menuLabels[0].getMinHeight();
	    for(int k = 1; k < menuLabels.length - 2; k++)
	    {
	      menuLabels[k] = menuElements[3];
	      offsetX[k] = 0;
	      offsetY[k] = currentY;
	      currentY += menuLabels[k].getMinHeight();
	    }

	    // With no items only the top and bottom pieces are laid.
	    if(menuLabels.length > 2)
	    {
	      menuLabels[menuLabels.length - 2] = menuElements[1];
	      offsetX[menuLabels.length - 2] = 0;
	      offsetY[menuLabels.length - 2] = currentY;
	      currentY += menuLabels[menuLabels.length - 2].getMinHeight();
	    }
	    menuLabels[menuLabels.length - 1] = menuElements[4];
	    offsetX[menuLabels.length - 1] = 0;
	    offsetY[menuLabels.length - 1] = currentY;
	    ItemGroup iconItem = new ItemGroup(menuLabels, offsetX, offsetY);
	    LayoutBox rootNode = new LayoutBox(null, new int[] {
	      0, menuElements[0].getMinHeight(), 0, menuElements[4].getMinHeight()
	    }, iconItem);
	    setPlainBorder(rootNode);
	    setFocusable(true);
	    wrapAround = true;
	    int lastItemHeight = menuElements[1].getMinHeight();
	    int defaultItemHeight = menuElements[3].getMinHeight();
	    for(int i = 0; i < items.length; i++)
	    {
	    	 // The last item's height and layouts match the final row piece drawn behind it, and
	    	 // every other item matches the repeated row.
	    	 boolean isLastItem = i == items.length - 1;
	    	 ItemSlot itemSlot;
	    	 if(isLastItem)
	    	      itemSlot = new ItemSlot(items[i], i + 1, items[i].getIcon(), lastLayouts);
	    	 else
	    	      itemSlot = new ItemSlot(items[i], i + 1, items[i].getIcon(), defaultLayouts);
	    	 itemSlot.setAlignment(1);
	    	 itemSlot.setHeight(isLastItem ? lastItemHeight : defaultItemHeight);
	    	 addItem(itemSlot);
	    }

	    setFocus(0);
  }



}
