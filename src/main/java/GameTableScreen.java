/*
 * Runs the local table view for a thirteen-card hand, from picking cards through dealing out the
 * round result to the four seats. During selection, handleInput moves a cursor over the Card
 * objects held in hand and allows at most two selections, while update counts down in
 * seconds and fires the done menu when time runs out. applyResult stores the per-seat arrays and
 * deals cards 8–12. dealNextGroup then counts roundStep down from 2 to deal cards 3–7 and then 0–2,
 * and roundStep also picks the label, amount and chip row shown for each group. Player indices are
 * turned into screen slots 0–3 through seatOrder.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Card table screen: hand selection and swapping, dealing animation
 * and round settlement display.
 */
public final class GameTableScreen extends TableScreen {

    /**
     * Shared instance handed out by getInstance, created on the first request.
     */
    private static GameTableScreen instance;

    /**
     * Screen points for the four seat slots, indexed by seatOrder values: 0 near the top, 1 at the
     * left, 2 near the bottom, 3 at the right; replaced in the constructor.
     */
    private ScreenPoint[] seatPositions = new ScreenPoint[4];
    /**
     * Set by applyResult; when true dealCards uses step 0 and deals all 13 cards as one group.
     */
    private boolean revealed = false;
    /**
     * Per seat; a fouled seat shows the fixed "Lủng" text instead of its hand label.
     */
    private boolean[] fouled;
    /**
     * Per seat and step; the sign picks the chip row in paintChips: negative draws row 2, positive
     * row 1, zero draws nothing.
     */
    private byte[][] groupResults;
    /**
     * Money change per seat and step, added to balances as each group is dealt; only column 0 is
     * read when revealed.
     */
    private int[][] amounts;
    /**
     * Label text per seat and step, rebuilt empty by every reset and filled by applyResult.
     */
    private String[][] seatLabels;
    private MenuItem changeButton;
    /**
     * Cursor arrow offsets from the card under the cursor, larger on screens wider than 200
     * pixels.
     */
    private int xOffset;
    private int yOffset;
    /**
     * Runs 0 to 10, one step per painted frame; its value mod 5 lifts the arrow by 0 to 4 pixels.
     */
    private int blinkFrame;
    /**
     * Seats flagged by markArranged, whose players have sent their arranged hand; these seats get
     * the star while cards are being chosen.
     */
    private boolean[] markedSeats;
    /**
     * Cursor index into the hand; wraps at both ends.
     */
    private int selectedIndex = 0;
    /**
     * Gap between hand cards, 10 on wide screens and 8 otherwise; it also sets how far a selected
     * card is lifted.
     */
    private int seatSpacing;
    /**
     * Thirteen values per seat; -1 in slot 0 means no values are known for that seat.
     */
    private byte[][] cardValues;

    public static GameTableScreen getInstance() {
        if (instance == null) {
            instance = new GameTableScreen();
        }
        return instance;
    }

    public GameTableScreen() {
        // Screens wider than 200 pixels get larger offsets, seat points and spacing; painting uses
        // the same width test.
        if (Display2.screenWidth > 200) {
            this.xOffset = 27;
            this.yOffset = 37;
        } else {
            this.xOffset = 13;
            this.yOffset = 16;
        }

        if (Display2.screenWidth > 200) {
            this.seatPositions = new ScreenPoint[]{
                new ScreenPoint(Display2.centerX, 35, 0),
                new ScreenPoint(27, Display2.centerY - 20, 0),
                new ScreenPoint(Display2.centerX, Display2.screenHeight - 65, 0),
                new ScreenPoint(Display2.screenWidth - 20, Display2.centerY - 20, 0)
            };

        } else {
            this.seatPositions = new ScreenPoint[]{
                new ScreenPoint(Display2.centerX + 5, 35, 0),
                new ScreenPoint(27, Display2.centerY, 0),
                new ScreenPoint(Display2.centerX + 10, Display2.screenHeight - 20, 0),
                new ScreenPoint(Display2.screenWidth + 10, Display2.centerY, 0)
            };

        }
        // Becomes the screen state once a second card is selected in handleInput.
        this.changeButton = new MenuItem("Đổi", new ChangeCardsAction(this));

        if (Display2.screenWidth > 200) {
            this.seatSpacing = 10;
        } else {
            this.seatSpacing = 8;
        }
    }

    /**
     * Empties the round: the hand, results and labels are cleared and every card value is set to
     * -1. restore, startRound and showRunningRound all call it first, so any hand they replace is discarded.
     */
    public final void reset() {
        super.reset();
        this.inGame = false;
        this.rightCommand = null;
        this.hand.removeAllElements();
        this.revealed = false;
        this.fouled = null;
        this.amounts = null;
        this.seatLabels = new String[4][3];
        // groupResults and markedSeats are allocated together on the first reset and cleared in place
        // afterwards, so an array stored by applyResult is zeroed here.
        if (this.markedSeats == null) {
            this.groupResults = new byte[4][3];
            this.markedSeats = new boolean[4];
            for (int i = 0; i < 4; i++) {
                this.markedSeats[i] = false;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                this.markedSeats[i] = false;
                for (int j = 0; j < 3; j++) {
                    this.groupResults[i][j] = 0;
                }
            }
        }
        // cardValues is kept once allocated, so after applyResult the caller's array is filled
        // with -1 here.
        if (this.cardValues == null) {
            this.cardValues = new byte[4][13];
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                this.cardValues[i][j] = -1;
            }
        }
    }

    /**
     * After applyResult, roundStep runs 2, 1, 0. The tick reaching 1 deals cards 3–7, and the tick
     * reaching 0 deals cards 0–2 and switches to waitState. At 0 nothing more happens.
     */
    protected final void dealNextGroup() {
        if (this.roundStep > 0) {
            this.roundStep--;
            if (this.roundStep == 1) {
                this.dealCards(3, 8);
            } else if (this.roundStep == 0) {
                this.dealCards(0, 3);
                this.centerCommand = this.continueKey;
            }
        }
    }

    /**
     * The own reset runs before the inherited restore; after it the seat order is rotated and the
     * local player is marked not ready.
     */
    public final void setupTable(byte room, byte table, int owner, int bet, Vector players) {
        this.reset();
        super.setupTable(room, table, owner, bet, players);
        this.rotateSeatOrder();
        GameMidlet.localPlayer.ready = false;
    }

    /**
     * Starts the selection phase with the given hand: the cards are laid out at the bottom slot,
     * sorted and shown with the done menu, and deadline is in seconds as compared in update.
     */
    public final void startRound(byte deadline, Vector cards, int playerId) {
        this.reset();
        this.clearCommands();
        this.ready = true;
        this.deadline = deadline;
        // The passed Vector becomes the hand itself without copying, so removals in update also
        // change the caller's Vector.
        this.hand = cards;
        this.layoutHand();

        // sort the hand by card value
        Vector hand = this.hand;
        // Only the value fields are swapped, so each Card keeps the position layoutHand gave it
        // and the values ascend left to right. For 9, 3, 5 the pass with i = 0 gives 3, 9, 5 and
        // the pass with i = 1 gives 3, 5, 9.
        for (int i = 0; i < hand.size() - 1; i++) {
            for (int j = i + 1; j < hand.size(); j++) {
                Card first = (Card) hand.elementAt(i);
                Card second = (Card) hand.elementAt(j);
                if (first.value > second.value) {
                    byte value = first.value;
                    first.value = second.value;
                    second.value = value;
                }
            }
        }
        this.rightCommand = this.playKey;
        this.rightCommand.label = "Xong";
        this.markTime();
    }

    /**
     * Places the hand on a row centred on the bottom seat anchor with an extra gap after cards 2
     * and 7, so 13 cards form groups of 3, 5 and 5.
     */
    private void layoutHand() {
        int offset = 0;

        for (int i = 0; i < this.hand.size(); i++) {
            Card card = (Card) this.hand.elementAt(i);
            card.x = this.avatarPoints[2].x - this.hand.size() * this.seatSpacing / 2 + offset;
            card.y = this.avatarPoints[2].y;
            if (Display2.screenWidth < 200) {
                card.x += this.xOffset;
                card.y += 30;
            }
            card.targetX = card.x;
            card.targetY = card.y;
            // The card then starts 40 pixels below the resting y recorded above.
            card.y += 40;
            offset += this.seatSpacing;
            // gaps after the first and second group of cards
            if (i == 2 || i == 7) {
                offset += this.seatSpacing;
            }
        }
    }

    /**
     * Refuses to sit when the local balance at goldIndex is below the table bet; otherwise the
     * inherited toggleReady runs.
     */
    protected final void toggleReady() {
        if (GameMidlet.localPlayer.balances[NetworkClient.goldIndex] < this.bet) {
            Display2.showMessage("Bạn không đủ tiền cược.");
        } else {
            super.toggleReady();
        }
    }

    public final void showRunningRound(int timeLimit, int elapsed) {
        this.reset();
        this.clearCommands();
        this.markTime();
        // Moving countdownStart back by elapsed adds elapsed seconds to the elapsedSeconds that update
        // computes, so the countdown resumes part-way.
        this.countdownStart -= elapsed;
        this.elapsedSeconds = timeLimit;
        // inGame blocks both card picking in handleInput and the automatic done action in update.
        this.inGame = true;
        this.ready = true;
        this.deadline = timeLimit;
    }

    /**
     * Takes the round result: it stores the per-seat arrays, copies the local values onto the hand
     * cards, picks labels and deals the first group. roundStep is set to 2 so dealNextGroup deals
     * the rest, and balances[i] goes to the player at index i in players.
     */
    public final void applyResult(boolean allRevealed, byte[][] groupResults, byte[][] cardValues, boolean[] fouled, byte[][] labelIds, int[][] amounts, int[] balances) {
        this.rightCommand = null;
        this.centerCommand = this.nextKey;
        this.started = true;
        this.clearReadyFlags();
        this.groupResults = groupResults;
        this.roundStep = 2;
        this.cardValues = cardValues;
        // Runs only when the local seat's values are known; copying stops at the shorter of the
        // value row and the hand.
        if (cardValues[this.seatIndex][0] != -1) {
            for (int i = 0; i < cardValues[this.seatIndex].length && i < this.hand.size(); i++) {
                Card card = (Card) this.hand.elementAt(i);
                card.value = cardValues[this.seatIndex][i];
                card.selected = false;
            }
        }

        this.revealed = allRevealed;
        this.fouled = fouled;
        this.amounts = amounts;
        // balances[i] is the balance before the round's money, taken before any group is dealt:
        // dealCards adds each group's money as it is shown.
        // Null entries are skipped, and so are seats out of the round (no cards, no balance
        // sent) in the group layout; when the ids match, the value is also copied into
        // GameMidlet.localPlayer.
        for (int i = 0; i < this.players.size(); i++) {
            Player2 player = (Player2) this.players.elementAt(i);
            if (player != null && (allRevealed || cardValues[i][0] != -1)) {
                player.balances[NetworkClient.goldIndex] = balances[i];
                if (player.id == GameMidlet.localPlayer.id) {
                    GameMidlet.localPlayer.balances[NetworkClient.goldIndex] = player.balances[NetworkClient.goldIndex];
                }
            }
        }
        // When everything is revealed, only column 0 of labelIds is used, read from
        // HandNames.special, and all 13 cards are dealt at once.
        if (allRevealed) {
            for (int seat = 0; seat < 4; seat++) {
                if (labelIds[seat][0] > 0) {
                    this.seatLabels[seat][0] = HandNames.special[labelIds[seat][0] - 1];
                }
            }

            this.dealCards(0, 13);
            this.centerCommand = this.continueKey;
        } else {
            for (int seat = 0; seat < 4; seat++) {
                if (cardValues[seat][0] != -1) {
                    for (int step = 0; step < 3; step++) {
                        // Only ids above 1 give a label here; ids 0 and 1 leave the slot empty.
                        if (labelIds[seat][step] - 1 > 0) {
                            this.seatLabels[seat][step] = HandNames.normal[labelIds[seat][step] - 1];
                        }
                    }
                }
            }

            // Deals the last group of five now; dealNextGroup deals the other two.
            this.dealCards(8, 13);
        }

    }

    /**
     * Used by handleInput to cap the selection at two cards.
     */
    public final int countSelected() {
        int count = 0;

        for (int i = 0; i < this.hand.size(); i++) {
            if (((Card) this.hand.elementAt(i)).selected) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Sends the whole hand Vector with room and table through ActionSender and hides the
     * menu.
     */
    public final void submit() {
        this.centerCommand = this.waitKey;
        this.rightCommand = null;
        ActionSender.getInstance().sendArrangedHand(this.hand, this.room, this.table);
    }

    /**
     * The index in players is used as the seat index; an id that matches no player changes
     * nothing.
     */
    public final void markArranged(int playerId) {
        for (int i = 0; i < this.players.size(); i++) {
            Player2 player = (Player2) this.players.elementAt(i);
            if (player.id == playerId) {
                this.markedSeats[i] = true;
                return;
            }
        }
    }

    public final void animate() {
        super.animate();
        // elapsedSeconds is the number of seconds since countdownStart and drives both the countdown
        // and the check below.
        this.elapsedSeconds = (int) (System.currentTimeMillis() / 1000L - this.countdownStart);
        // time is up: press "Xong" automatically
        if (this.ready && !this.started && !this.inGame && this.deadline - this.elapsedSeconds < 0L && this.rightCommand == this.playKey) {
            this.rightCommand.action.execute();
        }
        if (this.started) {
            for (int seat = 0; seat < this.cardQueues.length; seat++) {
                for (int j = 0; j < this.cardQueues[seat].size(); j++) {
                    Card card = (Card) this.cardQueues[seat].elementAt(j);
                    // Short-circuiting staggers the local queue: card j animates only after its
                    // age exceeds j, while other seats animate every tick. Each time a local
                    // card's animate returns 0, the last hand card is dropped, the card's age
                    // restarts and the hand is laid out again.
                    if ((card.age > j || seat != this.seatIndex) && card.animate() == 0 && seat == this.seatIndex
                            && this.hand.size() > 0) {
                        this.hand.removeElementAt(this.hand.size() - 1);
                        card.age = 0;
                        this.layoutHand();
                    }
                    card.age++;
                }
            }
        }

        for (int i = 0; i < this.hand.size(); i++) {
            Card card = (Card) this.hand.elementAt(i);
            // Uses the same stagger for the hand: card i animates only after more than i ticks,
            // and when animate returns 0 its selection and counter are cleared.
            if (card.idleTicks > i && card.animate() == 0) {
                card.selected = false;
                card.idleTicks = 0;
            }

            card.idleTicks++;
        }

    }

    /**
     * Each handled key flag is cleared so one press acts once.
     */
    public final void handleInput() {
        super.handleInput();
        if (!this.inGame && !this.started) {
            if (Display2.keys[2]) {
                Display2.keys[2] = false;
                // Selecting a card that is already selected does nothing.
                if (((Card) this.hand.elementAt(this.selectedIndex)).selected) {
                    return;
                }

                int count = this.countSelected();
                // The second selection switches state to the change button; a third attempt only
                // shows a message.
                if (count < 2) {
                    ((Card) this.hand.elementAt(this.selectedIndex)).selected = true;
                    if (count + 1 == 2) {
                        this.centerCommand = this.changeButton;
                    }
                } else {
                    Display2.showMessage("chỉ có thể chọn được 2 lá.");
                }
            } else if (Display2.keys[4]) {
                Display2.keys[4] = false;
                // Moving back from the first card wraps to the last; with 13 cards, index 0 goes
                // to 12.
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.hand.size() - 1;
                }
            } else if (Display2.keys[6]) {
                Display2.keys[6] = false;
                ++this.selectedIndex;
                if (this.selectedIndex >= this.hand.size()) {
                    this.selectedIndex = 0;
                }
            } else if (Display2.keys[8]) {
                Display2.keys[8] = false;
                // Only unselects; an unselected card stays as it is.
                if (((Card) this.hand.elementAt(this.selectedIndex)).selected) {
                    ((Card) this.hand.elementAt(this.selectedIndex)).selected = false;
                }
            }

        }
    }

    /**
     * Draw order sets the overlap: seats, markers and dealt cards first, then the hand, the status
     * and the overlay on top.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        this.drawPlayers(g);
        this.paintMarkers(g);
        this.paintCardQueues(g);
        this.paintHandCards(g);
        this.paintStatus(g);
        paintBase(g);
    }

    private void paintMarkers(Graphics g) {
        for (int i = 0; i < this.players.size(); i++) {
            // Markers appear only for occupied seats (id not -1) during selection and never on the
            // local seat; the player index maps to a slot through seatOrder.
            if (((Player2) this.players.elementAt(i)).id != -1 && this.ready && !this.started && this.markedSeats[i] && i != this.seatIndex) {
                g.drawImage(this.starImage, this.avatarPoints[this.seatOrder[i]].x, this.avatarPoints[this.seatOrder[i]].y - 24, this.avatarPoints[this.seatOrder[i]].anchor);
            }
        }
    }

    private void paintCardQueues(Graphics g) {
        if (this.started) {
            for (int seat = 0; seat < this.players.size(); seat++) {
                Player2 player = (Player2) this.players.elementAt(seat);
                if (player != null && player.id != -1 && this.cardQueues[seat] != null) {
                    for (int j = 0; j < this.cardQueues[seat].size(); j++) {
                        Card card = (Card) this.cardQueues[seat].elementAt(j);
                        if (card.value != -1) {
                            // The last card of a queue, or any card whose y differs from its
                            // resting y, is drawn in full; the rest are drawn partly.
                            if (j == this.cardQueues[seat].size() - 1 || card.y != card.targetY) {
                                this.paintCard(g, card.value, card.x, card.y, true);
                            } else {
                                this.paintCard(g, card.value, card.x, card.y, false);
                            }
                        }
                    }
                }
            }
        }
    }

    private void paintHandCards(Graphics g) {
        if (this.ready) {
            for (int i = 0; i < this.hand.size(); i++) {
                Card card = (Card) this.hand.elementAt(i);
                // next is read from the hand only while i + 1 < size - 1; otherwise this new card
                // stands in.
                Card next = new Card((byte) 0, true);
                if (i + 1 < this.hand.size() - 1) {
                    next = (Card) this.hand.elementAt(i + 1);
                }
                int lift = 0;
                if (card.selected) {
                    // A selected card is drawn seatSpacing + 2 pixels higher, 12 pixels on wide
                    // screens.
                    lift = -this.seatSpacing - 2;
                }

                // a card covered by a resting neighbour is drawn partly
                if (!card.selected && i != 2 && i != 7 && i != this.hand.size() - 1 && next.x == next.targetX && next.y == next.targetY) {
                    this.paintCard(g, card.value, card.x, card.y + lift, false);
                } else {
                    this.paintCard(g, card.value, card.x, card.y + lift, true);
                }
                if (i == this.selectedIndex) {
                    // selectedCard is the Card that paintCard has just built for this card, so the
                    // arrow follows its position, lift included.
                    g.drawImage(this.arrowImage, this.selectedCard.x - this.xOffset, this.selectedCard.y - this.yOffset - 12 - this.blinkFrame % 5, 0);
                }
            }
            this.blinkFrame++;
            if (this.blinkFrame > 10) {
                this.blinkFrame = 0;
            }
        }
    }

    private void paintStatus(Graphics g) {
        int remaining = (int) (this.deadline - this.elapsedSeconds);
        // remaining is the countdown in seconds, shown only while positive and before a result is
        // applied.
        if ((this.ready || this.inGame) && remaining > 0 && !this.started) {
            TextRenderer.regular.drawString(g, String.valueOf(remaining), Display2.centerX, Display2.centerY + 10, 2);
        }

        if (this.started) {
            this.paintChips(g);
        }

    }

    private void paintChips(Graphics g) {
        for (int i = 0; i < this.players.size(); i++) {
            Player2 player = (Player2) this.players.elementAt(i);
            if (player != null && player.id != -1) {
                int row;
                // Each chip row is 68 × 18 pixels, cut from the strip at y = row × 18.
                if (this.groupResults[i][this.roundStep] < 0) {
                    row = 2;
                } else {
                    row = 1;
                }

                if (this.groupResults[i][this.roundStep] != 0) {
                    int offset = 0;
                    // Side slots spread the chips by player index: on the left, player i moves (i
                    // + 1) × seatSpacing right, and on the right it moves i × seatSpacing left.
                    // With spacing 10, i = 2 gives +30 or −20, and the bottom slot is drawn 30
                    // pixels lower.
                    if (this.seatOrder[i] == 1) {
                        offset = this.seatSpacing * i + this.seatSpacing;
                    } else if (this.seatOrder[i] == 3) {
                        offset = -this.seatSpacing * i;
                    }

                    // Anchor 3 is HCENTER | VCENTER, so the region is centred on the computed
                    // point.
                    g.drawRegion(this.textImage, 0, row * 18, 68, 18, 0, this.seatPositions[this.seatOrder[i]].x + offset, this.seatPositions[this.seatOrder[i]].y + (this.seatOrder[i] == 2 ? 30 : 0), 3);
                }
            }
        }

    }

    /**
     * Maps the value before painting: 48 and above become value − 48 and lower values become value
     * + 4, so 50 paints as 2 and 10 as 14. The new Card is left in selectedCard for the cursor
     * arrow, and narrow screens always use paintSmall whatever full says.
     */
    private void paintCard(Graphics g, byte value, int x, int y, boolean full) {
        if (value >= 48) {
            this.selectedCard = new Card((byte) (value - 48), true);
        } else {
            this.selectedCard = new Card((byte) (value + 4), true);
        }

        this.selectedCard.x = x;
        this.selectedCard.y = y;
        if (Display2.screenWidth > 200) {
            if (!full) {
                this.selectedCard.paintPartial(g);
            } else {
                this.selectedCard.paintFull(g);
            }
        } else {
            this.selectedCard.paintSmall(g);
        }
    }

    /**
     * Puts cards from..to−1 of every occupied seat into that seat's queue, shows each seat's label
     * for the current step and applies that step's money change. Every queue is emptied first, so
     * only the newest group stays.
     */
    private void dealCards(int from, int to) {
        int step = this.roundStep;
        if (this.revealed) {
            step = 0;
        }

        // Old seat texts are removed before the new ones are shown.
        Display2.effects.removeAllElements();

        for (int seat = 0; seat < 4; seat++) {
            if (!this.fouled[seat]) {
                if (this.seatLabels[seat][step] != null) {
                    TableScreen.showSeatText(this.seatOrder[seat], this.seatLabels[seat][step]);
                }
            } else {
                TableScreen.showSeatText(this.seatOrder[seat], "Lủng");
            }
        }

        // groupSize is used to centre the group: 3 for the first group, 5 otherwise, 13 when
        // everything is dealt at once.
        int groupSize = 5;
        if (from == 0) {
            groupSize = 3;
        }
        if (this.revealed) {
            groupSize = 13;
        }

        for (int seat = 0; seat < 4; seat++) {
            this.cardQueues[seat].removeAllElements();
            Player2 player = (Player2) this.players.elementAt(seat);
            if (player.id != -1) {
                // Local cards start at x positions 10 apart, beginning from × 10 into the hand
                // row.
                int handOffset = from * 10;
                int dealt = 0;
                if (from == 2 || from == 7) {
                    handOffset += 10;
                }

                if (this.cardValues[seat][0] != -1) {
                    for (int k = from; k < to; k++) {
                        int shift = 0;
                        Card card = new Card(this.cardValues[seat][k], true);
                        card.age = 0;
                        if (seat == this.seatIndex) {
                            int startX = this.avatarPoints[2].x - this.hand.size() * 10 / 2 + handOffset;
                            int startY = this.avatarPoints[2].y;
                            if (Display2.screenWidth < 200) {
                                startX += this.xOffset;
                                startY += 30;
                            }

                            card.x = startX;
                            card.y = startY;
                            handOffset += 10;
                            // Centres the group on the seat x: with spacing 10 and a group of 5,
                            // dealt 0 gives shift 20 and dealt 4 gives −20, so the targets run
                            // from x − 20 to x + 20.
                            shift = this.cardSpacing * groupSize / 2 - dealt * this.cardSpacing - this.cardSpacing / 2;
                        } else if (this.seatOrder[seat] == 0) {
                            shift = this.cardSpacing * groupSize / 2 - dealt * this.cardSpacing - this.cardSpacing / 2;
                            // Other seats start 30 pixels outside their slot (above, left or
                            // right) before moving to their targets.
                            card.y = this.seatPositions[0].y - 30;
                            card.x = this.seatPositions[0].x;
                        } else if (this.seatOrder[seat] == 1) {
                            // The left slot grows rightwards from its seat x, from x to x + 40 for
                            // five cards at spacing 10.
                            shift = -dealt * this.cardSpacing;
                            card.y = this.seatPositions[1].y;
                            card.x = this.seatPositions[1].x - 30;
                        } else if (this.seatOrder[seat] == 3) {
                            // The right slot ends one spacing left of its seat x, from x − 50 to x
                            // − 10 for five cards at spacing 10.
                            shift = this.cardSpacing * groupSize - dealt * this.cardSpacing;
                            card.x = this.seatPositions[3].x + 30;
                            card.y = this.seatPositions[3].y;
                        }

                        // cards slide to the seat's position
                        card.targetY = this.seatPositions[this.seatOrder[seat]].y;
                        card.targetX = this.seatPositions[this.seatOrder[seat]].x - shift;
                        ++dealt;
                        this.cardQueues[seat].addElement(card);
                    }
                }

                // Balances change as each group is dealt, so in the stepped case the three amounts
                // are applied on three separate calls.
                if (this.revealed) {
                    this.showScoreChange(player.id, this.amounts[seat][0]);
                    player.balances[NetworkClient.goldIndex] += this.amounts[seat][0];
                } else {
                    player.balances[NetworkClient.goldIndex] += this.amounts[seat][this.roundStep];
                    this.showScoreChange(player.id, this.amounts[seat][this.roundStep]);
                }
            }
        }

    }
}
