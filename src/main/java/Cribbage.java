/*
 * Runs a cribbage MIDlet. It moves the display among a splash alert, MenuList menus, HelpForm
 * pages and one GameCanvas, and keeps the canvas's game fields in the record store "cg". The
 * String gameState here decides whether showMainScreen returns to the canvas ("g") or to the main
 * menu, while setPhase writes the canvas's own int gameState. A game lives in record 1 as one
 * ':'-separated string of 32 fields, or 16 when the phase is 11. saveGame writes that record,
 * loadGame and hasSavedGame read it back, and field 31 also holds the launch counter that startApp
 * keeps in trial mode.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Cribbage extends MIDlet {

    public HelpForm      helpForm = null;
    public MenuList      currentMenu = null;
    public MenuList      mainMenu = null;
    public GameCanvas    gameCanvas = null;
    /**
     * Session flag read by showMainScreen and the menus: "e" at launch and after choosing
     * Instructions from the main menu, "g" once Continue or New game has run.
     */
    public String        gameState = "e";
    /**
     * When false, startApp skips reading and writing the counter, and the menu paths skip the
     * trial-limit check.
     */
    public boolean       trialMode = false;
    
    /**
     * Zero-length array that replaceRecord stores for null or empty text.
     */
    private static final byte[] emptyRecord;
    static{ emptyRecord = new byte[0]; }
    
    protected static RecordStore recordStore = null;
    /**
     * Set by openRecordStore only when a store handle is held; saveGame and writeTrialNumber
     * replace record 1 only while it is true.
     */
    protected static boolean     recordStoreOpen = false;
    public static int            trialCount = 0;
    /**
     * The trial ends once trialCount is greater than this value.
     */
    public static int            trialLimit = 5;
    
    public Cribbage() {
        // The canvas exists from construction, so suspendGame and the record helpers, which use
        // gameCanvas.splitString and gameCanvas.deck, can run before any game is chosen.
        gameCanvas = new GameCanvas(this, Display.getDisplay(this), "");
    }
    
    public final void startApp() {
        // Count the launches of the trial version
        if(trialMode){
            // A failed read keeps the current static trialCount, which is 0 on a fresh start.
            try{
                trialCount = readTrialNumber();
            }catch(javax.microedition.rms.RecordStoreException e){
            }catch(Exception e){
            }
            System.out.println("trial number " + trialCount);
            trialCount++;
            try{
                // The incremented count is written back into field 31 of the saved record; a
                // failure is ignored, so the next launch may read the old count again.
                writeTrialNumber( trialCount );
            }catch(Exception e){
            }
        }
        // With limit 5, a stored count of 5 becomes 6 above, and the trial-over canvas replaces
        // the splash and menu.
        if(trialCount > trialLimit){
            startNewTrial();
        }else{
            // The splash times out after 2.5 s and then shows mainMenu, built at each start so
            // that it offers Continue by its rule. A missing image yields null, and the alert
            // shows text only.
            mainMenu = new MenuList(this, "Cribbage");
            Alert alert = new Alert(null, "Cribbage\nBy Example Studio", loadImage("/crib.png"), AlertType.INFO);
            alert.setTimeout(2500);
            Display.getDisplay(this).setCurrent(alert, mainMenu);			
        }
    }
    
    public final void showMainScreen() {
        // Any value other than "g" shows mainMenu, which stays null until startApp has built it.
        if (gameState.compareTo("g") == 0) {
            // startNewTrial clears this field before it assigns a new canvas; this line rebuilds
            // one with an empty mode string if the field is null here.
            if (gameCanvas == null)
                gameCanvas = new GameCanvas(this, Display.getDisplay(this), "");
            gameCanvas.showCommands();
            Display.getDisplay(this).setCurrent(gameCanvas);
        } else {
            Display.getDisplay(this).setCurrent(mainMenu);
        }
    }
    
    public final void resumeGame() {
        // A canvas is built with "resume" only if none exists; otherwise the existing canvas is
        // reused, with the fields that loadGame filled in.
        if(gameCanvas==null)gameCanvas = new GameCanvas(this, Display.getDisplay(this), "resume");    
        Alert alert = new Alert(null, "Resuming game...", null, AlertType.INFO);
        Display.getDisplay(this).setCurrent(alert, gameCanvas);
        // Phase 19 replaces the phase that loadGame restored from field 4.
        setPhase(19);
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.showCommands();
    }
    
    public final void pauseApp() {
        // Pausing and destroying go through the same suspendGame path.
        suspendGame();
    }

    public final void destroyApp(boolean unconditional) {
        suspendGame();
    }

    /**
     * savedState must capture the live phase before setPhase(20) overwrites it, because saveGame
     * writes savedState as field 4. The repaint and serviceRepaints calls make the phase-20 screen
     * paint before this returns when the canvas is already on screen; otherwise it paints once the
     * canvas comes up, and a second call before then (a pause, then destroy) keeps savedState.
     */
    protected final void suspendGame() {
        // Making the canvas current first means a pause from a menu or help page also ends on the
        // phase-20 screen.
        Display.getDisplay(this).setCurrent(gameCanvas);
        if(gameCanvas.gameState != 20)
            gameCanvas.savedState = gameCanvas.gameState;
        setPhase(20);
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
    }
    
    public final void exitApp() {
        // destroyApp(false) suspends the game before notifyDestroyed tells the platform the MIDlet
        // has ended.
        destroyApp(false);
        notifyDestroyed();
    }
    
    public final void setPhase(int num) {
        // Writes the canvas's int phase, not this class's String gameState.
        gameCanvas.gameState = num;
    }
    
    public final void showInstructions(String str) {
        // A new HelpForm is built on each call, and its title string picks the help text.
        helpForm = new HelpForm(this, Display.getDisplay(this), str);
        Display.getDisplay(this).setCurrent(helpForm);
    }
    
    public final void pauseBeforeRedraw(String str) {
        // Acts only while the canvas is on screen: it switches to phase 17, paints at once, then
        // blocks the calling thread for 3 s so that frame stays visible before the caller goes on.
        if(Display.getDisplay(this).getCurrent().equals(gameCanvas)){
            setPhase(17);
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
            try{ 
               Thread.sleep(3000L); 
            }catch(InterruptedException e) {}
        }
    }
    
    public final void showMenu(String str) {
        // A new list is built on each call, so the main menu checks again whether to offer
        // Continue.
        currentMenu = new MenuList(this, str);
        Display.getDisplay(this).setCurrent(currentMenu);
    }
    
    /**
     * Opens the store if needed and reads record 1; a missing record leaves "" for splitString.
     * Returns true only when the record splits into 32 or 16 fields, the two sizes saveGame
     * writes. A splitString failure is rethrown as an empty Exception, which MenuList catches.
     */
    public final boolean hasSavedGame() throws Exception {
        String str = "";
        if(!recordStoreOpen)
            try{
                openRecordStore();
            }catch(Exception e){
            }
        try{
            str = readRecord();
        }catch(Exception e){
        }
        Vector tmp = null;
        try{
            tmp = gameCanvas.splitString(str, ":");
        }catch(Exception e){
            throw new Exception("");
        }

        if(tmp != null && (tmp.size() == 32 || tmp.size() == 16))
             return true;
        else
             return false;
    }

    /**
     * Rewrites field 31 of record 1 with tmpCount and keeps every other field as it was read,
     * rejoining them with ':'. Any failure, or a record that does not have 32 or 16 fields,
     * surfaces as an empty Exception, which startApp ignores.
     */
    protected final void writeTrialNumber(int tmpCount) throws Exception {
        String str = "";
        if(!recordStoreOpen)
            try{
                openRecordStore();
            }catch(Exception e){
            }
        try{
            str = readRecord();
        }catch(Exception e){
        }
        Vector tmp = null;
        try{
            tmp = gameCanvas.splitString(str, ":");
            tmp.setElementAt(new Integer(tmpCount), 31);
            String str2 = "";
            for (int i = 0; i < tmp.size(); i++)
                str2 = (new StringBuffer()).append(str2).append(tmp.elementAt(i).toString()).append(":").toString();
            // Drops the ':' added after the last field.
            str2 = str2.substring(0, str2.length() - 1);
            // A next ID above 1 means a record has been added before, so record 1 is overwritten;
            // otherwise appendRecord adds the store's first record, which RMS numbers 1.
            if(recordStoreOpen && recordStore.getNextRecordID() > 1)
                replaceRecord(1, str2);
            else
                appendRecord(str2);
        }catch(Exception e){
            throw new Exception("");
        }
        if(tmp == null || (tmp.size() != 32 && tmp.size() != 16))
            throw new Exception("");
    }
    
    /**
     * Parses field 31 of record 1 as an int. Any failure, including a record too short to have
     * field 31, is thrown, so startApp keeps its current count.
     */
    protected final int readTrialNumber() throws Exception {
        String str = "";
        if(!recordStoreOpen)
            try{
                openRecordStore();
            }catch(Exception e){
            }
        try{
            str = readRecord();
        }catch(Exception e){
        }

        int num = 0;
        Vector tmp = null;

        try{
            tmp = gameCanvas.splitString(str, ":");
            return Integer.parseInt(tmp.elementAt(31).toString());
        }catch(Exception e){
            throw new Exception("blah");
        }
    }

    /**
     * Fills the canvas fields from record 1 in the order saveGame writes them. Field 4 becomes the
     * canvas phase and also picks the layout: 11 reads the two cut cards from fields 14 and 15,
     * and any other value reads fields 14 to 31. A failure partway leaves the fields already set
     * in place and is thrown as an empty Exception; the menu callers then set phase 11.
     */
    protected final void loadGame() throws Exception {
        String str = "";
        if(!recordStoreOpen)
            try{
                openRecordStore();
            }catch(Exception e){
            }
        try{
            str = readRecord();
        }catch(Exception e){
        }
        Vector tmp = null;
        try{
            tmp = gameCanvas.splitString(str, ":");
            gameCanvas.playerScore       = Integer.parseInt(   tmp.elementAt(0).toString() );
            gameCanvas.computerScore     = Integer.parseInt(   tmp.elementAt(1).toString() );
            gameCanvas.runningTotal      = Integer.parseInt(   tmp.elementAt(2).toString() );
            gameCanvas.stalled           = parseBoolean(       tmp.elementAt(3).toString() );
            gameCanvas.gameState         = Integer.parseInt(   tmp.elementAt(4).toString() );
            gameCanvas.finished          = parseBoolean(       tmp.elementAt(5).toString() );
            gameCanvas.undoUsed          = parseBoolean(       tmp.elementAt(6).toString() );
            gameCanvas.scoringNow        = parseBoolean(       tmp.elementAt(7).toString() );
            gameCanvas.showingResult     = parseBoolean(       tmp.elementAt(8).toString() );
            gameCanvas.awaitingPlayer    = parseBoolean(       tmp.elementAt(9).toString() );
            // In the full layout turnSide is also stored as field 30, which overwrites this value.
            gameCanvas.turnSide          = tmp.elementAt(10).toString();
            gameCanvas.dealerSide        = tmp.elementAt(11).toString();
            gameCanvas.startPending      = parseBoolean(       tmp.elementAt(12).toString() );
            gameCanvas.needsCutDraw      = parseBoolean(       tmp.elementAt(13).toString() );
            if(gameCanvas.gameState == 11){
                gameCanvas.playerCut=lookupVector(tmp.elementAt(14).toString());
                gameCanvas.computerCut=lookupVector(tmp.elementAt(15).toString());
            }else{
                gameCanvas.swapSides         = parseBoolean(       tmp.elementAt(14).toString() );
                gameCanvas.selectedIndices   = gameCanvas.splitString( tmp.elementAt(15).toString(), ";");
                // The canvas keeps the selected indices as Integers.
                for(int i = 0; i < gameCanvas.selectedIndices.size(); i++)
                    gameCanvas.selectedIndices.setElementAt(new Integer(Integer.parseInt(gameCanvas.selectedIndices.elementAt(i).toString())), i);
                gameCanvas.tablePile         = parseVectorList(    tmp.elementAt(16).toString() );
                gameCanvas.hand              = parseVectorList(    tmp.elementAt(17).toString() );
                gameCanvas.pendingCards      = parseVectorList(    tmp.elementAt(18).toString() );
                gameCanvas.playerPlayed      = parseVectorList(    tmp.elementAt(19).toString() );
                gameCanvas.computerPlayed    = parseVectorList(    tmp.elementAt(20).toString() );
                gameCanvas.playerScoreHand   = parseVectorList(    tmp.elementAt(21).toString() );
                gameCanvas.computerScoreHand = parseVectorList(    tmp.elementAt(22).toString() );
                gameCanvas.initialHand       = parseVectorList(    tmp.elementAt(23).toString() );
                gameCanvas.initialPending    = parseVectorList(    tmp.elementAt(24).toString() );
                gameCanvas.cribCards         = parseVectorList(    tmp.elementAt(25).toString() );
                gameCanvas.summaryCards      = parseVectorList(    tmp.elementAt(26).toString() );
                // Each slot array is rebuilt with 4 rows; rows beyond the saved pairs stay {0, 0}.
                gameCanvas.upperSlots        = parseIntPairs( tmp.elementAt(27).toString(), 4); 
                gameCanvas.lowerSlots        = parseIntPairs( tmp.elementAt(28).toString(), 4); 
                gameCanvas.cutCard           = lookupVector(       tmp.elementAt(29).toString() );
                gameCanvas.turnSide          = tmp.elementAt(30).toString();
                // Only the full layout holds the trial count.
                trialCount           = Integer.parseInt(   tmp.elementAt(31).toString() );
            }
        }catch(Exception e){
           throw new Exception("");            
        }
        // A record whose fields all parsed but whose count is neither 32 nor 16 is still rejected.
        if(tmp==null || (tmp.size() != 32 && tmp.size() != 16))
           throw new Exception("");
    }

    // Stores the game as one ':'-separated record; the cut phase (11) keeps only 16 fields
    protected final void saveGame() throws Exception {
        // Nothing is written while the canvas is in phase 14, so the previous record stays as it
        // was.
        if(gameCanvas.gameState != 14){
            if(!recordStoreOpen)
                try{
                    openRecordStore();
                }catch(Exception e){
                }
            // Booleans are concatenated as "true" or "false"; parseBoolean reads only the exact
            // text "true" as true.
            String str = gameCanvas.playerScore+":"
                        +gameCanvas.computerScore+":"
                        +gameCanvas.runningTotal+":"
                        +gameCanvas.stalled+":"
                        +gameCanvas.savedState+":"
                        +gameCanvas.finished+":"
                        +gameCanvas.undoUsed+":"
                        +gameCanvas.scoringNow+":"
                        +gameCanvas.showingResult+":"
                        +gameCanvas.awaitingPlayer+":"
                        +gameCanvas.turnSide+":"
                        +gameCanvas.dealerSide+":"
                        +gameCanvas.startPending+":"
                        +gameCanvas.needsCutDraw+":";
            // Phase 11 stores just the two cut cards after the 14 shared fields, which gives 16
            // fields.
            if(gameCanvas.gameState == 11){
                str +=encodeVector(gameCanvas.playerCut)+":";
                str +=encodeVector(gameCanvas.computerCut);
            }else{         
                // The full layout adds fields 14 to 31, which gives 32; an empty list or slot
                // array encodes as "" and leaves an empty field between separators.
                str +=gameCanvas.swapSides+":"
                     +encodeIntList(gameCanvas.selectedIndices)+":"
                     +encodeVectorList(gameCanvas.tablePile)+":"
                     +encodeVectorList(gameCanvas.hand)+":"
                     +encodeVectorList(gameCanvas.pendingCards)+":"
                     +encodeVectorList(gameCanvas.playerPlayed)+":"
                     +encodeVectorList(gameCanvas.computerPlayed)+":"
                     +encodeVectorList(gameCanvas.playerScoreHand)+":"
                     +encodeVectorList(gameCanvas.computerScoreHand)+":"
                     +encodeVectorList(gameCanvas.initialHand)+":"
                     +encodeVectorList(gameCanvas.initialPending)+":"
                     +encodeVectorList(gameCanvas.cribCards)+":"
                     +encodeVectorList(gameCanvas.summaryCards)+":"
                     +encodeIntPairs(gameCanvas.upperSlots)+":"
                     +encodeIntPairs(gameCanvas.lowerSlots)+":"
                     +encodeVector(gameCanvas.cutCard)+":"
                     +gameCanvas.turnSide+":"
                     +trialCount;
            }

            try{
                // Record 1 is replaced once the store has held a record; a RecordStoreException is
                // turned into an empty Exception.
                if(recordStoreOpen && recordStore.getNextRecordID() > 1)
                    replaceRecord(1, str);
                else
                    appendRecord(str);
            }catch( javax.microedition.rms.RecordStoreException e ){
                throw new Exception("");            
            }
        }
    }
    
    /**
     * Opens or creates the store "cg" only when no handle is held, so repeated calls reuse one
     * handle.
     */
    private static void ensureRecordStore() throws RecordStoreException {
        if(recordStore == null)
            recordStore = RecordStore.openRecordStore("cg", true);   
    }
    /**
     * The flag is raised first and lowered if opening fails. The store is then deleted and created
     * again, which loses any saved game, and the flag stays false only if that also fails.
     */
    protected static final void openRecordStore(){
        recordStoreOpen = true;
        try{
           ensureRecordStore();
        }catch(RecordStoreException e){
           recordStoreOpen = false;
        }    
        if(!recordStoreOpen){
           try{
             RecordStore.deleteRecordStore("cg");
             ensureRecordStore();
             recordStoreOpen = true;
           }catch(RecordStoreException e){
           }    
        }
    }

    /**
     * Clearing both fields makes the next openRecordStore open the store again.
     */
    protected static final void closeRecordStore() throws RecordStoreException {       
        if(recordStore != null){
            recordStore.closeRecordStore();
            recordStore = null;
            recordStoreOpen = false;
        }    
    }
    
    protected final void appendRecord(String text) throws RecordStoreException {
       // A null or empty text stores a zero-length record, which readRecord turns back into "".
       if (text == null || text.length() == 0)
            recordStore.addRecord(null, 0, 0);
       else
            recordStore.addRecord(text.getBytes(), 0, text.length());
    }
    /**
     * Empty text is stored as zero bytes through emptyRecord, and readRecord turns that back into
     * "".
     */
    protected final void replaceRecord(int recID, String text) throws RecordStoreException {
       if(text == null || text.length() == 0 )
            recordStore.setRecord(recID, emptyRecord, 0, 0);
       else
            recordStore.setRecord(recID, text.getBytes(), 0, text.length());
    }
    /**
     * Always reads record ID 1. When that record does not exist, getRecord throws, and each caller
     * in this class ignores the error and keeps "".
     */
    protected final String readRecord() throws RecordStoreException {
       String str;
       byte abyte[] = recordStore.getRecord(1);
       if (abyte == null || abyte.length == 0)
            str = "";
       else
            str = new String(abyte);
       return str;
    }

    /**
     * Joins card names, each a label followed by a suit name, with ';' between them, and
     * parseVectorList splits the same form; e.g. two cards give two names joined by one ';', and a
     * null or empty list gives "".
     */
    protected final String encodeVectorList(Vector list) {
        String str = "";
        if(list == null || list.size() == 0){
          return "";
        } else {
            for (int idx = 0; idx < list.size(); idx++){
                Vector tmp = (Vector)list.elementAt(idx);   
                str = str + gameCanvas.deck.getLabel(tmp) + gameCanvas.deck.getSuitName(tmp) + ";"; 
            }
            return str.substring(0, str.length() - 1);
        }
    }
    /**
     * Builds the same card name as encodeVectorList; loadGame looks this name up in
     * Deck.cardsByName, so both must agree.
     */
    protected final String encodeVector(Vector tmp) {
        return gameCanvas.deck.getLabel(tmp) + gameCanvas.deck.getSuitName(tmp);
    }
    protected final Vector lookupVector(String str) {
        return (Vector)Deck.cardsByName.get(str);
    }
    
    /**
     * Each element's text is parsed as an int, so both Integers and numeric Strings work; e.g. [2,
     * 5] gives "2;5".
     */
    protected final String encodeIntList(Vector list) {
        String str = "";
        if(list == null || list.size() == 0){
          return "";
        } else {
            for (int idx = 0; idx < list.size(); idx++){
                int val = Integer.parseInt(list.elementAt(idx).toString());
                str += val + ";"; 
            }
            return str.substring(0, str.length() - 1);
        }
    }
    
    /**
     * Writes the first two values of each row as "a|b" and joins the rows with ';'; e.g.
     * {{3,7},{0,2}} gives "3|7;0|2".
     */
    protected final String encodeIntPairs(int slots[][]) {
        String str = "";
        if(slots == null || slots.length == 0){
          return "";
        } else {
            for (int i = 0; i < slots.length; i++){   
               str += slots[i][0] + "|" + slots[i][1] + ";"; 
            }
            return str.substring(0, str.length() - 1);
        }
    }
    
    /**
     * Only the exact text "true" gives true; any other text, including "True", gives false.
     */
    protected final boolean parseBoolean(Object obj) {
        if(obj.toString().compareTo("true") == 0)
          return true;
        return false;
    }
    /**
     * Splits on ';' and maps each name through Deck.cardsByName; an empty field gives an empty
     * vector, not null.
     */
    protected final Vector parseVectorList(String str) {
        Vector userPile = new Vector(8);
        if(str.compareTo("") != 0){
            Vector pile = gameCanvas.splitString(str, ";");
            for(int i = 0; i < pile.size(); i++){                
                userPile.addElement(Deck.cardsByName.get(pile.elementAt(i)));            
            }
            return userPile;
        }else
            return userPile;
    }
    
    /**
     * Returns length rows of two ints; e.g. "3|7;0|2" with length 4 gives
     * {{3,7},{0,2},{0,0},{0,0}}. More pairs than rows throws, and loadGame reports that as a load
     * failure.
     */
    protected final int[][] parseIntPairs(String str, int length) {
        int slots[][] = new int[length][2];
        if(str.compareTo("") != 0){
            Vector tmp = gameCanvas.splitString(str, ";");
            for(int i = 0; i < tmp.size(); i++){ 
                Vector tmp2 = gameCanvas.splitString(tmp.elementAt(i).toString(), "|");
                slots[i][0] = Integer.parseInt(tmp2.elementAt(0).toString());
                slots[i][1] = Integer.parseInt(tmp2.elementAt(1).toString());      
            }
            return slots;
        }else
            return slots;
    }
    
    /**
     * Returns null when the resource cannot be read, so the splash alert shows no image.
     */
    private Image loadImage(String path){
        Image img = null;
        try{
           img = Image.createImage(path);
        }catch( IOException ioe ){}
        return img;
    }

    /**
     * Replaces the canvas with one built with "Trial over" and shows it in place of any menu or
     * game.
     */
    public final void startNewTrial(){
        gameCanvas = null;
        gameCanvas = new GameCanvas(this, Display.getDisplay(this), "Trial over");
        Display.getDisplay(this).setCurrent(gameCanvas);            
    }
}
