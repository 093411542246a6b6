/*
 * The lobby side of the connection: it reports the socket opening, failing or dropping, and reads
 * every server packet of code FIRST_CODE and up (AppState routes them here): login, registration,
 * update link, notices, room and table lists, player lists, profile, avatars and achievements.
 * Each reply closes the wait notice of its request and shows its screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ActionContext implements Handler {

    /** Server to client codes. Game table packets use the codes below FIRST_CODE. */
    static final int FIRST_CODE = 100;
    static final int LOGIN_OK = 100;
    static final int LOGIN_REFUSED = 101;
    static final int REGISTER = 102;
    static final int UPDATE = 103;
    static final int NOTICE = 104;
    static final int ROOM_LIST = 105;
    static final int TABLE_LIST = 106;
    static final int PLAYER_LIST = 107;
    static final int PROFILE = 108;
    static final int AVATAR = 109;
    static final int REGISTER_RESULT = 110;
    static final int ACHIEVEMENTS = 111;

    private static final String[] GAME_NAMES = { "TÚ LƠ KHƠ", "HOLLA", "XÌ TỐ", "CARÔ", "CỜ TƯỚNG" };

    private PlayerInfoScreen profileScreen;

    public ActionContext() {
    }

    /**
     * The socket is up and the queued login is on its way. The server list's wait notice stays
     * until the login reply replaces it; it is not touched here, because the reader thread starts
     * first and that reply may already have been shown.
     */
    public static void connectionOpened() {
        System.out.println("connected");
    }

    /** The socket could not be opened: a notice over the server list, which stays usable. */
    public static void connectionFailed() {
        Display2.showMessage("Không thể kết nối đến máy chủ. Xin kiểm tra kết nối và thử lại.");
    }

    /** The socket dropped after it was up. */
    public static void connectionLost() {
        Display2.showMessage("Mất kết nối với máy chủ.");
    }

    /**
     * The packet handler of a game: 0 TÚ LƠ KHƠ (Tiến lên), 1 HOLLA (the thirteen-card table),
     * 2 XÌ TỐ, 3 CARÔ.
     */
    static Handler handlerOf(int game) {
        switch (game) {
        case 0:
            return TienLenPacketHandler.instance;
        case 1:
            return GamePacketHandler.instance;
        case 2:
            return TablePacketHandler.instance;
        case 3:
            return RoomPacketHandler.instance;
        default:
            return null;
        }
    }

    public void handleMessage(Packet packet) {
        try {
            switch (packet.command) {
            case LOGIN_OK: {
                Player2 player = new Player2();
                player.id = packet.payload().readInt();
                player.setName(packet.payload().readUTF());
                player.balances[NetworkClient.goldIndex] = packet.payload().readInt();
                player.avatarId = packet.payload().readShort();
                player.setScore(packet.payload().readInt());
                GameMidlet.localPlayer = player;
                Display2.closeDialog();
                Display2.mainMenu.show();
                break;
            }
            case LOGIN_REFUSED:
                Display2.showMessage(packet.payload().readUTF());
                break;
            case NOTICE: {
                // A notice is also kept on the message board (TIN NHẮN).
                String text = packet.payload().readUTF();
                MessageBoard.add(text);
                Display2.showMessage(text);
                break;
            }
            case REGISTER: {
                // An unknown account: the player may register by SMS, "<command><body> <name>" to
                // target.
                String text = packet.payload().readUTF();
                String command = packet.payload().readUTF();
                String body = packet.payload().readUTF();
                String target = packet.payload().readUTF();
                Display2.inputDialog.show(text, new RegisterSendAction(this, command, body, target), new CloseAction2(this), 0);
                Display2.inputDialog.input.setText(Display2.account);
                Display2.currentDialog = Display2.inputDialog;
                break;
            }
            case REGISTER_RESULT:
                if (!packet.payload().readBoolean()) {
                    new ShowRegisterFailedAction(this).execute();
                }
                break;
            case UPDATE: {
                String text = packet.payload().readUTF();
                String url = packet.payload().readUTF();
                Display2.messageBox.useBackground = true;
                Display2.messageBox.setup(text, new MenuItem("OK", new OpenUrlAction(this, url)), null, new MenuItem("Đóng", new CloseAction2(this)));
                Display2.currentDialog = Display2.messageBox;
                break;
            }
            case ROOM_LIST: {
                // Picking a game makes its packet handler the one that table packets go to.
                AppState.getInstance().handler = handlerOf(packet.payload().readByte());
                Vector rooms = new Vector();
                while (packet.payload().available() > 0) {
                    rooms.addElement(new CardType(packet.payload().readByte(), packet.payload().readByte(), packet.payload().readByte(), packet.payload().readByte()));
                }
                RoomListScreen screen = RoomListScreen.getInstance();
                screen.setRooms(rooms);
                Display2.closeDialog();
                screen.reset();
                screen.slideIn();
                screen.show();
                break;
            }
            case TABLE_LIST: {
                byte roomId = packet.payload().readByte();
                Vector tables = new Vector();
                while (packet.payload().available() > 0) {
                    TableSeat table = new TableSeat();
                    table.tableId = packet.payload().readByte();
                    table.playerCount = packet.payload().readByte();
                    table.playing = packet.payload().readBoolean();
                    table.bet = packet.payload().readInt();
                    table.locked = packet.payload().readBoolean();
                    tables.addElement(table);
                }
                DeckManager deck = DeckManager.getInstance();
                deck.roomId = roomId;
                deck.tables = tables;
                if (deck.selectedIndex >= tables.size()) {
                    deck.selectedIndex = 0;
                }
                Display2.closeDialog();
                Display2.openTableScreen();
                break;
            }
            case PLAYER_LIST: {
                int kind = packet.payload().readByte();
                int page = packet.payload().readByte();
                Vector players = new Vector();
                while (packet.payload().available() > 0) {
                    Player2 player = new Player2();
                    player.id = packet.payload().readInt();
                    player.setName(packet.payload().readUTF());
                    player.balances[NetworkClient.goldIndex] = packet.payload().readInt();
                    player.setScore(packet.payload().readInt());
                    player.status = packet.payload().readByte();
                    players.addElement(player);
                }
                Display2.closeDialog();
                FriendPanel.getInstance().setPlayers(kind, page, players);
                break;
            }
            case PROFILE: {
                PlayerInfo info = new PlayerInfo();
                info.fullName = packet.payload().readUTF();
                info.gender = packet.payload().readByte();
                info.birthYear = packet.payload().readShort();
                info.address = packet.payload().readUTF();
                info.idNumber = packet.payload().readUTF();
                if (profileScreen == null) {
                    profileScreen = new PlayerInfoScreen();
                }
                profileScreen.setInfo(info);
                profileScreen.editing = false;
                Display2.closeDialog();
                if (Display2.currentScreen != profileScreen) {
                    profileScreen.show();
                }
                break;
            }
            case AVATAR: {
                short id = packet.payload().readShort();
                byte[] data = new byte[packet.payload().available()];
                packet.payload().readFully(data);
                // The placeholder cached by getAvatar gets the image, so later paints show it.
                AvatarImage avatar = RecordStorage.getAvatar(id);
                avatar.data = data;
                avatar.image = Image.createImage(data, 0, data.length);
                RecordStorage.saveAvatar(avatar);
                break;
            }
            case ACHIEVEMENTS: {
                StringBuffer text = new StringBuffer("Thành tích của bạn:");
                while (packet.payload().available() > 0) {
                    int game = packet.payload().readByte();
                    int played = packet.payload().readInt();
                    int won = packet.payload().readInt();
                    text.append(' ').append(game >= 0 && game < GAME_NAMES.length ? GAME_NAMES[game] : "?");
                    text.append(": thắng ").append(won).append('/').append(played).append(" ván.");
                }
                Display2.showMessage(text.toString());
                break;
            }
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
