/*
 * Formats a byte count as megabytes, or as kilobytes when below one megabyte, with precision
 * digits after the point.
 */
package unnamed;

public final class SizeFormatter
{
	public static String format(long size, int precision)
	{
		int scale = 1;
		for(int i = 0; i < precision; ++i)
			scale *= 10;
		long num = (size * scale) >> 20; // megabytes scaled by 10^precision
		String unit = " M";
		// For example, size 1536 with precision 1: 15360 >> 20 is 0, which is below 10, so 15360
		// >> 10 gives 15, printed as "1.5 K".
		if(num < scale)
		{
			num = (size * scale) >> (10); // kilobytes scaled by 10^precision
			unit = " K";
		}
		StringBuffer number = new StringBuffer();
		String text = String.valueOf(num);
		if(text.length() <= precision)
		{
			while(text.length() < precision)
				text = "0" + text;
			text = "0." + text;
		}
		else if(precision > 0)
			text = text.substring(0, text.length() - precision).concat(".") + text.substring(text.length() - precision);
		return number.append(text).append(unit).toString();
	}
}
