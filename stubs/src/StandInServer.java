/*
 * Stand-in for the game's real server, for trying the client and for its tests. It keeps
 * everything in memory: accounts (seeded below), rooms of the game ids 0..4 in three tiers, their
 * tables, friends, profiles and achievements. It answers the lobby requests (100 and up) and the
 * table requests every game shares (8 join, 9 chat, 11 kick, 14 leave, 15 password, 16 ready,
 * 19 bet, 20 start); every other table packet goes to the table's GameRules. Billing (SMS
 * registration, SMS and card top-up) is recorded and answered unpaid: it never adds gold.
 * Wire format: Connection (framing), NetworkClient and ActionContext (lobby), each game's packet
 * handler (tables). Start: StandInServer [port] (default 5000).
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public final class StandInServer {

    /** Rows of a page of the player lists (104). */
    static final int PAGE_SIZE = 8;
    /** Rooms per tier (3, 2, 2) and their default bets, as RoomListScreen.entryFees and blinds. */
    static final int[][] ENTRY_FEES = { { 5000, 20000, 200000 }, { 2000000, 20000000 }, { 200000000, 500000000 } };
    static final int[][] BLINDS = { { 500, 1000, 10000 }, { 100000, 1000000 }, { 10000000, 100000000 } };
    static final int TABLES_PER_ROOM = 8;
    static final String VERSION = "1.3";
    /** The game names of the ids 0..4, as the client's wheel menu shows them. */
    static final String[] GAME_NAMES = { "TÚ LƠ KHƠ", "HOLLA", "XÌ TỐ", "CARÔ", "CỜ TƯỚNG" };

    /** The seeded accounts: name (= password), gold, score. The first has the others as friends. */
    static final Object[][] SEEDS = { { "demo", 50000000, 1200 }, { "test", 20000000, 900 }, { "an", 10000000, 1500 },
            { "binh", 5000000, 700 }, { "cuong", 3000000, 2100 }, { "dung", 800000, 300 }, { "giang", 1500000, 1800 },
            { "hoa", 400000, 650 }, { "khanh", 2500000, 1100 }, { "lan", 60000000, 400 }, { "minh", 100000, 50 },
            { "nam", 900000, 950 }, { "oanh", 7000000, 1300 }, { "phuc", 12000000, 800 } };

    /** Billing requests recorded (never paid): "code text number" lines. */
    public final Vector billing = new Vector();
    public final Vector accounts = new Vector();
    private final Hashtable byName = new Hashtable();
    /** rooms[game] = the rooms of that game, room id = index. */
    final Room[][] rooms = new Room[5][];

    private final ServerSocket listener;
    private final Vector sessions = new Vector();
    private volatile boolean running = true;

    private StandInServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("0.0.0.0"));
        for (int i = 0; i < SEEDS.length; i++) {
            String name = (String) SEEDS[i][0];
            add(new Account(i + 1, name, name, ((Integer) SEEDS[i][1]).intValue(), ((Integer) SEEDS[i][2]).intValue(), i % 4));
        }
        Account demo = account("demo");
        for (int i = 1; i <= 9; i++) {
            demo.friends.addElement(accounts.elementAt(i));
        }
        account("test").friends.addElement(demo);
        demo.fullName = "Người Chơi Thử";
        demo.gender = 1;
        demo.birthYear = 1990;
        demo.address = "Hà Nội";
        for (int game = 0; game < 5; game++) {
            Vector list = new Vector();
            for (int tier = 0; tier < 3; tier++) {
                int[] bets = game == 2 ? BLINDS[tier] : ENTRY_FEES[tier];
                for (int k = 0; k < bets.length; k++) {
                    list.addElement(new Room(game, list.size(), tier, TABLES_PER_ROOM, bets[k]));
                }
            }
            rooms[game] = new Room[list.size()];
            list.copyInto(rooms[game]);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        StandInServer server = start(port);
        System.out.println("Stand-in game server listening on port " + server.port()
                + ". Accounts (password = name): demo, test, an, binh, ...");
    }

    /** Starts a server on port (0 = a free one); returns once it listens. */
    public static StandInServer start(int port) throws IOException {
        final StandInServer server = new StandInServer(port);
        Thread accept = new Thread(new Runnable() {
            public void run() {
                server.acceptLoop();
            }
        }, "stand-in accept");
        accept.start();
        Thread ticker = new Thread(new Runnable() {
            public void run() {
                server.tickLoop();
            }
        }, "stand-in tick");
        ticker.setDaemon(true);
        ticker.start();
        return server;
    }

    public int port() {
        return listener.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            listener.close();
        } catch (IOException e) {
        }
        synchronized (this) {
            for (int i = 0; i < sessions.size(); i++) {
                ((Session) sessions.elementAt(i)).close();
            }
        }
    }

    public synchronized Account account(String name) {
        return (Account) byName.get(name);
    }

    public synchronized Account account(int id) {
        for (int i = 0; i < accounts.size(); i++) {
            Account a = (Account) accounts.elementAt(i);
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public synchronized Table table(int game, int room, int table) {
        if (game < 0 || game >= rooms.length || room < 0 || room >= rooms[game].length || table < 0
                || table >= rooms[game][room].tables.length) {
            return null;
        }
        return rooms[game][room].tables[table];
    }

    private void add(Account a) {
        accounts.addElement(a);
        byName.put(a.name, a);
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = listener.accept();
                Session session = new Session(this, socket);
                synchronized (this) {
                    sessions.addElement(session);
                }
                Thread t = new Thread(session, "stand-in session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void tickLoop() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                long now = System.currentTimeMillis();
                for (int g = 0; g < rooms.length; g++) {
                    for (int r = 0; r < rooms[g].length; r++) {
                        Table[] tables = rooms[g][r].tables;
                        for (int t = 0; t < tables.length; t++) {
                            if (tables[t].seatedCount() > 0 || tables[t].playing) {
                                try {
                                    tables[t].rules.tick(tables[t], now);
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** The connection dropped: the player leaves its table and goes offline. */
    synchronized void closed(Session session) {
        sessions.removeElement(session);
        Account a = session.account;
        if (a != null && a.session == session) {
            leaveTable(a);
            a.session = null;
        }
    }

    /** One frame from a client, handled under the server's lock. */
    synchronized void received(Session session, int code, byte[] body) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        try {
            if (code >= 100) {
                lobby(session, code, in);
            } else if (session.account != null) {
                table(session, session.account, code, in);
            }
        } catch (IOException e) {
            // a short body: the request is dropped
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ---- lobby (100 and up) ----

    private void lobby(Session session, int code, DataInputStream in) throws IOException {
        if (code == 100) {
            return; // sync: the socket is up, nothing to answer
        }
        if (code == 101) {
            login(session, in.readUTF(), in.readUTF(), in.readUTF());
            return;
        }
        Account me = session.account;
        if (me == null) {
            if (code == 110) {
                billing.addElement("110 " + in.readUTF() + " " + in.readUTF());
                session.send(110, new Bytes().bool(false).done());
            }
            return;
        }
        switch (code) {
        case 102: {
            int game = in.readByte();
            if (game < 0 || game >= rooms.length) {
                return;
            }
            session.game = game;
            Bytes b = new Bytes().b(game);
            for (int i = 0; i < rooms[game].length; i++) {
                Room r = rooms[game][i];
                b.b(r.id).b(r.crowd()).b(r.freeTables()).b(r.tier);
            }
            session.send(105, b.done());
            break;
        }
        case 103: {
            int room = in.readByte();
            if (session.game < 0 || room < 0 || room >= rooms[session.game].length) {
                return;
            }
            // Coming back to the room list ends any seat still held.
            leaveTable(me);
            session.room = room;
            session.send(106, tableList(rooms[session.game][room]));
            break;
        }
        case 104:
            session.send(107, playerList(me, in.readByte(), in.readByte()));
            break;
        case 105:
            session.send(108, new Bytes().utf(me.fullName).b(me.gender).s(me.birthYear).utf(me.address).utf(me.idNumber).done());
            break;
        case 106:
            me.fullName = in.readUTF();
            me.gender = in.readByte();
            me.birthYear = in.readShort();
            me.address = in.readUTF();
            me.idNumber = in.readUTF();
            break;
        case 107:
            addFriend(me, account(in.readInt()), "");
            break;
        case 108: {
            String name = in.readUTF();
            addFriend(me, account(name.trim().toLowerCase()), name);
            break;
        }
        case 109: {
            short id = in.readShort();
            session.send(109, new Bytes().s(id).raw(avatarPng(id)).done());
            break;
        }
        case 110:
            billing.addElement("110 " + in.readUTF() + " " + in.readUTF());
            session.send(110, new Bytes().bool(false).done());
            break;
        case 111:
            billing.addElement("111 " + in.readUTF() + " " + in.readUTF());
            notice(me, "Chưa nhận được tiền nạp qua SMS: tài khoản chưa được cộng tiền.");
            break;
        case 112:
            billing.addElement("112 " + in.readUTF() + " " + in.readUTF());
            notice(me, "Thẻ Oncash chưa được thanh toán: tài khoản chưa được cộng tiền.");
            break;
        case 113: {
            Bytes b = new Bytes();
            for (int g = 0; g < me.played.length; g++) {
                b.b(g).i(me.played[g]).i(me.won[g]);
            }
            session.send(111, b.done());
            break;
        }
        case 114:
            invite(me, account(in.readInt()));
            break;
        default:
            break;
        }
    }

    private void login(Session session, String name, String password, String version) {
        if (!VERSION.equals(version)) {
            session.send(103, new Bytes().utf("Đã có phiên bản mới. Tải về ngay?").utf("http://localhost/game.jad").done());
            return;
        }
        Account a = account(name);
        if (a == null) {
            session.send(102, new Bytes().utf("Tài khoản " + name + " chưa đăng ký. Đăng ký qua SMS với tên:").utf("GAME")
                    .utf(" DK").utf("8085").done());
            return;
        }
        if (!a.password.equals(password)) {
            session.send(101, new Bytes().utf("Sai mật khẩu. Xin thử lại.").done());
            return;
        }
        if (a.session != null && a.session != session) {
            // logged in again elsewhere: the old connection ends
            Session old = a.session;
            leaveTable(a);
            old.account = null;
            old.close();
        }
        if (session.account != null && session.account != a) {
            leaveTable(session.account);
            session.account.session = null;
        }
        session.account = a;
        a.session = session;
        session.send(100, new Bytes().i(a.id).utf(a.name).i(a.gold).s(a.avatar).i(a.score).done());
    }

    private byte[] tableList(Room room) {
        Bytes b = new Bytes().b(room.id);
        for (int i = 0; i < room.tables.length; i++) {
            Table t = room.tables[i];
            b.b(t.table).b(t.seatedCount()).bool(t.playing).i(t.bet).bool(t.password.length() > 0);
        }
        return b.done();
    }

    /** A page of friends (kind 0), top by score (1) or top by gold (2). */
    private byte[] playerList(Account me, int kind, int page) {
        Vector list = new Vector();
        if (kind == 0) {
            for (int i = 0; i < me.friends.size(); i++) {
                list.addElement(me.friends.elementAt(i));
            }
        } else {
            for (int i = 0; i < accounts.size(); i++) {
                Account a = (Account) accounts.elementAt(i);
                int k = 0;
                while (k < list.size() && value((Account) list.elementAt(k), kind) >= value(a, kind)) {
                    k++;
                }
                list.insertElementAt(a, k);
            }
        }
        Bytes b = new Bytes().b(kind).b(page);
        for (int i = Math.max(page, 0) * PAGE_SIZE; i < list.size() && i < (Math.max(page, 0) + 1) * PAGE_SIZE; i++) {
            Account a = (Account) list.elementAt(i);
            b.i(a.id).utf(a.name).i(a.gold).i(a.score).b(a.online() ? 1 : 0);
        }
        return b.done();
    }

    private static int value(Account a, int kind) {
        return kind == 2 ? a.gold : a.score;
    }

    /**
     * Adds the friend, or says why not. Added by name (108, from the friend list), the list's page
     * with the new friend goes first, so that the notice stays over it.
     */
    private void addFriend(Account me, Account friend, String name) {
        if (friend == null) {
            notice(me, "Không có người chơi tên " + name + ".");
        } else if (friend == me) {
            notice(me, "Không thể kết bạn với chính mình.");
        } else if (me.friends.contains(friend)) {
            notice(me, friend.name + " đã là bạn của bạn.");
        } else {
            me.friends.addElement(friend);
            if (name.length() > 0) {
                me.session.send(107, playerList(me, 0, (me.friends.size() - 1) / PAGE_SIZE));
            }
            notice(me, "Đã thêm " + friend.name + " vào danh sách bạn bè.");
        }
    }

    /** An invitation to the inviter's table: a notice to the friend, and one back to the inviter. */
    private void invite(Account me, Account friend) {
        Table t = me.table;
        if (friend == null) {
            return;
        }
        if (t == null) {
            notice(me, "Bạn chưa ngồi vào bàn nào để mời.");
        } else if (!friend.online()) {
            notice(me, friend.name + ": Vắng mặt.");
        } else {
            notice(friend, me.name + " mời bạn chơi " + GAME_NAMES[t.game] + ": Phòng " + t.room + ", Bàn " + t.table);
            notice(me, "Đã gửi lời mời đến " + friend.name + ".");
        }
    }

    /** A notice (104): a message box on the client, kept on its message board. */
    public void notice(Account to, String text) {
        if (to.session != null) {
            to.session.send(104, new Bytes().utf(text).done());
        }
    }

    /** A small plain avatar image, its colour taken from the id. */
    static byte[] avatarPng(int id) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] colours = { 0x3366CC, 0xCC6633, 0x33AA55, 0xAA33AA };
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(colours[(id & 0x7fff) % colours.length]));
        g.fillRect(0, 0, 24, 24);
        g.setColor(java.awt.Color.WHITE);
        g.fillOval(7, 3, 10, 10);
        g.fillRect(4, 15, 16, 9);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }

    // ---- table requests shared by every game (below 100) ----

    private void table(Session session, Account me, int code, DataInputStream in) throws IOException {
        if (code == 8) {
            join(session, me, in.readByte(), in.readByte(), in.readUTF());
            return;
        }
        Table t = me.table;
        if (t == null) {
            return;
        }
        switch (code) {
        case 9:
            in.readByte();
            in.readByte();
            t.broadcastExcept(me, 9, new Bytes().b(t.room).b(t.table).i(me.id).utf(in.readUTF()).done());
            break;
        case 11: {
            in.readByte();
            in.readByte();
            Account who = account(in.readInt());
            int seat = t.seatOf(who);
            if (t.ownerId != me.id || who == me || seat < 0) {
                return;
            }
            t.broadcast(11, new Bytes().b(t.room).b(t.table).i(who.id).done());
            vacate(t, who, seat);
            t.rules.left(t, who);
            break;
        }
        case 14:
            leaveTable(me);
            break;
        case 15:
            in.readByte();
            in.readByte();
            if (t.ownerId == me.id) {
                t.password = in.readUTF();
            }
            break;
        case 16:
            in.readByte();
            in.readByte();
            me.ready = in.readBoolean();
            t.broadcast(16, new Bytes().i(me.id).bool(me.ready).done());
            break;
        case 19: {
            in.readByte();
            in.readByte();
            int bet = in.readInt();
            if (t.ownerId == me.id && !t.playing && bet > 0) {
                t.bet = bet;
                t.broadcast(19, new Bytes().b(t.room).b(t.table).i(bet).done());
            }
            break;
        }
        case 20:
            start(t, me);
            break;
        default:
            if (!t.rules.handle(t, me, code, in)) {
                System.out.println("stand-in: table packet " + code + " not used");
            }
            break;
        }
    }

    private void join(Session session, Account me, int room, int tableId, String password) {
        Table t = table(session.game, room, tableId);
        if (t == null) {
            notice(me, "Bàn không tồn tại.");
            return;
        }
        if (t.rules instanceof NoRounds) {
            // no table of this game (CỜ TƯỚNG) exists on the client
            notice(me, "Bàn chơi này chưa mở.");
            return;
        }
        if (me.table == t) {
            session.send(8, t.snapshot());
            return;
        }
        if (t.password.length() > 0 && !t.password.equals(password)) {
            notice(me, "Sai mật khẩu bàn.");
            return;
        }
        int seat = t.freeSeat();
        if (t.rules.full(t)) {
            seat = -1;
        }
        if (seat < 0) {
            notice(me, "Bàn đã đủ người.");
            return;
        }
        leaveTable(me);
        me.ready = false;
        t.seats[seat] = me;
        me.table = t;
        session.room = room;
        if (t.owner() == null) {
            t.ownerId = me.id;
        }
        session.send(8, t.snapshot());
        t.broadcastExcept(me, 12, new Bytes().b(seat).i(me.id).utf(me.name).i(me.gold).s(me.avatar).i(me.score).done());
        t.rules.joined(t, me);
    }

    /** The owner's start: every other seated player ready, at least two, everyone can pay the bet. */
    private void start(Table t, Account me) {
        if (t.ownerId != me.id || t.playing) {
            return;
        }
        if (t.seatedCount() < 2) {
            notice(me, "Cần ít nhất hai người chơi để bắt đầu.");
            return;
        }
        for (int i = 0; i < t.seats.length; i++) {
            Account a = t.seats[i];
            if (a == null) {
                continue;
            }
            if (a != me && !a.ready) {
                notice(me, a.name + " chưa sẵn sàng.");
                return;
            }
            if (a.gold < t.bet) {
                notice(me, a.name + " không đủ tiền cược.");
                return;
            }
        }
        t.playing = true;
        t.rules.start(t);
    }

    /** The player leaves its table, if any: 14 to the others, then the rules hear of it. */
    void leaveTable(Account a) {
        Table t = a.table;
        if (t == null) {
            return;
        }
        int seat = t.seatOf(a);
        vacate(t, a, seat);
        t.rules.tellLeft(t, a);
        t.rules.left(t, a);
        if (t.seatedCount() == 0) {
            t.endRound();
        }
    }

    /** Empties the seat; a new owner is the first player still seated; an empty table resets. */
    private void vacate(Table t, Account a, int seat) {
        if (seat >= 0) {
            t.seats[seat] = null;
        }
        t.leftSeat = seat;
        a.table = null;
        a.ready = false;
        if (t.ownerId == a.id) {
            t.ownerId = -1;
            for (int i = 0; i < t.seats.length; i++) {
                if (t.seats[i] != null) {
                    t.ownerId = t.seats[i].id;
                    break;
                }
            }
        }
        if (t.seatedCount() == 0) {
            t.bet = t.defaultBet;
            t.password = "";
        }
    }
}
