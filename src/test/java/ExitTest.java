import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet and its event thread, so this class runs in a JVM of its own. */
class ExitTest extends MidletTest {

    @Test
    void menuExitSavesTheGame() throws Exception {
        clearStore();
        play("2hearts Kspades", "10clubs", "Kclubs", 33, 44);
        menu("Exit");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        RecordStore store = RecordStore.openRecordStore("cg", false);
        assertTrue(new String(store.getRecord(1)).startsWith("33:44:10:false:4:"));
    }
}
