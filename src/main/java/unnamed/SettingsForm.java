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

/**
 * Settings screen with three tabs: playback, keypad and network. Controls are built lazily per
 * tab, and changes are applied when the form is left.
 */
final public class SettingsForm extends Form implements CommandListener, ItemStateListener {

    /**
     * backCommand (m031, "Save") applies changes directly. saveCommand (m035, "Back") first asks
     * whether to save when anything changed.
     */
    private Command backCommand = new Command(TextResources.getText("m031"), Command.SCREEN, 0);
    private Command resetCommand = new Command(TextResources.getText("m032"), Command.SCREEN, 0);
    private Command confirmResetCommand = new Command(TextResources.getText("m026"), Command.SCREEN, 0);
    private Command cancelCommand = new Command(TextResources.getText("m034"), Command.SCREEN, 1);
    private Command saveCommand = new Command(TextResources.getText("m035"), Command.BACK, 1);
    private Command confirmSaveCommand = new Command(TextResources.getText("m036"), Command.SCREEN, 0);
    private Command discardCommand = new Command(TextResources.getText("m037"), Command.BACK, 1);
    private ChoiceGroup categoryGroup = new ChoiceGroup(null, ChoiceGroup.POPUP);
    final public static String categories[] = new String[]{TextResources.getText("m028"), TextResources.getText("m029"),
        TextResources.getText("m030")};
    private int category = 0;
    private Display display;
    // controls -sound/playback
    private ChoiceGroup playModeGroup;
    private ChoiceGroup autoPlayGroup;
    private ChoiceGroup repeatGroup;
    private ChoiceGroup shuffleGroup;
    private ChoiceGroup vibrateGroup;
    private TextField limitField;
    // controls -network
    private ChoiceGroup networkGroup;
    private ChoiceGroup threadGroup;
    private ChoiceGroup trackGroup;
    private final Settings settings;
    private boolean settingsChanged = false;
    private boolean prefsChanged = false;
    private boolean networkChanged = false;
    // controls -keypad
    private KeypadItem[] items;
    private int[] itemValues;

    public SettingsForm(int category) {
        super(TextResources.getText("t142"));
        settings = Settings.getInstance();
        this.category = category;
        display = MainCanvas.getInstance().getDisplay();

        addCommand(backCommand);
        addCommand(resetCommand);
        addCommand(saveCommand);

        setItemStateListener(this);
        setCommandListener(this);

        // append top level tabs
        for (int i = 0; i < categories.length; i++) {
            // append the category group
            categoryGroup.append(categories[i], null);
        }

        // set current selection as per request
        categoryGroup.setSelectedIndex(this.category, true);
        // Builds the first tab by hand, since setting the selection from code does not notify the
        // listener.
        itemStateChanged(categoryGroup);
    }

    public final void itemStateChanged(Item item) {

        // Switching tabs rebuilds the form. Controls that were already built keep their edited
        // values.
        if (item.equals(categoryGroup)) {
            deleteAll();
            append(categoryGroup);

            category = categoryGroup.getSelectedIndex();
            switch (category) {
                case 0:
                    ensureSoundGroups();
                    append(playModeGroup);
                    append(autoPlayGroup);
                    append(repeatGroup);
                    append(shuffleGroup);
                    append(vibrateGroup);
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
                    append(threadGroup);
                    append(trackGroup);
                    break;
            }
        }
    }

    /**
     * Handles the form's commands and those of its confirmation alerts.
     */
    public final void commandAction(Command c, Displayable d) {

        if (c.equals(backCommand)) {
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
            // Reset needs every control, even tabs never opened, so all are built before defaults
            // are set.
            ensureSoundGroups();
            ensureNetworkGroups();
            ensureItems();

            playModeGroup.setSelectedIndex(0, true);
            autoPlayGroup.setSelectedIndex(0, true);
            repeatGroup.setSelectedIndex(0, true);
            shuffleGroup.setSelectedIndex(0, true);
            vibrateGroup.setSelectedIndex(0, true);
            limitField.setString("50");

            networkGroup.setSelectedIndex(0, true);
            // Index 2 is shown as "3" in the list, which applySettings stores as sortOrder 3.
            threadGroup.setSelectedIndex(2, true);
            trackGroup.setSelectedIndex(0, true);
            int defValues[] = settings.createDefaultKeyMap();
            int values[];

            // Picks 10 of the default values, matching the 10-entry layout read back in
            // applySettings.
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
            // The defaults are applied only if the keypad has exactly 10 items.
            if (values.length == items.length) {
                for (int i = 0; i < items.length; i++) {
                    items[i].setIndex(values[i]);
                }
            }
            display.setCurrent(this);
        } else if (c.equals(cancelCommand)) {
            display.setCurrent(this);
        } else if (c.equals(saveCommand)) {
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
     * With dryRun true, this only reports whether anything differs. Otherwise it writes every
     * value back and starts a ShutdownTask. The changed flags are fields, so they stay set across
     * calls.
     */
    private boolean applySettings(boolean dryRun) {
        int playingMode = settings.getMode();
        int maxTracks = settings.trafficLimitMb;
        String strTracks = maxTracks + "";
        // These values are read from the same getters that filled each group, and written back
        // through the matching setters below.
        boolean autoPlay$ = MusicPlayer.getInstance().isKeepStreamed();
        boolean repeat$ = MusicPlayer.getInstance().isOnlineArt();
        boolean shuffle$ = MusicPlayer.getInstance().isOnlineLyrics();
        boolean vibrate = settings.backlightOn;

        int itemValues[] = settings.getShortcutKeys();
        boolean wap = NetworkMode.isEnabled();
        int sortOrder = MusicPlayer.getInstance().getRetryLimit();
        boolean trackInfo = settings.trackInfo;
        if (playModeGroup != null) {
            int freshMode = playModeGroup.getSelectedIndex();
            if (freshMode != playingMode) {
                playingMode = freshMode;
                settingsChanged = true;
            }
        }

        if (trackGroup != null) {
            boolean fresh = (trackGroup.getSelectedIndex() == 0);
            if (fresh != trackInfo) {
                trackInfo = fresh;
                settingsChanged = true;
            }
        }

        if (limitField != null) {
            String freshStrTracks = limitField.getString();
            if (freshStrTracks == null) {
                freshStrTracks = "";
            }
            if (!freshStrTracks.equals(strTracks)) {
                strTracks = freshStrTracks;
                settingsChanged = true;
            }
        }
        if (autoPlayGroup != null) {
            boolean fresh = (autoPlayGroup.getSelectedIndex() == 0);
            if (fresh != autoPlay$) {

                autoPlay$ = fresh;
                prefsChanged = true;
            }
        }

        if (repeatGroup != null) {
            boolean fresh = (repeatGroup.getSelectedIndex() == 0);
            if (fresh != repeat$) {

                repeat$ = fresh;
                prefsChanged = true;
            }
        }

        if (shuffleGroup != null) {
            boolean fresh = (shuffleGroup.getSelectedIndex() == 0);
            if (fresh != shuffle$) {

                shuffle$ = fresh;
                prefsChanged = true;
            }
        }

        if (vibrateGroup != null) {
            boolean fresh = (vibrateGroup.getSelectedIndex() == 0);
            if (fresh != vibrate) {

                vibrate = fresh;
                settingsChanged = true;
            }
        }

        if (items != null) {
            int freshValues[] = new int[items.length];
            for (int i = 0; i < freshValues.length; i++) {
                freshValues[i] = items[i].getIndex();
            }
            // A length mismatch skips the comparison, so keypad edits are ignored.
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
            boolean fresh = (networkGroup.getSelectedIndex() == 0);
            if (fresh != wap) {

                wap = fresh;
                networkChanged = true;
            }
        }

        if (threadGroup != null) {
            // The list indexes 0..4 map to sortOrder 1..5.
            int fresh = threadGroup.getSelectedIndex() + 1;
            if (fresh != sortOrder) {

                sortOrder = fresh;
                prefsChanged = true;
            }
        }

        boolean hasSettingsChanged = (prefsChanged || networkChanged
                || settingsChanged);

        if (!dryRun) {
            settings.setMode(playingMode);
            settings.backlightOn = vibrate;
            // Expands the 10 edited values to 14 slots. Slots 4,5 repeat 2,3 and slots 10,11
            // repeat 8,9, e.g. {a,b,c,d,e,f,g,h,i,j} becomes {a,b,c,d,c,d,e,f,g,h,g,h,i,j}.
            int itemVals[] = new int[]{itemValues[0], itemValues[1], itemValues[2], itemValues[3], itemValues[2], itemValues[3], itemValues[4],
                itemValues[5], itemValues[6], itemValues[7], itemValues[6],
                itemValues[7], itemValues[8], itemValues[9]};
            settings.setKeyMap(itemVals);
            PlayerMenu.getInstance().refreshPlaylistIcons();
            settings.trackInfo = trackInfo;
            // An empty field is stored as 0. The field is NUMERIC with a maximum of 3 characters.
            settings.trafficLimitMb = (strTracks.length() == 0) ? 0 : Integer
                    .parseInt(strTracks);

            NetworkMode.setEnabled(wap);
            HttpCommunicator.setProxy(wap);
            MusicPlayer.getInstance().setKeepStreamed(autoPlay$);
            KeyValueStore.getInstance().setOnline(repeat$);
            PlaybackController.getInstance().setOnlineLyrics(shuffle$);
            MusicPlayer.getInstance().setRetryLimit(sortOrder);

            new ShutdownTask(this).start();
        }
        return hasSettingsChanged;
    }

    private void ensureItems() {
        if (items == null) {
            itemValues = settings.getShortcutKeys();
            // There is one item per menu label, and the shared array is passed to each item.
            items = new KeypadItem[PlayerMenu.shortcutLabels.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = new KeypadItem(items, PlayerMenu.shortcutLabels[i],
                        itemValues[i]);
            }
        }
    }

    private void ensureSoundGroups() {
        if (playModeGroup == null) {
            playModeGroup = new ChoiceGroup(TextResources.getText("m019"), ChoiceGroup.POPUP);
            playModeGroup.append(TextResources.getText("m006"), null);
            playModeGroup.append(TextResources.getText("m007"), null);
            playModeGroup.setSelectedIndex(settings.getMode(), true);
        }
        if (autoPlayGroup == null) {
            autoPlayGroup = createToggleGroup(TextResources.getText("m003"), MusicPlayer.getInstance().isKeepStreamed());
        }
        if (repeatGroup == null) {
            repeatGroup = createToggleGroup(TextResources.getText("t145"), MusicPlayer.getInstance().isOnlineArt());
        }
        if (shuffleGroup == null) {
            shuffleGroup = createToggleGroup(TextResources.getText("t146"), MusicPlayer.getInstance().isOnlineLyrics());
        }
        if (vibrateGroup == null) {
            vibrateGroup = createToggleGroup(TextResources.getText("t147"), settings.backlightOn);
        }
        if (limitField == null) {
            limitField = new TextField(TextResources.getText("t148"), settings.trafficLimitMb
                    + "", 3, TextField.NUMERIC);
        }
    }

    private void ensureNetworkGroups() {
        if (networkGroup == null) {
            networkGroup = new ChoiceGroup(TextResources.getText("t149"), ChoiceGroup.POPUP);
            networkGroup.append("wap", null);
            networkGroup.append("net", null);
            networkGroup.setSelectedIndex(((NetworkMode.isEnabled()) ? 0 : 1), true);
        }
        if (threadGroup == null) {
            threadGroup = new ChoiceGroup(TextResources.getText("t150"), ChoiceGroup.POPUP);
            threadGroup.append("1", null);
            threadGroup.append("2", null);
            threadGroup.append("3", null);
            threadGroup.append("4", null);
            threadGroup.append("5", null);
            threadGroup.setSelectedIndex(MusicPlayer.getInstance().getRetryLimit() - 1, true);
        }
        if (trackGroup == null) {
            trackGroup = createToggleGroup(TextResources.getText("t151"), settings.trackInfo);
        }
    }

    /**
     * Index 0 means on and index 1 means off. applySettings reads back selection 0 as true.
     */
    private static ChoiceGroup createToggleGroup(String title, boolean option) {
        ChoiceGroup group = new ChoiceGroup(title, ChoiceGroup.POPUP);
        group.append(TextResources.getText("t152"), null);
        group.append(TextResources.getText("t153"), null);
        group.setSelectedIndex(option ? 0 : 1, true);
        return group;
    }

// Bytecode optimization accessor methods:
    static boolean getNetworkChanged(SettingsForm form) {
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
