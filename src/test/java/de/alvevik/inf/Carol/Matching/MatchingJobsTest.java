/*
 * Runs each matching job through the live frame that Carol.main opens, using the server, frame,
 * carolP and helpers such as run, edt, item, global and loadDatabase inherited from CarolDriver.
 * Gels and spots are loaded through menus and file choosers. Canvas input is sent as synthetic
 * mouse events, whose gel coordinates event converts into canvas pixels. Results are read from
 * carolP.resultElements, and the pair table is fetched from the server itself through
 * serverMatching. Asynchronous steps end in Gui.waitFor polls that also require ready(carolP), so
 * assertions only run once the program has settled.
 */
package de.alvevik.inf.Carol.Matching;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvevik.inf.Carol.Carol;
import de.alvevik.inf.Carol.Detection.DetectionFrame;
import de.alvevik.inf.Carol.Gui;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The matching jobs M2-M22, each driven through Carol.main's frame against the stand-in server
 * with the synthetic gels 204v1 (source) and 204v2 (204v1 moved by about (+9, -6)).
 */
class MatchingJobsTest extends CarolDriver {

    @BeforeEach
    void start() throws Exception {
        // A new server for every test, then the frame connected to its port.
        startServer();
        Carol.main(new String[] {String.valueOf(server.getPort()), "localhost"});
        frame = Gui.window(CarolFrame.class);
        carolP = frame.carolP;
        // Lets start-up finish before any test acts.
        idle();
    }

    /** Local gif and spot file of item on a side, through the file choosers. */
    void loadLocal(String side, String item) throws Exception {
        Gui.click(item(side, "Local file", "Load gif image"));
        Gui.chooseFile(new File(Gui.DATA, item + ".gif").getAbsoluteFile());
        // Both waits also require ready(carolP), so the spot load is not started while the gif
        // load is still being handled.
        Gui.waitFor("gif", () -> edt(() -> canvas(side).gifImage != null && ready(carolP)));
        Gui.click(item(side, "Local file", "Load spots"));
        Gui.chooseFile(new File(Gui.DATA, item + ".spot").getAbsoluteFile());
        Gui.waitFor("spots", () -> edt(() -> canvas(side).spots.loaded && ready(carolP)));
    }

    GelCanvas canvas(String side) {
        // Any side other than "Source" maps to the target canvas, index 1.
        return carolP.canvasP[side.equals("Source") ? 0 : 1];
    }

    /**
     * A mouse event at gel position (x, y) on canvas c, dispatched on the event thread; with
     * BUTTON3_DOWN_MASK it is the right button's.
     */
    void mouse(GelCanvas c, int id, double x, double y, int modifiers) {
        MouseEvent e = event(c, id, x, y, modifiers);
        // Queued with invokeLater and not awaited, unlike click, so a modal confirmation opened by
        // the event does not hold up the test thread that must answer it.
        SwingUtilities.invokeLater(() -> c.dispatchEvent(e));
    }

    MouseEvent event(GelCanvas c, int id, double x, double y, int modifiers) {
        // Gel to canvas pixels: multiplied by the zoom zFactor and the axis factor, rounded, then
        // shifted by the offset. For x = 60, zFactor 2, xFactor 1.5 and xoffset 10, this gives
        // round(180) + 10 = 190.
        int px = (int) Math.round(x * c.zFactor * c.xFactor) + c.xoffset;
        int py = (int) Math.round(y * c.zFactor * c.yFactor) + c.yoffset;
        // BUTTON3_DOWN_MASK selects the right button and anything else the left. The modifiers
        // also go into the event, so shift presses carry SHIFT_DOWN_MASK.
        int button = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        return new MouseEvent(c, id, System.currentTimeMillis(), modifiers, px, py, 1, false, button);
    }

    /** Waits until the screen shows spot s on canvas c in colour, or, with shown false, in another. */
    void waitForColour(GelCanvas c, Spot s, Color colour, boolean shown) throws Exception {
        Robot robot = new Robot();
        // The drawn position inside the canvas plus the canvas's screen origin gives the screen
        // pixel that Robot samples.
        Point pt = Spot.computeDrawPoint(s.x, s.y, c, true);
        Point at = c.getLocationOnScreen();
        // An exact colour comparison, polled until the repaint lands. With shown false, the wait
        // ends as soon as the pixel has any other colour.
        Gui.waitFor(colour + " shown " + shown,
            () -> robot.getPixelColor(at.x + pt.x, at.y + pt.y).equals(colour) == shown);
    }

    /** Presses the mouse on spot s; an exception the press throws fails the test. */
    void click(GelCanvas c, Spot s, int modifiers) throws Exception {
        // Same coordinate conversion as mouse, but the test waits for the handler to finish, and
        // only a press is sent.
        Gui.onEdt(() -> {
            c.dispatchEvent(event(c, MouseEvent.MOUSE_PRESSED, s.x, s.y, modifiers));
            return null;
        });
    }

    /** Drags a query or search region from (x1, y1) to (x2, y2). */
    void drag(GelCanvas c, double x1, double y1, double x2, double y2) throws Exception {
        // Press, drag and release are queued in this order on the event thread.
        mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 0);
        mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 0);
        // The empty task runs after the three queued events, so the region is complete when drag
        // returns.
        edt(() -> true);
    }

    /** The server's current matching, as command 24 gives it: pairs source, target, ... */
    int[] serverMatching() {
        // A fresh ResultElements receives the table, so the results on screen are left as they
        // are.
        ResultElements copy = new ResultElements(carolP);
        carolP.io.sendMatchingHistoryToClient(copy);
        // A flat array holding source index then target index for each pair, so length / 2 is the
        // pair count.
        return copy.matchingTable;
    }

    @Test
    void m2QuitClosesAndExits() throws Exception {
        // Exit is caught, so the test process survives and the status can be read.
        Gui.trapExit();
        Gui.click(item("Options", "Quit program"));
        Gui.waitFor("exit", () -> Gui.exitStatus != null);
        assertEquals(0, Gui.exitStatus);
        assertTrue(!frame.isVisible());
    }

    @Test
    void m3NewIoAfterTheServerWentAwayDuringAGlobalMatchGoesOnWithTheNewServer() throws Exception {
        loadDatabase();
        // Restarting after the load means the connection used for loading is gone when global is
        // clicked.
        restartServer();
        Gui.trapExit();
        Gui.click(carolP.goBackPanel.global);
        // newIo returns the replaced frame. The test requires it to be disposed, while the current
        // frame keeps the same carolP and its menu bar.
        CarolFrame old = newIo();
        assertTrue(!old.isDisplayable() && frame.menu == frame.getJMenuBar() && frame.menu.carolP == carolP);
        global();
        assertShift(carolP.resultElements, 20);
        // The lost connection must not have triggered an exit, and the target canvas must still be
        // laid out.
        assertTrue(carolP.canvasP[1].isShowing() && carolP.canvasP[1].getWidth() > 0 && Gui.exitStatus == null);
    }

    @Test
    void m4DatabaseItemsBringImageAndServerSpots() throws Exception {
        loadDatabase();
        for (GelCanvas c : carolP.canvasP) {
            // The sample gels are 320 pixels wide, and the spot extents from the server must fall
            // within that width.
            assertTrue(c.gifImage.getWidth(null) == 320 && c.spots.size() > 20);
            assertTrue(c.spots.maxX > c.spots.minX && c.spots.maxX <= 320);
        }
        assertTrue(carolP.goBackPanel.global.isEnabled());
    }

    @Test
    void m5m6LocalGifAndSpots() throws Exception {
        loadLocal("Source", "204v1");
        loadLocal("Target", "204v2");
        GelCanvas source = carolP.canvasP[0];
        assertTrue(source.gifname.endsWith("204v1.gif") && source.spotfilename.endsWith("204v1.spot"));
        String head = Files.readAllLines(new File(Gui.DATA, "204v1.spot").toPath()).get(0);
        assertEquals(head.split(" ")[0], String.valueOf(source.spots.size()));
        assertTrue(carolP.checkStatus(CarolP.FILES_LOADED) && carolP.goBackPanel.global.isEnabled());
    }

    /** In the detection window that opened: detect, wait for the result, exit; spots loaded. */
    GelCanvas detect(GelCanvas c) throws Exception {
        DetectionFrame detection = Gui.window(DetectionFrame.class);
        AbstractButton start = Gui.button(detection.getJMenuBar(), "Start detection");
        // Detection can only start once the window is enabled and its Detect menu is available.
        Gui.waitFor("image", () -> edt(() -> detection.isEnabled() && Gui.button(detection.getJMenuBar(), "Detect").isEnabled()));
        edt(() -> {
            start.doClick();
            return true;
        });
        // Detect is enabled again when detection has finished, which ends the wait.
        Gui.waitFor("detection", () -> edt(() -> Gui.button(detection.getJMenuBar(), "Detect").isEnabled()));
        edt(() -> {
            Gui.button(detection.getJMenuBar(), "Exit").doClick();
            return true;
        });
        // After Exit the window must be gone and the spots handed over to the canvas.
        Gui.waitFor("detected spots", () -> edt(() -> !detection.isDisplayable() && c.spots.loaded && ready(carolP)));
        // genInfo[c.type] is the info panel for the canvas's side; its spot label reads <detected>
        // instead of a file name.
        assertEquals("<detected>", carolP.genInfo[c.type].spotsL.getText());
        assertTrue(c.spots.size() > 20);
        return c;
    }

    void loadUrl(String name) throws Exception {
        Gui.click(item("Target", "Load gif-URL"));
        URLWindow url = Gui.window(URLWindow.class);
        Gui.onEdt(() -> {
            // A file: URI of the sample folder serves as the URL.
            url.url.setText(new File(Gui.DATA, name).getAbsoluteFile().toURI().toString());
            url.ok.doClick();
            return null;
        });
    }

    @Test
    void m7GifFromUrlThenDetection() throws Exception {
        // A missing file brings up an error window; after it is closed, the target has no gif and
        // detection stays disabled.
        loadUrl("nosuch.gif");
        MessageWindow error = Gui.window(MessageWindow.class);
        Gui.onEdt(() -> {
            Gui.button(error, "done").doClick();
            return null;
        });
        idle();
        assertTrue(!carolP.checkStatus(CarolP.GIF_LOADED[1]) && !item("Target", "Local file", "Detect spots").isEnabled());
        loadUrl("204v2.gif");
        GelCanvas target = detect(carolP.canvasP[1]);
        assertEquals(320, target.gifImage.getWidth(null));
        assertTrue(carolP.checkStatus(CarolP.FILE_LOADED[1]));
        // Detection can be run again on a canvas that already holds detected spots.
        edt(() -> {
            item("Target", "Local file", "Detect spots").doClick();
            return true;
        });
        detect(target);
    }

    @Test
    void m8m9DetectSpotsOfALoadedGifAndSaveThem(@TempDir File dir) throws Exception {
        Gui.click(item("Source", "Local file", "Load gif image"));
        Gui.chooseFile(new File(Gui.DATA, "204v1.gif").getAbsoluteFile());
        Gui.waitFor("gif", () -> edt(() -> carolP.canvasP[0].gifImage != null && ready(carolP)));
        edt(() -> {
            item("Source", "Local file", "Detect spots").doClick();
            return true;
        });
        GelCanvas source = detect(carolP.canvasP[0]);

        Gui.click(item("Source", "Local file", "Save spots"));
        File saved = new File(dir, "s.spot");
        Gui.chooseFile(saved);
        // spotfilename changes to the chosen path once saving is done.
        Gui.waitFor("saved", () -> edt(() -> saved.getPath().equals(source.spotfilename)));
        List<String> lines = Files.readAllLines(saved.toPath());
        // One line per spot and no count header, unlike the loaded spot files whose first line is
        // the count.
        assertEquals(source.spots.size(), lines.size());
        Spot first = source.spots.elementAt(0);
        // Each line holds x, y and intensity separated by tabs.
        assertEquals(first.x + "\t" + first.y + "\t" + first.intensity, lines.get(0));
    }

    @Test
    void m10ZoomAndSpotInfoOfAShiftClickedSpot() throws Exception {
        loadDatabase();
        run(item("Target", "Zoom", "200"));
        GelCanvas target = carolP.canvasP[1];
        // Menu item 200 sets a zoom factor of 2.0.
        assertEquals(2.0, target.zFactor);
        Spot spot = target.spots.elementAt(7);
        // A shift press on a spot opens its info window.
        click(target, spot, InputEvent.SHIFT_DOWN_MASK);
        SpotWindow info = Gui.window(SpotWindow.class);
        assertEquals(Double.toString(spot.x), info.xL.getText());
        int width = target.getWidth();
        run(item("Target", "Zoom", "350"));
        // Going from zoom 2.0 to 3.5 multiplies the width by 1.75, within one pixel: 640 becomes
        // 1120.
        Gui.waitFor("350 wide", () -> edt(() -> Math.abs(target.getWidth() - width * 1.75) <= 1));
    }

    @Test
    void m11QueryRegionPointsLandmarksAndSearchRegion() throws Exception {
        loadDatabase();
        GelCanvas source = carolP.canvasP[0], target = carolP.canvasP[1];
        // A drag on the source sets a query region; the spots inside form the pattern, here
        // between 5 and 12 of them.
        drag(source, 60, 60, 200, 180);
        QueryElements query = source.queryElements;
        assertTrue(query.pattern.size() >= 5 && query.pattern.size() <= 12);
        assertTrue(carolP.goBackPanel.local.isEnabled());
        // The same drag on the target sets a search region, recorded in regionPt2.
        drag(target, 0, 0, 160, 140);
        assertTrue(target.queryElements.regionPt2 != null);

        run(item("Query Settings", "Set query points"));
        Spot spot = source.spots.elementAt(3);
        click(source, spot, 0);
        assertEquals(spot, query.querySpots.elementAt(0));

        // A landmark takes a source press followed by a target press.
        run(item("Query Settings", "Set landmarks"));
        click(source, spot, 0);
        click(target, target.spots.elementAt(3), 0);
        assertEquals(1, query.landmarks.size());
        assertTrue(item("Query Settings", "Delete ALL landmarks").isEnabled());
        Spot other = ((Spot[]) query.landmarks.elementAt(0))[1];
        // The target end of the landmark is drawn in LANDMARKCOLOR. A right press on its source
        // spot removes the landmark, after which that colour must disappear.
        waitForColour(target, other, GelCanvas.LANDMARKCOLOR, true);
        mouse(source, MouseEvent.MOUSE_PRESSED, spot.x, spot.y, InputEvent.BUTTON3_DOWN_MASK);
        edt(() -> true);
        assertTrue(query.landmarks.isEmpty());
        waitForColour(target, other, GelCanvas.LANDMARKCOLOR, false);
        // Choosing Set landmarks again ends landmark mode, and both canvases return to START.
        run(item("Query Settings", "Set landmarks"));
        assertTrue(source.status == GelCanvas.START && target.status == GelCanvas.START);

        run(item("Query Settings", "Set query region"));
        // A right press in query region mode drops the pattern and disables local matching.
        mouse(source, MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON3_DOWN_MASK);
        edt(() -> true);
        assertEquals(null, query.pattern);
        assertTrue(!carolP.goBackPanel.local.isEnabled());
    }

    @Test
    void m12LocalMatchFindsThePatternMovedAndBrowsesTheResults() throws Exception {
        loadDatabase();
        GelCanvas source = carolP.canvasP[0];
        drag(source, 60, 60, 200, 180);
        run(carolP.goBackPanel.local);
        ResultElements r = carolP.resultElements;
        // Local matching on this region yields five ranked results.
        assertEquals(5, r.matches.size());
        java.util.Vector pattern = source.queryElements.pattern;
        int moved = 0;
        for (int i = 0; i < pattern.size(); i++) {
            Spot s = (Spot) pattern.elementAt(i), t = (Spot) r.current().patternSpots.elementAt(i);
            // A result spot counts as moved when it lies within 3 of its source spot shifted by
            // (+9,-6). For example, s = (100, 100) and t = (108, 95) give |-1| and |-1|, both
            // under 3.
            if (Math.abs(t.x - s.x - 9) < 3 && Math.abs(t.y - s.y + 6) < 3)
                moved++;
        }
        // At most one pattern spot may miss the shift.
        assertTrue(moved >= pattern.size() - 1, moved + " of " + pattern.size());
        run(r.resultOps.next);
        assertEquals("2", r.resultOps.rank.getText());
        // Rank 2's quality is lower than rank 1's.
        assertTrue(r.current().quality < ((Result) r.matches.elementAt(0)).quality);

        run(r.resultOps.prev);
        // quadrant2 scrolls the source view to the right half, at the top.
        run(r.resultOps.quadrant2);
        JViewport view = carolP.scrollcanvasP[0].getViewport();
        assertEquals(source.getWidth() / 2.0, view.getViewPosition().x, 1);
        assertEquals(0, view.getViewPosition().y);
        // zglobal followed by zlocal must come back to the local view, and zlocal after quadrant2
        // must return to that same position.
        run(r.resultOps.zglobal);
        run(r.resultOps.zlocal);
        Point local = view.getViewPosition();
        assertTrue(local.x > 0);
        run(r.resultOps.quadrant2);
        run(r.resultOps.zlocal);
        assertEquals(local, view.getViewPosition());
        JViewport targetView = carolP.scrollcanvasP[1].getViewport();
        // Three next presses from rank 1 reach rank 4; the loop variable only counts them.
        for (int rank = 2; rank <= 4; rank++)
            run(r.resultOps.next);
        Point next = targetView.getViewPosition();
        run(r.resultOps.zglobal);
        run(r.resultOps.zlocal);
        assertEquals(next, targetView.getViewPosition());
        run(r.resultOps.quadrant2);
        run(r.resultOps.zlocal);
        assertEquals(next, targetView.getViewPosition());
        run(r.resultOps.prev);
        // In evaluation, pressing pattern spot 0 highlights its partner in the current result.
        click(source, (Spot) pattern.elementAt(0), 0);
        assertEquals(r.current().patternSpots.elementAt(0), r.hilighted[1]);
        Spot spot = (Spot) pattern.elementAt(1);
        click(source, spot, InputEvent.SHIFT_DOWN_MASK);
        SpotWindow info = Gui.window(SpotWindow.class);
        assertEquals(spot.x + " " + spot.y, info.xL.getText() + " " + info.yL.getText());
    }

    @Test
    void m13GlobalMatchPairsSpotsByTheShift() throws Exception {
        global();
        ResultElements r = carolP.resultElements;
        assertShift(r, 20);
        // The quality label shows the number of pairs.
        assertEquals(String.valueOf(r.globalMatches[0].size()), r.resultOps.quality.getText());
        // Before any extension there are no old pairs.
        assertEquals(null, r.oldGlobalMatches[0]);
    }

    @Test
    void m14ExtendKeepsThePairsAsOld() throws Exception {
        global();
        int pairs = carolP.resultElements.globalMatches[0].size();
        run(carolP.goBackPanel.extendGlobal);
        ResultElements r = carolP.resultElements;
        // Extension turns the global pairs into old pairs, and assertShift receives that count.
        assertEquals(pairs, r.oldGlobalMatches[0].size());
        assertEquals(1, r.maxNumberOfExtensions);
        assertShift(r, pairs);
    }

    @Test
    void m15PrevAndNextBrowseTheExtensionHistory() throws Exception {
        global();
        run(carolP.goBackPanel.extendGlobal);
        ResultOptions ops = carolP.resultElements.resultOps;
        // prev goes back to step 0, before the extension, and next returns to step 1. Each time
        // only the direction that still has a step is enabled.
        run(ops.prev);
        assertEquals(0, carolP.resultElements.numberOfExtensions);
        assertEquals(null, carolP.resultElements.oldGlobalMatches[0]);
        assertTrue(ops.next.isEnabled() && !ops.prev.isEnabled());
        run(ops.next);
        assertEquals(1, carolP.resultElements.numberOfExtensions);
        assertTrue(carolP.resultElements.oldGlobalMatches[0].size() > 0);
        assertTrue(!ops.next.isEnabled() && ops.prev.isEnabled());
    }

    @Test
    void m16EvaluateHighlightsAndEditDeletesAndAddsPairs() throws Exception {
        global();
        run(carolP.goBackPanel.extendGlobal);
        ResultElements r = carolP.resultElements;
        // Right after an extension there are no new pairs, only old ones.
        assertEquals(null, r.globalMatches[0]);
        GelCanvas source = carolP.canvasP[0], target = carolP.canvasP[1];
        Spot s = (Spot) r.oldGlobalMatches[0].elementAt(4), t = (Spot) r.oldGlobalMatches[1].elementAt(4);
        // Pressing the source spot of pair 4 highlights its target partner.
        click(source, s, 0);
        assertEquals(t, r.hilighted[1]);

        // Tab 1 is the edit tab, where a right press asks before deleting the pair.
        Gui.onEdt(() -> {
            carolP.goBackPanel.resultsAndEdit.setSelectedIndex(1);
            return null;
        });
        int pairs = r.oldGlobalMatches[0].size();
        mouse(source, MouseEvent.MOUSE_PRESSED, s.x, s.y, InputEvent.BUTTON3_DOWN_MASK);
        Gui.answer("Yes");
        Gui.waitFor("deleted", () -> edt(() -> r.oldGlobalMatches[0].size() == pairs - 1));
        // The server's table shrinks by one pair as well.
        assertEquals(pairs - 1, serverMatching().length / 2);

        // A left press on s and then on t adds them as a new pair, and newMatch is reset to {-1,
        // -1} once the pair is formed.
        click(source, s, 0);
        click(target, t, 0);
        assertEquals(List.of(s), List.copyOf(r.globalMatches[0]));
        assertArrayEquals(new int[] {-1, -1}, r.newMatch);
        int[] table = serverMatching();
        assertEquals(pairs * 2, table.length);
        // The server appends the new pair last, using the canvas spot indices.
        assertEquals(source.spots.indexOf(s), table[table.length - 2]);
        assertEquals(target.spots.indexOf(t), table[table.length - 1]);
    }

    @Test
    void m17UnmatchedSpotsAndLabelsShowAsChosen() throws Exception {
        global();
        run(carolP.goBackPanel.extendGlobal);
        ResultElements r = carolP.resultElements;
        int unmatched = 0;
        for (java.util.Vector v : r.unmatchedSourceSpots)
            unmatched += v == null ? 0 : v.size();
        // Unmatched, old and new pairs must add up to the number of source spots.
        assertEquals(carolP.canvasP[0].spots.size(), unmatched + r.oldGlobalMatches[0].size()
                     + (r.globalMatches[0] == null ? 0 : r.globalMatches[0].size()));
        // More unmatched spots sets type 2, Show unmatched spots then sets type 0, and Show
        // matching labels turns the labels off.
        run(item("Matching", "More unmatched spots"));
        assertEquals(2, r.showUnmatchedSpotsType);
        run(item("Matching", "Show unmatched spots"));
        assertEquals(0, r.showUnmatchedSpotsType);
        run(item("Matching", "Show matching labels"));
        assertTrue(!r.showMatching);
    }

    @Test
    void m18ComposeNewQueryLeavesMatchMode() throws Exception {
        loadDatabase();
        run(item("Target", "Zoom", "200"));
        run(item("Target", "Intensity", "3"));
        run(carolP.goBackPanel.global);
        // back leaves result mode but keeps the zoom and intensity settings.
        run(carolP.goBackPanel.back);
        assertTrue(!carolP.checkStatus(CarolP.GLOBALRESULTS) && carolP.resultElements.globalMatches[0] == null);
        assertEquals(GelCanvas.FREE_QUERY_REGION, carolP.canvasP[0].status);
        assertEquals(2.0, carolP.canvasP[1].zFactor);
        assertEquals("3", carolP.genInfo[1].intensityL.getText());
        assertTrue(item("Source", "Database file").isEnabled());
    }

    @Test
    void m19SaveGlobalMatchingWritesTheServersPairs(@TempDir File dir) throws Exception {
        loadLocal("Source", "204v1");
        loadLocal("Target", "204v2");
        run(carolP.goBackPanel.global);
        Gui.click(item("Matching", "Save global matching"));
        File saved = new File(dir, "m.match");
        Gui.chooseFile(saved);
        // The wait ends once the file exists, while writing may still be going on, so idle comes
        // before reading.
        Gui.waitFor("saved", saved::exists);
        idle();
        List<String> lines = Files.readAllLines(saved.toPath());
        assertEquals(carolP.canvasP[0].gifname, lines.get(0));
        assertEquals(carolP.canvasP[1].spotfilename, lines.get(3));
        int[] table = serverMatching();
        assertEquals(String.valueOf(table.length), lines.get(4));
        assertEquals(table[0] + " " + table[1], lines.get(5));
        assertEquals("1", lines.get(5 + table.length / 2));
    }

    /** Chooses a .match file of the gels 204v1 and 204v2 whose pair table and history follow. */
    void loadMatching(File dir, String table) throws Exception {
        File match = new File(dir, "m.match");
        // A path prefix; appending 1.gif, 2.spot and so on names each sample file.
        String gif = new File(Gui.DATA, "204v").getAbsolutePath();
        Files.writeString(match.toPath(), gif + "1.gif\n" + gif + "1.spot\n" + gif + "2.gif\n" + gif
                          + "2.spot\n" + table);
        Gui.click(item("Matching", "Load global matching"));
        Gui.chooseFile(match);
    }

    void waitForMatching() throws Exception {
        Gui.waitFor("loaded", () -> edt(() -> carolP.checkStatus(CarolP.GLOBALRESULTS) && ready(carolP)));
    }

    @Test
    void m16AfterTheLastPairIsDeletedClicksDeleteAndHighlightNothing(@TempDir File dir) throws Exception {
        // One pair (2, 2), then a history of length 1 with entry 0.
        loadMatching(dir, "2\n2 2\n1\n0 \n");
        waitForMatching();
        ResultElements r = carolP.resultElements;
        GelCanvas source = carolP.canvasP[0], target = carolP.canvasP[1];
        Spot s = (Spot) r.globalMatches[0].elementAt(0);
        Gui.onEdt(() -> {
            carolP.goBackPanel.resultsAndEdit.setSelectedIndex(1);
            return null;
        });
        mouse(source, MouseEvent.MOUSE_PRESSED, s.x, s.y, InputEvent.BUTTON3_DOWN_MASK);
        Gui.answer("Yes");
        Gui.waitFor("deleted", () -> edt(() -> r.globalMatches[0].isEmpty()));
        click(source, s, 0);
        // A right press on the target while a source spot is chosen leaves newMatch empty.
        click(target, target.spots.elementAt(2), InputEvent.BUTTON3_DOWN_MASK);
        assertArrayEquals(new int[] {-1, -1}, r.newMatch);

        Gui.onEdt(() -> {
            carolP.goBackPanel.resultsAndEdit.setSelectedIndex(0);
            return null;
        });
        click(source, s, 0);
        // With no pairs left, evaluation highlights EMPTYSPOT.
        assertEquals(Spots.EMPTYSPOT, r.hilighted[1]);
    }

    @Test
    void m20LoadGlobalMatchingLoadsTheGelsAndSendsThePairs(@TempDir File dir) throws Exception {
        // A table length of 6 with only one pair line sets the gif names but gives no results.
        loadMatching(dir, "6\n2 2\n");
        Gui.waitFor("short file read", () -> edt(() -> carolP.resultElements.sourceGifname != null && ready(carolP)));
        assertTrue(!carolP.checkStatus(CarolP.GLOBALRESULTS));
        // A full table with pairs (2,2), (4,4) and (6,5). History entries 0 and 2 make the first
        // two pairs old and (6,5) new.
        loadMatching(dir, "6\n2 2\n4 4\n6 5\n2\n0 2 \n");
        waitForMatching();
        ResultElements r = carolP.resultElements;
        assertEquals(2, r.oldGlobalMatches[0].size());
        // The new pair's target is the canvas spot at index 5.
        assertEquals(carolP.canvasP[1].spots.elementAt(5), r.globalMatches[1].elementAt(0));
        assertEquals(1, r.maxNumberOfExtensions);
        assertArrayEquals(new int[] {2, 2, 4, 4, 6, 5}, serverMatching());
    }

    @Test
    void convertMatchingHistoryCountsThePairsBeforeTheLastHistoryEntryAsOld() throws Exception {
        loadDatabase();
        ResultElements r = carolP.resultElements;
        Spots source = carolP.canvasP[0].spots, target = carolP.canvasP[1].spots;
        // Three pairs of source and target indices: (1,2), (3,4) and (5,6).
        r.matchingTable = new int[] {1, 2, 3, 4, 5, 6};
        // With the single entry 0, every pair comes after the last entry and is new.
        r.history = new int[] {0};
        r.convertMatchingHistory();
        assertEquals(null, r.oldGlobalMatches[0]);
        assertEquals(List.of(source.elementAt(1), source.elementAt(3), source.elementAt(5)), r.globalMatches[0]);
        assertEquals(List.of(target.elementAt(2), target.elementAt(4), target.elementAt(6)), r.globalMatches[1]);

        // The last entry is 3, so the three pairs before it are old and none are new.
        r.history = new int[] {0, 3};
        r.convertMatchingHistory();
        assertEquals(List.of(source.elementAt(1), source.elementAt(3), source.elementAt(5)), r.oldGlobalMatches[0]);
        assertEquals(null, r.globalMatches[0]);
    }

    @Test
    void m21ParametersReachTheServer() throws Exception {
        loadDatabase();
        // This larger region holds 12 pattern spots.
        drag(carolP.canvasP[0], 40, 40, 260, 240);
        QueryElements query = carolP.canvasP[0].queryElements;
        assertEquals(12, query.pattern.size());
        run(item("Options", "Set parameters"));
        Parameters p = carolP.mainPanel.parameters;
        assertTrue(p.isShowing());
        Gui.onEdt(() -> {
            // 6 in input[0] trims the pattern to 6 spots, the unparsable x in input[1] reads 1.2
            // afterwards, and 3 in input[5] limits local matching to 3 results.
            p.input[0].setText("6");
            p.input[1].setText("x");
            p.input[5].setText("3");
            return null;
        });
        run(p.finished);
        assertTrue(carolP.isShowing() && p.input[1].getText().equals("1.2"));
        assertEquals(6, query.pattern.size());
        run(item("Options", "Set parameters"));
        // defaultB[0] restores input 0's default, which brings the pattern back to 12 spots.
        run(p.defaultB[0]);
        run(p.finished);
        assertEquals(12, query.pattern.size());
        run(carolP.goBackPanel.local);
        assertEquals(3, carolP.resultElements.matches.size());
    }

    @Test
    void m22HelpShowsAndCloses() throws Exception {
        run(item("Help", "Display help"));
        assertTrue(carolP.mainPanel.help.isShowing() && !carolP.isShowing());
        javax.swing.text.Document page = carolP.mainPanel.help.htmlPane.getDocument();
        // The help page loads asynchronously, so its text is polled.
        Gui.waitFor("help text", () -> edt(() -> page.getText(0, page.getLength())
                                               .contains("Carol matches the spots of two 2D gels")));
        run(item("Help", "Close help"));
        assertTrue(carolP.isShowing() && !carolP.mainPanel.help.isShowing());
    }
}
