/*
 * Shows the main menu as an implicit List. It turns a selection into a setScreen call on the
 * running MainClass, or exits the MIDlet on the exit command.
 */
package Elvetec.Basket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuScreen extends List implements CommandListener
{

    public MenuScreen()
    {
        super(GameData.gameTitle, List.IMPLICIT, GameData.mainMenuItems, null);
        addCommands();
    }

    private void addCommands()
    {
        setCommandListener(this);
        addCommand(new Command(GameData.buttonLabels[3], Command.SCREEN, 1));
        addCommand(new Command(GameData.buttonLabels[4], Command.EXIT, 2));
    }

    /**
     * A selection on an IMPLICIT list arrives as List.SELECT_COMMAND, which is a SCREEN command,
     * so it takes the second branch. Index 0 opens state 4, and every other index opens the state
     * with the same number. Choosing the current state does nothing: for example, index 7 while
     * screenState is 7.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if(command.getCommandType() == Command.EXIT)
        {
            MainClass.exitApp();
        } else
        if((byte)getSelectedIndex() != MainClass.instance.screenState)
        {
            if(getSelectedIndex() == 0)
            {
                MainClass.instance.setScreen((byte)4);
            } else
            {
                MainClass.instance.setScreen((byte)getSelectedIndex());
            }
        }
    }
}
