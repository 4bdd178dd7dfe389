package unnamed;

/*
 * Behavior singleton, instantiated on demand using getInstance method.
 */
public final class ModuleProvider implements Behavior 
{		
	private static ModuleProvider instance;
	private static MenuItem ownDescriptor = 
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
	public final MenuItem[] getOptions(Item2 focus, int idx, int count)
	{
		int extra = 0;

		if(focus != null)
			extra += 3;

		// Previous only when idx is above 1, next only while idx is below count.
		if(idx > 1)
			extra++;

		if(idx < count)
			extra++;

		extra++;

		if(focus != null)
			extra += 2;

		// Copy visible commands into sized arr
		MenuItem[] arr = new MenuItem[extra];
		int c = 0;

		if(focus != null)
		{
			arr[c++] = PlaylistScreen.getInstance().getPlayCommand();
			arr[c++] = PlaylistScreen.addToListCommand;
			arr[c++] = PlaylistScreen.downloadCommand;
		} // ..

		if(idx > 1)
			arr[c++] = PlaylistScreen.prevCommand;

		if(idx < count)
			arr[c++] = PlaylistScreen.nextCommand;

		arr[c++] = ownDescriptor;

		if(focus != null)
		{
			arr[c++] = PlaylistScreen.downloadsCommand;
			// Last slot: c is not incremented because the array is already full.
			arr[c] = PlayerMenu.getInstance().exitItem;			
		} // ..

		return arr;
	} // ..


	public final MenuItem getDefaultCommand()
	{
		return PlaylistScreen.backCommand;
	} // ..

	
	/*
	 * Ignores update event.
	 */
	public final void onEvent(int ix)
	{

	} // ..


	public final boolean handleCommand(ScrollableList display, int type, int code)
	{
		if(type == 15 && code == 0)
			return PlaylistScreen.playItem(display);
		
		return false;
	} // ..


	/**
	 * Returns the shared SettingsState instance after overwriting its start and end; the other
	 * arguments are unused.
	 */
	public final AbstractPacket createPacket(int flags, int size, String owner, int edgePairIx, Object edgeElem)
	{		
		SettingsState ss = SettingsState.getInstance();
		ss.start = flags;
		ss.end = size;
		
		return ss;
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
