/*
 * Drives each main-menu entry on the MIDlet that Emulator starts and checks the screen it leads
 * to. The score lives in record 1 of the "CW_Score" store as newline-separated text; writeRecord
 * and readRecord set and read it directly, and stored reads CrazyWestern's private static fields,
 * so tests can compare what the MIDlet loads and saves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The menu's jobs, run on the real MIDlet in MicroEmulator. */
public class MenuJobsTest {

    /**
     * The first record added to an empty store gets id 1, so both branches write the same record
     * that readRecord and the MIDlet use.
     */
    static void writeRecord(String record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("CW_Score", true);
        byte[] bytes = record.getBytes();
        if (store.getNumRecords() < 1) store.addRecord(bytes, 0, bytes.length);
        else store.setRecord(1, bytes, 0, bytes.length);
        store.closeRecordStore();
    }

    /**
     * Creating the store if missing means an empty store fails at getRecord(1) rather than at the
     * open.
     */
    static String readRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("CW_Score", true);
        String record = new String(store.getRecord(1));
        store.closeRecordStore();
        return record;
    }

    /**
     * getInt(null) works only because the named field is static.
     */
    static int stored(String name) throws Exception {
        java.lang.reflect.Field f = CrazyWestern.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void startShowsTheSplashThenTheMainMenu() throws Exception {
        Emulator.start();
        // The splash is the first screen shown, and the menu comes more than 1.5 seconds after it.
        assertTrue(((MessageCanvas) Emulator.firstScreen).isSplash);
        List menu = Emulator.menu();
        assertTrue(System.currentTimeMillis() - Emulator.firstShown > 1500);
        assertEquals("Crazy Western", menu.getTitle());
        String[] entries = {"New Game", "Sound", "Best Score", "Instructions", "About", "Quit"};
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) assertEquals(entries[i], menu.getString(i));
    }

    @Test
    public void bestScoreShowsTheStoredBestThenTheMenu() throws Exception {
        Emulator.menu();
        // The record is written before Best Score is chosen, so the tombstone must show 7 and 2
        // read from it.
        writeRecord("7\n2\n-1\n");
        Emulator.choose("Best Score");
        long shown = System.currentTimeMillis();
        MessageCanvas tombstone = (MessageCanvas) Emulator.waitFor(MessageCanvas.class, 1000);
        Vector texts = (Vector) Emulator.field(tombstone, "texts");
        assertEquals("Outlaws Killed", texts.elementAt(0));
        assertEquals("7", texts.elementAt(1));
        assertEquals("Towns Saved", texts.elementAt(2));
        assertEquals("2", texts.elementAt(3));
        // menu() waits up to 5 seconds for the List; the timing check shows the tombstone stayed
        // more than 2.5 seconds.
        assertEquals("Crazy Western", Emulator.menu().getTitle());
        assertTrue(System.currentTimeMillis() - shown > 2500);
    }

    @Test
    public void recordRoundTripAndDefaults() throws Exception {
        Emulator.start();
        // Any store left by earlier tests is deleted and failure ignored, so retrieveData with no
        // store must give 0 and 0.
        try { RecordStore.deleteRecordStore("CW_Score"); } catch (Exception none) { }
        writeRecord("9\n3\n-1\n");
        RecordStore.deleteRecordStore("CW_Score");
        CrazyWestern.retrieveData();
        assertEquals(0, stored("outlaws"));
        assertEquals(0, stored("towns"));

        // retrieveData loads 9 and 3, the record is blanked, and storeData must write the loaded
        // values back as the same text.
        writeRecord("9\n3\n-1\n");
        CrazyWestern.retrieveData();
        writeRecord("");
        CrazyWestern.storeData();
        assertEquals("9\n3\n-1\n", readRecord());

        // A record that does not parse resets outlaws and towns to 0 and expiryDate to -1.
        writeRecord("not a score");
        CrazyWestern.retrieveData();
        assertEquals(0, stored("outlaws"));
        assertEquals(0, stored("towns"));
        assertEquals(-1, CrazyWestern.expiryDate);
    }

    @Test
    public void soundChoicesShowDoneAndReturnToTheMenu() throws Exception {
        new MenuScreen(Emulator.midlet, Emulator.display).setMenu(MenuScreen.HELP_MENU);
        Emulator.choose("Sound");
        List sound = Emulator.menu();
        assertEquals("Sound", sound.getTitle());
        // Entry 0 is Sound On and entry 1 Sound Off, and the selection follows soundOn.
        assertEquals(CrazyWestern.soundOn ? 0 : 1, sound.getSelectedIndex());

        Emulator.choose("Sound Off");
        // A "Done" alert confirms the choice before the menu returns.
        assertEquals("Done", ((Alert) Emulator.waitFor(Alert.class, 1000)).getString());
        assertFalse(CrazyWestern.soundOn);
        assertEquals("Crazy Western", Emulator.menu().getTitle());

        Emulator.choose("Sound");
        assertEquals(1, Emulator.menu().getSelectedIndex());
        // Leaving the Sound list by Back keeps soundOn unchanged.
        Emulator.back();
        assertEquals("Crazy Western", Emulator.menu().getTitle());
        assertFalse(CrazyWestern.soundOn);

        Emulator.choose("Sound");
        Emulator.choose("Sound On");
        Emulator.waitFor(Alert.class, 1000);
        assertTrue(CrazyWestern.soundOn);
        assertEquals("Crazy Western", Emulator.menu().getTitle());
    }

    @Test
    public void instructionsAndAboutShowTheirTextsAndGoBack() throws Exception {
        Emulator.choose("Instructions");
        TextForm instructions = (TextForm) Emulator.waitFor(TextForm.class, 1000);
        assertEquals(Strings.instructionsText, ((StringItem) instructions.get(0)).getText());
        Emulator.back();
        Emulator.choose("About");
        TextForm about = (TextForm) Emulator.waitFor(TextForm.class, 1000);
        assertEquals("Crazy Western (1.0.0)\n", ((StringItem) about.get(0)).getText());
        assertEquals(Strings.copyrightText + Strings.nonCommercialText, ((StringItem) about.get(1)).getText());
        Emulator.back();
        assertEquals("Crazy Western", Emulator.menu().getTitle());
    }
}
