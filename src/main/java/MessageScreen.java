/*
 * A popup that shows a wrapped message above a one-line text field. show fills in the message and
 * binds the OK and close commands. paint, keyPressed and hide go to the field first and then to
 * the Popup base class.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Popup {

	private String[] lines;
	private ActionHandler okAction;
	private ActionHandler closeAction;
	public TextInput input = new TextInput();

	public MessageScreen() {
		input.x = 16;
		// Places the field near the bottom of the screen, one text line plus 44 pixels above the
		// lower edge.
		input.y = Display2.screenHeight - BaseScreen.lineHeight - 44;
		input.width = Display2.screenWidth - 32;
		input.height = BaseScreen.lineHeight + 2;
		input.enabled = true;
		centerCommand = input.focus;
	}

	public final void show(String message, ActionHandler onOk, ActionHandler onClose, int inputMode) {
		input.setText("");
		input.setInputMode(inputMode);

		// The wrapping width leaves 20 pixels free on each side.
		lines = TextRenderer.mainFont.wrap(message, Display2.screenWidth - 40);

		okAction = onOk;
		closeAction = onClose;

		rightCommand = new MenuItem("Đóng", closeAction);
		leftCommand = new MenuItem("OK", okAction);
	}

	public final void paint(Graphics g) {
		BaseScreen.drawDimBackground(g);

		int y = Display2.screenHeight - 35 - 50 - TextRenderer.mainFont.lineHeight() * (lines.length >> 1);

		for (int i = 0; i < lines.length; i++) {
			TextRenderer.mainFont.drawString(g, lines[i], Display2.centerX, y, 2);
			y += TextRenderer.mainFont.lineHeight();
		}
		input.paint(g);
		super.paint(g);
	}

	public final void keyPressed(int keyCode) {
		input.keyPressed(keyCode);
		super.keyPressed(keyCode);
	}

	public final void hide() {
		input.hide();
		super.hide();
	}
}
