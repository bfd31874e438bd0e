import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, once for each test JVM, and drives it as the host does:
 * menu choices through the List's select command, keys and soft keys through the display.
 */
public class Emulator {
    static CrazyWestern midlet;
    static Display display;
    /** The first screen the MIDlet showed, and when. */
    static Displayable firstScreen;
    static long firstShown;

    /**
     * Runs once per test JVM, and every test class shares the same MIDlet. The lock keeps two
     * callers from starting two hosts.
     */
    static synchronized CrazyWestern start() throws Exception {
        if (midlet == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice",
                        "128", "128", "CrazyWestern", "--propertiesjad", "CrazyWestern.jad"});
                }
            });
            // A daemon host thread lets the JVM exit when the tests end, even though the emulator
            // never returns.
            host.setDaemon(true);
            host.start();
            // Polls 100 times at 100 ms, about 10 s, for the MIDlet context. If it never appears,
            // midlet stays null.
            for (int i = 0; i < 100 && midlet == null; i++) {
                Thread.sleep(100);
                if (MIDletBridge.getMIDletContext() != null)
                    midlet = (CrazyWestern) MIDletBridge.getMIDletContext().getMIDlet();
            }
            display = Display.getDisplay(midlet);
            // Waits about 1 s (100 × 10 ms) for a first screen, so firstScreen can still be null.
            for (int i = 0; i < 100 && display.getCurrent() == null; i++)
                Thread.sleep(10);
            firstScreen = display.getCurrent();
            // Taken after the screen is seen, so it can be up to 10 ms later than the real
            // showing.
            firstShown = System.currentTimeMillis();
        }
        return midlet;
    }

    /** Waits up to ms for a screen of the given type and returns it. */
    static Displayable waitFor(Class type, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!type.isInstance(display.getCurrent()) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // Checks again after the deadline, so a screen that arrives at the last poll still counts.
        if (!type.isInstance(display.getCurrent()))
            throw new AssertionError("expected " + type.getName() + ", shown: " + display.getCurrent());
        return display.getCurrent();
    }

    /** Waits until the host has replaced the screen shown, as it does a little after setCurrent. */
    static void waitForChange(Displayable shown) throws InterruptedException {
        // Gives up after about 2 s (100 × 20 ms) without failing. Callers then see whatever is
        // shown.
        for (int i = 0; i < 100 && display.getCurrent() == shown; i++)
            Thread.sleep(20);
    }

    static List menu() throws Exception {
        start();
        return (List) waitFor(List.class, 5000);
    }

    static DisplayAccess host() {
        // Commands and keys go through the host's DisplayAccess, the path the device's own input
        // takes.
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Selects the entry with this text in the List shown, as the List's select command does. */
    static void choose(String entry) throws Exception {
        List list = menu();
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(entry)) {
                // Only the first entry with this text is chosen.
                list.setSelectedIndex(i, true);
                host().commandAction(List.SELECT_COMMAND, list);
                waitForChange(list);
                return;
            }
        throw new AssertionError("no entry " + entry);
    }

    /** Invokes the Back command of the screen shown. */
    static void back() throws Exception {
        // getCommands is declared on Displayable and not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(display.getCurrent(), new Object[0]);
        for (int i = 0; i < all.size(); i++)
            if (((Command) all.elementAt(i)).getCommandType() == Command.BACK) {
                Displayable shown = display.getCurrent();
                host().commandAction((Command) all.elementAt(i), shown);
                waitForChange(shown);
                return;
            }
        throw new AssertionError("no Back command");
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field inherited from a
        // superclass is not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static int intField(Object owner, String name) throws Exception {
        // The field must hold an int. Any other type fails the cast.
        return ((Integer) field(owner, name)).intValue();
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
