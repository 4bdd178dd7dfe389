/*
 * Builds a three-tab settings form in which the category popup swaps the visible controls among
 * sound and playback options, keypad shortcut items and network options. Controls are created the
 * first time their tab is needed and are then kept, so edits survive tab switches until
 * applySettings reads them back. applySettings compares each created control with the values held
 * by Settings, MusicPlayer and NetworkMode and raises change flags. It then either only reports
 * whether anything changed or writes every value out and starts a ShutdownTask. Reset and Back
 * open confirmation alerts whose commands come back to commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

final public class SettingsForm extends Form implements CommandListener, ItemStateListener {

    /**
     * saveCommand (m031, "Save") applies changes directly. backCommand (m035, "Back") first asks
     * whether to save when anything changed.
     */
    private Command saveCommand = new Command(TextResources.getText("m031"), Command.SCREEN, 0);
    /**
     * Reset opens an alert carrying confirmResetCommand and cancelCommand; confirmSaveCommand and
     * discardCommand belong to the alert that Back shows.
     */
    private Command resetCommand = new Command(TextResources.getText("m032"), Command.SCREEN, 0);
    private Command confirmResetCommand = new Command(TextResources.getText("m026"), Command.SCREEN, 0);
    private Command cancelCommand = new Command(TextResources.getText("m034"), Command.SCREEN, 1);
    private Command backCommand = new Command(TextResources.getText("m035"), Command.BACK, 1);
    private Command confirmSaveCommand = new Command(TextResources.getText("m036"), Command.SCREEN, 0);
    private Command discardCommand = new Command(TextResources.getText("m037"), Command.BACK, 1);
    private ChoiceGroup categoryGroup = new ChoiceGroup(null, ChoiceGroup.POPUP);
    /**
     * Tab labels in the order of the category indexes: 0 shows sound and playback, 1 the keypad
     * items and 2 network, as used by itemStateChanged and the constructor argument.
     */
    final public static String categories[] = new String[]{TextResources.getText("m028"), TextResources.getText("m029"),
        TextResources.getText("m030")};
    private int category = 0;
    private Display display;
    // controls -sound/playback
    private ChoiceGroup themeGroup;
    private ChoiceGroup keepSongsGroup;
    private ChoiceGroup albumArtGroup;
    private ChoiceGroup lyricsGroup;
    private ChoiceGroup backlightGroup;
    private TextField limitField;
    // controls -network
    private ChoiceGroup networkGroup;
    private ChoiceGroup retriesGroup;
    private ChoiceGroup trackGroup;
    private final Settings settings;
    /**
     * Nothing in this class clears these flags, so a change seen by the dry run from Back is still
     * reported later. Settings covers theme, track info, limit, backlight and keys; prefs covers
     * keep-songs, album art, lyrics and retries; network covers the wap choice.
     */
    private boolean settingsChanged = false;
    private boolean prefsChanged = false;
    private boolean networkChanged = false;
    // controls -keypad
    private KeypadItem[] items;
    /**
     * Shortcut key values read from Settings when the keypad items are first built; applySettings
     * works on a local of the same name instead.
     */
    private int[] itemValues;

    public SettingsForm(int category) {
        super(TextResources.getText("t142"));
        settings = Settings.getInstance();
        this.category = category;
        // Used to show the confirmation alerts and to return to this form from them.
        display = MainCanvas.getInstance().getDisplay();

        addCommand(saveCommand);
        addCommand(resetCommand);
        addCommand(backCommand);

        setItemStateListener(this);
        setCommandListener(this);

        // append top level tabs
        for (int i = 0; i < categories.length; i++) {
            // append the category group
            categoryGroup.append(categories[i], null);
        }

        // set current selection as per request
        categoryGroup.setSelectedIndex(this.category, true);
        // Calling the listener directly builds the first tab, because a selection set from code is
        // not reported to the ItemStateListener.
        itemStateChanged(categoryGroup);
    }

    public final void itemStateChanged(Item item) {

        // Only the category popup rebuilds the form; other controls keep their values until
        // applySettings reads them.
        if (item.equals(categoryGroup)) {
            // deleteAll also removes the popup, so it is appended again first to stay at the top.
            deleteAll();
            append(categoryGroup);

            category = categoryGroup.getSelectedIndex();
            switch (category) {
                case 0:
                    ensureSoundGroups();
                    append(themeGroup);
                    append(keepSongsGroup);
                    append(albumArtGroup);
                    append(lyricsGroup);
                    append(backlightGroup);
                    append(limitField);
                    break;
                case 1:
                    ensureItems();
                    for (int i = 0; i < items.length; i++) {
                        append(items[i]);
                    }
                    break;
                case 2:
                    ensureNetworkGroups();
                    append(networkGroup);
                    append(retriesGroup);
                    append(trackGroup);
                    break;
            }
        }
    }

    /**
     * Handles the form's commands and those of its confirmation alerts.
     */
    public final void commandAction(Command c, Displayable d) {

        // Save writes without asking, even when nothing changed, and then returns to the main
        // display.
        if (c.equals(saveCommand)) {
            applySettings(false);
            MainCanvas.getInstance().refreshDisplay();
        } else if (c.equals(resetCommand)) {
            Alert confirm = new Alert("");
            confirm.setString(TextResources.getText("t143"));
            confirm.setType(AlertType.CONFIRMATION);
            confirm.setTimeout(Alert.FOREVER);
            confirm.addCommand(confirmResetCommand);
            confirm.addCommand(cancelCommand);
            confirm.setCommandListener(this);
            display.setCurrent(confirm);
        } else if (c.equals(confirmResetCommand)) {
            // Every control is created first because reset can be chosen before some tabs were
            // ever opened; reset only changes the controls, and nothing is stored until Save or
            // Back.
            ensureSoundGroups();
            ensureNetworkGroups();
            ensureItems();

            // Defaults: index 0 of each toggle means on, index 0 of the theme popup is mode 0, and
            // index 0 of the network popup is wap.
            themeGroup.setSelectedIndex(0, true);
            keepSongsGroup.setSelectedIndex(0, true);
            albumArtGroup.setSelectedIndex(0, true);
            lyricsGroup.setSelectedIndex(0, true);
            backlightGroup.setSelectedIndex(0, true);
            limitField.setString("50");

            networkGroup.setSelectedIndex(0, true);
            // Index 2 is shown as "3" in the list, which applySettings stores as retries 3.
            retriesGroup.setSelectedIndex(2, true);
            trackGroup.setSelectedIndex(0, true);
            // The default map must have at least 14 entries; the ten picked positions are the ones
            // applySettings fills from distinct item values, so this is the inverse of that
            // expansion.
            int defValues[] = settings.createDefaultKeyMap();
            int values[];

            values = new int[]{
                defValues[0],
                defValues[1],
                defValues[2],
                defValues[3],
                defValues[6],
                defValues[7],
                defValues[8],
                defValues[9],
                defValues[12],
                defValues[13]
            };
            // Applied only when there are exactly ten keypad items, matching the ten picked
            // values.
            if (values.length == items.length) {
                for (int i = 0; i < items.length; i++) {
                    items[i].setIndex(values[i]);
                }
            }
            display.setCurrent(this);
        } else if (c.equals(cancelCommand)) {
            display.setCurrent(this);
        } else if (c.equals(backCommand)) {
            // Dry run: the flags are raised but nothing is written; the alert appears only if some
            // flag is set.
            if (applySettings(true)) {
                Alert confirm = new Alert("");
                confirm.setString(TextResources.getText("t144"));
                confirm.setType(AlertType.CONFIRMATION);
                confirm.setTimeout(Alert.FOREVER);
                confirm.addCommand(confirmSaveCommand);
                confirm.addCommand(discardCommand);
                confirm.setCommandListener(this);
                display.setCurrent(confirm);
            } else {
                MainCanvas.getInstance().refreshDisplay();
            }
        } else if (c.equals(confirmSaveCommand)) {
            applySettings(false);
            MainCanvas.getInstance().refreshDisplay();
        } else if (c.equals(discardCommand)) {
            MainCanvas.getInstance().refreshDisplay();
        }
    }

    /**
     * Starts from the stored values, replaces each one with its control's value when the control
     * exists and differs, and raises the matching flag. Controls of tabs never opened are null, so
     * their stored values are kept. With dryRun true nothing is written, and the result tells Back
     * whether to ask.
     */
    private boolean applySettings(boolean dryRun) {
        int theme = settings.getMode();
        int limit = settings.trafficLimitMb;
        String limitText = limit + "";
        boolean keepSongs = MusicPlayer.getInstance().isKeepStreamed();
        boolean albumArt = MusicPlayer.getInstance().isOnlineArt();
        boolean lyrics = MusicPlayer.getInstance().isOnlineLyrics();
        boolean backlight = settings.backlightOn;

        // A local that shadows the field; it is replaced by the item values only when at least one
        // key differs.
        int itemValues[] = settings.getShortcutKeys();
        boolean wap = NetworkMode.isEnabled();
        int retries = MusicPlayer.getInstance().getRetryLimit();
        boolean trackInfo = settings.trackInfo;
        if (themeGroup != null) {
            int freshTheme = themeGroup.getSelectedIndex();
            if (freshTheme != theme) {
                theme = freshTheme;
                settingsChanged = true;
            }
        }

        if (trackGroup != null) {
            // Toggle groups map index 0 to true and index 1 to false, as built by
            // createToggleGroup.
            boolean fresh = (trackGroup.getSelectedIndex() == 0);
            if (fresh != trackInfo) {
                trackInfo = fresh;
                settingsChanged = true;
            }
        }

        if (limitField != null) {
            String freshLimitText = limitField.getString();
            if (freshLimitText == null) {
                freshLimitText = "";
            }
            // Compared as text, so typing "050" where 50 is stored counts as a change even though
            // it parses to the same number.
            if (!freshLimitText.equals(limitText)) {
                limitText = freshLimitText;
                settingsChanged = true;
            }
        }
        if (keepSongsGroup != null) {
            boolean fresh = (keepSongsGroup.getSelectedIndex() == 0);
            if (fresh != keepSongs) {

                keepSongs = fresh;
                prefsChanged = true;
            }
        }

        if (albumArtGroup != null) {
            boolean fresh = (albumArtGroup.getSelectedIndex() == 0);
            if (fresh != albumArt) {

                albumArt = fresh;
                prefsChanged = true;
            }
        }

        if (lyricsGroup != null) {
            boolean fresh = (lyricsGroup.getSelectedIndex() == 0);
            if (fresh != lyrics) {

                lyrics = fresh;
                prefsChanged = true;
            }
        }

        if (backlightGroup != null) {
            boolean fresh = (backlightGroup.getSelectedIndex() == 0);
            if (fresh != backlight) {

                backlight = fresh;
                settingsChanged = true;
            }
        }

        if (items != null) {
            int freshValues[] = new int[items.length];
            for (int i = 0; i < freshValues.length; i++) {
                freshValues[i] = items[i].getIndex();
            }
            // Keys are compared only when the stored array and the item count have the same
            // length; the first differing position replaces the whole array and ends the scan.
            if (itemValues.length == freshValues.length) {
                for (int i = 0; i < freshValues.length; i++) {
                    if (freshValues[i] != itemValues[i]) {
                        itemValues = freshValues;
                        settingsChanged = true;
                        if (!dryRun) {
                            // reset buffer and cache sizes to their minimum
                            Settings.getInstance().hintCount = 20;
                            Settings.getInstance().tipCount = 20;
                        }
                        break;
                    }
                }
            }
        }

        // network

        if (networkGroup != null) {
            // "wap" is entry 0 of the network popup, so index 0 means enabled.
            boolean fresh = (networkGroup.getSelectedIndex() == 0);
            if (fresh != wap) {

                wap = fresh;
                networkChanged = true;
            }
        }

        if (retriesGroup != null) {
            // The list indexes 0..4 map to retries 1..5.
            int fresh = retriesGroup.getSelectedIndex() + 1;
            if (fresh != retries) {

                retries = fresh;
                prefsChanged = true;
            }
        }

        boolean hasSettingsChanged = (prefsChanged || networkChanged
                || settingsChanged);

        if (!dryRun) {
            settings.setMode(theme);
            settings.backlightOn = backlight;
            // Expands the ten item values into a fourteen-slot key map in which positions 4 and 5
            // repeat values 2 and 3, and positions 10 and 11 repeat values 6 and 7, e.g. items
            // a..j give a b c d c d e f g h g h i j.
            int itemVals[] = new int[]{itemValues[0], itemValues[1], itemValues[2], itemValues[3], itemValues[2], itemValues[3], itemValues[4],
                itemValues[5], itemValues[6], itemValues[7], itemValues[6],
                itemValues[7], itemValues[8], itemValues[9]};
            settings.setKeyMap(itemVals);
            PlayerMenu.getInstance().refreshPlaylistIcons();
            settings.trackInfo = trackInfo;
            // An empty field stores 0; any other text goes through Integer.parseInt.
            settings.trafficLimitMb = (limitText.length() == 0) ? 0 : Integer
                    .parseInt(limitText);

            NetworkMode.setEnabled(wap);
            HttpCommunicator.setProxy(wap);
            MusicPlayer.getInstance().setKeepStreamed(keepSongs);
            KeyValueStore.getInstance().setOnline(albumArt);
            PlaybackController.getInstance().setOnlineLyrics(lyrics);
            MusicPlayer.getInstance().setRetryLimit(retries);

            // Runs only after every value above is written; the static accessors at the end of the
            // class give access to this form's change flags and Settings.
            new ShutdownTask(this).start();
        }
        return hasSettingsChanged;
    }

    private void ensureItems() {
        if (items == null) {
            // Built once from the stored shortcut keys; PlayerMenu.shortcutLabels sets the item
            // count, and each KeypadItem receives the shared items array.
            itemValues = settings.getShortcutKeys();
            items = new KeypadItem[PlayerMenu.shortcutLabels.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = new KeypadItem(items, PlayerMenu.shortcutLabels[i],
                        itemValues[i]);
            }
        }
    }

    private void ensureSoundGroups() {
        if (themeGroup == null) {
            themeGroup = new ChoiceGroup(TextResources.getText("m019"), ChoiceGroup.POPUP);
            themeGroup.append(TextResources.getText("m006"), null);
            themeGroup.append(TextResources.getText("m007"), null);
            // The selected index is the mode value itself, so setSelectedIndex needs the stored
            // mode to be 0 or 1.
            themeGroup.setSelectedIndex(settings.getMode(), true);
        }
        if (keepSongsGroup == null) {
            keepSongsGroup = createToggleGroup(TextResources.getText("m003"), MusicPlayer.getInstance().isKeepStreamed());
        }
        if (albumArtGroup == null) {
            albumArtGroup = createToggleGroup(TextResources.getText("t145"), MusicPlayer.getInstance().isOnlineArt());
        }
        if (lyricsGroup == null) {
            lyricsGroup = createToggleGroup(TextResources.getText("t146"), MusicPlayer.getInstance().isOnlineLyrics());
        }
        if (backlightGroup == null) {
            backlightGroup = createToggleGroup(TextResources.getText("t147"), settings.backlightOn);
        }
        if (limitField == null) {
            // Numeric field of at most three characters, filled in with the stored limit.
            limitField = new TextField(TextResources.getText("t148"), settings.trafficLimitMb
                    + "", 3, TextField.NUMERIC);
        }
    }

    private void ensureNetworkGroups() {
        if (networkGroup == null) {
            networkGroup = new ChoiceGroup(TextResources.getText("t149"), ChoiceGroup.POPUP);
            networkGroup.append("wap", null);
            networkGroup.append("net", null);
            // wap is listed first, so an enabled network mode selects index 0.
            networkGroup.setSelectedIndex(((NetworkMode.isEnabled()) ? 0 : 1), true);
        }
        if (retriesGroup == null) {
            retriesGroup = new ChoiceGroup(TextResources.getText("t150"), ChoiceGroup.POPUP);
            retriesGroup.append("1", null);
            retriesGroup.append("2", null);
            retriesGroup.append("3", null);
            retriesGroup.append("4", null);
            retriesGroup.append("5", null);
            // A stored retry limit n selects index n-1, so only limits 1 to 5 fit the list.
            retriesGroup.setSelectedIndex(MusicPlayer.getInstance().getRetryLimit() - 1, true);
        }
        if (trackGroup == null) {
            trackGroup = createToggleGroup(TextResources.getText("t151"), settings.trackInfo);
        }
    }

    private static ChoiceGroup createToggleGroup(String title, boolean option) {
        ChoiceGroup group = new ChoiceGroup(title, ChoiceGroup.POPUP);
        group.append(TextResources.getText("t152"), null);
        group.append(TextResources.getText("t153"), null);
        // A true option selects index 0, the t152 entry, which applySettings reads back as true.
        group.setSelectedIndex(option ? 0 : 1, true);
        return group;
    }

// Bytecode optimization accessor methods:
    static boolean getNetworkChanged(SettingsForm form) {
        // Gives code outside the instance read access to a flag raised by applySettings.
        return form.networkChanged;
    }

    static boolean getPrefsChanged(SettingsForm form) {
        return form.prefsChanged;
    }

    static boolean getSettingsChanged(SettingsForm form) {
        return form.settingsChanged;
    }

    static Settings getSettings(SettingsForm form) {
        return form.settings;
    }
}
