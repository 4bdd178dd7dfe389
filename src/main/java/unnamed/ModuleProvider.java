package unnamed;

/*
 * Behavior singleton, instantiated on demand using getInstance method.
 */
public final class ModuleProvider implements Behavior 
{		
	private static ModuleProvider instance;
	private static MenuItem batchCommand = 
		new MenuItem(TextResources.getText("m060"), 2015);
	
	// *** methods ***
	public static synchronized ModuleProvider getInstance() 
	{
		if(instance == null)
			instance = new ModuleProvider();
		
		return instance;
	} // ..	

	private ModuleProvider()
	{

	} // ..	


	public final ScrollableList getDisplay()
	{
		return null;
	} // ..


	/**
	 * The array size counted first must match the entries added below: up to 3 + 1 + 1 + 1 + 2 = 8
	 * items.
	 */
	public final MenuItem[] getOptions(Component item, int page, int pageCount)
	{
		int size = 0;

		if(item != null)
			size += 3;

		// Previous only when page is above 1, next only while page is below pageCount.
		if(page > 1)
			size++;

		if(page < pageCount)
			size++;

		size++;

		if(item != null)
			size += 2;

		// Copy visible commands into sized items
		MenuItem[] items = new MenuItem[size];
		int index = 0;

		if(item != null)
		{
			items[index++] = PlaylistScreen.getInstance().getPlayCommand();
			items[index++] = PlaylistScreen.addToListCommand;
			items[index++] = PlaylistScreen.downloadCommand;
		} // ..

		if(page > 1)
			items[index++] = PlaylistScreen.prevCommand;

		if(page < pageCount)
			items[index++] = PlaylistScreen.nextCommand;

		items[index++] = batchCommand;

		if(item != null)
		{
			items[index++] = PlaylistScreen.downloadsCommand;
			// Last slot: index is not incremented because the array is already full.
			items[index] = PlayerMenu.getInstance().exitItem;			
		} // ..

		return items;
	} // ..


	public final MenuItem getDefaultCommand()
	{
		return PlaylistScreen.backCommand;
	} // ..

	
	/*
	 * Ignores update event.
	 */
	public final void onEvent(int event)
	{

	} // ..


	public final boolean handleCommand(ScrollableList list, int keyCode, int type)
	{
		if(keyCode == 15 && type == 0)
			return PlaylistScreen.playItem(list);
		
		return false;
	} // ..


	/**
	 * Returns the shared SettingsState instance after overwriting its start and end; the other
	 * arguments are unused.
	 */
	public final AbstractPacket createPacket(int start, int end, String url, int sequence, Object tag)
	{		
		SettingsState packet = SettingsState.getInstance();
		packet.start = start;
		packet.end = end;
		
		return packet;
	} // ..


	public final int getPriority()
	{
		return 10;
	} // ..	
	

	/*
	 * Returns true.
	 */
	public final boolean isSticky()
	{
		return true;
	} // ..	


	public final boolean isEnabled()
	{
		return false;
	} // ..	


	public final LayoutNode createView()
	{
		return null;
	} // ..

	
}  // ..
