/*
 * Starts each Carol client against a local GelServer and checks its window: the matching frame
 * with no error window showing, the detection panel holding the server's default parameters, and
 * the applet in AppletHost showing Ready. Every test gets its own server, and stop() runs
 * Gui.disposeAll before closing it.
 */
package de.alvevik.inf.Carol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import applethost.AppletHost;
import de.alvevik.inf.Carol.Detection.DetectionFrame;
import de.alvevik.inf.Carol.Detection.ParameterPanel;
import de.alvevik.inf.Carol.Matching.CarolFrame;
import de.alvevik.inf.Carol.Matching.MessageWindow;
import gelserver.DetectionCommands;
import gelserver.GelServer;

import java.awt.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each program starts against the stand-in server and shows its window.
 */
class StartTest {
    GelServer server;

    @BeforeEach
    void start() throws Exception {
        server = Gui.startServer();
    }

    @AfterEach
    void stop() throws Exception {
        Gui.disposeAll();
        server.close();
    }

    @Test
    void carolShowsFrameWithMenuAfterHandshake() throws Exception {
        // The port comes first and the host second, the same order AppletHost takes.
        Carol.main(new String[] {String.valueOf(server.getPort()), "localhost"});
        CarolFrame frame = Gui.window(CarolFrame.class);
        assertNoErrorWindow();
        assertTrue(Gui.onEdt(() -> frame.carolP.canvasP[1].isShowing()));
    }

    @Test
    void spotdetectionShowsFrameWithParametersFromServer() throws Exception {
        Spotdetection.main(new String[] {String.valueOf(server.getPort()), "localhost"});
        DetectionFrame frame = Gui.window(DetectionFrame.class);
        ParameterPanel parameters = Gui.find(frame.getContentPane(), ParameterPanel.class);
        // Index 0, the smoothing radius, is not compared; the panel's three fields match indexes 1
        // to 3.
        int[] expected = DetectionCommands.DEFAULT_PARAMETERS;
        assertEquals(expected[1], parameters.BACKGROUND);
        assertEquals(expected[2], parameters.NEIGHBOURDIFF);
        assertEquals(expected[3], parameters.CENTERDIFF);
    }

    @Test
    void appletHostStartsCarolApplet() throws Exception {
        CarolApplet applet = new CarolApplet();
        Gui.onEdt(() -> new AppletHost(applet, String.valueOf(server.getPort()), "localhost").show());
        Gui.window(CarolFrame.class);
        assertNoErrorWindow();
        // This is the applet's own TextField, because AppletHost's showStatus writes to a separate
        // Label.
        assertEquals("Ready.", Gui.find(applet, TextField.class).getText());
    }

    static void assertNoErrorWindow() {
        // getWindows can also list hidden windows, so a MessageWindow fails the test only while it
        // is showing.
        for (java.awt.Window w : java.awt.Window.getWindows())
            assertTrue(!(w instanceof MessageWindow) || !w.isShowing(), "error window showing");
    }
}
