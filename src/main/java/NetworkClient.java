/*
 * The general requests of the client: account, lobby lists, profile, friends, billing and the
 * table requests shared by every game (join, chat, ready, start, bet, password, kick, leave). Each
 * method builds one Packet and queues it on the shared Connection. The static goldIndex names
 * the one balance slot (gold) in Player2.balances.
 */
public final class NetworkClient {

    /** Client to server: account and lobby. */
    static final int SYNC = 100;
    static final int LOGIN = 101;
    static final int ROOM_LIST = 102;
    static final int TABLE_LIST = 103;
    static final int LIST = 104;
    static final int PROFILE = 105;
    static final int UPDATE_PROFILE = 106;
    static final int ADD_FRIEND = 107;
    static final int ADD_FRIEND_NAME = 108;
    static final int AVATAR = 109;
    static final int REGISTER_SMS = 110;
    static final int CHARGE_SMS = 111;
    static final int CHARGE_CARD = 112;
    static final int ACHIEVEMENTS = 113;
    static final int INVITE = 114;
    /** Client to server: table requests, numbered as the server's table events they cause. */
    static final int JOIN = 8;
    static final int CHAT = 9;
    static final int KICK = 11;
    static final int LEAVE = 14;
    static final int PASSWORD = 15;
    static final int READY = 16;
    static final int BET = 19;
    static final int START = 20;

    /** The kinds of paged player list: friends, top players by score, top players by gold. */
    public static final int LIST_FRIENDS = 0;
    public static final int LIST_TOP_SCORE = 1;
    public static final int LIST_TOP_GOLD = 2;

    /** The gold slot of Player2.balances. */
    public static int goldIndex = 5;

    private static NetworkClient instance;
    private Connection connection = Connection.getInstance();
    /** The top list asked for last, which requestTopPage pages through. */
    private int topKind = LIST_TOP_SCORE;

    public static NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    private void send(Packet p) {
        connection.send(p);
        p.release();
    }

    // ---- account ----

    /** The first packet on a new socket; it has no body. */
    public final void sync() {
        send(new Packet(SYNC));
    }

    public final void login(String user, String password, String version) {
        Packet p = new Packet(LOGIN);
        try {
            p.getWriter().writeUTF(user);
            p.getWriter().writeUTF(password);
            p.getWriter().writeUTF(version);
        } catch (Exception e) {
        }
        send(p);
    }

    // ---- lobby lists ----

    public final void requestRoomList(int gameType) {
        Packet p = new Packet(ROOM_LIST);
        try {
            p.getWriter().writeByte(gameType);
        } catch (Exception e) {
        }
        send(p);
    }

    /** Enters a room (or comes back to it) and asks for its table list. */
    public final void joinRoom(int roomId) {
        Packet p = new Packet(TABLE_LIST);
        try {
            p.getWriter().writeByte(roomId);
        } catch (Exception e) {
        }
        send(p);
    }

    /** One page of a player list: kind LIST_FRIENDS, LIST_TOP_SCORE or LIST_TOP_GOLD. */
    public final void requestList(int kind, int page) {
        if (kind != LIST_FRIENDS) {
            topKind = kind;
        }
        Packet p = new Packet(LIST);
        try {
            p.getWriter().writeByte(kind);
            p.getWriter().writeByte(page);
        } catch (Exception e) {
        }
        send(p);
    }

    public final void requestFriendList() {
        requestList(LIST_FRIENDS, 0);
    }

    public final void requestFriendPage(int page) {
        requestList(LIST_FRIENDS, page);
    }

    public final void requestTopPage(int page) {
        requestList(topKind, page);
    }

    /** Top players by score ("Top cao thủ"). */
    public final void requestTopScoreList(int page) {
        requestList(LIST_TOP_SCORE, page);
    }

    /** Top players by gold ("Top đại gia"). */
    public final void requestTopGoldList(int page) {
        requestList(LIST_TOP_GOLD, page);
    }

    public final void requestAchievements() {
        send(new Packet(ACHIEVEMENTS));
    }

    // ---- profile, friends, avatars ----

    public final void requestProfile() {
        send(new Packet(PROFILE));
    }

    public final void updateProfile(PlayerInfo info) {
        Packet p = new Packet(UPDATE_PROFILE);
        try {
            p.getWriter().writeUTF(info.fullName == null ? "" : info.fullName);
            p.getWriter().writeByte(info.gender);
            p.getWriter().writeShort(info.birthYear);
            p.getWriter().writeUTF(info.address == null ? "" : info.address);
            p.getWriter().writeUTF(info.idNumber == null ? "" : info.idNumber);
        } catch (Exception e) {
        }
        send(p);
    }

    public final void addFriend(int playerId) {
        sendId(ADD_FRIEND, playerId);
    }

    public final void addFriend(String name) {
        Packet p = new Packet(ADD_FRIEND_NAME);
        try {
            p.getWriter().writeUTF(name);
        } catch (Exception e) {
        }
        send(p);
    }

    /** Invites a friend to the table the player sits at; the server knows which. */
    public final void invite(int playerId) {
        sendId(INVITE, playerId);
    }

    private void sendId(int command, int playerId) {
        Packet p = new Packet(command);
        try {
            p.getWriter().writeInt(playerId);
        } catch (Exception e) {
        }
        send(p);
    }

    public final void requestAvatar(int avatarId) {
        Packet p = new Packet(AVATAR);
        try {
            p.getWriter().writeShort(avatarId);
        } catch (Exception e) {
        }
        send(p);
    }

    // ---- billing: the server records these and answers ----

    /** The registration SMS: its text and the number it goes to. */
    public final void sendSms(String text, String number) {
        sendTexts(REGISTER_SMS, text, number);
    }

    /** An SMS top-up: its text and the number it goes to. */
    public final void requestCharge(String text, String number) {
        sendTexts(CHARGE_SMS, text, number);
    }

    /** An Oncash card top-up: the card's serial and code. */
    public final void chargeCard(String serial, String code) {
        sendTexts(CHARGE_CARD, serial, code);
    }

    private void sendTexts(int command, String a, String b) {
        Packet p = new Packet(command);
        try {
            p.getWriter().writeUTF(a);
            p.getWriter().writeUTF(b);
        } catch (Exception e) {
        }
        send(p);
    }

    // ---- table requests; every body starts with room and table ----

    private Packet tablePacket(int command, int room, int table) {
        Packet p = new Packet(command);
        try {
            p.getWriter().writeByte(room);
            p.getWriter().writeByte(table);
        } catch (Exception e) {
        }
        return p;
    }

    public final void joinWithPassword(int room, int table, String password) {
        Packet p = tablePacket(JOIN, room, table);
        try {
            p.getWriter().writeUTF(password == null ? "" : password);
        } catch (Exception e) {
        }
        send(p);
    }

    public final void joinTable(int room, int table) {
        joinWithPassword(room, table, "");
    }

    public final void sendChat(int room, int table, String text) {
        Packet p = tablePacket(CHAT, room, table);
        try {
            p.getWriter().writeUTF(text);
        } catch (Exception e) {
        }
        send(p);
    }

    public final void sendReady(int room, int table, boolean ready) {
        Packet p = tablePacket(READY, room, table);
        try {
            p.getWriter().writeBoolean(ready);
        } catch (Exception e) {
        }
        send(p);
    }

    public final void sendStart(int room, int table) {
        send(tablePacket(START, room, table));
    }

    public final void sendBet(int room, int table, int amount) {
        Packet p = tablePacket(BET, room, table);
        try {
            p.getWriter().writeInt(amount);
        } catch (Exception e) {
        }
        send(p);
    }

    public final void sendPassword(int room, int table, String password) {
        Packet p = tablePacket(PASSWORD, room, table);
        try {
            p.getWriter().writeUTF(password);
        } catch (Exception e) {
        }
        send(p);
    }

    /** The owner asks the server to remove a player from the table. */
    public final void kickPlayer(int room, int table, int playerId) {
        Packet p = tablePacket(KICK, room, table);
        try {
            p.getWriter().writeInt(playerId);
        } catch (Exception e) {
        }
        send(p);
    }

    public final void leaveTable(int room, int table) {
        send(tablePacket(LEAVE, room, table));
    }
}
