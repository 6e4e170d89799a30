package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsAndReachesMainMenu() throws Exception {
        startToMainMenu();
        ticks(20);
        assertNoErrors();
    }
}
