/*
 * Maps 31 logical color indexes to RGB values for two display modes. The first getColor call
 * builds a 2 × 31 lookup from the raw per-mode rows in colorTable, and later calls only index it.
 * The row used is the mode Settings reports, so every caller switches palette together when the
 * mode changes.
 */
package unnamed;

public final class ColorPalette {
	/**
	 * One row per mode; getColor reads slots 0 through 13 of each row.
	 */
	private static final int[][] colorTable;
	/**
	 * Built once, on the first getColor call, and kept for all later calls.
	 */
	private static int[][] resolvedColors;

	public static int INDEX_0 = 0;
	public static int INDEX_1 = 1;
	public static int INDEX_2 = 2;
	public static int INDEX_3 = 3;
	public static int INDEX_4 = 4;
	public static int INDEX_5 = 5;
	public static int INDEX_6 = 6;
	public static int INDEX_7 = 7;
	public static int INDEX_8 = 8;
	public static int INDEX_9 = 9;
	public static int INDEX_10 = 10;
	public static int INDEX_11 = 11;
	public static int INDEX_12 = 12;
	public static int INDEX_13 = 13;
	public static int INDEX_14 = 14;
	public static int INDEX_15 = 15;
	public static int INDEX_16 = 16;
	public static int INDEX_17 = 17;
	public static int INDEX_18 = 18;
	public static int INDEX_19 = 19;
	public static int INDEX_20 = 20;
	public static int INDEX_21 = 21;
	public static int INDEX_22 = 22;
	public static int INDEX_23 = 23;
	public static int INDEX_24 = 24;
	public static int INDEX_25 = 25;
	public static int INDEX_26 = 26;
	public static int INDEX_27 = 27;
	public static int INDEX_28 = 28;
	public static int INDEX_29 = 29;
	public static int INDEX_30 = 30;

	/**
	 * Sets both the table width and the range check, so it must stay one more than the highest
	 * index.
	 */
	private static int COUNT = 31;

	// Named uses of the indexes above; the arrays give one index per item state (0, 1, 2).
	public static int TEXT_COLOR = INDEX_10;
	public static int HIGHLIGHT_COLOR = INDEX_17;
	public static int DIM_COLOR = INDEX_28;
	public static int NORMAL_COLOR = INDEX_3;
	public static int ALERT_COLOR = INDEX_14;
	public static int GRADIENT_START = INDEX_14;
	public static int GRADIENT_END = INDEX_24;
	public static int BOTTOM_COLOR = INDEX_28;
	public static int A = INDEX_26;
	public static int E = INDEX_30;
	public static int defaultColor = INDEX_10;
	public static int defaultTextColor = INDEX_1;
	public static int textColor = INDEX_3;
	public static int hintColor = INDEX_28;
	public static int titleText = INDEX_3;
	public static int titleColor = INDEX_3;
	public static int infoColor = INDEX_10;
	public static int dialogColor = INDEX_3;
	public static int dialogAltColor = INDEX_17;
	public static int listLabelColor = INDEX_2;
	public static int listLabelAccentColor = INDEX_3;
	public static int[] textColors = { INDEX_10, INDEX_3, INDEX_3 };
	public static int[] titleColors = { INDEX_17, INDEX_17, INDEX_17 };

	/**
	 * For example, getColor(INDEX_17) in mode 1 returns colorTable[1][1], and INDEX_20 gives the
	 * same value.
	 */
	public static int getColor(int index) {
		if (resolvedColors == null) {
			resolvedColors = new int[2][COUNT];
			for (int row = 0; row < 2; row++) {
				resolvedColors[row][0] = colorTable[row][8];
				resolvedColors[row][INDEX_1] = colorTable[row][10];
				resolvedColors[row][INDEX_11] = colorTable[row][0];
				resolvedColors[row][INDEX_10] = colorTable[row][0];
				resolvedColors[row][INDEX_18] = colorTable[row][0];
				resolvedColors[row][INDEX_12] = colorTable[row][0];
				resolvedColors[row][INDEX_17] = colorTable[row][1];
				resolvedColors[row][INDEX_20] = colorTable[row][1];
				resolvedColors[row][INDEX_27] = colorTable[row][2];
				resolvedColors[row][INDEX_28] = colorTable[row][3];
				resolvedColors[row][INDEX_23] = colorTable[row][4];
				resolvedColors[row][INDEX_15] = colorTable[row][4];
				resolvedColors[row][INDEX_25] = colorTable[row][5];
				resolvedColors[row][INDEX_14] = colorTable[row][5];
				resolvedColors[row][INDEX_24] = colorTable[row][6];
				resolvedColors[row][INDEX_26] = colorTable[row][7];
				resolvedColors[row][INDEX_19] = colorTable[row][8];
				resolvedColors[row][INDEX_9] = colorTable[row][8];
				resolvedColors[row][INDEX_4] = colorTable[row][8];
				resolvedColors[row][INDEX_6] = colorTable[row][8];
				resolvedColors[row][INDEX_2] = colorTable[row][8];
				resolvedColors[row][INDEX_16] = colorTable[row][8];
				resolvedColors[row][INDEX_13] = colorTable[row][8];
				resolvedColors[row][INDEX_21] = colorTable[row][9];
				resolvedColors[row][INDEX_22] = colorTable[row][9];
				resolvedColors[row][INDEX_3] = colorTable[row][10];
				resolvedColors[row][INDEX_7] = colorTable[row][10];
				resolvedColors[row][INDEX_8] = colorTable[row][11];
				resolvedColors[row][INDEX_29] = colorTable[row][12];
				resolvedColors[row][INDEX_5] = colorTable[row][13];
				// This slot is fixed at white in both modes rather than read from the table.
				resolvedColors[row][INDEX_30] = 0xFFFFFF;
			}
		}
		// An out-of-range index such as 31 or -1 becomes 0, whose color comes from
		// colorTable[mode][8].
		if (index < 0 || index >= COUNT) {
			index = 0;
		}
		// getMode() is used directly as the row, so it must be 0 or 1.
		return resolvedColors[Settings.getInstance().getMode()][index];
	}

	static {
		// Row 0 serves mode 0 and row 1 serves mode 1.
		colorTable = new int[][] {
				{ 0xC8C8C8, 0x88DF, 0, 0x818181, 0xFFFFFF, 0x35AC0E, 0x75D956, 0, 0xC8C8C8, 0xC8C8C8, 0xFFFFFF,
						0xFFFFFF, 0xFFFFFF, 0x88DF, 0 },
				{ 0x7297A5, 0xB6E3EF, 0, 0x35545C, 0xFFFFFF, 0x35AC0E, 0x75D956, 0, 0x35545C, 0x7297A5, 0x88BDCB,
						0x88BDCB, 0x88BDCB, 0x88BDCB, 0 } };
	}
}
