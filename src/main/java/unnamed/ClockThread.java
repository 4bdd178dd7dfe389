/*
 * Runs a background loop that sleeps 50 ms per pass and drives the timed effects of MainCanvas
 * from one thread: backlight flashing, the delayed close of a popup or menu panel, clearing a
 * status message, refreshing the title with an hour:minute clock, and key auto-repeat. Other code
 * arms these timers through setBacklight, setAutoClose and setMessageTimeout. Each pass of run
 * counts them down in 50 ms steps, so a delay of 1000 lasts about 20 passes plus loop overhead.
 * The timer fields are plain fields shared between those callers and the loop, with no
 * synchronization.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class ClockThread extends Thread {
    private final MainCanvas canvas;
    private Calendar calendar;
    private int tickCount;
    private boolean closePopup;
    private int closePanelId;
    private int closeTimer;
    /**
     * Remaining flash passes; -1 means flash with no limit, because run only decrements positive
     * values.
     */
    private int backlightTicks;
    private boolean backlightFlash;
    private final int repeatInterval;
    private final int clockInterval;
    private int messageSerial;
    private int messageTimer;
    /**
     * Passing true starts flashing with no end. Passing false does not stop a running flash at
     * once: it lets it go on for 300 more passes, about 15 seconds, and those passes count only
     * while the canvas is on screen.
     */
    public final void setBacklight(boolean flash) {
        if (flash) {
            backlightFlash = flash;
            backlightTicks = -1;
        } else {
            backlightTicks = 300;
        }
    }

    /**
     * delay is in milliseconds; popup picks panel slot 2 and clearPopup, otherwise slot 1 and
     * restoreMenu.
     */
    public final void setAutoClose(boolean popup, int panelId, int delay) {
        closePopup = popup;
        closePanelId = panelId;
        closeTimer = delay;
    }

    /**
     * After delay milliseconds, the message bar is asked to clear the message with this serial.
     */
    public final void setMessageTimeout(int serial, int delay) {
        messageSerial = serial;
        messageTimer = delay;
    }

    public ClockThread(MainCanvas owner) {
        canvas = owner;
        tickCount = 0;
        closePopup = true;
        closePanelId = -1;
        closeTimer = -1;
        backlightTicks = 0;
        clockInterval = 800;
        repeatInterval = 2;
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date());
    }

    public final void run() {
        while (true) {
            try {
                sleep(50L);
            } catch (InterruptedException x) {
                x.printStackTrace();
            }
            // Flashing, and the countdown of backlightTicks, happen only while the canvas is the
            // current displayable.
            if (backlightFlash && MainCanvas.getDisplay(canvas) != null && MainCanvas.getDisplay(canvas).getCurrent().equals(canvas)) {
                MainCanvas.getDisplay(canvas).flashBacklight(200);
                if (backlightTicks > 0) {
                    backlightTicks -= 1;
                    if (backlightTicks <= 0) {
                        backlightFlash = false;
                    }
                }
            }
            // The timed close fires only if the panel is still open and is still the last one
            // shown; otherwise it is dropped.
            if (closePanelId >= 0 && closeTimer > 0) {
                if (((closePopup ? MainCanvas.getPanels(canvas)[2] : MainCanvas.getPanels(canvas)[1]) != null) && (closePanelId == MainCanvas.getActionCount(canvas))) {
                    closeTimer -= 50;
                    if (closeTimer <= 0) {
                        if (closePopup) {
                            canvas.clearPopup();
                        } else {
                            canvas.restoreMenu();
                        }
                        closePanelId = -1;
                        closeTimer = -1;
                    }
                } else {
                    closePanelId = -1;
                    closeTimer = -1;
                }
            }
            if (messageTimer > 0) {
                messageTimer -= 50;
                if (messageTimer <= 0) {
                    ContentPanel.getMessageBar().clearIfSerial(messageSerial);
                }
            }
            // tickCount counts passes, so the title clock refreshes on pass 0 and then on every
            // 800th pass, roughly every 40 seconds.
            if (tickCount % clockInterval == 0) {
                StringBuffer timeBuffer = new StringBuffer();
                calendar.setTime(new Date());
                // GMT clock shifted by 8 hours
                int hour = calendar.get(Calendar.HOUR_OF_DAY) + 8;
                int minute = calendar.get(Calendar.MINUTE);
                // Example: 18:05 GMT gives hour 26, which becomes 2 and is shown as "02:05".
                hour %= 24;
                if (hour < 10) {
                    timeBuffer.append("0");
                }
                timeBuffer.append(hour);
                timeBuffer.append(":");
                if (minute < 10) {
                    timeBuffer.append("0");
                }
                timeBuffer.append(minute);
                MainCanvas.setTitle(canvas, timeBuffer.toString());
            }
            // While a key is held (lastKey >= 0), the repeat count rises on every second pass. A
            // repeat is dispatched when the count reaches 3, none at 4, and one at every step from
            // 5 on; counting from 0, that puts the first repeat near 300 ms and later ones about
            // every 100 ms.
            if (MainCanvas.getLastKey(canvas) >= 0 && tickCount % repeatInterval == 0) {
                MainCanvas.incrementRepeatCount(canvas);
                if (MainCanvas.getRepeatCount(canvas) >= 5) {
                    MainCanvas.dispatchRepeat(canvas, MainCanvas.getLastKey(canvas), 2);
                } else if (MainCanvas.getRepeatCount(canvas) == 3) {
                    MainCanvas.dispatchRepeat(canvas, MainCanvas.getLastKey(canvas), 2);
                }
            }
            tickCount += 1;
            // Keeps the pass counter within 0..262143.
            if (tickCount > 262143) {
                tickCount = 0;
            }
        }
    }

}
