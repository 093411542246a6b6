/*
 * Runs the profile action for the row selected in PlayerInfoScreen. Text fields open the shared
 * input screen with a save handler and a close handler, make it the current screen and put the
 * present value in its field. Gender opens a three-item menu. Every save handler sets the screen's
 * editing flag, which ExitCallback checks before sending the profile.
 */
import java.util.Vector;

final class ProfileMenuCallback implements ActionHandler {

	private PlayerInfoScreen screen;
	ProfileMenuCallback(PlayerInfoScreen screen) {
		this.screen = screen;
	}
	public final void execute() {
		PlayerInfoScreen playerInfoScreen = screen;
		// Indices other than 0 to 6 do nothing.
		switch (playerInfoScreen.selected) {
			// Row 0 reloads the user info from the server behind a wait notice.
			case 0: {
				Display2.showStatus("Xin chờ...");
				NetworkClient.getInstance().requestProfile();
				break;
			} case 1: {
				// Row 1, the game ID, cannot be changed, so it only shows a notice.
				Display2.showMessage("Không thể đổi Game ID");
				break;
			} case 2: {
				Display2.inputDialog.show("Xin nhập họ tên của bạn:", new NameCallback(playerInfoScreen), new CloseCallback4(playerInfoScreen), 0);
				Display2.currentDialog = Display2.inputDialog;
				Display2.inputDialog.input.setText(playerInfoScreen.info.fullName);
				break;
			} case 3: {
				MenuItem playerMaleItem = new MenuItem("Nam", new MaleCallback(playerInfoScreen));
				MenuItem playerFemaleItem = new MenuItem("Nữ", new FemaleCallback(playerInfoScreen));
				MenuItem playerUnknownGenderItem = new MenuItem("Không cho biết", new UnknownGenderCallback(playerInfoScreen));
				Vector genderItems = new Vector();
				genderItems.addElement(playerMaleItem);
				genderItems.addElement(playerFemaleItem);
				genderItems.addElement(playerUnknownGenderItem);
				// Each gender item's handler sets the gender and marks the profile edited, and
				// does not close anything itself.
				Display2.menu.show(genderItems, 2);
				break;
			} case 4: {
				Display2.inputDialog.show("Xin nhập năm sinh:", new BirthYearCallback(playerInfoScreen), new CloseCallback3(playerInfoScreen), 1);
				Display2.currentDialog = Display2.inputDialog;
				Display2.inputDialog.input.setText(String.valueOf(playerInfoScreen.info.birthYear));
				break;
			} case 5: {
				Display2.inputDialog.show("Xin nhập địa chỉ của bạn:", new SetNickAction(playerInfoScreen), new CloseAction3(playerInfoScreen), 0);
				Display2.currentDialog = Display2.inputDialog;
				Display2.inputDialog.input.setText(playerInfoScreen.info.address);
				break;
			} case 6: {
				Display2.inputDialog.show("Xin nhập số CMND:", new SetTitleAction(playerInfoScreen), new CancelAction2(playerInfoScreen), 0);
				Display2.currentDialog = Display2.inputDialog;
				Display2.inputDialog.input.setText(playerInfoScreen.info.idNumber);
				break;
			}
		}
	}
}
