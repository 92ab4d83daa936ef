/*
 * Plants scores in MainClass and BasketCanvas statics, then lets timeOut() end a Shootout turn. It
 * checks when the turn replaces the stored turn record, and how a three-round match fills
 * statsTable[0].
 */
package Elvetec.Basket;

import static Elvetec.Basket.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Graphics;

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
        // With equal baskets, 6 shots beat a record of 5 and 5 lose to a record of 6. With equal
        // counts the shorter time wins, and a full tie keeps the old record.
        for (int[] each : cases) {
            newGame(0, 1);
            play();
            for (int i = 0; i < 4; i++) {
                MainClass.instance.playerScores[i] = each[i];
            }
            BasketCanvas.score[0] = (byte) each[4];
            BasketCanvas.shots[0] = (byte) each[5];
            timeOut();
            // Bit 2 of newRecords is set only for a winning turn. Then playerScores[0] takes the
            // turn's baskets and playerScores[2] the 99 seconds; otherwise both stay as planted.
            assertEquals(each[6] * 2, MainClass.instance.newRecords & 2);
            assertEquals(each[6] == 1 ? each[4] : each[0], MainClass.instance.playerScores[0]);
            assertEquals(each[6] == 1 ? 99 : each[2], MainClass.instance.playerScores[2]);
        }
    }

    @Test
    public void matchRecordKeepsTheAverageOfThreeRounds() throws Exception {
        newGame(0, 1);
        // roundIndex 2 makes this turn the third round, added to the planted totals of the first
        // two.
        BasketCanvas.roundIndex = 2;
        BasketCanvas.totalScore[0] = 20;
        BasketCanvas.totalShots[0] = 22;
        BasketCanvas.totalSeconds[0] = 2;
        BasketCanvas.totalHundredths[0] = 16;
        // Slot 4 holds 5000 beforehand, so the result shows the match record leaves it alone.
        MainClass.instance.statsTable[0] = new int[] {0, 0, 0, 0, 5000};
        play();
        BasketCanvas.score[0] = 25;
        BasketCanvas.shots[0] = 25;
        timeOut();
        advance();
        assertEquals(6, state());
        // (20 + 25) * 100 / 3 baskets; time (2 + 99) s and (16 + 99) hundredths: 102.15 / 3.
        assertArrayEquals(new int[] {1500, 47, 34, 5, 5000}, MainClass.instance.statsTable[0]);
        // Bit 1 of newRecords marks the match record, which takes team 0's name.
        assertEquals(1, MainClass.instance.newRecords & 1);
        assertEquals(MainClass.instance.teamNames[0], MainClass.instance.playerNames[0]);
        // The final screen shows both averages with two decimals: one frame is painted here.
        List<String> shown = new CopyOnWriteArrayList<>();
        Graphics graphics = new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                shown.add(text);
            }
        };
        // Paint is called with the drawing field set, under the canvas's lock, and repeated until
        // the recording Graphics catches text. 34 s and 5 hundredths show as 34.05, and 1500 as
        // 15.00.
        Field drawing = BasketCanvas.class.getDeclaredField("drawing");
        drawing.setAccessible(true);
        waitFor("a painted frame", () -> {
            synchronized (canvas()) {
                drawing.set(canvas(), true);
                canvas().paint(graphics);
            }
            return !shown.isEmpty();
        });
        assertTrue(shown.toString(), shown.contains("34.05") && shown.contains("15.00"));
    }
}
