import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.jupiter.api.BeforeAll;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.ui.CommandUI;

/**
 * Starts Cribbage once in MicroEmulator's headless host and drives it as a person does: list
 * choices, soft-key commands and number keys.
 */
abstract class MidletTest {
    static Cribbage midlet;

    @BeforeAll
    static void startHost() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Cribbage"});
            midlet = (Cribbage) MIDletBridge.getCurrentMIDlet();
        }
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static GameCanvas canvas() {
        return midlet.gameCanvas;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
    }

    /** Picks the item with this text on the current list, as the select key does. */
    static void choose(String item) throws InterruptedException {
        waitFor(() -> index(item) >= 0);
        MenuList list = (MenuList) current();
        list.setSelectedIndex(index(item), true);
        list.commandAction(List.SELECT_COMMAND, list);
    }

    static int index(String item) {
        if (current() instanceof MenuList)
            for (int i = 0; i < ((MenuList) current()).size(); i++)
                if (((MenuList) current()).getString(i).equals(item))
                    return i;
        return -1;
    }

    static Command command(String label) {
        Vector ui = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
        for (Object o : ui)
            if (((CommandUI) o).getCommand().getLabel().equals(label))
                return ((CommandUI) o).getCommand();
        return null;
    }

    /** Presses the soft-key command with this label on the current screen. */
    static void press(String label) {
        Command c = command(label);
        if (c == null)
            throw new AssertionError("no command " + label);
        ((CommandListener) current()).commandAction(c, current());
    }

    /** Number keys through the host's event thread, each run to its end and its repaints. */
    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
            settle();
            settle();
        }
    }

    /** Waits until the host's event thread has run what is queued on it so far. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        done.await();
    }

    /** Runs this on the host's event thread, as its own pause and Menu > Exit do, and waits for it. */
    static void onEventThread(Runnable action) throws InterruptedException {
        Display.getDisplay(midlet).callSerially(action);
        settle();
    }

    /**
     * Picks the command from the host's own "Menu" list, as its left soft key and select key do:
     * both on the host's event thread.
     */
    static void menu(String label) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        display.callSerially(() -> CommandManager.getInstance().commandAction(CommandManager.CMD_MENU));
        waitFor(() -> current() instanceof List && current().getTitle().equals("Menu"));
        List list = (List) current();
        int i = 0;
        while (!list.getString(i).equals(label))
            i++;
        list.setSelectedIndex(i, true);
        display.callSerially(() -> MIDletBridge.getMIDletAccess().getDisplayAccess()
                .commandAction(List.SELECT_COMMAND, list));
    }

    /** Picks the command from the Menu and tells whether the canvas, on screen, showed state. */
    static boolean menuShows(String label, int state) throws InterruptedException {
        menu(label);
        waitFor(() -> current() == canvas() && canvas().gameState == state);
        boolean seen = current() == canvas() && canvas().gameState == state;
        settle();
        return seen;
    }

    /** Cards by their record names, such as "10hearts Aspades". */
    static Vector cards(String names) {
        Vector v = new Vector();
        for (String n : names.split(" "))
            if (!n.isEmpty())
                v.addElement(Deck.cardsByName.get(n));
        return v;
    }

    static String names(Vector cards) {
        return midlet.encodeVectorList(cards);
    }

    /** The main menu's New game, then key 8: six cards each, in state 1. */
    static GameCanvas deal() throws InterruptedException {
        midlet.showMenu("Cribbage");
        choose("New game");
        waitFor(() -> current() == canvas());
        keys(Canvas.KEY_NUM8);
        return canvas();
    }

    /** The play in state 4, the player to move, with these cards and scores. */
    static GameCanvas play(String hand, String phone, String table, int player, int computer)
            throws InterruptedException {
        GameCanvas c = deal();
        c.hand = cards(hand);
        c.pendingCards = cards(phone);
        c.tablePile = cards(table);
        c.computerPlayed = cards(table);
        c.runningTotal = 0;
        for (int i = 0; i < c.tablePile.size(); i++)
            c.runningTotal += c.deck.getValue((Vector) c.tablePile.elementAt(i));
        c.playerScore = player;
        c.computerScore = computer;
        c.turnSide = "c";
        c.awaitingPlayer = true;
        c.gameState = 4;
        return c;
    }

    /** The player's last card (1), then the first counting screen, the player's hand (7). */
    static GameCanvas firstCount() throws InterruptedException {
        GameCanvas c = play("Aspades", "", "Qclubs", 0, 0);
        c.dealerSide = "c";
        c.cutCard = (Vector) cards("Qdiamonds").elementAt(0);
        c.playerScoreHand = cards("Aclubs 2diamonds 3hearts Kspades");
        c.computerScoreHand = cards("4clubs 4diamonds 7hearts 7spades");
        c.cribCards = cards("6clubs 6diamonds 9hearts Khearts");
        keys(Canvas.KEY_NUM6, Canvas.KEY_NUM2);
        return c;
    }

    /** The next start: a new canvas, and Continue on the new main menu, until state shows. */
    static GameCanvas continueOnNextStart(int state) throws InterruptedException {
        midlet.gameCanvas = new GameCanvas(midlet, Display.getDisplay(midlet), "");
        midlet.gameState = "e";
        midlet.showMenu("Cribbage");
        choose("Continue");
        waitFor(() -> canvas().gameState == state);
        return canvas();
    }

    static void clearStore() throws RecordStoreException {
        Cribbage.closeRecordStore();
        try {
            RecordStore.deleteRecordStore("cg");
        } catch (RecordStoreException e) {
        }
    }
}
