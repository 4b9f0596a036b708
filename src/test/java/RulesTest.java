/*
 * Checks the rules under the player's tasks by calling GameCanvas, Cribbage and DecimalScore
 * methods directly on a freshly dealt game. It covers hand and crib counting, scoring in the play,
 * three-decimal scores, the saved record's format and loading, and the phone's card choice in the
 * play. Before each test a new game is dealt through the menu and both scores are zeroed, so each
 * asserted score is counted from 0 within its test.
 */
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on: counting, pegging, the saved record and the phone's choices. */
class RulesTest extends MidletTest {
    GameCanvas c;

    @BeforeEach
    void dealt() throws Exception {
        c = deal();
        c.playerScore = 0;
        c.computerScore = 0;
    }

    /** Fifteens, pairs, runs, flush and nobs of four cards and the cut, the cut last. */
    int[] count(String hand, String mode) {
        // scoreHand leaves its five totals in canvas fields, and these are read back in a fixed
        // order.
        c.scoreHand(c, cards(hand), mode);
        return new int[] {c.fifteenPoints, c.pairPoints, c.runPoints, c.flushPoints, c.nobsPoints};
    }

    @Test
    void countsHands() {
        // 5-5-5-J with the cut 5spades: four sets of three fives plus four J-and-five pairs make 8
        // fifteens, for 16. Six pairs score 12, and Jspades matches the cut's suit for nobs.
        assertArrayEquals(new int[] {16, 12, 0, 0, 1}, count("5clubs 5diamonds 5hearts Jspades 5spades", "p"));
        // A-2-3-4-5 is one five-card run, and the whole sum 15 is one fifteen.
        assertArrayEquals(new int[] {2, 0, 5, 0, 0}, count("Aclubs 2diamonds 3hearts 4spades 5clubs", "p"));
        // 3-4-4-5 is a double run, 2×3 = 6; 3-3-4-4-5 is four runs, 12; 3-4-4-4-5 is three runs,
        // 9.
        assertEquals(6, count("3clubs 4diamonds 4hearts 5spades Kclubs", "p")[2]);
        assertEquals(12, count("3clubs 3diamonds 4hearts 4spades 5clubs", "p")[2]);
        assertEquals(9, count("3clubs 4diamonds 4hearts 4spades 5clubs", "p")[2]);
        assertEquals(0, count("3clubs 4diamonds 6hearts 7spades Kclubs", "p")[2]);
        // Jhearts with the cut Kclubs differs in suit, so there is no nobs.
        assertEquals(0, count("Jhearts 4diamonds 6hearts 7spades Kclubs", "p")[4]);
    }

    @Test
    void flushesAndTheCribRule() {
        // Four hearts in a hand count 4 even though the cut is a spade.
        assertEquals(4, count("2hearts 6hearts 9hearts Qhearts Kspades", "p")[3]);
        // In a crib the same cards count nothing, since all five must share a suit.
        assertEquals(0, count("2hearts 6hearts 9hearts Qhearts Kspades", "playersCrib")[3]);
        assertEquals(5, count("2hearts 6hearts 9hearts Qhearts Khearts", "computersCrib")[3]);
        assertEquals(0, count("2hearts 6clubs 9hearts Qhearts Khearts", "p")[3]);
    }

    @Test
    void scoresThePlay() {
        c.scoreFifteen(c, 15, "p");
        assertEquals(2, c.playerScore);
        c.scorePairs(c, "c", cards("9clubs 9diamonds"));
        assertEquals(2, c.computerScore);
        // The three trailing 9s score 6 (2 + 6 = 8), four 9s score 12 (20), and 9 J K has no pair.
        c.scorePairs(c, "c", cards("Kclubs 9diamonds 9hearts 9spades"));
        assertEquals(8, c.computerScore);
        c.scorePairs(c, "c", cards("9clubs 9diamonds 9hearts 9spades"));
        assertEquals(20, c.computerScore);
        c.scorePairs(c, "c", cards("9clubs Jdiamonds Kspades"));
        assertEquals(20, c.computerScore);
        // The last three cards 4 6 5 form a run of 3, so 2 + 3 = 5.
        c.scoreRuns(c, "p", cards("9clubs 4diamonds 6hearts 5spades"));
        assertEquals(5, c.playerScore);
    }

    @Test
    void decimalScores() {
        // Values keep three decimals, extra digits are cut off (1.23456 gives 1.234), and the
        // empty string gives 0.
        assertEquals("5.400", new DecimalScore("5.4").toString());
        assertEquals("1.234", new DecimalScore("1.23456").toString());
        assertEquals("0.000", new DecimalScore("").toString());
        assertEquals("6.120", new DecimalScore("3.45").add(new DecimalScore("2.67")).toString());
        // The sum carries across the decimal point.
        assertEquals("1.000", new DecimalScore("0.999").add(new DecimalScore("0.001")).toString());
        assertEquals("3.850", new DecimalScore("5.20").subtract(new DecimalScore("1.35")).toString());
        assertEquals("0.999", new DecimalScore("1").subtract(new DecimalScore("0.001")).toString());
        DecimalScore score = new DecimalScore("5.20");
        // subtract returns the result and leaves the receiver at 5.200.
        score.subtract(new DecimalScore("1.35"));
        assertEquals("5.200", score.toString());
        assertTrue(new DecimalScore("5.4").isGreaterThan(new DecimalScore("5.39")));
        assertFalse(new DecimalScore("5.39").isGreaterThan(new DecimalScore("5.4")));
        // isGreaterThan is strict: equal values give false.
        assertFalse(new DecimalScore("5.4").isGreaterThan(new DecimalScore("5.4")));
        assertTrue(new DecimalScore(6).isGreaterThan(new DecimalScore("5.999")));
    }

    @Test
    void savedRecord() throws Exception {
        // Empty fields are kept, the trailing one too, giving four entries.
        assertEquals(Arrays.asList("a", "", "b", ""), c.splitString("a,,b,", ","));

        // A save in the cut phase keeps 16 fields and brings both cuts back.
        clearStore();
        // State 11 makes suspendGame save a cut-phase record.
        c.gameState = 11;
        String cuts = midlet.encodeVector(c.playerCut) + midlet.encodeVector(c.computerCut);
        onEventThread(midlet::suspendGame);
        c = continueOnNextStart(11);
        assertEquals(11, c.gameState);
        assertEquals(cuts, midlet.encodeVector(c.playerCut) + midlet.encodeVector(c.computerCut));
        midlet.loadGame();

        // A save at a counting screen already holds its points: Continue adds them no more.
        firstCount();
        // This saves at counting state 6, after the player's 8 points were already added.
        onEventThread(midlet::suspendGame);
        c = continueOnNextStart(6);
        keys(KEY_NUM8);
        assertEquals(7, c.gameState);
        // Still 8, not 16.
        assertEquals(8, c.playerScore);

        // A record of another size is neither offered nor loaded.
        clearStore();
        // A record of three fields.
        Cribbage.openRecordStore();
        midlet.appendRecord("1:2:3");
        assertFalse(midlet.hasSavedGame());
        assertThrows(Exception.class, midlet::loadGame);
    }

    @Test
    void peggingNeverPassesThirtyOne() {
        // The phone holds values 10, 6, 9 and 5, so its lowest is 5.
        c.pendingCards = cards("Kspades 6diamonds 9clubs 5hearts");
        c.tablePile = new Vector();
        for (int total = 0; total <= 31; total++) {
            c.runningTotal = total;
            int i = c.choosePeggingCard(total);
            // From 27 up even the 5 passes 31, so the index is 4, one past the last card. Below
            // that, the chosen card keeps the count at 31 or less; at 26 only the 5 fits.
            if (total > 26)
                assertEquals(4, i);
            else
                assertTrue(c.deck.getValue((Vector) c.pendingCards.elementAt(i)) + total <= 31);
        }
    }
}
