import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text field drawn on the canvas. Typed characters go in through keyPressed; its focus
 * key opens the phone's own text editor (execute), whose text comes back on OK. Input mode 1 takes
 * digits only; mode 3 (a single word: a friend's name, a table password) and any other mode take
 * free text.
 */
public final class TextInput implements CommandListener {

    public int x;
    public int y;
    public int width;
    public int height;
    public boolean enabled;
    public MenuItem focus = new MenuItem("Nhập", new RunCallback(this));

    private String text = "";
    private int inputMode;
    private TextBox editor;
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private final Command backCommand = new Command("Back", Command.BACK, 1);

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setInputMode(int mode) {
        inputMode = mode;
    }

    public void paint(Graphics g) {
        g.setColor(enabled ? 0xFFFFFF : 0xC0C0C0);
        g.fillRect(x, y, width, height);
        g.setColor(0x000000);
        g.drawRect(x, y, width, height);
        boolean caret = enabled && Display2.frameCounter % 10 < 5;
        TextRenderer.regular.drawString(g, caret ? text + "|" : text, x + 3, y + 1, 0);
    }

    /**
     * Adds a typed character, or removes the last one on the clear key.
     */
    public void keyPressed(int keyCode) {
        if (!enabled) {
            return;
        }
        if (keyCode == 8 || keyCode == -8 || keyCode == 127) {
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
        } else if (keyCode >= 32 && keyCode != 127 && (inputMode != 1 || (keyCode >= '0' && keyCode <= '9'))) {
            text = text + (char) keyCode;
        }
    }

    /**
     * Closes the phone's editor if it is still open.
     */
    public void hide() {
        if (editor != null) {
            editor = null;
            Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
        }
    }

    public void execute() {
        int constraints = inputMode == 1 ? TextField.NUMERIC : TextField.ANY;
        editor = new TextBox("", text, 100, constraints);
        editor.addCommand(okCommand);
        editor.addCommand(backCommand);
        editor.setCommandListener(this);
        Display.getDisplay(GameMidlet.instance).setCurrent(editor);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            text = editor.getString();
        }
        hide();
    }
}
