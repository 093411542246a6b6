/*
 * Checks the server's rules against a server started afresh for each test on port 0, whose real
 * port is read back through port(), with two raw socket clients opened before the test and closed
 * after it, before the server stops. Each test sends numbered frames built with Bytes and reads
 * the numbered replies field by field, so the read order must match the layout the server writes.
 * The sit helper fixes the order of login, room list and table join that later frames depend on.
 * Accounts, tables and billing records are also checked directly on the server object, next to
 * what the frames carry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The stand-in server's own rules, through raw socket clients: login checks, table password and
 * seats, the owner's rights, the relay of table events, friends by name and the lists.
 */
public class StandInServerTest {

    StandInServer server;
    TestClient a;
    TestClient b;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        a = new TestClient(server.port());
        b = new TestClient(server.port());
    }

    @After
    public void stop() {
        a.close();
        b.close();
        server.stop();
    }

    /**
     * Reads the first UTF string of a frame's body; used on the login refusal and on the 104
     * message frames.
     */
    private static String text(TestClient.Frame f) throws Exception {
        return f.in.readUTF();
    }

    /** Logs in and sits at game 1, room 0, table 0. */
    private static void sit(TestClient c, String name, String tablePassword) throws Exception {
        assertEquals(100, c.login(name, name).code);
        c.send(102, new Bytes().b(1).done());
        // Waiting for the room list (105) keeps the join from going out before the room list
        // request has been answered.
        c.next(105);
        c.send(8, new Bytes().b(0).b(0).utf(tablePassword).done());
    }

    @Test
    public void loginRefusesAWrongPasswordAndOffersRegistrationForAnUnknownName() throws Exception {
        TestClient.Frame unknown = a.login("khach", "x");
        assertEquals(102, unknown.code);
        assertTrue(text(unknown).indexOf("khach") >= 0);
        // The registration request for an unknown name is answered false, and no account appears
        // for it.
        a.send(110, new Bytes().utf("GAME DK khach").utf("8085").done());
        assertFalse(a.next(110).in.readBoolean());
        assertNull(server.account("khach"));

        TestClient.Frame wrong = a.login("demo", "test");
        assertEquals(101, wrong.code);
        TestClient.Frame ok = a.login("demo", "demo");
        assertEquals(100, ok.code);
        assertEquals(server.account("demo").id, ok.in.readInt());
        assertEquals("demo", ok.in.readUTF());
        assertEquals(50000000, ok.in.readInt());
        // nothing but a login is answered before one succeeds
        b.send(102, new Bytes().b(0).done());
        assertNull(b.poll(105, 300));
    }

    @Test
    public void tablePasswordSeatsAndTheOwnersRequests() throws Exception {
        sit(a, "demo", "");
        DataInputStream snapshot = a.next(8).in;
        // Skips room and table; the first int after them is the seated player's id, kept to
        // recognise the owner below.
        snapshot.skipBytes(2);
        int demo = snapshot.readInt();
        // Frame 15 from the owner sets the table password, so the join with "sai" below is refused
        // and the one with "mk" is let in.
        a.send(15, new Bytes().b(0).b(0).utf("mk").done());
        sit(b, "test", "sai");
        assertEquals("Sai mật khẩu bàn.", text(b.next(104)));
        b.send(8, new Bytes().b(0).b(0).utf("mk").done());
        DataInputStream joined = b.next(8).in;
        assertEquals(0, joined.readByte());
        assertEquals(0, joined.readByte());
        assertEquals(demo, joined.readInt());
        joined.skipBytes(4);
        assertEquals(demo, joined.readInt());
        assertEquals("demo", joined.readUTF());
        // Each filled seat is an id, a name and eleven more bytes (4+2+4+1); further down,
        // readUnsignedShort reads the name's UTF length prefix so the skip passes over test's name
        // unread.
        joined.skipBytes(4 + 2 + 4 + 1);
        assertEquals(server.account("test").id, joined.readInt());
        joined.skipBytes(joined.readUnsignedShort() + 4 + 2 + 4 + 1);
        // the two empty seats of four
        assertEquals(-1, joined.readInt());
        assertEquals(-1, joined.readInt());
        // No bytes follow the fourth seat, so the snapshot holds exactly four seats.
        assertEquals(0, joined.available());
        assertEquals(1, a.next(12).in.readByte());

        // chat goes to the others only; a bet from anyone but the owner is ignored
        b.send(9, new Bytes().b(0).b(0).utf("chào").done());
        DataInputStream chat = a.next(9).in;
        chat.skipBytes(2);
        assertEquals(server.account("test").id, chat.readInt());
        assertEquals("chào", chat.readUTF());
        // The sender gets no copy of its own chat within 200 ms.
        assertNull(b.poll(9, 200));
        // b's stake of 999 goes out before the owner's; the first 19 that b reads carries 20000,
        // so b's 999 produced no frame.
        b.send(19, new Bytes().b(0).b(0).i(999).done());
        a.send(19, new Bytes().b(0).b(0).i(20000).done());
        DataInputStream bet = b.next(19).in;
        bet.skipBytes(2);
        assertEquals(20000, bet.readInt());
        // the owner starts only when every other player is ready
        a.send(20, new Bytes().b(0).b(0).done());
        assertEquals("test chưa sẵn sàng.", text(a.next(104)));
        b.send(16, new Bytes().b(0).b(0).bool(true).done());
        // The ready frame (16) goes to both players, carrying the id of the player who readied.
        assertEquals(server.account("test").id, a.next(16).in.readInt());
        b.next(16);
        a.send(20, new Bytes().b(0).b(0).done());
        b.next(20);
        assertTrue(server.table(1, 0, 0).playing);

        // the table list shows the two players and the lock
        TestClient c = new TestClient(server.port());
        c.login("an", "an");
        c.send(102, new Bytes().b(1).done());
        DataInputStream rooms = c.next(105).in;
        rooms.skipBytes(1 + 2);
        assertEquals(7, rooms.readByte());
        c.send(103, new Bytes().b(0).done());
        DataInputStream tables = c.next(106).in;
        tables.skipBytes(2);
        assertEquals(2, tables.readByte());
        assertTrue(tables.readBoolean());
        assertEquals(20000, tables.readInt());
        assertTrue(tables.readBoolean());
        c.close();

        // only the owner kicks; the kicked player hears of it too; leaving hands on the ownership
        b.send(11, new Bytes().b(0).b(0).i(demo).done());
        assertNull(a.poll(11, 200));
        a.send(14, new Bytes().b(0).b(0).done());
        // The leave frame carries the leaver's id, then the id of the player who now owns the
        // table.
        DataInputStream left = b.next(14).in;
        assertEquals(demo, left.readInt());
        assertEquals(server.account("test").id, left.readInt());
    }

    @Test
    public void friendsByNameListsAndBillingNeverAddGold() throws Exception {
        a.login("binh", "binh");
        a.send(108, new Bytes().utf("ai_do").done());
        assertEquals("Không có người chơi tên ai_do.", text(a.next(104)));
        // "AN" finds the account named "an", so the lookup by name ignores case.
        a.send(108, new Bytes().utf("AN").done());
        assertEquals("Đã thêm an vào danh sách bạn bè.", text(a.next(104)));
        DataInputStream friends = a.next(107).in; // the add sends the friend list's page with an
        friends.skipBytes(2 + 4);
        assertEquals("an", friends.readUTF());

        a.send(104, new Bytes().b(2).b(1).done());
        DataInputStream page = a.next(107).in;
        assertEquals(2, page.readByte());
        assertEquals(1, page.readByte());
        // Rows must come in falling gold; each row is an id, a name, the gold and five more bytes.
        int last = Integer.MAX_VALUE;
        int rows = 0;
        while (page.available() > 0) {
            page.readInt();
            page.readUTF();
            int gold = page.readInt();
            page.skipBytes(5);
            assertTrue(gold <= last);
            last = gold;
            rows++;
        }
        // Fourteen rows minus a first page of eight leave six on page 1.
        assertEquals(14 - 8, rows);

        int gold = server.account("binh").gold;
        // Both billing requests are answered with a message that no money was added; the gold
        // stays as it was, and both are still recorded in billing.
        a.send(111, new Bytes().utf("NAP binh").utf("8185").done());
        a.send(112, new Bytes().utf("123").utf("456").done());
        assertTrue(text(a.next(104)).indexOf("chưa được cộng tiền") >= 0);
        assertTrue(text(a.next(104)).indexOf("chưa được cộng tiền") >= 0);
        assertEquals(gold, server.account("binh").gold);
        assertEquals(2, server.billing.size());
    }
}
