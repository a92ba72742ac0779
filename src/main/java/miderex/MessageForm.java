/*
 * Builds a form that holds one text and one back command, with the form's commands sent to this
 * object. Pressing back calls goBack on the ScoreNavigator passed in, which decides where control
 * goes next.
 */
package miderex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows a text with one back command, which returns through the listener.
 */
public class MessageForm implements CommandListener {

    public Form form;
    private ScoreNavigator listener;
    private Command backCommand;

    public MessageForm(String text, ScoreNavigator listener) {
        this.listener = listener;
        form = new Form("Kowboyman");
        form.append(text);
        backCommand = new Command("Geri", Command.BACK, 1);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        // Commands are compared by identity, so only the command created here leads back. Any
        // other command reaching this listener does nothing.
        if (c == backCommand) {
            listener.goBack();
        }
    }
}
