import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class TextForm extends Form implements CommandListener {

    private Command backCommand = new Command("Back", Command.BACK, 1);
    private CrazyWestern game;

    public TextForm(CrazyWestern game, String label) {
        super(label);

        this.game=game;

        // Only Back is attached, and the form listens to itself. Any other command added later is
        // ignored by commandAction.
        addCommand(backCommand);
        setCommandListener(this);
    }

    //Method:  commandAction
    //Purpose: Called when a command is selected on this form
    //In:  Command n - command selected
    //In:  Displayable c - widget that the command was selected on
    //Out: none
    public void commandAction(Command n, Displayable c) {
        if (n == backCommand) { //if Back command
                game.showMenu();
        }
    }
}
