/*
 * Writes a SndSave.dat record store holding one record of four zero bytes into a fresh user.home,
 * then starts the MIDlet with file record stores and expects sound off.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

public class StoredSoundOffStartTest {
    @Test
    public void soundIsOffWhenSndSaveHoldsZeroBeforeTheStart() throws Exception {
        // MicroEmulator's file record stores live under user.home; a MIDlet started by class name
        // has the suite folder suite-null.
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        File suite = new File(home, ".microemulator/suite-null");
        suite.mkdirs();
        // The store is built in memory with MicroEmulator's classes and written out in the form of
        // its .rs file.
        RecordStoreImpl store = new RecordStoreImpl(new MemoryRecordStoreManager(), "SndSave.dat");
        store.setOpen(true);
        byte[] zero = new byte[4];
        store.addRecord(zero, 0, zero.length);
        try (DataOutputStream out = new DataOutputStream(
                new FileOutputStream(new File(suite, "SndSave.dat.rs")))) {
            store.write(out);
        }

        // "--rms file" has the emulator use the record store files under user.home.
        MidletHarness.start("--rms", "file");
        assertEquals(0, GameCanvas.soundOn);
    }
}
