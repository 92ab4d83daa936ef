/*
 * Checks the record that holds the saved state. Every persisted field is filled with distinct
 * values, saved and restarted, then compared; clearing the Shootout records is checked to leave
 * the Slam Dunk slot alone.
 */
package Elvetec.Basket;

import static Elvetec.Basket.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The one record that keeps the state: written and read in the same order, and its resets. */
public class StoreRulesTest {

    @Test
    public void everyFieldComesBackAfterARestart() throws Exception {
        menu();
        MainClass game = MainClass.instance;
        for (int i = 0; i < 5; i++) {
            game.playerNames[i] = "N" + i;
            game.playerCodes[i] = "C" + i;
            game.playerScores[i] = 10 + i;
            for (int j = 0; j < 4; j++) {
                // Row j gets 100 * j + i, so row 3 must come back as 300 to 304.
                game.statsTable[j][i] = 100 * j + i;
            }
        }
        game.gameMode = 1;
        game.lastTeamIndex = 2;
        game.teamNames[2] = "QQ";
        OptionsForm options = (OptionsForm) open(3);
        // Sound on and vibration off, saved on leaving the screen.
        options.optionGroup.setSelectedFlags(new boolean[] {true, false});
        go("Indietro");
        restart();
        game = MainClass.instance;
        assertArrayEquals(new String[] {"N0", "N1", "N2", "N3", "N4"}, game.playerNames);
        assertArrayEquals(new String[] {"C0", "C1", "C2", "C3", "C4"}, game.playerCodes);
        assertArrayEquals(new int[] {10, 11, 12, 13, 14}, game.playerScores);
        assertArrayEquals(new int[] {300, 301, 302, 303, 304}, game.statsTable[3]);
        assertEquals(1, game.gameMode);
        assertEquals(2, game.lastTeamIndex);
        assertEquals("QQ", game.teamNames[2]);
        assertTrue(game.soundOn);
        assertFalse(game.vibrationOn);
        // Vibration is switched back on and saved, so later tests on the shared phone start with
        // both options on.
        game.vibrationOn = true;
        open(3);
        go("Indietro");
    }

    @Test
    public void clearingShootoutRecordsLeavesSlamDunkRecords() throws Exception {
        menu();
        MainClass game = MainClass.instance;
        for (int i = 0; i < 5; i++) {
            game.playerNames[i] = "N";
            game.playerCodes[i] = "C";
            game.playerScores[i] = 7;
            game.statsTable[i % 4] = new int[] {7, 7, 7, 7, 7};
        }
        shootoutRecords();
        go("Elimina records");
        assertArrayEquals(new String[] {"***", "***", "***", "***", "***"}, game.playerNames);
        // Shootout slots reset to 20, 30, 99, 0 and names to ***, while index 4, the Slam Dunk
        // slot, keeps its 7 and its code.
        assertArrayEquals(new int[] {20, 30, 99, 0, 7}, game.playerScores);
        assertArrayEquals(new int[] {1500, 30, 99, 0, 7}, game.statsTable[3]);
        assertEquals("C", game.playerCodes[4]);
    }
}
