/*
 * Checks single Shootout rules by placing the two marks at chosen offsets from the target through
 * shoot(), then waiting on BasketCanvas statics. It covers scoring, rack bonuses, the clock and a
 * time-out during a flight.
 */
package Elvetec.Basket;

import static Elvetec.Basket.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The Shootout rules that a turn rests on: the shot picked, scoring, racks and the clock. */
public class ShootoutRulesTest {

    /** Stops both marks this far from the target, as the second 5 does, and waits for the flight. */
    private static void shoot(int dx, int dy) throws Exception {
        // The helper waits for a fresh pair of marks. Under the canvas's lock it then stops the
        // horizontal one and sets hitTimer 1, so the 5 shoots from the given offsets.
        waitFor("marks", () -> BasketCanvas.phase == 0 && BasketCanvas.moving == 1);
        synchronized (canvas()) {
            BasketCanvas.moving = 0;
            BasketCanvas.hitTimer = 1;
            BasketCanvas.ballX = (short) (BasketCanvas.targetX + dx);
            BasketCanvas.gridY = (short) (BasketCanvas.gridBaseY + dy);
            canvas().keyPressed(KEY_5);
        }
        waitFor("the flight", () -> BasketCanvas.phase == 2);
    }

    @Test
    public void closeMarksScoreAndFarMarksMissMirrored() throws Exception {
        newGame(0, 1);
        play();
        shoot(1, -2);
        // An offset of (1, -2) scores: hitFrame 20 and dirSign 1. An offset of (30, 0) misses with
        // hitFrame 0 and dirSign -1, adding a shot but no basket.
        assertEquals(20, BasketCanvas.hitFrame);
        assertEquals(1, BasketCanvas.dirSign);
        waitFor("the basket", () -> BasketCanvas.score[0] == 1);
        assertEquals(1, BasketCanvas.shots[0]);
        shoot(30, 0);
        assertEquals(0, BasketCanvas.hitFrame);
        assertEquals(-1, BasketCanvas.dirSign);
        waitFor("the flight's end", () -> BasketCanvas.phase == 0);
        assertEquals(1, BasketCanvas.score[0]);
        assertEquals(2, BasketCanvas.shots[0]);
    }

    @Test
    public void lastBallOfEachRackCountsDoubleAndTheFifthRackEndsTheTurn() throws Exception {
        newGame(0, 1);
        play();
        for (int rack = 0; rack < 5; rack++) {
            waitFor("the rack", () -> BasketCanvas.phase == 0 && BasketCanvas.moving == 1);
            // stage 3 before each shot makes it the rack's last ball. Each basket then adds 2 to
            // both baskets and shots: 2, 4, 6, 8, 10.
            BasketCanvas.stage = 3;
            shoot(0, 0);
            int baskets = 2 * rack + 2;
            waitFor("the double basket", () -> BasketCanvas.score[0] == baskets);
            assertEquals(baskets, BasketCanvas.shots[0]);
            // shiftFlag reads 8192 only after the second and fifth racks.
            assertEquals(rack == 1 || rack == 4 ? 8192 : 0, BasketCanvas.shiftFlag);
        }
        waitFor("the end banner", () -> BasketCanvas.bonusFlag == 1);
        waitState(3);
    }

    @Test
    public void clockBorrowsASecondWhenItsHundredthsRunOut() throws Exception {
        newGame(0, 1);
        play();
        synchronized (canvas()) {
            // The clock starts at 50''03. When its hundredths run out, it drops to 49 seconds,
            // usedSeconds rises to 1 and the hundredths wrap above 80.
            BasketCanvas.clockSeconds[0] = 50;
            BasketCanvas.clockHundredths[0] = 3;
            BasketCanvas.usedSeconds[0] = 0;
        }
        waitFor("the borrow", () -> BasketCanvas.clockSeconds[0] == 49);
        assertEquals(1, BasketCanvas.usedSeconds[0]);
        assertTrue(BasketCanvas.clockHundredths[0] > 80);
    }

    @Test
    public void timeOutDuringAFlightWaitsForTheBallToLand() throws Exception {
        newGame(0, 1);
        play();
        shoot(0, 0);
        canvas().keyPressed(KEY_1);
        waitFor("the next marks", () -> BasketCanvas.moving == 1);
        // The clock is zeroed while the ball flies. failFlag and dying turn 1, but the state stays
        // 2 until the ball lands, and that basket still counts.
        synchronized (canvas()) {
            BasketCanvas.clockSeconds[0] = 0;
            BasketCanvas.clockHundredths[0] = 0;
        }
        waitFor("the time-out", () -> BasketCanvas.failFlag == 1);
        assertEquals(1, BasketCanvas.dying);
        assertEquals(2, state());
        waitState(3);
        assertEquals(1, BasketCanvas.score[0]);
    }
}
