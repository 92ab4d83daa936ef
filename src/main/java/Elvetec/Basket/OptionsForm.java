/*
 * Builds a single MIDP Form whose title, back command and items are chosen once, in the
 * constructor, from MainClass.instance.screenState: help for 1, record tables for 2, sound and
 * vibration for 3, game mode and player count for 4, player names for 5, new records for 6.
 * commandAction reads the widgets back into fields of the shared MainClass.instance, usually calls
 * saveData, then setScreen. Because content is fixed at construction, screenState must be set
 * before the form is created; state 5 sizes its name fields from the lastTeamIndex that state 4
 * stores before calling setScreen(5).
 */
package Elvetec.Basket;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class OptionsForm extends Form implements CommandListener, ItemStateListener {
    /**
     * Title and back-command label for states 1 to 6, stored as pairs: state s uses entries
     * 2*(s-1) and 2*(s-1)+1, so s = 3 gives menuTitles[2] "Opzioni" and buttonLabels[1]
     * "Indietro". A screenState of 0 or above 6 indexes outside the array and throws. Field
     * initializers run before the constructor body, so buildScreen can already read it.
     */
    public String[] labelPairs = new String[]
            {
                GameData.menuTitles[0], GameData.buttonLabels[1],
                GameData.menuTitles[1], GameData.buttonLabels[6],
                GameData.menuTitles[2], GameData.buttonLabels[1],
                GameData.menuTitles[3], GameData.buttonLabels[5],
                GameData.menuTitles[4], GameData.buttonLabels[5],
                GameData.menuTitles[5], GameData.buttonLabels[0]
            };
    public ChoiceGroup modeGroup, optionGroup;
    public TextField[] nameFields = null;
    public TextField roundField;
    public Command command;
    /**
     * Scratch surface and image for the colour strips of state 5; after each loop pass, image
     * holds the immutable copy that was appended.
     */
    public Graphics graphics;
    public Image image;

    public OptionsForm() {
        super("");
        buildScreen();
    }

    private void buildScreen() {
        System.gc();
        setTitle(labelPairs[2 * (MainClass.instance.screenState - 1)]);
        setCommandListener(this);
        setItemStateListener(this);
        command = new Command(labelPairs[2 * (MainClass.instance.screenState - 1) + 1], Command.BACK, 0);
        addCommand(command);
        if (MainClass.instance.screenState == 1) {
            append(GameData.helpText);
        } else {
            if (MainClass.instance.screenState == 5) {
                // The array always holds four slots, but only lastTeamIndex + 1 are filled, so
                // commandAction must loop over the same bound to avoid null entries.
                nameFields = new TextField[4];
                for (int i = 0; i < MainClass.instance.lastTeamIndex + 1; ++i) {
                    nameFields[i] = new TextField("", MainClass.instance.teamNames[i],
                            3,
                            TextField.ANY);
                    append(nameFields[i]);
                    // A strip screenWidth pixels wide and 4 high is filled with player i's colour
                    // and appended below that player's name field; Image.createImage(image) makes
                    // an immutable copy of the painted strip, and that copy is what the form
                    // shows.
                    image = Image.createImage(BasketCanvas.screenWidth, 4);
                    graphics = image.getGraphics();
                    graphics.setColor(GameData.colors[i]);
                    graphics.fillRect(0, 0, BasketCanvas.screenWidth, 4);
                    image = Image.createImage(image);
                    append(image);
                }
                return;
            } else {
                if (MainClass.instance.screenState == 4) {
                    modeGroup = new ChoiceGroup(
                            GameData.messages[16], Choice.EXCLUSIVE, GameData.gameModes,
                            null);
                    append(modeGroup);
                    // The selected game mode is stored in gameMode.
                    modeGroup.setSelectedIndex(MainClass.instance.gameMode, true);
                    // The player count is shown one-based: lastTeamIndex 0 shows as "1", lastTeamIndex 3
                    // as "4".
                    roundField = new TextField(GameData.messages[17],
                            Integer.toString(MainClass.instance.lastTeamIndex + 1), 1,
                            TextField.NUMERIC);
                    // The field accepts one numeric character, so typed values run 0 to 9, and
                    // itemStateChanged pulls them into 1..4.
                    append(roundField);
                } else {
                    if (MainClass.instance.screenState == 3) {
                        optionGroup = new ChoiceGroup("", Choice.MULTIPLE,
                                GameData.soundOptions, null);
                        append(optionGroup);
                        optionGroup.setSelectedIndex(0, MainClass.instance.soundOn);
                        optionGroup.setSelectedIndex(1, MainClass.instance.vibrationOn);
                    } else {
                        if (MainClass.instance.screenState == 2) {
                            // The generic back command from labelPairs is removed first so only
                            // the game-specific one remains. With recordsGame 0 the title is
                            // menuTitles[6] "Shootout" and the command is buttonLabels[6]
                            // "SlamDunk", naming the table pressing it switches to; with
                            // recordsGame 1 the two are reversed.
                            removeCommand(command);
                            command = new Command(
                                    GameData.buttonLabels[MainClass.instance.recordsGame + 6],
                                    Command.BACK, 0);
                            setTitle(GameData.menuTitles[MainClass.instance.recordsGame + 6]);
                            addCommand(command);
                            // The ITEM command and the OK command are told apart from the back
                            // command in commandAction by command type alone, not by instance.
                            addCommand(new Command(GameData.buttonLabels[2], Command.ITEM, 1));
                            addCommand(new Command(GameData.buttonLabels[8], Command.OK, 1));
                            // Best round score first, then each player count's record, for the
                            // game given by recordsGame.
                            appendScores((byte) 0, MainClass.instance.recordsGame,
                                    (byte) 2);
                            // i is both the header offset and the player-count index passed to
                            // appendScores, so i = 2 prints "RECORD 3 GIOCATORI" followed by
                            // record row 2.
                            for (int i = 0; i < 4; ++i) {
                                append(GameData.recordHeaders[i + 6] + "\n");
                                appendScores((byte) i, MainClass.instance.recordsGame,
                                        (byte) 1);
                            }
                        } else {
                            if (MainClass.instance.screenState == 6) {
                                // newRecords is passed as the flag value, so it decides whether
                                // the player's record, the best round or both are shown; 0 appends
                                // nothing.
                                appendScores(MainClass.instance.lastTeamIndex, MainClass.instance.gameMode,
                                        MainClass.instance.newRecords);
                            }
                        }
                    }
                }
            }
        }
    }

    // aFlags: bit 1 appends the player's record, bit 2 the best round score
    private void appendScores(byte aIndex, byte aGameMode, byte aFlags) {
        // Mode 0 prints names from playerNames; any other mode prints playerCodes with a single
        // hundredths value. Both layouts read slot aIndex for the record and slot 4 for the best
        // round, and flag value 3 prints the record first, then the best round.
        if (aGameMode == 0) {
            if ((aFlags & 1) != 0) {
                append(GameData.messages[10] + "\n");
                // statsTable values are stored in hundredths: 1234 prints as "12.34". The
                // remainder is zero-padded, so 1205 prints as "12.05".
                append(MainClass.instance.playerNames[aIndex]
                        + "  "
                        + Integer.toString(
                                MainClass.instance.statsTable[aIndex][0] / 100)
                        + "."
                        + Integer.toString(
                                100 + MainClass.instance.statsTable[aIndex][0] % 100).substring(1)
                        + "  "
                        + Integer.toString(MainClass.instance.statsTable[aIndex][2])
                        + "\'\'"
                        + Integer.toString(100 + MainClass.instance.statsTable[aIndex][3]).substring(1) + "\n\n");
            }
            // After the name come playerScores[0] and [1] joined by a slash, then [2] and [3]
            // joined by two apostrophes with [3] padded to two digits, so 12, 15, 3 and 7 print as
            // "12/15  3''07".
            if ((aFlags & 2) != 0) {
                append(GameData.messages[13] + "\n");
                append(MainClass.instance.playerNames[4] + " "
                        + Integer.toString(MainClass.instance.playerScores[0]) + "/"
                        + Integer.toString(MainClass.instance.playerScores[1])
                        + "  "
                        + Integer.toString(MainClass.instance.playerScores[2]) + "\'\'"
                        + Integer.toString(100 + MainClass.instance.playerScores[3]).substring(1) + "\n\n");
            }
        } else {
            // Column 4 of statsTable uses the same hundredths format, so 850 prints as "8.50".
            if ((aFlags & 1) != 0) {
                append(GameData.messages[10] + "\n");
                append("     "
                        + MainClass.instance.playerCodes[aIndex]
                        + "    "
                        + Integer.toString(
                                (MainClass.instance.statsTable[aIndex][4]) / 100)
                        + "."
                        + Integer.toString(
                                100 + MainClass.instance.statsTable[aIndex][4] % 100).substring(1)
                        + "\n\n");
            }
            if ((aFlags & 2) != 0) {
                append(GameData.messages[13] + "\n");
                append("     " + MainClass.instance.playerCodes[4] + "    "
                        + Integer.toString(MainClass.instance.playerScores[4])
                        + "\n\n");
            }
        }
    }

    public void itemStateChanged(Item item) {
        // roundField is only created when the form is built for state 4, so edits to the name
        // fields of state 5 pass the instanceof test but stop at the null check.
        if ((item instanceof TextField) && roundField != null && roundField.getString().length() > 0) {
            // Clamps the player count to 1..4 as it is typed. An empty field is left as it is.
            int initialValue = Integer.parseInt(roundField.getString());
            if (initialValue < 1) {
                roundField.setString(Integer.toString(1));
            } else {
                if (initialValue > 4) {
                    roundField.setString(Integer.toString(4));
                }
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Play is the only command added for this state, so pressing it stores the count and mode
        // and moves on to the name screen.
        if (MainClass.instance.screenState == 4) {
            // The value is clamped again because the field can be confirmed without any change
            // event, then stored zero-based. An empty field counts as 0.
            MainClass.instance.lastTeamIndex = (byte) (roundField.getString().length() == 0 ? 0 : Integer.parseInt(
                    roundField.getString()));
            if (MainClass.instance.lastTeamIndex < 1) {
                MainClass.instance.lastTeamIndex = 1;
            } else {
                if (MainClass.instance.lastTeamIndex > 4) {
                    MainClass.instance.lastTeamIndex = 4;
                }
            }
            // Turns the 1..4 count into a 0..3 index: "7" becomes 4 and then 3, and an empty field
            // becomes 0, then 1, then 0.
            --MainClass.instance.lastTeamIndex;
            MainClass.instance.gameMode = (byte) modeGroup.getSelectedIndex();
            MainClass.instance.saveData((byte) 0);
            MainClass.instance.setScreen((byte) 5);
        } else {
            if (MainClass.instance.screenState == 5) {
                for (int i = 0; i < MainClass.instance.lastTeamIndex + 1; ++i) {
                    MainClass.instance.teamNames[i] = nameFields[i].getString();
                }
                MainClass.instance.saveData((byte) 0);
                // Items are deleted from the last index down because Form.delete shifts later
                // items forward; counting upward would skip every other item.
                for (int i = this.size() - 1; i >= 0; --i) {
                    delete(i);
                }
                removeCommand(command);
                MainClass.instance.pendingAction = 0;
                MainClass.instance.setScreen((byte) 0);
                return;
            } else {
                if (MainClass.instance.screenState == 3) {
                    MainClass.instance.soundOn = optionGroup.isSelected(0);
                    MainClass.instance.vibrationOn = optionGroup.isSelected(1);
                    MainClass.instance.saveData((byte) 0);
                    MainClass.instance.setScreen((byte) 7);
                } else {
                    if (MainClass.instance.screenState == 2) {
                        if (c.getCommandType() == Command.ITEM) {
                            // initData is given recordsGame; the data is then saved and state 2
                            // entered again so the form is rebuilt from what initData left.
                            MainClass.instance.initData(MainClass.instance.recordsGame);
                            MainClass.instance.saveData((byte) 0);
                            MainClass.instance.setScreen((byte) 2);
                        } else {
                            if (c.getCommandType() == Command.OK) {
                                MainClass.instance.setScreen((byte) 7);
                            } else {
                                // switch to the other game's record table
                                MainClass.instance.recordsGame = (byte) (~MainClass.instance.recordsGame & 1);
                                MainClass.instance.setScreen((byte) 2);
                            }
                        }
                    } else {
                        if (MainClass.instance.screenState == 6) {
                            MainClass.instance.saveData((byte) 0);
                            // Copying gameMode into recordsGame means the next records screen
                            // opens on the mode just played.
                            MainClass.instance.recordsGame = MainClass.instance.gameMode;
                            MainClass.instance.setScreen((byte) 7);
                        } else {
                            MainClass.instance.setScreen((byte) 7);
                        }
                    }
                }
            }
        }
    }
}
