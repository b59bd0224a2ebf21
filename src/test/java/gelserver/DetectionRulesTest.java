package gelserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvevik.inf.Carol.Detection.DetectionStatus;
import de.alvevik.inf.Carol.IO.ServerIO;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**
 * The detection rules on a synthetic gel with known spots, and the server's failure replies.
 */
class DetectionRulesTest {
    static final int W = 120, H = 80;
    /** x, y, depth, sigma: a strong, a medium and a faint spot, then a close pair */
    static final double[][] BLOBS = {{30, 50, 200, 3}, {70, 30, 120, 4}, {95, 60, 40, 2.5},
                                     {20, 15, 150, 2.5}, {27, 15, 150, 2.5}};

    static Detector gel() {
        Random noise = new Random(1);
        int[] gray = new int[W * H];
        for (int p = 0; p < gray.length; p++) {
            double g = 230 + noise.nextInt(9) - 4;
            for (double[] b : BLOBS) {
                double dx = p % W - b[0], dy = p / W - b[1];
                g -= b[2] * Math.exp(-(dx * dx + dy * dy) / (2 * b[3] * b[3]));
            }
            gray[p] = (int) Math.max(0, Math.round(g));
        }
        return new Detector(W, H, gray);
    }

    static List<Spot> detect(int... parameters) throws Exception {
        return gel().detect(parameters, i -> { });
    }

    @Test
    void syntheticGelGivesItsKnownSpots() throws Exception {
        List<Spot> spots = detect(DetectionCommands.DEFAULT_PARAMETERS);
        assertEquals(BLOBS.length, spots.size());
        Set<Integer> seen = new HashSet<>();
        for (double[] b : BLOBS) {
            Spot s = spots.stream().filter(t -> Math.hypot(t.x - b[0], t.y - b[1]) < 0.7)
                .findFirst().orElseThrow(() -> new AssertionError("no spot at " + b[0] + "," + b[1]));
            assertBorderFirst(s, s.pixels.length);
            for (int p : s.pixels)
                assertTrue(seen.add(p), "pixel in two spots");
        }
        Spot strongest = spots.get(0);
        assertEquals(30, strongest.x, 0.5);
        assertEquals(13, strongest.elliX, 1);
        assertEquals(13, strongest.elliY, 1);
    }

    static void assertBorderFirst(Spot s, int n) {
        assertEquals(n, s.pixels.length);
        Set<Integer> set = new HashSet<>();
        for (int p : s.pixels)
            set.add(p);
        for (int k = 0; k < s.pixels.length; k++) {
            int p = s.pixels[k];
            boolean inner = p % W > 0 && p % W < W - 1 && p / W > 0 && p / W < H - 1
                && set.containsAll(List.of(p - 1, p + 1, p - W, p + W));
            assertEquals(k >= s.nrBorder, inner, "pixel " + k + " of " + s.nrBorder + " border");
        }
    }

    @Test
    void eachParameterChangesTheResult() throws Exception {
        List<Spot> base = detect(0, 10, 5, 10);
        assertEquals(4, detect(0, 10, 60, 10).size(), "close pair merges");
        assertEquals(4, detect(0, 10, 5, 50).size(), "faint spot dropped");
        assertEquals(4, detect(3, 10, 5, 10).size(), "smoothing merges the pair");
        int area = base.get(0).pixels.length;
        int smaller = detect(0, 40, 5, 10).get(0).pixels.length;
        assertTrue(smaller < area, smaller + " < " + area);
    }

    @Test
    void drawnSpotGetsItsProperties() {
        int[] disc = IntStream.range(0, W * H)
            .filter(p -> Math.hypot(p % W - 70, p / W - 30) <= 5).toArray();
        int[] drawn = IntStream.concat(IntStream.of(disc), IntStream.of(-3, W * H + 7)).toArray();
        Spot s = gel().spot(drawn);
        assertEquals(70, s.x, 0.3);
        assertEquals(30, s.y, 0.3);
        assertEquals(10, s.elliX, 1);
        assertEquals(10, s.elliY, 1);
        assertTrue(s.intensity > 0);
        assertBorderFirst(s, drawn.length);
        int[] back = s.pixels.clone();
        Arrays.sort(back);
        Arrays.sort(drawn);
        assertTrue(Arrays.equals(drawn, back));
    }

    @Test
    void failuresLeaveTheClientInStep() throws Exception {
        GelServer server = new GelServer(0, new File("stubs/data")).start();
        ServerIO io = new ServerIO();
        io.connect("localhost", server.getPort(), (java.awt.Component) null);
        io.setDetectionStatus(new DetectionStatus());
        io.initDetection("nothing.gif");
        assertFalse(io.spotdetection(null, null));
        assertFalse(io.copyFileToClient("nothing.spot", "unused", "copy"));
        assertEquals("old.txt", io.saveServerOldSpotFile("dir/old.txt"));
        io.close();
        server.close();
    }
}
