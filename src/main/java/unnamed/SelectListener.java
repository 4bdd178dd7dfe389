package unnamed;

final class SelectListener implements KeyListener
{

	private final FileBrowser browser;
	private int category;

	SelectListener(FileBrowser store)
	{
		this.browser = store;
	}

	public final void setCategory(int category)
	{
		this.category = category;
	}

	// FIRE pressed on an entry passes its text to the browser
	public final boolean handle(Component item, int keyCode, int type)
	{
		// Only a FIRE press (15, type 0) is handled, other keys are passed on. A non-null
		// component is assumed to be an ImageLabel.
		boolean processed = false;
		if (item != null && keyCode == 15 && type == 0)
		{
			ImageLabel label = (ImageLabel) item;
			String name = label.getText();
			FileBrowser.pushState(browser, category, name);
			processed = true;
		}
		return processed;
	}
}
