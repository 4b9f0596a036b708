/*
 * Shows a help page whose text is chosen by matching the form title against
 * GameConstants.phaseNames entries 0 to 4; any other title gets a pointer to the full rules. Back,
 * the only command added, returns to a freshly built Instructions list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {
    private final Cribbage cribbage;
    private Command exitCommand;
    private Command backCommand;
    private Command continueCommand;
    private Command newGameCommand;
    private volatile boolean active = true;

    HelpForm(Cribbage cribbage, Display display, String str) {
        super(str);
        this.cribbage = cribbage;
        // Titles from the Instructions list are phaseNames entries; indexes 0 to 4 get their own
        // text here, and any other title falls through to the final branch.
        if (str.compareTo(GameConstants.phaseNames[0]) == 0)
            append("The cards are cut and the player who has the lowest card deals and owns the first \"crib\". Each player gets dealt six cards.");
        else if (str.compareTo(GameConstants.phaseNames[1]) == 0)
            append("Each player chooses two cards to discard to the \"crib\". Use keys 4 and 6 to navigate the cards. Select for discard to \"crib\" with 2. Discard with 8.");
        else if (str.compareTo(GameConstants.phaseNames[2]) == 0)
            append("The players take turns playing a card until there are none left. The play total cannot exceed 31. If no one can play, the cards are cleared, and the play total reverts to 0. Aces value 1, Jacks 11, Queens 12, and Kings 13. Use keys 4 and 6 to navigate the cards. Play cards with key 2. Use key 8 for no move, this indicates a \"Go\".");
        else if (str.compareTo(GameConstants.phaseNames[3]) == 0)
            append("Points are earned during the play for scores totaling 15, 31, for pairs, and for runs. One point is earned for the last card played in a round of cards that does not reach 31. After all the cards are played, the hands are scored. Points are earned for pairs, runs, cards totaling 15, and flushes. Press 8 to flip through the scores.");
        else if (str.compareTo(GameConstants.phaseNames[4]) == 0)
            append("The game is repeated until one player has 121 points.");
        else
            append("Full rules are available on your phone at:\nhttp://wap.examplestudio.example/c/i.wml\nor on the web at:\nhttp://www.examplestudio.example/cribbage/");
        // Back is the only command added, so it is the only command commandAction receives from
        // this form.
        backCommand = new Command("Back", Command.BACK, 2);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Dispatches by command identity; Back builds a new Instructions list rather than returning to
     * a stored one.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            cribbage.exitApp();
        } else if (command == continueCommand) {
            if (cribbage.gameState.compareTo("e") == 0) {
                try {
                    cribbage.loadGame();
                } catch (Exception e) {
                    cribbage.setPhase(11);
                }
                cribbage.resumeGame();
            } else {
                cribbage.showMainScreen();
            }
        } else if (command == backCommand)
            cribbage.showMenu("Instructions");
        else if (command == newGameCommand) {
            cribbage.gameCanvas.showingResult = false;
            cribbage.gameCanvas.gameState = 11;
            cribbage.gameState = "g";
            cribbage.showMainScreen();
        }
    }
}
