package Elvetec.Basket;

import static Elvetec.Basket.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** When a turn or a match becomes the record, and the average that a match record keeps. */
public class RecordRulesTest {

    @Test
    public void turnRecordComparesBasketsThenShotsThenTime() throws Exception {
        // Record before the turn, the turn's baskets and shots (a time-out leaves 99''99), and
        // whether it beats the record.
        int[][] cases = {
            {5, 5, 99, 99, 6, 0, 1},
            {5, 5, 99, 99, 5, 6, 1},
            {5, 5, 100, 0, 5, 5, 1},
            {5, 5, 99, 100, 5, 5, 1},
            {5, 5, 99, 99, 5, 5, 0},
            {5, 6, 0, 0, 5, 5, 0},
        };
        for (int[] each : cases) {
            newGame(0, 1);
            play();
            for (int i = 0; i < 4; i++) {
                MainClass.instance.playerScores[i] = each[i];
            }
            BasketCanvas.scoreA[0] = (byte) each[4];
            BasketCanvas.scoreB[0] = (byte) each[5];
            timeOut();
            assertEquals(each[6] * 2, MainClass.instance.lastCommand & 2);
            assertEquals(each[6] == 1 ? each[4] : each[0], MainClass.instance.playerScores[0]);
            assertEquals(each[6] == 1 ? 99 : each[2], MainClass.instance.playerScores[2]);
        }
    }

    @Test
    public void matchRecordKeepsTheAverageOfThreeRounds() throws Exception {
        newGame(0, 1);
        BasketCanvas.roundIndex = 2;
        BasketCanvas.totalScore[0] = 21;
        BasketCanvas.totalBonus[0] = 22;
        BasketCanvas.totalLaps[0] = 3;
        BasketCanvas.totalPoints[0] = 52;
        MainClass.instance.statsTable[0] = new int[] {0, 0, 0, 0, 5000};
        play();
        BasketCanvas.scoreA[0] = 25;
        BasketCanvas.scoreB[0] = 25;
        timeOut();
        advance();
        assertEquals(6, state());
        // (21 + 25) * 100 / 3 baskets; time (3 + 99) s and (52 + 99) hundredths: 103.51 / 3.
        assertArrayEquals(new int[] {1533, 47, 34, 50, 5000}, MainClass.instance.statsTable[0]);
        assertEquals(1, MainClass.instance.lastCommand & 1);
        assertEquals(MainClass.instance.teamNames[0], MainClass.instance.playerNames[0]);
    }
}
