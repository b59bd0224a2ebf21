// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client connection: the handshake, then the command loop with this connection's state.
 */
class Session implements Runnable {
    static final int CLOSE_CONNECTION = 125, OK = 126, NOTOK = 127;

    final Socket socket;
    final File dataDir;
    Wire w;

    /** Files stored by the client or made here, by base name. */
    final Map<String, byte[]> files = new HashMap<>();
    /** The current regions: the last detection result, regions sent in, or a loaded spot file. */
    List<Region> regions = new ArrayList<>();
    SpotSet source, target;
    Matching matching = new Matching();

    final DetectionCommands detection = new DetectionCommands(this);
    final MatchingCommands matchingCommands = new MatchingCommands(this);
    final SeriesCommands series = new SeriesCommands(this);

    Session(Socket socket, File dataDir) {
        this.socket = socket;
        this.dataDir = dataDir;
    }

    public void run() {
        try (Socket s = socket) {
            w = new Wire(s);
            w.rawByte();
            if (w.rB() != 'I') {
                w.fail("Bad magic number.");
                return;
            }
            w.wB(OK);
            w.rDa(1);
            w.wB(OK);
            System.out.print("gelserver: client " + w.rS());
            for (int cmd = w.command(); cmd >= 0 && cmd != CLOSE_CONNECTION; cmd = w.command())
                if (!detection.handle(cmd) && !matchingCommands.handle(cmd) && !series.handle(cmd))
                    System.err.println("gelserver: unknown command " + cmd);
        } catch (IOException e) {
            System.err.println("gelserver: connection ended: " + e);
        }
    }
}
