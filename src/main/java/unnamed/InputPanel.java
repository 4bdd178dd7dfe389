package unnamed;

/**
 * The sleep-timer entry of PlayerMenu.showSleepTimerDialog: a numeric field of up to three digits. The
 * number entered is read back as minutes by MainMenu (3160).
 */
public final class InputPanel extends TextInputScreen {

    public InputPanel() {
        super(2, 3);
    }

    /**
     * The width the dialog centres the field in: three digits and the
     * cursor. The field itself reports no width.
     */
    public final int getPreferredWidth() {
        // Measured on fixed sample text, so the width does not change as digits are typed.
        return TextPainter.defaultFont.stringWidth("000|");
    }

    /**
     * The minutes entered, or 0 when the field is empty.
     */
    public final int getMinutes() {
        final String text = this.getEditor().getText();
        if (text == null || text.length() == 0) {
            return 0;
        }
        try {
            // Text that parseInt rejects gives 0, the same as an empty field, so callers cannot
            // tell the two apart.
            return Integer.parseInt(text);
        } catch (final NumberFormatException ex) {
            return 0;
        }
    }
}
