package de.alvevik.inf.Carol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import applethost.AppletHost;
import de.alvevik.inf.Carol.Detection.DetectionFrame;
import de.alvevik.inf.Carol.Detection.ParameterPanel;
import de.alvevik.inf.Carol.Matching.CarolFrame;
import de.alvevik.inf.Carol.Matching.GeneralOptions;
import de.alvevik.inf.Carol.Matching.MessageWindow;
import gelserver.DetectionCommands;
import gelserver.GelServer;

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
        Carol.main(new String[] {String.valueOf(server.getPort()), "localhost"});
        CarolFrame frame = Gui.window(CarolFrame.class);
        assertInstanceOf(GeneralOptions.class, frame.getJMenuBar());
        assertTrue(frame.getJMenuBar().getMenuCount() > 5);
        assertNoErrorWindow();
    }

    @Test
    void spotdetectionShowsFrameWithParametersFromServer() throws Exception {
        Spotdetection.main(new String[] {String.valueOf(server.getPort()), "localhost"});
        DetectionFrame frame = Gui.window(DetectionFrame.class);
        assertTrue(frame.getJMenuBar().getMenuCount() >= 3);
        ParameterPanel parameters = Gui.find(frame.getContentPane(), ParameterPanel.class);
        int[] expected = DetectionCommands.DEFAULT_PARAMETERS;
        assertEquals(expected[0], parameters.SMOOTHRAD);
        assertEquals(expected[3], parameters.CENTERDIFF);
    }

    @Test
    void appletHostStartsCarolApplet() throws Exception {
        Gui.onEdt(() ->
            new AppletHost(new CarolApplet(), String.valueOf(server.getPort()), "localhost").show());
        CarolFrame frame = Gui.window(CarolFrame.class);
        assertInstanceOf(GeneralOptions.class, frame.getJMenuBar());
        assertNoErrorWindow();
    }

    static void assertNoErrorWindow() {
        for (java.awt.Window w : java.awt.Window.getWindows())
            assertTrue(!(w instanceof MessageWindow) || !w.isShowing(), "error window showing");
    }
}
