import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void startShowsLoadingScreenThenMenu() throws Exception {
        assertEquals(1, GameCanvas.menuIndex);
    }
}
