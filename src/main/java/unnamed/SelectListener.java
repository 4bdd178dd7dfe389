package unnamed;

final class SelectListener implements KeyListener
{

	private final FileBrowser store;
	private int selectedIndex;

	SelectListener(FileBrowser store)
	{
		this.store = store;
	}

	public final void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}

	// FIRE pressed on an entry passes its text to the browser
	public final boolean handle(Item2 c, int keyEvent, int action)
	{
		// Only a FIRE press (15, action 0) is handled, other keys are passed on. A non-null
		// component is assumed to be an ImageLabel.
		boolean processed = false;
		if (c != null && keyEvent == 15 && action == 0)
		{
			ImageLabel item = (ImageLabel) c;
			String name = item.getText();
			FileBrowser.pushState(store, selectedIndex, name);
			processed = true;
		}
		return processed;
	}
}
