package gelserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The rules of the gel series commands: which gel-0 spots enter the master gel for a threshold m,
 * and how the master pairs are indexed.
 */
class SeriesRulesTest {

    static Matching matching(int... pairs) {
        Matching m = new Matching();
        for (int i = 0; i < pairs.length; i += 2)
            m.pairs.add(new int[] {pairs[i], pairs[i + 1]});
        m.history.add(0);
        return m;
    }

    final Session session = new Session(null, null);

    SeriesCommands series() {
        SeriesCommands series = new SeriesCommands(session);
        List<Spot> gel0 = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            gel0.add(new Spot(20 + 30 * i, 40, 100 + i, 9, 7, 0, new int[0]));
        series.gels.put(0, gel0);
        series.nrgels = 3;
        series.pairs.put(0, matching(0, 7, 1, 8, 2, 9));
        series.pairs.put(1, matching(3, 4, 1, 5));
        return series;
    }

    @Test
    void masterHoldsGel0SpotsMatchedInAtLeastMPairs() throws Exception {
        SeriesCommands series = series();
        series.buildMaster(1, 200, 100);
        assertEquals(4, series.master.size());

        series.buildMaster(2, 200, 100);
        assertEquals(1, series.master.size());
        assertEquals(50, series.master.x[0]);
        // master pair p holds the master index and the index in gel p+1
        assertArrayEquals(new int[] {0, 8}, series.masterPairs.get(0).pairs.get(0));
        assertArrayEquals(new int[] {0, 5}, series.masterPairs.get(1).pairs.get(0));
        assertEquals(1, series.masterPairs.get(1).pairs.size());

        List<Region> spotFile = RegionIO.fromSpotFile(new String(session.files.get("master.spot"), "ISO-8859-1"));
        assertEquals(1, spotFile.size());
        assertEquals(50, Region.currentSpots(spotFile).get(0).x);
        BufferedImage gif = ImageIO.read(new ByteArrayInputStream(session.files.get("master.gif")));
        assertEquals(200, gif.getWidth());
        assertEquals(100, gif.getHeight());
    }
}
