/*
 * Drives the running MIDlet through the Phone helper, one test per job. Each test presses commands
 * and keys on the shown screen, then reads back the static state of MainClass and BasketCanvas.
 * All tests share one phone, so each starts from menu() or from a helper that calls it. restart()
 * exits and relaunches the MIDlet to check what the record store kept. Some tests write
 * BasketCanvas statics directly, under the canvas's lock, to reach a case without playing it out.
 */
package Elvetec.Basket;

import static Elvetec.Basket.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** One test for each job of shared/jobs.md, through the screens the MIDlet shows. */
public class JobsTest {

    @Test
    public void startShowsLoadingAndIntroThenTheMenuAndReadsTheSavedState() throws Exception {
        // The test relies on leaving the options screen with Indietro to save team name 3 before
        // the restart. Errors are cleared so that only failures from the restart itself are
        // reported.
        menu();
        MainClass.instance.teamNames[3] = "ABC";
        open(3);
        go("Indietro");
        errors.clear();
        restart();
        // restart() returns once the new canvas reaches state 5, and by then the title sprites are
        // already loaded.
        assertNotNull(BasketCanvas.titleSprites.images[0]);
        // The first key moves the canvas from state 5 to state 0; the second key leaves the canvas
        // for the menu.
        advance();
        assertEquals(0, state());
        advance();
        waitFor("the menu", () -> current() instanceof MenuScreen);
        assertEquals("ABC", MainClass.instance.teamNames[3]);
        // The whole saved state sits in a single record of the store named by recordHeaders[1].
        assertEquals(1, RecordStore.openRecordStore(GameData.recordHeaders[1], false).getNumRecords());
        assertEquals("[]", errors.toString());
    }

    @Test
    public void menuOpensTheChosenScreen() throws Exception {
        // Entry 0 shows menuTitles[3], entry 1 menuTitles[0] and entry 3 menuTitles[2]. Entry 2 is
        // checked apart because its title follows the game that the records table shows.
        String[] titles = {GameData.menuTitles[3], GameData.menuTitles[0], null, GameData.menuTitles[2]};
        for (int entry = 3; entry >= 0; entry--) {
            Displayable screen = open(entry);
            // Entry 0 sets screenState 4; every other entry sets its own index.
            assertEquals(entry == 0 ? 4 : entry, MainClass.instance.screenState);
            // With recordsGame 1, for example, the records table is titled menuTitles[7].
            assertEquals(entry == 2 ? GameData.menuTitles[MainClass.instance.recordsGame + 6] : titles[entry], screen.getTitle());
        }
    }

    @Test
    public void instructionsShowTheHelpAndGoBack() throws Exception {
        open(1);
        assertEquals(GameData.helpText, text());
        assertTrue(go("Indietro") instanceof MenuScreen);
    }

    @Test
    public void recordsTableSwitchesGamesAndClearsTheShownOne() throws Exception {
        shootoutRecords();
        assertEquals("Shootout", current().getTitle());
        assertEquals("Slam Dunk", go("SlamDunk").getTitle());
        // Values are planted in the Slam Dunk slots (index 4) and in a Shootout slot
        // (statsTable[2][0]), so the clear can be seen to reset only the game shown.
        MainClass.instance.playerScores[4] = 99;
        MainClass.instance.statsTable[2][4] = 123;
        MainClass.instance.statsTable[2][0] = 4567;
        go("Elimina records");
        // The cleared Slam Dunk score reads 70. The restart then shows that the reset was stored
        // while statsTable[2][0] kept 4567.
        assertTrue(text().contains(" 70\n"));
        restart();
        assertEquals(70, MainClass.instance.playerScores[4]);
        assertEquals(5000, MainClass.instance.statsTable[2][4]);
        assertEquals(4567, MainClass.instance.statsTable[2][0]);
    }

    @Test
    public void optionsAreSavedAndMusicFollowsTheFirst() throws Exception {
        OptionsForm form = (OptionsForm) open(3);
        // The first flag is sound and the second is vibration, as the asserts below show.
        form.optionGroup.setSelectedFlags(new boolean[] {false, true});
        go("Indietro");
        assertFalse(MainClass.instance.soundOn);
        assertTrue(MainClass.instance.vibrationOn);
        // Clearing the track name lets the check see whether the restart starts music. With sound
        // off, it stays null past five ticks of loading.
        BasketCanvas.currentTrackName = null;
        restart();
        waitFor("the loading cue", () -> field("stateTicks") > 5);
        assertNull(BasketCanvas.currentTrackName);
        assertFalse(MainClass.instance.soundOn);
        form = (OptionsForm) open(3);
        assertFalse(form.optionGroup.isSelected(0));
        form.optionGroup.setSelectedFlags(new boolean[] {true, true});
        go("Indietro");
        BasketCanvas.currentTrackName = null;
        restart();
        waitFor("the loading cue", () -> BasketCanvas.currentTrackName != null);
        // With sound back on, the loading screen starts /topgam.mid.
        assertEquals("/topgam.mid", BasketCanvas.currentTrackName);
    }

    @Test
    public void newGameSetsTheCountBackAndNamesTheTeams() throws Exception {
        OptionsForm form = (OptionsForm) open(0);
        // A typed count above 4 shows as 4, 0 shows as 1, and an empty field is left empty.
        String[] typed = {"7", "0", ""};
        String[] shown = {"4", "1", ""};
        for (int i = 0; i < typed.length; i++) {
            form.roundField.setString(typed[i]);
            form.roundField.notifyStateChanged();
            assertEquals(shown[i], form.roundField.getString());
        }
        // With the count left empty, Play opens a name form without a second name field, and
        // lastTeamIndex becomes 0.
        assertNull(((OptionsForm) go("Play")).nameFields[1]);
        assertEquals(0, MainClass.instance.lastTeamIndex);
        form = (OptionsForm) open(0);
        form.modeGroup.setSelectedIndex(0, true);
        // No notifyStateChanged is sent here, so 9 reaches Play unclamped and still yields
        // lastTeamIndex 3 and four players.
        form.roundField.setString("9");
        form = (OptionsForm) go("Play");
        assertEquals(3, MainClass.instance.lastTeamIndex);
        assertEquals(0, MainClass.instance.gameMode);
        form.nameFields[1].setString("BOB");
        go("Play");
        waitState(7);
        assertEquals(4, BasketCanvas.playerCount);
        assertEquals("BOB", MainClass.instance.teamNames[1]);
    }

    @Test
    public void shootoutTurnShootsCountsAndTimesOut() throws Exception {
        BasketCanvas game = newGame(0, 1);
        play();
        // The horizontal mark runs to its stop. A 5 freezes it (moving 0), and the vertical mark
        // then rises.
        waitFor("the mark to reach its stop", () -> BasketCanvas.ballX >= BasketCanvas.maxX);
        game.keyPressed(KEY_5);
        assertEquals(0, BasketCanvas.moving);
        waitFor("the rising mark", () -> BasketCanvas.gridY <= BasketCanvas.limitY);
        // Both marks are put on target while holding the canvas's lock, so the second 5 shoots
        // from a known spot.
        synchronized (game) {
            BasketCanvas.ballX = BasketCanvas.targetX;
            BasketCanvas.gridY = BasketCanvas.gridBaseY;
            game.keyPressed(KEY_5);
        }
        waitFor("the ball in flight", () -> BasketCanvas.phase == 2);
        // Key 1 during the flight brings the next ball in at once: moving returns to 1 while phase
        // is still 2.
        game.keyPressed(KEY_1);
        waitFor("the next ball taken early", () -> BasketCanvas.moving == 1);
        assertEquals(2, BasketCanvas.phase);
        waitFor("the basket", () -> BasketCanvas.score[0] == 1 && BasketCanvas.shots[0] == 1);
        assertEquals(0, BasketCanvas.stage);
        assertTrue(BasketCanvas.clockSeconds[0] < 99);
        // nextState is zeroed so that the wait below proves the time-out sets it to 14. The
        // time-out also books the full 99 seconds as used.
        BasketCanvas.nextState = 0;
        timeOut();
        assertEquals(99, BasketCanvas.usedSeconds[0]);
        assertEquals(0, BasketCanvas.clockSeconds[0]);
        waitFor("the verdict", () -> BasketCanvas.nextState == 14);
        advance();
        assertTrue(current() instanceof MenuScreen);
    }

    @Test
    public void slamDunkTurnSumsTheBestTwoOfThree() throws Exception {
        BasketCanvas game = newGame(1, 1);
        play();
        int[] rolls = new int[3];
        for (int attempt = 0; attempt < 3; attempt++) {
            for (int lane = 0; lane < 3; lane++) {
                int bar = lane;
                // Each bar is stopped once it moves again (lifeLeft 0) at or below position 66,
                // and the stop sets lifeLeft to 127.
                waitFor("bar " + bar, () -> BasketCanvas.lifeLeft[bar] == 0 && BasketCanvas.lanePos[bar] <= 66);
                game.keyPressed(KEY_5);
                assertEquals(127, BasketCanvas.lifeLeft[bar]);
            }
            rolls[attempt] = BasketCanvas.lastRoll;
            int done = attempt;
            waitFor("the roll", () -> BasketCanvas.laneScores[0][done] == rolls[done]);
        }
        waitState(3);
        // The turn keeps the best two rolls: rolls of 50, 39 and 39 score 89.
        int lowest = Math.min(rolls[0], Math.min(rolls[1], rolls[2]));
        assertEquals(rolls[0] + rolls[1] + rolls[2] - lowest, BasketCanvas.score[0]);
    }

    @Test
    public void teamsTakeTurnsAndTheLastIsEliminated() throws Exception {
        newGame(0, 2);
        // order[1] plays second and scores 3 against 0. It ranks first, and finishedFlags[1], the
        // last-ranked slot, reads 0.
        byte second = BasketCanvas.order[1];
        advance();
        for (int turn = 0; turn < 2; turn++) {
            play();
            BasketCanvas.score[turn] = (byte) (3 * turn);
            timeOut();
            waitFor("the results", () -> field("stateTicks") > 60);
            // Only the first team's results lead on to the next turn; after the last turn the
            // ranking is checked before the key.
            if (turn == 0) {
                advance();
            }
        }
        assertEquals(second, BasketCanvas.order[0]);
        assertEquals(0, BasketCanvas.finishedFlags[1]);
        advance();
        // With one of two teams eliminated, the series ends in state 6, and nextState then indexes
        // the winner in order.
        assertEquals(6, state());
        assertEquals(second, BasketCanvas.order[BasketCanvas.nextState]);
    }

    @Test
    public void pauseContinueAndMenu() throws Exception {
        newGame(0, 1);
        play();
        press("Pausa");
        assertTrue(hasCommand("Continua"));
        // While paused, the tick counter stays still for 300 ms. Continua restores the Pausa
        // command and the ticks resume.
        int ticks = field("stateTicks");
        Thread.sleep(300);
        assertEquals(ticks, field("stateTicks"));
        press("Continua");
        assertTrue(hasCommand("Pausa"));
        waitFor("the game to run on", () -> field("stateTicks") > ticks);
        assertTrue(go("Menu") instanceof MenuScreen);
    }

    @Test
    public void aBetterTurnBecomesTheRecordAndIsKept() throws Exception {
        shootoutRecords();
        // Clearing first resets the Shootout record to 20 baskets, so a turn of 25 baskets in 26
        // shots beats it.
        go("Elimina records");
        newGame(0, 1);
        play();
        BasketCanvas.score[0] = 25;
        BasketCanvas.shots[0] = 26;
        timeOut();
        // Leaving the game shows the record form, titled menuTitles[5]. The records table then
        // shows the turn, both at once and after a restart.
        Form record = (Form) go("Menu");
        assertEquals(GameData.menuTitles[5], record.getTitle());
        assertTrue(text().contains(" 25/26"));
        assertTrue(go("Ok") instanceof MenuScreen);
        open(2);
        assertTrue(text().contains(" 25/26"));
        restart();
        open(2);
        assertTrue(text().contains(" 25/26"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Esci followed by a relaunch from the launcher builds a new MainClass instance.
        MainClass first = MainClass.instance;
        restart();
        assertNotSame(first, MainClass.instance);
    }
}
