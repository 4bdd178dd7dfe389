package unnamed;

/*
 * List for switching between selectable tabs.
 */
public final class TabSwitcher extends ScrollableList 
{
	// when set, moving the focus also selects the focused tab
	public boolean autoAdvance = false;

	private int currentIndex = -1;

	public TabSwitcher()
	{
		// Selects the first tab if item 0 is an InfoText; otherwise currentIndex stays -1.
		selectTab(0);
	} // ..


	/*
	 * After a successful focus change, selects the focused tab
	 * when autoAdvance is set.
	 */
	public final boolean setFocus(int index) 
	{
		boolean r = super.setFocus(index);

		// Only a successful focus change selects the tab.
		if(autoAdvance && r)
			selectFocusedTab();		

		return r;
	} // ..


	/*
	 * Handles key events; some keys also select the focused tab.
	 */
	public final boolean processKey(int code, int mode)
	{
		boolean r = super.processKey(code, mode);

		// In autoAdvance mode codes 12 and 18 also select the tab; otherwise code 15 selects it
		// only when the base list did not handle it.
		if(mode == 1 || mode == 3)
		{
			if(autoAdvance)
			{
				if(code == 12 || code == 18)
					r |= selectFocusedTab();
			}
			else if(!r && code == 15)
				return selectFocusedTab();
		} // ..

		return r;
	} // ..


	/*
	 * Selects the tab that has the focus.
	 */
	private boolean selectFocusedTab()
	{
		return selectTab(getFocusIndex());
	} // ..


	/*
	 * If the item at the given index is an InfoText item other than the
	 * current one, the previously selected tab is unselected, the new one
	 * is selected and true is returned. Otherwise returns false.
	 */
	private boolean selectTab(int index)
	{
		// Reselecting the current index does nothing and returns false.
		if(currentIndex != index)
		{
			Component i = itemAt(index);

			if(i != null && i instanceof InfoText)
			{
				Component prev = itemAt(currentIndex);

				if(prev instanceof InfoText)
				{
					((InfoText) prev).setChecked(false);
					prev.invalidate();
				} // ..

				currentIndex = index;
				((InfoText) i).setChecked(true);				
				i.invalidate();		
				return true;
			} // ..
		} // ..

		return false;
	} // ..

} // ..
