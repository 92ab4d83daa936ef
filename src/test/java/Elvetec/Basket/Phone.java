package Elvetec.Basket;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.log.Logger;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless phone, once for the whole test JVM,
 * and reaches it through what it shows: screens, their commands and the canvas's keys.
 */
final class Phone {

    /**
     * The MIDP key codes of the 1 and 5 keys.
     */
    static final int KEY_1 = 49, KEY_5 = 53;

    /** Exceptions that the MIDlet's threads threw or the phone logged. */
    static final List<Throwable> errors = new CopyOnWriteArrayList<>();

    /**
     * Only read and set inside the synchronized menu(), so the phone starts once per JVM.
     */
    private static boolean started;

    /** Starts the phone the first time, and leaves the main menu showing. */
    static synchronized void menu() throws Exception {
        if (!started) {
            started = true;
            // Failures on the MIDlet's own threads would not fail a test by themselves, so they
            // are collected.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> errors.add(error));
            Logger.addAppender(event -> {
                // A missing MIDI device is not a failure of the MIDlet, so its exception is
                // skipped.
                if (event.getThrowable() != null && !event.getThrowable().toString().contains("MidiUnavailable")) {
                    errors.add(event.getThrowable());
                }
            });
            // A memory store starts empty in each JVM and keeps its records across restarts within
            // it.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Elvetec.Basket.MainClass"});
        }
        waitFor("the MIDlet", () -> current() != null);
        // At most 9 steps back from whatever screen the last test left.
        for (int i = 0; i < 9 && !(current() instanceof MenuScreen); i++) {
            Displayable shown = current();
            // States 5 and 0 wait for a key rather than offering a command.
            if (shown instanceof BasketCanvas && (field(shown, "state") == 5 || field(shown, "state") == 0)) {
                advance();
            } else {
                go(shown instanceof BasketCanvas ? "Menu" : hasCommand("Indietro") ? "Indietro" : commands().get(0).getLabel());
            }
        }
        assertTrue(current() instanceof MenuScreen);
    }

    /** Opens the menu entry at this index and returns the screen it shows. */
    static Displayable open(int entry) throws Exception {
        menu();
        ((MenuScreen) current()).setSelectedIndex(entry, true);
        return go("Seleziona");
    }

    /** Opens the records table on the Shootout records. */
    static void shootoutRecords() throws Exception {
        open(2);
        if (MainClass.instance.recordsGame == 1) {
            go("Shootout");
        }
    }

    /** Sets up a new game from the menu and waits for its first screen (1, or 7 for teams). */
    static BasketCanvas newGame(int mode, int teams) throws Exception {
        OptionsForm form = (OptionsForm) open(0);
        form.modeGroup.setSelectedIndex(mode, true);
        form.roundField.setString(Integer.toString(teams));
        // The first Play leads to the team names, the second starts the game.
        go("Play");
        go("Play");
        waitState(teams == 1 ? 1 : 7);
        return canvas();
    }

    /** From the get-ready screen: a key starts play, and waits until play takes keys. */
    static void play() throws Exception {
        waitState(1);
        advance();
        // More than 20 ticks in state 2 are needed before play takes keys.
        waitFor("play", () -> state() == 2 && field("stateTicks") > 20);
    }

    /** Presses 5 on a waiting canvas until it moves on (a key that lands as a change fires is lost). */
    static void advance() throws Exception {
        Displayable shown = current();
        int before = state();
        // Gives up after 100 presses, about 15 seconds.
        for (int i = 0; current() == shown && field(shown, "state") == before; i++) {
            assertTrue("the canvas ignores keys in state " + before, i < 100);
            ((BasketCanvas) shown).keyPressed(KEY_5);
            Thread.sleep(150);
        }
    }

    /** Runs the Shootout clock out while the marks move; the time-out banner then ends the turn. */
    static void timeOut() throws Exception {
        // Both clock fields are set under the canvas lock, so the game thread never sees one
        // without the other.
        synchronized (canvas()) {
            BasketCanvas.clockSeconds[BasketCanvas.currentPlayer] = 0;
            BasketCanvas.clockHundredths[BasketCanvas.currentPlayer] = 0;
        }
        waitState(3);
    }

    /** Ends the MIDlet with "Esci" and starts it again from MicroEmulator's launcher. */
    static void restart() throws Exception {
        menu();
        // The launcher then lists only this MIDlet, so its non-exit command starts it again.
        Launcher.removeMIDletEntries();
        Launcher.addMIDletEntry(new MIDletEntry(GameData.gameTitle, MainClass.class));
        press("Esci");
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        Displayable launcher = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        for (Command command : commands(launcher)) {
            if (command.getCommandType() != Command.EXIT) {
                ((CommandListener) MIDletBridge.getCurrentMIDlet()).commandAction(command, launcher);
            }
        }
        // State 5 is the restarted canvas's loading screen.
        waitState(5);
    }

    static Displayable current() {
        // Null before the first start and between an exit and the relaunch.
        return MainClass.instance == null ? null : Display.getDisplay(MainClass.instance).getCurrent();
    }

    static BasketCanvas canvas() {
        return (BasketCanvas) current();
    }

    static byte state() throws Exception {
        return (byte) field("state");
    }

    /** A private field of the canvas shown, as a number. */
    static int field(String name) throws Exception {
        return field(current(), name);
    }

    private static int field(Displayable canvas, String name) throws Exception {
        Field field = BasketCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        // Number covers the byte, short and int fields read this way.
        return ((Number) field.get(canvas)).intValue();
    }

    static void waitState(int wanted) throws Exception {
        waitFor("state " + wanted, () -> {
            Displayable shown = current();
            return shown instanceof BasketCanvas && field(shown, "state") == wanted;
        });
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each wait fails after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** All the text that the shown form holds. */
    static String text() {
        StringBuilder text = new StringBuilder();
        // Only forms of this class can be read this way.
        OptionsForm form = (OptionsForm) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    /** Presses the shown screen's command with this label. */
    static void press(String label) throws Exception {
        Displayable shown = current();
        Command command = command(label);
        if (command == null) {
            throw new AssertionError("no command " + label + " on " + shown);
        }
        ((CommandListener) shown).commandAction(command, shown);
    }

    /** Presses the command and waits for the next screen it opens. */
    static Displayable go(String label) throws Exception {
        Displayable shown = current();
        press(label);
        // A command that leaves the same screen showing makes this time out.
        waitFor("the screen after " + label, () -> current() != shown && current() != null);
        return current();
    }

    static boolean hasCommand(String label) throws Exception {
        return command(label) != null;
    }

    private static Command command(String label) throws Exception {
        for (Command command : commands()) {
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    private static Vector<Command> commands() throws Exception {
        return commands(current());
    }

    @SuppressWarnings("unchecked")
    private static Vector<Command> commands(Displayable displayable) throws Exception {
        // The commands are read through Displayable's own declared getCommands by reflection.
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        return (Vector<Command>) method.invoke(displayable);
    }

    private Phone() {
    }
}
