package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The built /res/en.lng read through TextResources the way StartupThread loads it.
 */
public class TextResourcesTest {

    @Test
    public void loadsMenuAndMessageTexts() {
        TextResources.load();
        assertEquals("Exit", TextResources.getText("m027"));
        assertEquals("Exit the program?", TextResources.getText("t022"));
        // a text that code appends a value to keeps its trailing space
        assertEquals("Added ", TextResources.getText("t019"));
        // A key the file does not hold gives the empty string, not null.
        assertEquals("", TextResources.getText("x999"));
    }
}
