import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quit, in a JVM of its own since it ends the MIDlet. */
public class QuitJobTest {
    @Test
    public void quitDestroysTheMidlet() throws Exception {
        // Quit ends the MIDlet for the whole JVM. Its context must be gone within 300 ms.
        Emulator.menu();
        assertNotNull(MIDletBridge.getMIDletContext(Emulator.midlet));
        Emulator.choose("Quit");
        Thread.sleep(300);
        assertNull(MIDletBridge.getMIDletContext(Emulator.midlet));
    }
}
