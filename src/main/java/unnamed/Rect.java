package unnamed;

/**
 * Representation of screen rectangle and associated
 * functions. This object is immutable.
 */
public final class Rect 
{
	// *** fields ***
	public final int x;
	public final int y;
	public final int width;
	public final int height;
	
	
	/**
	 * Negative sizes are clamped to 0, so width and height are never negative.
	 */
	public Rect(int x, int y, int w, int h) 
	{
		if(w < 0) w = 0;
		if(h < 0) h = 0;

		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	} // ..

	
	/**
	 * Compares all four fields; a non-Rect argument is caught, printed and gives false.
	 */
	private boolean sameAs(Object obj)
	{
		try 
		{
			Rect r = (Rect) obj;
			
			if(this.x != r.x || this.y != r.y 
			|| this.width != r.width || this.height != r.height) 
				return false;
			
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} // ..

		return false;
	} // ..
	

	/**
	 * Returns a rectangle that is the intersection of given rectangles. If either of
	 * the arguments is null or empty, or the intersection does not exist, this returns null.
	 * 
	 * @param r1 first rectangle
	 * @param r2 second rectangle
	 * 
	 * @return result or null if result can't be composed
	 */
	public static Rect intersect(Rect r1, Rect r2) 
	{
		int x, y;
		int width, height;

		if(r1 == null || r2 == null || r1.width <= 0 || r1.height <= 0
		|| r2.width <= 0 || r2.height <= 0)
			return null;

		// The full clip acts as identity, so the other rectangle is returned unchanged.
		if(r1.equals(MainCanvas.fullClip))
			return r2;

		if(r2.equals(MainCanvas.fullClip))
			return r1;

		if(r1.sameAs(r2))
			return r1;

		__: {
			// dx >= 0 means r1 starts at or right of r2, e.g. r1.x=5, r2.x=0, r2.width=8 gives
			// overlap 3.
			int dx = r1.x - r2.x;

			if(dx >= 0) {
				int w = r2.width - dx;

				if(w <= 0)
					return null;

				x = r1.x;
				width = Math.min(r1.width, w);
				break __;
			} // ..

			int w = r1.width + dx;

			if(w <= 0)
				return null;

			x = r2.x;
			width = Math.min(r2.width, w);
		} // ..

		__: {
			int dy = r1.y - r2.y;

			// Same overlap rule for the vertical axis; no overlap gives null.
			if(dy >= 0) {
				int h = r2.height - dy;

				if(h <= 0)
					return null;

				y = r1.y;
				height = Math.min(r1.height, h);
				break __;
			} // ..

			int h = r1.height + dy;

			if(h <= 0)
				return null;

			y = r2.y;
			height = Math.min(r2.height, h);
		} // ..

		return new Rect(x, y, width, height);
	} // ..
	

	/**
	 * Returns a rectangle that is big enough to contain both given rectangles. 
	 * If one of arguments is null or its width or height is 0 or negative, this
	 * returns the other argument.
	 * 
	 * @param r1 first rectangle, may be null
	 * @param r2 second rectangle, may be null
	 * @return union of inputs, or the other input if one is not valid
	 */
	public static Rect union(Rect r1, Rect r2) 
	{
		int x, y;
		int width, height;

		if(r1 == null || r1.width <= 0 || r1.height <= 0) 
			return r2;

		if(r2 == null || r2.width <= 0 || r2.height <= 0) 
			return r1;

		// Union with the full clip is the full clip itself.
		if(r1.equals(MainCanvas.fullClip))
			return r1;

		if(r2.equals(MainCanvas.fullClip))
			return r2;

		if(r1.sameAs(r2))
			return r1;

		__: {
			// The result starts at the smaller x and spans to the farther right edge, e.g. [5,10)
			// and [0,3) give x 0, width 10.
			if(r1.x >= r2.x) {
				x = r2.x;
				width = Math.max(r2.width, r1.x + r1.width - r2.x);
				break __;
			} // ..

			x = r1.x;
			width = Math.max(r1.width, r2.x + r2.width - r1.x);
		} // ..

		__: {
			if(r1.y >= r2.y) {
				y = r2.y;
				height = Math.max(r2.height, r1.y + r1.height - r2.y);
				break __;
			} // ..

			y = r1.y;
			height = Math.max(r1.height, r2.y + r2.height - r1.y);
		} // ..

		return new Rect(x, y, width, height);
	} // ..


} // ..
