package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;

/** A start as the program runs it (LoginScreen's StartupThread) after a run that stored its network state. */
public class StartupTest {

    @Test
    public void wapModeAndTheMonthsTrafficComeBackAndGoIntoLastMonth() throws Exception {
        MediaTestEnv.phone();
        // what the last run stored on its way out: WAP mode, 763279 bytes, in the month before this one
        NetworkMode.setEnabled(true);
        // Stores WAP mode and 763279 bytes, then sets other live values so the checks below can
        // only pass from the stored ones.
        NetworkMode.setTotalBytes(763279L);
        NetworkMode.save();
        NetworkMode.setEnabled(false);
        NetworkMode.setTotalBytes(1L);
        Field lastMonth = Settings.class.getDeclaredField("lastMonth");
        lastMonth.setAccessible(true);
        // The month before this one: (month + 11) % 12, so January (0) gives December (11).
        lastMonth.setInt(Settings.getInstance(), (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12);
        Settings.getInstance().save();

        new LoginScreen();
        assertTrue(MediaTestEnv.waitFor(10000, () -> Settings.getInstance().getLastMonthTraffic() == 763279L));
        // The stored traffic moves to last month and this month's count starts at 0.
        assertEquals(0L, HttpCommunicator.getTotalBytes());
        Field useProxy = HttpCommunicator.class.getDeclaredField("useProxy");
        useProxy.setAccessible(true);
        assertTrue(useProxy.getBoolean(null));
    }
}
