package de.alvevik.inf.Carol.Matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvevik.inf.Carol.Gui;
import gelserver.GelServer;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.junit.jupiter.api.AfterEach;

/**
 * Drives the matching frame of Carol or CarolApplet against the stand-in server with the synthetic
 * gels 204v1 (source) and 204v2 (204v1 moved by about (+9, -6)).
 */
abstract class CarolDriver {
    GelServer server;
    CarolFrame frame;
    CarolP carolP;

    /** Starts the server; the code base holds data/<item>.gif. */
    void startServer() throws Exception {
        server = Gui.startServer();
        System.setProperty("carol.codebase", new File("stubs").toURI().toString());
    }

    @AfterEach
    void stop() throws Exception {
        System.setSecurityManager(null);
        Gui.disposeAll();
        server.close();
    }

    /** The item at this menu path, e.g. "Source", "Database file", "204v1". */
    AbstractButton item(String... path) {
        JComponent c = frame.getJMenuBar();
        for (String text : path)
            c = Gui.button(c, text);
        return (AbstractButton) c;
    }

    /** Clicks on the event thread and waits until the action it starts is over. */
    void run(AbstractButton b) throws Exception {
        edt(() -> {
            b.doClick();
            return true;
        });
        idle();
    }

    void idle() throws Exception {
        Gui.waitFor("idle", () -> edt(() -> ready(carolP)));
    }

    /** No action runs and lastMessage is through: it enables the target canvas last. */
    static boolean ready(CarolP carolP) {
        return !carolP.waiting && carolP.canvasP[1].enabled;
    }

    static boolean edt(Callable<Boolean> c) {
        try {
            return Gui.onEdt(c);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void loadDatabase() throws Exception {
        run(item("Source", "Database file", "204v1"));
        run(item("Target", "Database file", "204v2"));
        assertTrue(carolP.checkStatus(CarolP.FILES_LOADED));
    }

    /** Checks that the global result has at least min pairs, each agreeing with the gels' shift. */
    void assertShift(ResultElements r, int min) {
        int n = 0;
        for (Vector[] v : new Vector[][] {r.oldGlobalMatches, r.globalMatches})
            for (int i = 0; v[0] != null && i < v[0].size(); i++, n++) {
                Spot s = (Spot) v[0].elementAt(i), t = (Spot) v[1].elementAt(i);
                assertEquals(9, t.x - s.x, 4);
                assertEquals(-6, t.y - s.y, 4);
            }
        assertTrue(n >= min, n + " pairs");
    }

    /** The server goes away, its connections with it, and a new one listens on the same port. */
    void restartServer() throws Exception {
        int port = server.getPort();
        server.close();
        server = new GelServer(port, Gui.DATA).start();
    }

    /** Presses new io in the error window that the failure opened; the new frame takes over. */
    CarolFrame newIo() throws Exception {
        CarolFrame old = frame;
        MessageWindow error = Gui.window(MessageWindow.class);
        Gui.onEdt(() -> {
            Gui.button(error, "new io").doClick();
            return null;
        });
        frame = Gui.window(CarolFrame.class, f -> f != old);
        carolP = frame.carolP;
        idle();
        return old;
    }

    void global() throws Exception {
        loadDatabase();
        run(carolP.goBackPanel.global);
        assertTrue(carolP.checkStatus(CarolP.GLOBALRESULTS));
    }

}
