/*
 * Drives the gel series menu of a frame started by Carol.main, one full session per test, with
 * user.dir pointed at a temporary home so series folders appear under home/GelSeries. start brings
 * up a fresh server and frame before each test, and stop disposes the windows and closes the
 * server afterwards. seriesDir copies the three sample gels and their spot files into a series
 * folder as gel0..gel2, and loadSeries opens that folder through the load dialog. pairs and shift
 * read the shown matching from carolP.resultElements: pairs counts new plus old pairs, and shift
 * takes their median displacement. The tests compare that displacement with the known offsets of
 * the later gels, within one pixel.
 */
package de.alvevik.inf.Carol.Matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvevik.inf.Carol.Carol;
import de.alvevik.inf.Carol.Gui;
import de.alvevik.inf.Carol.Detection.DetectionFrame;
import gelserver.GelServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gel series jobs M23-M28, from Carol.main, on the three synthetic gels 204v1..204v3
 * (gel 2 is gel 1 shifted by about (+9,-6), gel 3 by about (-7,+8)).
 */
class GelSeriesJobsTest {
    /**
     * Made absolute at class load, before start changes user.dir, so the sample paths do not
     * depend on that property later.
     */
    static final File DATA = Gui.DATA.getAbsoluteFile();
    /**
     * A fresh folder per test; every series folder created or checked below lives under it.
     */
    @TempDir
    File home;
    GelServer server;
    CarolFrame frame;
    CarolP carolP;
    GelSeries series;

    @BeforeEach
    void start() throws Exception {
        // Must be set before Carol.main runs, because the assertions look for series folders under
        // home/GelSeries.
        System.setProperty("user.dir", home.getPath());
        server = Gui.startServer();
        // The program connects by port and host to the server started on the line above.
        Carol.main(new String[] {String.valueOf(server.getPort()), "localhost"});
        frame = Gui.window(CarolFrame.class);
        carolP = frame.carolP;
        // series.currentGel is the gel shown against gel0; the waits below poll it to see when a
        // navigation step has finished.
        series = frame.menu.gelseries;
    }

    @AfterEach
    void stop() throws Exception {
        Gui.disposeAll();
        server.close();
    }

    /** A series folder GelSeries/name holding the three gels and their spot files. */
    File seriesDir(String name) throws Exception {
        File dir = new File(home, "GelSeries/" + name);
        // mkdirs leaves an existing folder alone, but Files.copy without a replace option throws
        // on an existing target, so each series name can be set up only once per test.
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Sample 204v(i+1) becomes gel i: gel0 is the reference, and gel1 and gel2 carry the
            // offsets (+9,-6) and (-7,+8).
            Files.copy(new File(DATA, "204v" + (i + 1) + ".gif").toPath(), new File(dir, "gel" + i + ".gif").toPath());
            Files.copy(new File(DATA, "204v" + (i + 1) + ".spot").toPath(), new File(dir, "gel" + i + ".spot").toPath());
        }
        return dir;
    }

    void menu(String item) {
        Gui.click(Gui.button(frame.getJMenuBar(), item));
    }

    void waitIdle(String what, BooleanSupplier condition) throws Exception {
        // An empty round trip through the event thread first, so actions queued by the preceding
        // click are handled before polling starts. The condition then counts only while
        // ready(carolP) also holds.
        Gui.onEdt(() -> null);
        Gui.waitFor(what, () -> CarolDriver.ready(carolP) && condition.getAsBoolean());
    }

    void loadSeries(String name) throws Exception {
        menu("Load Gel Series");
        GelSeriesLoad dialog = Gui.window(GelSeriesLoad.class);
        Gui.onEdt(() -> {
            // Selects the series folder by its listed name, without scrolling the list.
            dialog.list.setSelectedValue(name, false);
            dialog.load.doClick();
            return null;
        });
        // Loading shows gel0 against gel1, so currentGel 1 marks the end of the load.
        waitIdle("series loaded", () -> frame.gelseriesMode && series.currentGel == 1);
    }

    int pairs() {
        ResultElements r = carolP.resultElements;
        // Only the source side [0] is counted, because shift pairs the two sides by index. A null
        // vector, as for old pairs before any extension, counts as 0.
        return size(r.globalMatches[0]) + size(r.oldGlobalMatches[0]);
    }

    static int size(Vector v) {
        return v == null ? 0 : v.size();
    }

    /** Median shift (dx, dy) from source to target spot over the shown pairs. */
    int[] shift() {
        ResultElements r = carolP.resultElements;
        List<Double> dx = new ArrayList<>(), dy = new ArrayList<>();
        // Old pairs first, then new ones. v[0] holds the source spots and v[1] the target spots at
        // the same index, and size(v[0]) skips a null side.
        for (Vector<Spot>[] v : List.of(r.oldGlobalMatches, r.globalMatches))
            for (int i = 0; i < size(v[0]); i++) {
                dx.add(v[1].get(i).x - v[0].get(i).x);
                dy.add(v[1].get(i).y - v[0].get(i).y);
            }
        Collections.sort(dx);
        Collections.sort(dy);
        // Index size/2 gives the middle element for an odd count and the upper of the two middles
        // for an even one: dx sorted as [8, 9, 9, 10] gives index 2, so 9. With no pairs at all
        // the lists are empty and get throws.
        return new int[] {(int) Math.round(dx.get(dx.size() / 2)), (int) Math.round(dy.get(dy.size() / 2))};
    }

    @Test
    void m23CreateWizardBrowsesDetectsAndMatchesAutomatically() throws Exception {
        menu("Create new Gel Series");
        GelSeriesCreate wizard = Gui.window(GelSeriesCreate.class);
        Gui.onEdt(() -> {
            wizard.gelseriesname.setText("v");
            wizard.next.doClick();
            return null;
        });
        for (int i = 0; i < 3; i++) {
            Gui.click(wizard.gifbrowse[i]);
            Gui.chooseFile(new File(DATA, "204v" + (i + 1) + ".gif"));
        }
        // back to the name and on with it, then again with another name
        assertEquals(1, Gui.onEdt(() -> {
            wizard.back.doClick();
            wizard.next.doClick();
            return wizard.card;
        }));
        Gui.onEdt(() -> {
            wizard.back.doClick();
            wizard.gelseriesname.setText("w");
            wizard.next.doClick();
            wizard.next.doClick();
            return null;
        });
        // Renaming the series to w before going on leaves no folder behind for the first name v.
        assertFalse(new File(home, "GelSeries/v").exists());
        // Spot files go to gels 0 and 2 only; gel 1 gets its spots from detection.
        for (int i : new int[] {0, 2}) {
            Gui.click(wizard.spotbrowse[i]);
            Gui.chooseFile(new File(DATA, "204v" + (i + 1) + ".spot"));
        }
        Gui.click(wizard.detect[1]);
        DetectionFrame detection = Gui.window(DetectionFrame.class);
        Gui.click(Gui.button(detection.getJMenuBar(), "Start detection"));
        Gui.waitFor("spots", () -> Gui.find(detection, JLabel.class, l -> l.getText().endsWith(" regions")) != null);
        // A directory in the place of gel1.spot makes the first Exit fail to write. Its message is
        // answered with OK and the detection window stays usable; after the directory is deleted,
        // the second Exit succeeds.
        File blocked = new File(home, "GelSeries/w/gel1.spot");
        assertTrue(blocked.mkdir());
        Gui.click(Gui.button(detection.getJMenuBar(), "Exit"));
        Gui.answer("OK");
        Gui.waitFor("detection usable", () -> detection.getJMenuBar().getMenu(0).isEnabled());
        assertTrue(blocked.delete());
        Gui.click(Gui.button(detection.getJMenuBar(), "Exit"));
        Gui.waitFor("detected", () -> wizard.auto.isEnabled());
        // a fourth gel, still without a spot file
        Gui.onEdt(() -> {
            wizard.back.doClick();
            return null;
        });
        Gui.click(wizard.gifbrowse[3]);
        Gui.chooseFile(new File(DATA, "204v1.gif"));
        Gui.waitFor("gel 4", () -> wizard.spotbrowse[3].isEnabled());
        // A fourth gel without a spot file disables automatic matching until its spot file is
        // chosen.
        assertFalse(Gui.onEdt(() -> wizard.auto.isEnabled()));
        Gui.onEdt(() -> {
            wizard.next.doClick();
            return null;
        });
        Gui.click(wizard.spotbrowse[3]);
        Gui.chooseFile(new File(DATA, "204v1.spot"));
        Gui.waitFor("spot file 4", () -> wizard.auto.isEnabled());
        Gui.click(wizard.auto);
        File dir = new File(home, "GelSeries/w");
        // Automatic matching ends in series mode with gel 1 shown and pairs present.
        waitIdle("series", () -> frame.gelseriesMode && series.currentGel == 1 && pairs() > 0);
        // Gels and spot files for all four gels, plus the match files for gels 2 and 3.
        for (String f : new String[] {"gel0.gif", "gel1.gif", "gel2.gif", "gel3.gif", "gel0.spot", "gel1.spot", "gel2.spot", "gel3.spot", "gel2.match", "gel3.match"})
            assertTrue(new File(dir, f).exists(), f);
        assertEquals(spots(dir, "gel1"), carolP.canvasP[1].spots.size());
        // Gel 1 is 204v2, so the median shift must be (+9,-6) within one pixel.
        assertEquals(9, shift()[0], 1);
        assertEquals(-6, shift()[1], 1);
    }

    @Test
    void m24LoadGelSeriesShowsGel0AgainstGel1WithStoredMatching() throws Exception {
        File dir = seriesDir("s");
        // Match file as read here: four header lines, the table length 6, three pairs of source
        // and target indices, the history length 1 and its entry 0. No gel1.match exists, so gel 1
        // shows no pairs.
        Files.writeString(new File(dir, "gel2.match").toPath(), "a\nb\nc\nd\n6\n0 1\n1 2\n2 0\n1\n0 \n");
        loadSeries("s");
        assertEquals(spots(dir, "gel0"), carolP.canvasP[0].spots.size());
        assertEquals(spots(dir, "gel1"), carolP.canvasP[1].spots.size());
        assertEquals(0, pairs());
        Gui.click(carolP.goBackPanel.gs_next_gel);
        waitIdle("gel 2", () -> series.currentGel == 2);
        assertEquals(spots(dir, "gel2"), carolP.canvasP[1].spots.size());
        // Pair "1 2" links source spot 1 to target spot 2, so the second new target is the
        // canvas's spot at index 2.
        assertEquals(3, pairs());
        assertEquals(carolP.canvasP[1].spots.elementAt(2), carolP.resultElements.globalMatches[1].get(1));
    }

    @Test
    void m25AutomaticMatchStoresAndShowsEveryPair() throws Exception {
        File dir = seriesDir("s");
        loadSeries("s");
        menu("Automatic Match");
        // Waiting for gel2.match as well as shown pairs makes sure the next gel has been matched
        // before the test moves on.
        waitIdle("matched", () -> new File(dir, "gel2.match").exists() && pairs() > 0);
        assertTrue(pairs() > 20);
        assertEquals(9, shift()[0], 1);
        assertEquals(-6, shift()[1], 1);
        Gui.click(carolP.goBackPanel.gs_next_gel);
        waitIdle("gel 2", () -> series.currentGel == 2);
        assertTrue(pairs() > 20);
        // Gel 2 is 204v3, offset (-7,+8) from gel0.
        assertEquals(-7, shift()[0], 1);
        assertEquals(8, shift()[1], 1);
    }

    @Test
    void m26PrevNextKeepEachPairsGlobalAndExtendedMatching() throws Exception {
        File dir = seriesDir("s");
        loadSeries("s");
        Gui.click(carolP.goBackPanel.gs_global);
        waitIdle("global", () -> pairs() > 0);
        Gui.click(carolP.goBackPanel.gs_extend);
        // A history of length 2 means the global step plus one extension.
        waitIdle("extended", () -> carolP.resultElements.history.length == 2);
        int matched = pairs();
        Gui.click(carolP.goBackPanel.gs_next_gel);
        waitIdle("gel 2", () -> series.currentGel == 2);
        assertEquals(0, pairs());
        // Leaving gel 1 stores its matching; the history part of the file reads length 2 followed
        // by entry 0.
        assertTrue(Files.readString(new File(dir, "gel1.match").toPath()).contains("\n2\n0 "));
        // Create Master Gel stays disabled on gel 2 until that gel has pairs too.
        assertFalse(frame.menu.masterGel.isEnabled());
        Gui.click(carolP.goBackPanel.gs_global);
        waitIdle("global 2", () -> pairs() > 0);
        assertTrue(frame.menu.masterGel.isEnabled());
        Gui.click(carolP.goBackPanel.gs_prev_gel);
        waitIdle("gel 1", () -> series.currentGel == 1);
        // Going back reloads gel 1's stored pairs and history unchanged.
        assertEquals(matched, pairs());
        assertEquals(2, carolP.resultElements.history.length);
        assertEquals(9, shift()[0], 1);
    }

    @Test
    void m28CloseGelSeriesSavesTheShownPairAndLeavesSeriesMode() throws Exception {
        File dir = seriesDir("s");
        loadSeries("s");
        Gui.click(carolP.goBackPanel.gs_global);
        waitIdle("global", () -> pairs() > 0);
        menu("Close Gel Series");
        waitIdle("closed", () -> !frame.gelseriesMode && new File(dir, "gel1.match").exists());
        // Outside series mode, the plain global button is the one on screen again.
        assertTrue(carolP.goBackPanel.global.isShowing());
        assertTrue(!frame.menu.closeGelseries.isEnabled() && frame.menu.loadGelseries.isEnabled());
        assertTrue(Files.readAllLines(new File(dir, "gel1.match").toPath()).size() > 20);
        menu("Create new Gel Series");
        GelSeriesCreate wizard = Gui.window(GelSeriesCreate.class);
        Gui.onEdt(() -> {
            wizard.cancel.doClick();
            return null;
        });
        // Cancelling a new wizard leaves the existing series folder and its match file in place.
        assertTrue(new File(dir, "gel0.gif").exists() && new File(dir, "gel1.match").exists());
    }

    @Test
    void m27MasterGelCreateNavigateExitAndLoad() throws Exception {
        File dir = seriesDir("s");
        loadSeries("s");
        // Master gel creation is disabled until the series has been matched.
        assertFalse(frame.menu.masterGel.isEnabled());
        menu("Automatic Match");
        waitIdle("matched", () -> new File(dir, "gel2.match").exists() && pairs() > 0);
        assertTrue(frame.menu.masterGel.isEnabled());
        int seriesPairs = pairs();
        menu("Create Master Gel");
        GelSeriesMaster dialog = Gui.window(GelSeriesMaster.class);
        Gui.onEdt(() -> {
            // With 2 in the matches field, the master keeps more than 10 spots but fewer than
            // gel0, as asserted below.
            dialog.matches.setText("2");
            dialog.ok.doClick();
            return null;
        });
        waitIdle("master", () -> frame.masterGelMode && new File(dir, "master2.match").exists()
                 && carolP.goBackPanel.mg_gelnr.isShowing());
        int masterSpots = carolP.canvasP[0].spots.size();
        assertTrue(masterSpots > 10 && masterSpots < spots(dir, "gel0"));
        assertEquals(masterSpots, spots(dir, "master"));
        // Every master spot is shown as one pair.
        assertEquals(masterSpots, pairs());
        Gui.click(carolP.goBackPanel.mg_next_gel);
        waitIdle("master gel 2", () -> series.currentGel == 2);
        assertEquals(-7, shift()[0], 1);
        // Read on the event thread right after the click: from gel 2 the click leads back to gel
        // 1, where prev is disabled.
        assertFalse(Gui.onEdt(() -> {
            carolP.goBackPanel.mg_prev_gel.doClick();
            return carolP.goBackPanel.mg_prev_gel.isEnabled();
        }));
        waitIdle("master gel 1", () -> series.currentGel == 1);
        assertEquals(9, shift()[0], 1);

        menu("Exit Master Gel Mode");
        int gel0 = spots(dir, "gel0");
        // Back in series mode, the source canvas shows all of gel0's spots again.
        waitIdle("series mode", () -> !frame.masterGelMode && carolP.canvasP[0].spots.size() == gel0);
        assertEquals(seriesPairs, pairs());
        assertEquals(seriesPairs, number(dir, "gel1.match", 4) / 2);
        menu("Load Master Gel");
        waitIdle("master loaded", () -> frame.masterGelMode);
        assertEquals(masterSpots, carolP.canvasP[0].spots.size());
        // Loading the master gel again restores the same spot count and pair count.
        assertEquals(masterSpots, pairs());
    }

    /** The spot count of a series spot file. */
    static int spots(File dir, String name) throws Exception {
        return number(dir, name + ".spot", 0);
    }

    static int number(File dir, String file, int line) throws Exception {
        // Takes only the first space-separated token of the line. A missing line or a token that
        // is not a number throws.
        return Integer.parseInt(Files.readAllLines(new File(dir, file).toPath()).get(line).split(" ")[0]);
    }
}
