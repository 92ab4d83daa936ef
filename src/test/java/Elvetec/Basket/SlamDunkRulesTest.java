package Elvetec.Basket;

import static Elvetec.Basket.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Slam Dunk: the roll from the three bars, the landing pose, and the best two of three. */
public class SlamDunkRulesTest {

    @Test
    public void lowestRollIsDroppedTiesKeepTheFirstAndTheRollPicksThePose() throws Exception {
        newGame(1, 1);
        MainClass.instance.playerScores[4] = 88;
        play();
        // Bar offsets in steps of 4 pixels from each target: on target rolls 13 + 17 + 20 = 50,
        // five steps off on the third bar rolls 13 + 17 + 9 = 39.
        int[] thirdBarSteps = {0, 5, 5};
        int[] poses = {3, 2, 2};
        for (int attempt = 0; attempt < 3; attempt++) {
            for (int lane = 0; lane < 3; lane++) {
                int bar = lane;
                waitFor("bar " + bar, () -> BasketCanvas.lifeLeft[bar] == 0 && BasketCanvas.lanePos[bar] <= 66);
                synchronized (canvas()) {
                    if (lane == 2) {
                        for (int each = 0; each < 3; each++) {
                            BasketCanvas.lanePos[each] = BasketCanvas.laneTarget[each];
                        }
                        BasketCanvas.lanePos[2] += 4 * thirdBarSteps[attempt];
                    }
                    canvas().keyPressed(KEY_5);
                }
            }
            int roll = 50 - 11 * (thirdBarSteps[attempt] / 5);
            assertEquals(roll, BasketCanvas.lastRoll);
            int done = attempt;
            waitFor("the landing", () -> BasketCanvas.laneScores[0][done] == roll);
            assertEquals(poses[attempt], BasketCanvas.animSet);
        }
        waitState(3);
        assertEquals(1, BasketCanvas.lanePick[0]);
        assertEquals(89, BasketCanvas.scoreA[0]);
        assertEquals(89, MainClass.instance.playerScores[4]);
    }

    @Test
    public void aBarStoppedAsSoonAsItCanBeCountsAsTheFarthestStop() throws Exception {
        newGame(1, 1);
        play();
        for (int lane = 0; lane < 3; lane++) {
            int bar = lane;
            waitFor("bar " + bar, () -> BasketCanvas.lifeLeft[bar] == 0);
            synchronized (canvas()) {
                BasketCanvas.lanePos[bar] = BasketCanvas.laneTarget[bar];
                if (lane == 0) {
                    // The first stoppable position against a target of 18 is 13 steps off.
                    BasketCanvas.lanePos[0] = 70;
                    BasketCanvas.laneTarget[0] = 18;
                }
                canvas().keyPressed(KEY_5);
            }
        }
        // The last entry of the first row, 1, with 17 and 20 on target.
        assertEquals(38, BasketCanvas.lastRoll);
        waitFor("the landing", () -> BasketCanvas.laneScores[0][0] == 38);
        waitFor("the next attempt", () -> BasketCanvas.lifeLeft[0] == 0 && BasketCanvas.lanePos[0] < 150);
    }
}
