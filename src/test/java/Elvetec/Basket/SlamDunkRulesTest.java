package Elvetec.Basket;

import static Elvetec.Basket.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Slam Dunk: the roll from the three bars, the landing pose, and the best two of three. */
public class SlamDunkRulesTest {

    /** Waits for the bar to move, puts it this many pixels past its target and stops it with 5. */
    private static void stopBar(int bar, int offset) throws Exception {
        // A bar can only be stopped while lifeLeft is 0.
        waitFor("bar " + bar, () -> BasketCanvas.lifeLeft[bar] == 0);
        synchronized (canvas()) {
            // Placing and stopping the bar under the canvas lock keeps the game thread from moving
            // it in between.
            BasketCanvas.lanePos[bar] = (short) (BasketCanvas.laneTarget[bar] + offset);
            canvas().keyPressed(KEY_5);
        }
    }

    @Test
    public void lowestRollIsDroppedTiesKeepTheFirstAndTheRollPicksThePose() throws Exception {
        newGame(1, 1);
        MainClass.instance.playerScores[4] = 88;
        play();
        // Bar offsets in steps of 4 pixels from each target: on target rolls 13 + 17 + 20 = 50,
        // five steps off on the third bar rolls 13 + 17 + 9 = 39.
        int[] thirdBarSteps = {0, 5, 5};
        // A roll of 50 lands in pose 3, a roll of 39 in pose 2.
        int[] poses = {3, 2, 2};
        for (int attempt = 0; attempt < 3; attempt++) {
            stopBar(0, 0);
            stopBar(1, 0);
            stopBar(2, 4 * thirdBarSteps[attempt]);
            // Each five steps off cost 11: 50, 39, 39.
            int roll = 50 - 11 * (thirdBarSteps[attempt] / 5);
            assertEquals(roll, BasketCanvas.lastRoll);
            int done = attempt;
            waitFor("the landing", () -> BasketCanvas.laneScores[0][done] == roll);
            assertEquals(poses[attempt], BasketCanvas.animSet);
        }
        waitState(3);
        assertEquals(1, BasketCanvas.lanePick[0]);
        // One 39 is dropped: 50 + 39 = 89, which beats the record of 88 and replaces it.
        assertEquals(89, BasketCanvas.score[0]);
        assertEquals(89, MainClass.instance.playerScores[4]);
    }

    @Test
    public void aBarStoppedAsSoonAsItCanBeCountsAsTheFarthestStop() throws Exception {
        newGame(1, 1);
        play();
        // The first stoppable position, 70, against a target of 18 is 13 steps off.
        BasketCanvas.laneTarget[0] = 18;
        stopBar(0, 52);
        stopBar(1, 0);
        stopBar(2, 0);
        // The last entry of the first row, 1, with 17 and 20 on target.
        assertEquals(38, BasketCanvas.lastRoll);
        waitFor("the landing", () -> BasketCanvas.laneScores[0][0] == 38);
        // Bar 0 moves again, below 150, for the next attempt.
        waitFor("the next attempt", () -> BasketCanvas.lifeLeft[0] == 0 && BasketCanvas.lanePos[0] < 150);
    }
}
