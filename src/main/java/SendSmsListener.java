/*
 * The commands of the send-to-friends form: OK sends the SMS text to the phone number through the
 * phone (GameMidlet.runAsync), and both OK and Back return to the game canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class SendSmsListener implements CommandListener {

    private Command sendCommand;
    private TextField phone;
    private TextField text;

    SendSmsListener(WheelMenuScreen screen, Command sendCommand, TextField phone, TextField text, Command backCommand) {
        this.sendCommand = sendCommand;
        this.phone = phone;
        this.text = text;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            GameMidlet.runAsync(text.getString(), phone.getString(), null, null);
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
    }
}
