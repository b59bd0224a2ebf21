package gelserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The matching rules on a random gel and a copy moved by a known shift with two spots dropped.
 */
class MatcherTest {
    static final int[] INTS = MatchingCommands.DEFAULT_INTS;

    final List<double[]> spots = new ArrayList<>();
    final SpotSet source, target;

    MatcherTest() {
        Random random = new Random(7);
        while (spots.size() < 40) {
            double x = 20 + random.nextDouble() * 280, y = 20 + random.nextDouble() * 240;
            if (spots.stream().allMatch(s -> Math.hypot(s[0] - x, s[1] - y) > 20))
                spots.add(new double[] {x, y});
        }
        source = set(0, 0, false);
        target = set(30, -20, true);
    }

    /** The spots moved by (dx, dy) with a little jitter, spots 5 and 6 dropped if drop. */
    SpotSet set(double dx, double dy, boolean drop) {
        Random jitter = new Random(3);
        List<Spot> list = new ArrayList<>();
        for (int i = 0; i < spots.size(); i++)
            if (!drop || i < 5 || i > 6)
                list.add(new Spot(spots.get(i)[0] + dx + jitter.nextDouble(), spots.get(i)[1] + dy,
                                  i, 3, 3, 0, new int[0]));
        return new SpotSet(list);
    }

    /** The target index of source spot i. */
    static int expected(int i) {
        return i < 5 ? i : i - 2;
    }

    @Test
    void globalFindsTheShiftAndExtendRecoversDroppedPairs() {
        Matching m = Matcher.global(source, target, List.of(), INTS);
        assertEquals(38, m.pairs.size());
        for (int[] p : m.pairs)
            assertEquals(expected(p[0]), p[1]);
        assertEquals(List.of(0), m.history);

        m.remove(m.find(0, 10));
        m.remove(m.find(0, 20));
        m.remove(m.find(0, 30));
        Matcher.extend(m, source, target, INTS, false);
        assertEquals(List.of(0, 35), m.history);
        assertEquals(38, m.pairs.size());
        for (int[] p : m.pairs.subList(35, 38))
            assertEquals(expected(p[0]), p[1]);
    }

    @Test
    void landmarksSetTheShiftWhenTheCentresMislead() {
        List<Spot> crowded = new ArrayList<>();
        for (int i = 0; i < target.size(); i++)
            crowded.add(new Spot(target.x[i], target.y[i], 1, 3, 3, 0, new int[0]));
        for (int i = 0; i < 30; i++)
            crowded.add(new Spot(600 + i * 25, 600, 1, 3, 3, 0, new int[0]));
        SpotSet far = new SpotSet(crowded);
        assertTrue(Matcher.global(source, far, List.of(), INTS).pairs.size() < 10);
        Matching m = Matcher.global(source, far, List.of(new int[] {0, 0}, new int[] {20, 18}), INTS);
        assertEquals(38, m.pairs.size());
        for (int[] p : m.pairs)
            assertEquals(expected(p[0]), p[1]);
    }

    @Test
    void patternMovedInTheTargetIsFoundThereFirst() {
        double[] region = {60, 60, 200, 180};
        int[] pattern = Matcher.pattern(source, region, List.of(11), INTS[0]);
        assertTrue(pattern.length >= 5 && pattern.length <= INTS[0]);
        assertEquals(11, pattern[0]);
        for (int p : pattern)
            assertTrue(Matcher.inBox(region, source.x[p], source.y[p]));

        List<Matcher.Placement> found = Matcher.local(source, target, pattern, region, null, List.of(), INTS,
                                                      MatchingCommands.DEFAULT_DOUBLES);
        assertEquals(INTS[2], found.size());
        Matcher.Placement best = found.get(0);
        for (int i = 0; i < pattern.length; i++)
            assertEquals(pattern[i] == 5 || pattern[i] == 6 ? -1 : expected(pattern[i]), best.targets()[i]);
        assertArrayEquals(new double[] {90, 40, 230, 160}, best.box(), 2);
        assertTrue(best.quality() > found.get(1).quality());

        double[] elsewhere = {0, 150, 320, 280};
        for (Matcher.Placement p : Matcher.local(source, target, pattern, region, elsewhere, List.of(), INTS,
                                                   MatchingCommands.DEFAULT_DOUBLES))
            for (int t : p.targets())
                assertTrue(t < 0 || Matcher.inBox(elsewhere, target.x[t], target.y[t]));
    }
}
