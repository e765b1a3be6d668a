/*
 * Checks SaveManager's saving and reading on the record stores of a running MIDlet: a slot's
 * summary read back by loadSaveInfo, a failed save that leaves the sound store usable, and a round
 * trip of the whole game state through writeState and readState on byte arrays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** SaveManager's rules; the record stores need the running MIDlet's emulator. */
public class SaveManagerTest {
    @BeforeClass
    public static void startMidlet() {
        MidletHarness.start();
    }

    @Test
    public void savedSlotWritesTheSaveInfoEntryThatLoadSaveInfoReads() {
        SaveManager.playerName = "甲";
        SaveManager.money = 345;
        SaveManager.date = new short[] {2016, 4, 7};
        assertTrue(SaveManager.saveGame(2));
        // Entry 1 is blanked first so its values must come from loadSaveInfo: saving slot 2 gives
        // it the name, the date as "2016年 4月 7日" and the money as its score, while entry 0 stays
        // empty.
        SaveInfo.names[1] = "";
        SaveInfo.dates[1] = "";
        SaveInfo.scores[1] = 0;
        assertTrue(SaveManager.loadSaveInfo());
        assertEquals("甲", SaveInfo.names[1]);
        assertEquals("2016年 4月 7日", SaveInfo.dates[1]);
        assertEquals(345, SaveInfo.scores[1]);
        assertEquals("", SaveInfo.names[0]);
    }

    @Test
    public void aFailedSaveClosesItsStoreSoTheSoundSettingGoesToItsOwnStore() {
        // A null player name makes saveGame fail; the sound setting is then saved as 1, cleared to
        // 0 and read back as 1.
        SaveManager.playerName = null;
        assertFalse(SaveManager.saveGame(1));
        SaveManager.soundVolume = 1;
        assertTrue(SaveManager.saveSound());
        SaveManager.soundVolume = 0;
        SaveManager.loadSound();
        assertEquals(1, SaveManager.soundVolume);
    }

    @Test
    public void writeStateAndReadStateGiveBackEveryField() {
        SaveManager.money = 123456;
        SaveManager.playerName = "主角A";
        SaveManager.date = new short[] {2016, 12, 31};
        // Each field gets a distinct value, with a negative one in stats so a lost sign would
        // show.
        SaveManager.stats = new short[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, -12};
        SaveManager.counters = new short[] {21, 22, 23, 24};
        SaveManager.ranks = new short[] {31, 32, 33};
        SaveManager.slots = new short[] {41, 42, 43, 44};
        SaveManager.selected = 7;
        for (int i = 0; i < SaveManager.tiles.length; i++) SaveManager.tiles[i] = (short) (50 + i);
        SaveManager.bonuses = new short[] {61, 62, 63, 64};
        SaveManager.lastIndex = 9;
        SaveManager.unlocked = new boolean[] {true, false, true};
        SaveManager.cleared = new boolean[] {false, true, false, true};
        SaveManager.version = 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(SaveManager.writeState(out));

        // Each field is cleared before reading so every assertion below shows a value readState
        // restored; tiles and the flag arrays are filled in place, keeping their lengths.
        SaveManager.money = 0;
        SaveManager.playerName = null;
        SaveManager.date = new short[3];
        SaveManager.stats = new short[12];
        SaveManager.counters = new short[4];
        SaveManager.ranks = new short[3];
        SaveManager.slots = new short[4];
        SaveManager.selected = 0;
        Arrays.fill(SaveManager.tiles, (short) 0);
        SaveManager.bonuses = new short[4];
        SaveManager.lastIndex = 0;
        Arrays.fill(SaveManager.unlocked, false);
        Arrays.fill(SaveManager.cleared, false);
        SaveManager.version = 0;
        SaveManager.readState(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(123456, SaveManager.money);
        assertEquals("主角A", SaveManager.playerName);
        assertArrayEquals(new short[] {2016, 12, 31}, SaveManager.date);
        assertArrayEquals(new short[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, -12}, SaveManager.stats);
        assertArrayEquals(new short[] {21, 22, 23, 24}, SaveManager.counters);
        assertArrayEquals(new short[] {31, 32, 33}, SaveManager.ranks);
        assertArrayEquals(new short[] {41, 42, 43, 44}, SaveManager.slots);
        assertEquals(7, SaveManager.selected);
        for (int i = 0; i < SaveManager.tiles.length; i++) assertEquals(50 + i, SaveManager.tiles[i]);
        assertArrayEquals(new short[] {61, 62, 63, 64}, SaveManager.bonuses);
        assertEquals(9, SaveManager.lastIndex);
        assertArrayEquals(new boolean[] {true, false, true}, SaveManager.unlocked);
        assertArrayEquals(new boolean[] {false, true, false, true}, SaveManager.cleared);
        assertEquals(3, SaveManager.version);
    }
}
