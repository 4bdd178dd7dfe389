/*
 * Draws a volume bar from four cached images and keeps it in step with MusicPlayer. computeBounds
 * polls the player volume on each call and invalidates on a change. It also steps slide down by 6
 * toward 0, which shifts the painted images horizontally. paintContent fills the level image from
 * the bottom in proportion to volume and shows the mute icon at volume 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Volume bar widget.
 */
public final class VolumeBar extends Component 
{
	// *** fields ***
	private static VolumeBar instance;
	
	private ImageWidget baseImage = 
		ResourceManager.getCachedBitmap("main_volume_01", true);

	private ImageWidget levelImage = 
		ResourceManager.getCachedBitmap("main_volume_02", true);
			
	private ImageWidget soundImage = 
		ResourceManager.getCachedBitmap("main_volume_03", true);
	
	private ImageWidget muteImage = 
		ResourceManager.getCachedBitmap("main_volume_04", true);

	private int volume = 100;	
	
	private int slide = 0;
	
	// *** methods ***
	public static VolumeBar getInstance()
	{
		if(instance == null) instance = new VolumeBar();
		return instance;
	} // ..
	

	private VolumeBar()
	{
		setDisabled(false);
	} // ..


	public final int getPreferredHeight()
	{
		return baseImage.getHeight();
	} // ..
	

	public final int getPreferredWidth()
	{
		return 48;
	} // ..


	/*
	 * Returns false.
	 */
	protected final boolean onStateChange(int state)
	{
		return false;
	} // .


	protected final void paintContent(Graphics g, int absX, int absY, Rect p)
	{
		absX -= 14;
		
		int x = absX + slide;
		
		baseImage.render(g, x, absY, 0, p);

		// Clip the level image to the current volume
		int h = levelImage.getHeight() * volume / 100;
		// Only the bottom h pixels of the level image fall inside this clip; for example, a
		// 60-pixel image at volume 25 gives h 15 and a clip top 74 pixels below absY.
		Rect r = new Rect(x + 43, absY + 29 + levelImage.getHeight() - h, levelImage.getWidth(), h);
		levelImage.render(g, x + 43, absY + 29, 0, r);

		ImageWidget icon = volume == 0 ? muteImage : soundImage;
		icon.render(g, x + 45, absY + 102, 0, p);
	} // ..
	

	protected final Rect computeBounds()
	{
		int vol = MusicPlayer.getInstance().getVolume();
		
		// Check for volume change
		if(vol != volume)
		{
			volume = vol; 
			invalidate();
		} // ..
				
		if(slide > 0)
		{
			slide -= 6;
			if(slide < 0) slide = 0;
			invalidate();
		} // ..
		
		return null;
	} // ..


	public final boolean processKey(int key, int press)
	{
		return false;
	} // ..

} // ..
