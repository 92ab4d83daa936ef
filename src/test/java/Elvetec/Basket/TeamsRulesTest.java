/*
 * Plays a three-team Shootout series with planted results, then checks the ranking, the
 * elimination of the last team and the order of the next series.
 */
package Elvetec.Basket;

import static Elvetec.Basket.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Several teams: the ranking after each series, the elimination and the next series. */
public class TeamsRulesTest {

    @Test
    public void seriesRanksByBasketsThenShotsAndDropsTheLast() throws Exception {
        newGame(0, 3);
        byte[] teams = BasketCanvas.order.clone();
        advance();
        // The turns score 1/9, 2/0 and 2/5. Baskets rank first and more shots break the tie, so
        // turn 2 beats turn 1, which beats turn 0.
        int[][] results = {{1, 9}, {2, 0}, {2, 5}};
        for (int turn = 0; turn < 3; turn++) {
            play();
            BasketCanvas.score[turn] = (byte) results[turn][0];
            BasketCanvas.shots[turn] = (byte) results[turn][1];
            timeOut();
            waitFor("the results", () -> field("stateTicks") > 60);
            if (turn < 2) {
                // nextState is 14 after each earlier turn and 15 after the series' last one.
                assertEquals(14, BasketCanvas.nextState);
                advance();
            }
        }
        assertEquals(15, BasketCanvas.nextState);
        assertArrayEquals(new byte[] {teams[2], teams[1], teams[0]}, BasketCanvas.order);
        // The last-ranked team is the only one flagged 0.
        assertArrayEquals(new byte[] {1, 1, 0}, BasketCanvas.finishedFlags);
        advance();
        assertEquals(1, state());
        // The survivors play the next series from the lower ranked up.
        assertArrayEquals(new byte[] {teams[1], teams[2], teams[0]}, BasketCanvas.order);
        assertArrayEquals(new byte[] {3, 3, 2}, BasketCanvas.finishedFlags);
    }
}
