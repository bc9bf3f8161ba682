import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitSavesAndTheNextStartReadsTheSettingsBack() throws Exception {
        Phone.start();
        while (GameCanvas.menuIndex != 3) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        assertFalse(GameCanvas.soundOn);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SELECT);
        Thread.sleep(2000);

        final RecordStore store = RecordStore.openRecordStore("DeltaCorps", false);
        assertEquals(1, store.getNumRecords());
        final byte[] saved = store.getRecord(store.getNextRecordID() - 1);
        store.closeRecordStore();
        assertEquals(13, saved.length);
        assertEquals("vibration on, sound off", 2, saved[0] & 3);

        // What startApp does first on the next start
        GameCanvas.soundOn = true;
        GameCanvas.readRecord();
        GameCanvas.loadSaveData();
        assertFalse(GameCanvas.soundOn);
        assertTrue(GameCanvas.vibrationOn);
    }
}
