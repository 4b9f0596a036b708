/*
 * Builds either the main menu or the Instructions list, chosen by the title, and routes each
 * selection to Cribbage. The main menu offers Continue only when the session flag is not "e" or
 * hasSavedGame finds a valid record, then New game and Instructions. The Instructions list shows
 * every GameConstants.phaseNames entry plus a Back command. Selecting Continue loads the record
 * and resumes, selecting New game starts a fresh canvas in phase 11, and both set the session flag
 * to "g".
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreException;

public class MenuList extends List implements CommandListener {
    private final Cribbage cribbage;
    private Command exitCommand;
    private Command backCommand;
    private Command continueCommand;
    private Command newGameCommand;
    private Command okCommand;
    /**
     * Title at construction; commandAction tests it to tell the Instructions list apart from the
     * main menu.
     */
    private String title;
    private volatile boolean active = true;

    MenuList(Cribbage cribbage, String str) {
        // An IMPLICIT list reports a selection as SELECT_COMMAND, which commandAction handles.
        super(str, Choice.IMPLICIT);
        this.cribbage = cribbage;
        title = str;
        if (str.compareTo("Cribbage") != 0) {
            backCommand = new Command("Back", Command.BACK, 1);
            addCommand(backCommand);
            for (int i = 0; i < GameConstants.phaseNames.length;
                    i++)
                append(GameConstants.phaseNames[i], null);

        } else {
            exitCommand = new Command("Exit", Command.EXIT, 1);
            addCommand(exitCommand);
            try {
                // A game already started in this session shows Continue without reading the store;
                // otherwise the record must parse into 32 or 16 fields.
                if (cribbage.gameState.compareTo("e") != 0)
                    append("Continue", null);
                else if (cribbage.hasSavedGame()) {
                    append("Continue", null);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            append("New game", null);
            append("Instructions", null);
        }
        setCommandListener(this);
    }


    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            cribbage.exitApp();
        } else if (command == SELECT_COMMAND || command == okCommand) {
            if (title.compareTo("Instructions") == 0) {
                // Items were appended in phaseNames order, so the selected index maps straight to
                // its name.
                cribbage.showInstructions(GameConstants.phaseNames[getSelectedIndex()]);
            } else if (getString(getSelectedIndex()).compareTo("Continue") == 0) {
                try {
                    // Any load failure falls back to phase 11, the phase New game starts in, and
                    // canvas fields may already be partly loaded.
                    cribbage.loadGame();
                } catch (RecordStoreException e) {
                    cribbage.setPhase(11);
                } catch (Exception e) {
                    cribbage.setPhase(11);
                }
                if (cribbage.trialMode) {
                    // The trial limit is checked after loadGame, which can set trialCount from
                    // field 31.
                    if (Cribbage.trialCount > Cribbage.trialLimit)
                        cribbage.startNewTrial();
                    else {
                        cribbage.gameState = "g";
                        cribbage.resumeGame();
                    }
                } else {
                    cribbage.gameState = "g";
                    cribbage.resumeGame();
                }
            } else if (getString(getSelectedIndex()).compareTo("New game") == 0) {
                if (cribbage.gameState.compareTo("e") == 0
                        && cribbage.trialMode)
                    ;
                // A new canvas, as at the first launch: scores 0, a new cut.
                cribbage.gameCanvas = new GameCanvas(cribbage, Display.getDisplay(cribbage), "");
                // The phase is set after the new canvas is assigned, because setPhase writes to
                // whichever canvas Cribbage holds.
                cribbage.setPhase(11);
                cribbage.gameState = "g";
                cribbage.showMainScreen();
            } else {
                // Choosing Instructions marks the session as not in a game, so Back from that list
                // rebuilds the main menu.
                cribbage.gameState = "e";
                cribbage.showMenu("Instructions");
            }
        } else if (command == continueCommand) {
            if (cribbage.gameState.compareTo("e") == 0) {
                try {
                    cribbage.loadGame();
                } catch (RecordStoreException e) {
                    cribbage.setPhase(11);
                } catch (Exception e) {
                    cribbage.setPhase(11);
                }
                if (cribbage.trialMode) {
                    if (Cribbage.trialCount > Cribbage.trialLimit)
                        cribbage.startNewTrial();
                    else
                        cribbage.resumeGame();
                } else
                    cribbage.resumeGame();
            } else {
                cribbage.showMainScreen();
            }
        } else if (command == backCommand) {
            // With "e" a fresh main menu is built, which checks again for Continue; otherwise
            // showMainScreen decides which screen to show.
            if (cribbage.gameState.compareTo("e") == 0)
                cribbage.showMenu("Cribbage");
            else
                cribbage.showMainScreen();
        } else if (command == newGameCommand) {
            cribbage.gameCanvas.showingResult = false;
            cribbage.gameCanvas.gameState = 11;
            cribbage.gameState = "g";
            cribbage.showMainScreen();
        }
    }
}
