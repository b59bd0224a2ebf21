/*
 * Drives the spot detection window end to end: each test starts an in-process gel server on a free
 * port, runs Spotdetection.main against it and picks up the DetectionFrame that appears. Helpers
 * click menu items later on the event thread, answer the file chooser and option dialogs, and poll
 * the frame's fields (gifloaded, wait, regions and the status label) until a background job has
 * finished. Assertions then read the regions model and the red pixels of the off-screen image the
 * spots are drawn into. Every test except d1, d5SortPixels and d9 first calls open(), since d1
 * shows the detect button is disabled until an image is loaded.
 */
package de.alvevik.inf.Carol.Detection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvevik.inf.Carol.Gui;
import de.alvevik.inf.Carol.Spotdetection;
import gelserver.GelServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The spot detection jobs D1-D9, each driven through the window Spotdetection.main builds.
 */
class DetectionJobsTest {
    /**
     * Packed ARGB value of the marks drawn for spots; pixel checks compare getRGB results with it.
     */
    static final int RED = Color.red.getRGB();

    GelServer server;
    DetectionFrame frame;
    @TempDir
    File dir;

    @BeforeEach
    void start() throws Exception {
        // startServer binds port 0 so the system picks a free port; the port actually bound is
        // passed to main as the first argument, the host as the second.
        server = Gui.startServer();
        Spotdetection.main(new String[] {String.valueOf(server.getPort()), "localhost"});
        // Polls for up to 20 seconds until a showing DetectionFrame exists.
        frame = Gui.window(DetectionFrame.class);
    }

    @AfterEach
    void stop() throws Exception {
        // Disposing every window first means the next test's window lookup cannot return a frame
        // left over from this one.
        Gui.disposeAll();
        server.close();
    }

    void menu(String item) {
        // Gui.click posts doClick with invokeLater, so a file chooser or dialog the item opens
        // does not block this thread.
        Gui.click(Gui.button(frame.getJMenuBar(), item));
    }

    String status() {
        // Yields "" while the status panel holds no label, so the polling conditions never call
        // endsWith or equals on null.
        JLabel text = Gui.find(frame.status, JLabel.class);
        return text == null ? "" : text.getText();
    }

    void open() throws Exception {
        menu("Open Gif File ...");
        Gui.chooseFile(new File(Gui.DATA, "204v1.gif"));
        // gifloaded at 1 together with wait back at 0 marks the end of the loading job; waitFor
        // throws an AssertionError after 20 seconds otherwise.
        Gui.waitFor("image", () -> frame.gifloaded == 1 && frame.wait == 0);
    }

    int detect() throws Exception {
        menu("Start detection");
        // Detection counts as done when the label reads like "34 regions" and wait is 0; the count
        // returned is the size of the regions list, not the number parsed from the label.
        Gui.waitFor("detection", () -> status().endsWith(" regions") && frame.wait == 0);
        return frame.regions.size();
    }

    /** Runs a worker job from the File menu on the file f. */
    void fileJob(String item, File f) throws Exception {
        menu(item);
        Gui.chooseFile(f);
        // The status "Ready." with wait at 0 marks the end of a load or save job.
        Gui.waitFor(item, () -> status().equals("Ready.") && frame.wait == 0);
    }

    DSpot spot(int i) {
        // The first spot of the region's current proposal list, which the drawing, saving and
        // loading checks compare against.
        return frame.regions.elementAt(i).getCurrentProSpots()[0];
    }

    int pixel(int x, int y) {
        // Reads the panel's off-screen buffer directly, so checks see what was drawn without
        // painting the window.
        return ((BufferedImage) frame.imagePanel.offImage).getRGB(x, y);
    }

    int redPixels() {
        int n = 0;
        // Scans the panel's full width and height; d6 compares these totals between view modes.
        for (int y = 0; y < frame.imagePanel.height(); y++)
            for (int x = 0; x < frame.imagePanel.width(); x++)
                n += pixel(x, y) == RED ? 1 : 0;
        return n;
    }

    void mouse(Component c, int id, int x, int y) {
        // A synthetic event with no modifiers, click count 1 and button 1, dispatched straight to
        // the component; callers run it on the event thread through Gui.onEdt or invokeLater.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false,
                                       MouseEvent.BUTTON1));
    }

    /** Presses on image point (100,200), which opens the edit window on the cut around it. */
    EditFrame edit() throws Exception {
        Gui.onEdt(() -> {
            // Within onEdt the press is handled before edit() starts waiting for the EditFrame.
            mouse(frame.imagePanel, MouseEvent.MOUSE_PRESSED, 100, 200);
            return null;
        });
        return Gui.window(EditFrame.class);
    }

    /** Draws an ellipse 12x8 around image point (80,200) on the edit panel, in the mode chosen. */
    void drawEllipse(JPanel panel, Runnable mode) throws Exception {
        Gui.onEdt(() -> {
            mode.run();
            // Panel point (160,242) is image point (160/2, 242/2 + 79) = (80,200) under the
            // halved, offset cut.
            mouse(panel, MouseEvent.MOUSE_PRESSED, 160, 242);
            // Dragging adds (12,8) in panel coordinates to the press point.
            mouse(panel, MouseEvent.MOUSE_DRAGGED, 172, 250);
            return null;
        });
        // The release is posted with invokeLater, not onEdt, because it opens a modal question
        // that the caller answers afterwards with Gui.answer; waiting for it here would block.
        SwingUtilities.invokeLater(() -> mouse(panel, MouseEvent.MOUSE_RELEASED, 172, 250));
    }

    @Test
    void d1OpenShowsTheGelImage() throws Exception {
        assertFalse(frame.detectB.isEnabled());
        open();
        // 204v1.gif is 320 pixels wide and 280 high.
        assertEquals(320, frame.imagePanel.getImage().getWidth(null));
        assertEquals(280, frame.imagePanel.height());
        assertTrue(frame.detectB.isEnabled());
    }

    @Test
    void d2LoadSpotsDrawsThem() throws Exception {
        open();
        fileJob("Load Spots ...", new File(Gui.DATA, "204v1.spot"));
        assertEquals(34, frame.regions.size());
        // Five pixels right of the first loaded spot's centre must be red, so loaded spots are
        // drawn at once.
        assertEquals(RED, pixel((int) spot(0).x + 5, (int) spot(0).y));
        File cut = new File(dir, "cut.spot");
        // A header line "34 34" followed by a single line of four numbers; loading it must end
        // with no regions at all, not with 34.
        Files.writeString(cut.toPath(), "34 34\n0 0 1 2\n");
        menu("Load Spots ...");
        Gui.chooseFile(cut);
        Gui.waitFor("no regions", () -> frame.regions.size() == 0 && status().equals("Ready.") && frame.wait == 0);
    }

    @Test
    void d3DetectFindsTheSpotsTheShippedFileHolds() throws Exception {
        open();
        String first = Files.readAllLines(new File(Gui.DATA, "204v1.spot").toPath()).get(0);
        // The first token of the shipped file's first line must equal the number of regions
        // detected from the same image.
        assertEquals(first.split(" ")[0], String.valueOf(detect()));
        assertEquals("34 regions", status());
        assertEquals(RED, pixel((int) spot(5).x, (int) spot(5).y - 5));
    }

    @Test
    void d4ParametersReachTheServer() throws Exception {
        open();
        int found = detect();
        menu("Parameters...");
        Gui.waitFor("parameter card", () -> frame.parameterPanel.isShowing());
        Gui.onEdt(() -> {
            // tfcd goes from its default 10 to 100; the next run must find some spots but fewer
            // than before, which shows the value reaches the server.
            frame.parameterPanel.tfcd.setText("100");
            frame.parameterPanel.okButton.doClick();
            return null;
        });
        int strong = detect();
        assertTrue(strong > 0 && strong < found, strong + " of " + found);
        menu("Parameters...");
        Gui.waitFor("parameter card", () -> frame.parameterPanel.isShowing());
        Gui.onEdt(() -> {
            // defaultButton puts "10" back into tfcd, and detection with the defaults must give
            // the first count again.
            frame.parameterPanel.defaultButton.doClick();
            frame.parameterPanel.okButton.doClick();
            return null;
        });
        assertEquals("10", frame.parameterPanel.tfcd.getText());
        assertEquals(found, detect());
    }

    @Test
    void d5EditCreatesAndDeletesSpots() throws Exception {
        open();
        int found = detect();
        EditFrame edit = edit();
        // the cut is (0,79)-(200,279) at double scale
        SpotPanel panel = edit.spotPanel;
        // In ADDSPOT mode the drawn ellipse, once confirmed with Yes, becomes a new region
        // appended at index found.
        drawEllipse(panel, () -> edit.spotBox.setSelectedIndex(EditFrame.ADDSPOT));
        Gui.answer("Yes");
        Gui.waitFor("new spot", () -> frame.regions.size() == found + 1);
        DSpot made = spot(found);
        // Centre within 1.5 of (80,200) and axes within 2 of 12 and 8.
        assertEquals(80, made.x, 1.5);
        assertEquals(200, made.y, 1.5);
        assertEquals(12, made.elli_x, 2);
        assertEquals(8, made.elli_y, 2);
        // d6 shows the first nr_border entries of pixels are the border, so a filled ellipse has
        // some border and some inner pixels.
        assertTrue(made.nr_border > 0 && made.nr_border < made.pixels.length);
        assertEquals(RED, pixel((int) made.x + 5, (int) made.y));
        Gui.onEdt(() -> {
            // Press and release at one point with no drag; after Yes a spot is still added, but
            // with no pixels.
            mouse(panel, MouseEvent.MOUSE_PRESSED, 100, 100);
            return null;
        });
        SwingUtilities.invokeLater(() -> mouse(panel, MouseEvent.MOUSE_RELEASED, 100, 100));
        Gui.answer("Yes");
        Gui.waitFor("clicked spot", () -> frame.regions.size() == found + 2);
        assertEquals(0, spot(found + 1).pixels.length);

        // The first region of the edit window's list; deleting it must remove that very object
        // from the frame's regions.
        Region victim = edit.thisreg.elementAt(0);
        DSpot v = victim.getCurrentProSpots()[0];
        Gui.onEdt(() -> {
            edit.spotBox.setSelectedIndex(EditFrame.DELSPOT);
            return null;
        });
        SwingUtilities.invokeLater(() -> mouse(panel, MouseEvent.MOUSE_CLICKED,
            2 * ((int) v.x - edit.x1), 2 * ((int) v.y - edit.y1)));
        Gui.answer("Yes");
        Gui.waitFor("deleted spot", () -> frame.regions.size() == found + 1);
        assertEquals(-1, frame.regions.indexOf(victim));
    }

    @Test
    void d5ProposalEditsNeedASelectedRegionAndSkipEmptyProposals() throws Exception {
        open();
        detect();
        int spots = frame.regions.nrAllSpots();
        EditFrame edit = edit();
        ProposalPanel panel = edit.proposalPanel;
        drawEllipse(panel, () -> {
            // Tab 2 holds the proposal panel; with no region selected, drawing in ADDSPOTPAR mode
            // brings up an OK message and adds no spot.
            edit.tabbedPane.setSelectedIndex(2);
            edit.parBox.setSelectedIndex(EditFrame.ADDSPOTPAR);
        });
        Gui.answer("OK");
        // createSpot back at 0 shows the refused drawing was dropped.
        Gui.waitFor("no spot drawn", () -> panel.createSpot == 0);
        assertEquals(spots, frame.regions.nrAllSpots());

        DSpot first = edit.thisreg.elementAt(0).getCurrentProSpots()[0];
        DSpot second = edit.thisreg.elementAt(1).getCurrentProSpots()[0];
        Gui.onEdt(() -> {
            // Clicking at the centre of region 0's spot selects that region, so regionid becomes
            // 0.
            mouse(panel, MouseEvent.MOUSE_CLICKED, 2 * ((int) first.x - edit.x1), 2 * ((int) first.y - edit.y1));
            return null;
        });
        assertEquals(0, panel.regionid);
        // A confirmed new proposal for the selected region is empty, which emptyproposal reports.
        Gui.click(edit.newProposal);
        Gui.answer("Yes");
        Gui.waitFor("empty proposal", () -> panel.emptyproposal);
        // A pixel of region 1's spot must still lead to region 1 and that spot, so the lookups get
        // past region 0's empty proposal.
        int pixel = second.pixels[0];
        assertEquals(1, edit.thisreg.findRegion(pixel, edit.x1, edit.y1, edit.x2, edit.y2));
        assertEquals(second, edit.thisreg.findSpot(pixel, edit.x1, edit.y1, edit.x2, edit.y2));
    }

    @Test
    void d5SortPixelsKeepsTheModelAndAddsTheNewPixels() {
        // Merging {5,7} into {1,2,5} gives the sorted union with 5 once: {1,2,5,7}.
        assertArrayEquals(new int[] {1, 2, 5, 7}, new DSpot().sort_pixels(new int[] {5, 7}, new int[] {1, 2, 5}));
    }

    @Test
    void d6ViewModesChangeTheDrawing() throws Exception {
        open();
        detect();
        // Red total in the default view, compared below with the elliptic and region views.
        int crosses = redPixels();
        Gui.onEdt(() -> {
            frame.viewElliptic.doClick();
            return null;
        });
        int ellipses = redPixels();
        Gui.onEdt(() -> {
            frame.viewRegion.doClick();
            return null;
        });
        // The region view sets spotModus to 2 and draws each spot's border pixels.
        assertEquals(2, frame.spotModus);
        DSpot s = spot(0);
        for (int k = 0; k < s.nr_border; k++)
            assertEquals(RED, pixel(s.pixels[k] % 320, s.pixels[k] / 320));
        assertNotEquals(crosses, ellipses);
        assertNotEquals(ellipses, redPixels());
    }

    @Test
    void d7SavedSpotsLoadBack() throws Exception {
        open();
        int found = detect();
        DSpot before = spot(3);
        File f = new File(dir, "saved.spot");
        // Saving and then loading the same file must keep the count and spot 3's x, intensity and
        // pixel count; the doubles are compared exactly.
        fileJob("Save Spots ...", f);
        fileJob("Load Spots ...", f);
        assertEquals(found, frame.regions.size());
        assertEquals(before.x, spot(3).x);
        assertEquals(before.intensity, spot(3).intensity);
        assertEquals(before.pixels.length, spot(3).pixels.length);
    }

    @Test
    void d8SaveOldWritesXYIntensityLines() throws Exception {
        open();
        int found = detect();
        File f = new File(dir, "old.spot");
        fileJob("Save Spots (old)...", f);
        List<String> lines = Files.readAllLines(f.toPath());
        assertEquals(found, lines.size());
        DSpot s = spot(found - 1);
        // Each line is x, y and intensity in Java's default double text joined by single spaces,
        // e.g. "12.5 40.0 300.0", one per region in region order.
        assertEquals(s.x + " " + s.y + " " + s.intensity, lines.get(found - 1));
    }

    @Test
    void d9ExitEndsTheProgram() throws Exception {
        // After trapExit, System.exit records its status and throws instead of ending the JVM;
        // Exit must exit with 0.
        Gui.trapExit();
        menu("Exit");
        Gui.waitFor("exit", () -> Gui.exitStatus != null);
        assertEquals(0, Gui.exitStatus);
    }
}
