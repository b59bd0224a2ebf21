/*
 * Runs CarolApplet in an AppletHost connected to the test gel server and drives the CarolFrame it
 * opens through CarolDriver's menu and idle helpers. Before each test the frame and its CarolP are
 * captured and the test waits until no action runs; after each test the applet is quit, since
 * another applet only starts once this one is gone.
 */
package de.alvevik.inf.Carol.Matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import applethost.AppletHost;
import de.alvevik.inf.Carol.CarolApplet;
import de.alvevik.inf.Carol.Gui;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The applet jobs A2 and A3: CarolApplet in the browser stand-in, its matching frame driven
 * through the menu the applet offers.
 */
class AppletJobsTest extends CarolDriver {
    /**
     * Initialised per instance, and JUnit makes one instance per test method, so each test gets a
     * fresh applet.
     */
    CarolApplet applet = new CarolApplet();

    @BeforeEach
    void start() throws Exception {
        startServer();
        Gui.onEdt(() -> new AppletHost(applet, String.valueOf(server.getPort()), "localhost").show());
        frame = Gui.window(CarolFrame.class);
        carolP = frame.carolP;
        idle();
    }

    /** Only one applet runs at a time: the next test's applet needs this one gone. */
    @AfterEach
    void quitApplet() throws Exception {
        Gui.onEdt(() -> {
            applet.quit();
            return null;
        });
    }

    @Test
    void a2MenuWithoutLocalFilesAndNewIoLeavesOneFrameAndOneStatusField() throws Exception {
        // Neither "Local file" nor "Gel Series" may appear anywhere in the menu bar.
        assertEquals(null, Gui.find(frame.getJMenuBar(), AbstractButton.class,
                                    b -> "Local file".equals(b.getText()) || "Gel Series".equals(b.getText())));
        assertTrue(!item("Matching", "Load global matching").isEnabled());
        // The restart drops the applet's connection, so the following click fails and opens the
        // error window that newIo answers.
        restartServer();
        Gui.click(item("Source", "Database file", "204v1"));
        CarolFrame old = newIo();
        // The replaced frame is disposed and the applet holds a single component.
        assertTrue(!old.isDisplayable());
        assertEquals(1, applet.getComponentCount());
        run(item("Source", "Database file", "204v1"));
        assertEquals(320, carolP.canvasP[0].gifImage.getWidth(null));
    }

    @Test
    void a3QuitHidesTheFrameAndClosesTheConnectionThenTheAppletLoadsAgain() throws Exception {
        CarolApplet second = new CarolApplet();
        Gui.onEdt(() -> new AppletHost(second, String.valueOf(server.getPort()), "localhost").show());
        // A second applet started while the first runs gets no components.
        assertEquals(0, second.getComponentCount());
        Gui.trapExit();
        Gui.click(item("Options", "Quit program"));
        Gui.waitFor("quit", () -> !frame.isShowing());
        // Quitting hides the frame and reports disconnection but never calls System.exit, so
        // exitStatus stays null.
        assertEquals("disconnected", frame.statusLine.text.getText());
        assertEquals(null, Gui.exitStatus);
        applet = new CarolApplet();
        Gui.onEdt(() -> new AppletHost(applet, String.valueOf(server.getPort()), "localhost").show());
        frame = Gui.window(CarolFrame.class);
        // After the quit a new applet opens its frame again.
        assertEquals(1, applet.getComponentCount());
    }
}
