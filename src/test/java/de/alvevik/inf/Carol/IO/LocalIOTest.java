package de.alvevik.inf.Carol.IO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvevik.inf.Carol.Detection.DSpot;
import de.alvevik.inf.Carol.Detection.Region;
import de.alvevik.inf.Carol.Detection.Regions;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The region spot file: what saveRegions writes, loadRegions reads back.
 */
class LocalIOTest {

    @Test
    void regionFileKeepsEveryProposalAndTheRegionsAfterIt(@TempDir File dir) {
        Regions regions = new Regions();
        Region proposals = new Region();
        for (int list = 0; list < 3; list++)
            for (int k = 0; k <= list; k++)
                proposals.addProSpot(list, new DSpot(10 * list + k, 5.5, 100 + k, 3, 4, proposals, 2,
                                                     new int[] {list, k}));
        proposals.setNrPro(3);
        proposals.setPro(2);
        proposals.setType(4);
        regions.addRegion(proposals);
        regions.addRegion(new Region(new DSpot(22, 33, 70, 5, 6, 1, new int[] {7, 8, 9})));
        File file = new File(dir, "r.spot");
        LocalIO.saveRegions(file.getPath(), regions);

        Regions back = new Regions();
        LocalIO.loadRegions(file.getPath(), back);
        assertEquals(2, back.size());
        Region first = back.elementAt(0);
        assertEquals(3, first.getNrPro());
        assertEquals(2, first.getPro());
        assertEquals(4, first.getType());
        for (int list = 0; list < 3; list++) {
            DSpot[] spots = first.getProSpots(list);
            assertEquals(list + 1, spots.length);
            DSpot last = spots[list];
            assertEquals(10 * list + list, last.x);
            assertEquals(100 + list, last.intensity);
            assertArrayEquals(new int[] {list, list}, last.pixels);
        }
        DSpot single = back.elementAt(1).getProSpots(0)[0];
        assertEquals(33, single.y);
        assertEquals(1, single.nr_border);
        assertArrayEquals(new int[] {7, 8, 9}, single.pixels);
    }
}
