/**
 * OK of the notice that the local player was removed from a Mậu binh table: back to the table
 * list of the room.
 */
final class ReturnListener implements ActionHandler {

    ReturnListener(RoomManager manager) {
    }

    public final void execute() {
        RoomListData.kick(RoomListData.getInstance());
    }
}
