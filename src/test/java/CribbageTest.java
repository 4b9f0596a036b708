/*
 * Drives the running Cribbage MIDlet through its screens, soft-key commands and number keys, one
 * test for each thing a player does: starting, dealing, discarding, playing, counting, undoing,
 * winning, reading help, pausing and starting again. Every test works on the single MIDlet and
 * canvas that the base class starts once, so each test builds the position it needs with helpers
 * such as deal, play and firstCount. The test that raises the static trial count puts it back.
 * Saved games go through the record store "cg", which clearStore empties before the tests that
 * depend on what it holds.
 */
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** One test for each job a person does with the game. */
class CribbageTest extends MidletTest {

    @Test
    void startShowsTheSplashThenTheMenu() throws Exception {
        // The store is emptied first, so the menu can show only its two items for a fresh start.
        clearStore();
        // The MIDlet's gameState string is set to "e" before startApp, as continueOnNextStart also
        // does before showing the menu.
        midlet.gameState = "e";
        MIDletBridge.getMIDletAccess().startApp();
        // The Alert is the splash shown before the main menu. Each waitFor polls up to 100 times
        // at 50 ms, about five seconds.
        waitFor(() -> current() instanceof Alert);
        assertTrue(current() instanceof Alert);
        waitFor(() -> current() == midlet.mainMenu);
        assertEquals("New game", midlet.mainMenu.getString(0));
        assertEquals("Instructions", midlet.mainMenu.getString(1));
        // A fresh MenuList built while no record exists holds only these two items.
        assertEquals(2, new MenuList(midlet, "Cribbage").size());
        // clearStore closed the store, so it must be opened again before a record can be appended.
        Cribbage.openRecordStore();
        // This record has 16 colon fields, the size a cut-phase save keeps, with phase 11. Once it
        // exists, the menu's first item becomes Continue.
        midlet.appendRecord("0:0:0:false:11:false:false:false:false:true:p:c:true:false:Aclubs:2clubs");
        assertEquals("Continue", new MenuList(midlet, "Cribbage").getString(0));
    }

    @Test
    void trialOverStopsTheStart() throws Exception {
        // One past the limit makes startApp go straight to a GameCanvas in state 22 instead of the
        // menu.
        Cribbage.trialCount = Cribbage.trialLimit + 1;
        try {
            MIDletBridge.getMIDletAccess().startApp();
            waitFor(() -> current() instanceof GameCanvas);
            assertEquals(22, canvas().gameState);
        } finally {
            Cribbage.trialCount = 0;
            midlet.gameCanvas = new GameCanvas(midlet, Display.getDisplay(midlet), "");
        }
    }

    @Test
    void newGameCutsThenDealsSixEach() throws Exception {
        midlet.showMenu("Cribbage");
        choose("New game");
        waitFor(() -> current() == canvas());
        GameCanvas c = canvas();
        // State 11 is the cut. Key 8 then deals six cards to the player's hand and six to the
        // phone's pendingCards, in state 1.
        assertEquals(11, c.gameState);
        keys(KEY_NUM8);
        assertEquals(1, c.gameState);
        assertEquals(6, c.hand.size());
        assertEquals(6, c.pendingCards.size());
        assertTrue(c.dealerSide.equals("p") || c.dealerSide.equals("c"));
    }

    @Test
    void discardPutsTwoFromEachSideInTheCrib() throws Exception {
        GameCanvas c = deal();
        // Replacing the phone's six cards fixes which two it throws away.
        c.pendingCards = cards("Aclubs 7spades 8hearts 7diamonds 8clubs Kspades");
        // Two rounds of keys 6 and 2 pick two cards, and key 8 sends them to the crib.
        keys(KEY_NUM6, KEY_NUM2, KEY_NUM6, KEY_NUM2, KEY_NUM8);
        assertEquals(4, c.hand.size());
        assertEquals(4, c.cribCards.size());
        // The phone keeps its best four and gives the ace and the king to the crib.
        assertEquals(4, c.computerScoreHand.size());
        // The phone's two crib cards come after the player's, so the crib's record names end with
        // its ace and king.
        assertTrue(names(c.cribCards).endsWith("Aclubs;Kspades"));
        assertTrue(c.gameState == 3 || c.gameState == 4);
    }

    @Test
    void playTakesTurnsScoresGoAndThirtyOne() throws Exception {
        // The table's Kclubs and 6diamonds start the count at 10 + 6 = 16, with the player to
        // move.
        GameCanvas c = play("2hearts Kspades", "10clubs 3spades", "Kclubs 6diamonds", 0, 0);
        keys(KEY_NUM8); // the 2 still fits: the turn stays
        assertEquals(2, c.hand.size());
        assertTrue(c.awaitingPlayer);
        // Through the host Menu, Last message brings the canvas up in state 15, and the play is
        // still in state 4 afterwards.
        assertTrue(menuShows("Last message", 15));
        assertEquals(4, c.gameState);
        keys(KEY_NUM6, KEY_NUM2); // 2 makes 18, the phone answers 10 for 28
        assertEquals(4, c.tablePile.size());
        assertEquals(28, c.runningTotal);
        keys(KEY_NUM8); // go: the phone plays its 3 for 31
        // 28 + 3 = 31 gives the phone 2, and the count goes back to 0 for a new round.
        assertEquals(2, c.computerScore);
        assertEquals(0, c.runningTotal);

        // The table Kclubs 9diamonds 5hearts counts 24. The player's K or 8 would make 34 or 32,
        // and the phone's Q or 9 would make 34 or 33, so no card fits.
        c = play("Kspades 8hearts", "Qclubs 9spades", "Kclubs 9diamonds 5hearts", 0, 0);
        keys(KEY_NUM8); // neither side can play: the phone, last to play, scores the go
        assertEquals(1, c.computerScore);
        assertEquals(0, c.playerScore);
        assertEquals(0, c.tablePile.size());
    }

    @Test
    void countingStepsThroughHandsAndCrib() throws Exception {
        // firstCount plays the player's Aspades on Qclubs for 11, which scores 1 for the last card
        // and opens the first counting screen.
        GameCanvas c = firstCount();
        assertEquals(6, c.gameState);
        // 8 = 1 for the last card + 4 for the fifteens 2-3-K and 2-3-Q + 3 for the run A-2-3, with
        // the cut Qdiamonds.
        assertEquals(8, c.playerScore);
        keys(KEY_NUM8);
        assertEquals(7, c.gameState);
        // The phone's 4 4 7 7 with the cut Q: 4-4-7 twice is 4 for fifteens, and two pairs add 4,
        // for 8.
        assertEquals(8, c.computerScore);
        keys(KEY_NUM8);
        assertEquals(8, c.gameState);
        // The phone deals, so the crib 6 6 9 K with Q is its own: 6-9 twice is 4 and the pair of
        // sixes is 2, so 8 + 6 = 14.
        assertEquals(14, c.computerScore);
        keys(KEY_NUM8);
        assertEquals(1, c.gameState);
        // After the crib, the deal passes to the player and six new cards are dealt.
        assertEquals("p", c.dealerSide);
        assertEquals(6, c.hand.size());
        // Undo of the next discard takes back no counted points.
        keys(KEY_NUM6, KEY_NUM2, KEY_NUM6, KEY_NUM2, KEY_NUM8);
        // Undo of the discard gives back the six cards but stays after the counting, so both
        // totals keep their counted points.
        press("Undo");
        assertEquals(6, c.hand.size());
        assertEquals(8, c.playerScore);
        assertEquals(14, c.computerScore);
    }

    @Test
    void undoTakesBackOneMove() throws Exception {
        // The table is empty, with the player on 10 and the phone on 20.
        GameCanvas c = play("Kspades Ahearts", "5clubs 9diamonds", "", 10, 20);
        keys(KEY_NUM6, KEY_NUM2); // K, and the phone's 5 makes 15 for 2
        // The K makes 10 and the phone's 5 makes 15, so 20 + 2 = 22.
        assertEquals(22, c.computerScore);
        press("Undo");
        // One Undo takes back both the player's card and the phone's answer: the hand comes back
        // in A-K order, the phone holds two cards again, and the count is 0.
        assertEquals("Ahearts;Kspades", names(c.hand));
        assertEquals(2, c.pendingCards.size());
        assertEquals(0, c.tablePile.size());
        assertEquals(0, c.runningTotal);
        assertEquals(20, c.computerScore);
        // Undo from the host Menu shows the canvas in state 12, then the play is back in state 4
        // with no card lost.
        assertTrue(menuShows("Undo", 12));
        assertEquals(4, c.gameState);
        assertEquals(2, c.hand.size());
    }

    @Test
    void reaching121WinsAndKey8StartsAgain() throws Exception {
        // The player is on 119 and holds 7hearts against the table's 7clubs.
        GameCanvas c = play("7hearts Kspades", "Qclubs", "7clubs", 119, 50);
        keys(KEY_NUM6, KEY_NUM2); // a pair
        // The pair scores 2, making 121, which ends the game in state 9.
        assertEquals(9, c.gameState);
        keys(KEY_NUM8);
        // Key 8 starts a new game, already dealt, in state 1 with both scores at 0.
        assertEquals(1, c.gameState);
        assertEquals(0, c.playerScore + c.computerScore);

        // This jumps straight to the phone's crib screen in state 7, with the phone dealing.
        c.gameState = 7;
        c.dealerSide = "c";
        c.cutCard = (Vector) cards("Qdiamonds").elementAt(0);
        c.cribCards = cards("6clubs 6diamonds 9hearts Khearts");
        c.computerScore = 118;
        // Crib 6 6 9 K with cut Q: 6-9 twice is 4 and the pair is 2, so 118 + 6 = 124, past 121,
        // which gives state 10.
        keys(KEY_NUM8); // the phone's crib: 6
        assertEquals(10, c.gameState);
        assertEquals(124, c.computerScore);
        // Key 8 here also restarts at 0 with six new cards.
        keys(KEY_NUM8);
        assertEquals(0, c.playerScore + c.computerScore);
        assertEquals(6, c.hand.size());
    }

    @Test
    void instructionsShowEachTopic() throws Exception {
        midlet.showMenu("Cribbage");
        choose("Instructions");
        Set<String> texts = new HashSet<String>();
        // Each topic is picked from the Instructions list, checked in its HelpForm, then left with
        // Back.
        for (String topic : GameConstants.phaseNames) {
            choose(topic);
            waitFor(() -> current() instanceof HelpForm);
            assertEquals(topic, current().getTitle());
            texts.add(((StringItem) ((HelpForm) current()).get(0)).getText());
            press("Back");
            waitFor(() -> current() instanceof MenuList);
            assertEquals("Instructions", current().getTitle());
        }
        // The set holds 6 distinct texts, so no two topics share the same help.
        assertEquals(6, texts.size());
    }

    @Test
    void pauseSavesAndContinueRestores() throws Exception {
        clearStore();
        GameCanvas c = play("2hearts Kspades", "10clubs 3spades", "Kclubs 6diamonds", 33, 44);
        // The host's pause, run on its event thread, writes the game into record 1.
        onEventThread(() -> MIDletBridge.getMIDletAccess().pauseApp());
        RecordStore store = RecordStore.openRecordStore("cg", false);
        // A play-phase record splits into 32 colon fields, twice the 16 of a cut-phase save.
        assertEquals(32, c.splitString(new String(store.getRecord(1)), ":").size());
        store.closeRecordStore();

        // continueOnNextStart builds a new canvas, so every value checked below comes from the
        // record alone.
        c = continueOnNextStart(4);
        assertEquals(4, c.gameState);
        assertEquals(33, c.playerScore);
        assertEquals(44, c.computerScore);
        assertEquals("2hearts;Kspades", names(c.hand));
        assertEquals("Kclubs;6diamonds", names(c.tablePile));
        // The count is rebuilt as K 10 + 6 = 16.
        assertEquals(16, c.runningTotal);

        // A card selected for the crib comes back selected, and key 2 unselects it.
        c = deal();
        keys(KEY_NUM6, KEY_NUM2);
        onEventThread(() -> MIDletBridge.getMIDletAccess().pauseApp());
        // The deal comes back in state 2 with the card still selected, so key 2 on it empties
        // selectedIndices.
        c = continueOnNextStart(2);
        keys(KEY_NUM6, KEY_NUM2);
        assertEquals(0, c.selectedIndices.size());

        // A pause, then destroy, while a menu shows saves the game's own phase, not 20.
        play("2hearts Kspades", "10clubs 3spades", "Kclubs 6diamonds", 33, 44);
        // The Instructions menu is on screen during the pause and destroy.
        midlet.showMenu("Instructions");
        waitFor(() -> current() instanceof MenuList);
        onEventThread(() -> {
            midlet.pauseApp();
            midlet.destroyApp(false);
        });
        settle();
        // The record holds the play's state 4, not the menu's 20.
        assertEquals(4, continueOnNextStart(4).gameState);
    }

    @Test
    void startAgainOffersContinueAndNewGameStartsAtZero() throws Exception {
        clearStore();
        play("2hearts Kspades", "10clubs 3spades", "Kclubs 6diamonds", 16, 12);
        // The host pauses the MIDlet and later starts it again, as its window does on minimise
        // and restore.
        Runnable start = () -> {
            try {
                MIDletBridge.getMIDletAccess().startApp();
            } catch (MIDletStateChangeException e) {
                throw new IllegalStateException(e);
            }
        };
        onEventThread(() -> MIDletBridge.getMIDletAccess().pauseApp());
        // Starting after a pause shows the main menu again, now with Continue.
        onEventThread(start);
        choose("Continue");
        waitFor(() -> canvas().gameState == 4);
        assertEquals(16, canvas().playerScore);
        assertEquals(12, canvas().computerScore);

        onEventThread(() -> MIDletBridge.getMIDletAccess().pauseApp());
        onEventThread(start);
        choose("New game");
        waitFor(() -> current() == canvas());
        assertEquals(11, canvas().gameState);
        assertEquals(0, canvas().playerScore + canvas().computerScore);
        // needsCutDraw clears once the cut screen has drawn the new cut.
        waitFor(() -> !canvas().needsCutDraw);
        assertFalse(canvas().needsCutDraw); // the cut screen drew a new cut
    }

    @Test
    void newGameCommandRestartsAtZero() throws Exception {
        GameCanvas c = play("2hearts", "10clubs", "Kclubs", 50, 60);
        press("New game");
        // The New game command goes back to the cut in state 11 with both scores at 0, and a cut
        // is already drawn.
        assertEquals(11, c.gameState);
        assertEquals(0, c.playerScore + c.computerScore);
        assertFalse(c.needsCutDraw);
        // The cut values are read before key 8 decides the dealer.
        int player = c.deck.getValue(c.playerCut), phone = c.deck.getValue(c.computerCut);
        keys(KEY_NUM8);
        assertEquals(player < phone ? "p" : "c", c.dealerSide); // the lower cut deals
    }
}
