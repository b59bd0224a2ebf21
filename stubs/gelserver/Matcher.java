// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The matching rules on spot positions: the pattern of a query region, the global match, its
 * extension and the placements of a pattern in the target gel (local match).
 * ints / doubles are the Carol parameters in the order of MatchingCommands.
 */
class Matcher {

    /** A placement of the pattern: quality, target spot (or -1) per pattern spot, target box. */
    record Placement(double quality, int[] targets, double[] box) {
    }

    /** The candidate window: CANDIDATE_WINDOW_SIZE % of the target gel's larger side. */
    static double window(SpotSet target, int[] ints) {
        return Math.max(1, Math.max(target.maxX - target.minX, target.maxY - target.minY)) * ints[5] / 100.0;
    }

    /**
     * Up to size source spots inside the region (x1, y1, x2, y2): the query spots inside first,
     * then the others, strongest first.
     */
    static int[] pattern(SpotSet source, double[] region, List<Integer> query, int size) {
        List<Integer> inside = new ArrayList<>();
        for (int i = 0; i < source.size(); i++)
            if (inBox(region, source.x[i], source.y[i]))
                inside.add(i);
        inside.sort(Comparator.comparing((Integer i) -> !query.contains(i))
                              .thenComparing(i -> -source.intensity[i]));
        return inside.stream().limit(size).mapToInt(Integer::intValue).toArray();
    }

    /**
     * The global match: the landmarks, then mutual nearest neighbours within the candidate window
     * after the shift from source to target; the shift comes from the landmarks (else the spot
     * sets' centres) and is then taken again as the median of the pairs' shifts.
     */
    static Matching global(SpotSet source, SpotSet target, List<int[]> landmarks, int[] ints) {
        List<int[]> fixed = new ArrayList<>();
        for (int[] l : landmarks)
            if (l[0] >= 0 && l[0] < source.size() && l[1] >= 0 && l[1] < target.size())
                fixed.add(l.clone());
        double[] shift = new double[2];
        for (int c = 0; c < 2; c++)
            shift[c] = fixed.isEmpty() ? mean(coord(target, c)) - mean(coord(source, c))
                : mean(shifts(source, target, fixed, c));
        List<int[]> pairs = fixed;
        for (int round = 0; round < 3; round++) {
            pairs = new ArrayList<>(fixed);
            pairs.addAll(mutual(source, target, fixed, shift, window(target, ints)));
            for (int c = 0; c < 2; c++) {
                double[] d = shifts(source, target, pairs, c);
                if (d.length > 0)
                    shift[c] = d[d.length / 2];
            }
        }
        Matching m = new Matching();
        m.pairs.addAll(pairs);
        m.history.add(0);
        return m;
    }

    /** Mutual nearest neighbours within r among the spots not in taken, source shifted by shift. */
    private static List<int[]> mutual(SpotSet source, SpotSet target, List<int[]> taken, double[] shift, double r) {
        boolean[][] used = used(source, target, taken);
        List<int[]> pairs = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            if (used[0][i])
                continue;
            int j = nearest(target, used[1], source.x[i] + shift[0], source.y[i] + shift[1], r);
            if (j >= 0 && nearest(source, used[0], target.x[j] - shift[0], target.y[j] - shift[1], r) == i)
                pairs.add(new int[] {i, j});
        }
        return pairs;
    }

    /**
     * Extends m in place: appends the pair count to the history, then pairs each unmatched source
     * spot with the unmatched target spot nearest to where the mean shift of its
     * 3 + NEIGHBOR_PREFERENCE nearest matched neighbours puts it: within half the candidate window
     * when both are each other's best choice; speculative: within the whole window, best first.
     */
    static void extend(Matching m, SpotSet source, SpotSet target, int[] ints, boolean speculative) {
        m.history.add(m.pairs.size());
        boolean[][] used = used(source, target, m.pairs);
        double r = window(target, ints) * (speculative ? 1 : 0.5);
        int k = Math.min(m.pairs.size(), 3 + ints[3]);
        double[][] predicted = new double[source.size()][];
        for (int i = 0; i < source.size(); i++) {
            if (used[0][i] || k == 0)
                continue;
            int si = i;
            List<int[]> near = new ArrayList<>(m.pairs);
            near.sort(Comparator.comparingDouble(p -> dist(source, p[0], source.x[si], source.y[si])));
            predicted[i] = new double[] {source.x[i] + mean(shifts(source, target, near.subList(0, k), 0)),
                                         source.y[i] + mean(shifts(source, target, near.subList(0, k), 1))};
        }
        List<double[]> candidates = new ArrayList<>();
        for (int i = 0; i < source.size(); i++)
            for (int j = 0; predicted[i] != null && j < target.size(); j++) {
                double d = dist(target, j, predicted[i][0], predicted[i][1]);
                if (!used[1][j] && d <= r)
                    candidates.add(new double[] {d, i, j});
            }
        candidates.sort(Comparator.comparingDouble(c -> c[0]));
        for (double[] c : candidates) {
            int i = (int) c[1], j = (int) c[2];
            if (used[0][i] || used[1][j])
                continue;
            if (!speculative && candidates.stream().anyMatch(o -> o[0] < c[0] && (o[1] == i || o[2] == j)))
                continue;
            used[0][i] = used[1][j] = true;
            m.pairs.add(new int[] {i, j});
        }
    }

    /**
     * The local match: placements of the pattern in the target gel, best first, at most
     * NUMBER_OF_LOCAL_MATCHES, whose centres lie a candidate window apart. A placement puts one
     * pattern spot on one target spot (a landmark's when the pattern holds landmarks) and the
     * others at their offsets scaled by SCALE_FACTOR^i, |i| <= SCALE_STEPS; each pattern spot
     * takes the nearest free target spot inside the search range (null: everywhere) within the
     * window. Quality: 100 for every spot on a target spot, less for misses and distances.
     */
    static List<Placement> local(SpotSet source, SpotSet target, int[] pattern, double[] region,
                                 double[] range, List<int[]> landmarks, int[] ints, double[] doubles) {
        double r = window(target, ints);
        List<int[]> anchors = new ArrayList<>();
        for (int[] l : landmarks)
            for (int a = 0; a < pattern.length; a++)
                if (pattern[a] == l[0] && l[1] >= 0 && l[1] < target.size())
                    anchors.add(new int[] {a, l[1]});
        for (int a = 0; anchors.isEmpty() && a < pattern.length; a++)
            for (int j = 0; j < target.size(); j++)
                if (range == null || inBox(range, target.x[j], target.y[j]))
                    anchors.add(new int[] {a, j});
        List<Placement> all = new ArrayList<>();
        for (int[] anchor : anchors)
            for (int step = -ints[1]; step <= ints[1]; step++) {
                double s = Math.pow(doubles[0], step);
                int a = pattern[anchor[0]];
                double dx = target.x[anchor[1]] - s * source.x[a], dy = target.y[anchor[1]] - s * source.y[a];
                boolean[] used = new boolean[target.size()];
                if (range != null)
                    for (int j = 0; j < used.length; j++)
                        used[j] = !inBox(range, target.x[j], target.y[j]);
                int[] targets = new int[pattern.length];
                double quality = 0;
                for (int p = 0; p < pattern.length; p++) {
                    double px = dx + s * source.x[pattern[p]], py = dy + s * source.y[pattern[p]];
                    targets[p] = nearest(target, used, px, py, r);
                    if (targets[p] >= 0) {
                        used[targets[p]] = true;
                        quality += 100.0 / pattern.length * (1 - dist(target, targets[p], px, py) / (2 * r));
                    }
                }
                double[] box = {dx + s * region[0], dy + s * region[1], dx + s * region[2], dy + s * region[3]};
                all.add(new Placement(quality, targets, box));
            }
        all.sort(Comparator.comparingDouble(p -> -p.quality()));
        List<Placement> best = new ArrayList<>();
        for (Placement p : all)
            if (best.size() < ints[2] && best.stream().noneMatch(b -> Math.hypot(
                    centre(b.box(), 0) - centre(p.box(), 0), centre(b.box(), 1) - centre(p.box(), 1)) < r))
                best.add(p);
        return best;
    }

    private static boolean[][] used(SpotSet source, SpotSet target, List<int[]> pairs) {
        boolean[][] used = {new boolean[source.size()], new boolean[target.size()]};
        for (int[] p : pairs) {
            used[0][p[0]] = true;
            used[1][p[1]] = true;
        }
        return used;
    }

    /** The spot nearest (x, y) within r that is not used, or -1. */
    private static int nearest(SpotSet set, boolean[] used, double x, double y, double r) {
        int best = -1;
        for (int i = 0; i < set.size(); i++)
            if (!used[i] && dist(set, i, x, y) <= r && (best < 0 || dist(set, i, x, y) < dist(set, best, x, y)))
                best = i;
        return best;
    }

    static double dist(SpotSet set, int i, double x, double y) {
        return Math.hypot(set.x[i] - x, set.y[i] - y);
    }

    /** Target minus source coordinate c of each pair, sorted. */
    private static double[] shifts(SpotSet source, SpotSet target, List<int[]> pairs, int c) {
        return pairs.stream().mapToDouble(p -> coord(target, c)[p[1]] - coord(source, c)[p[0]]).sorted().toArray();
    }

    private static double[] coord(SpotSet set, int c) {
        return c == 0 ? set.x : set.y;
    }

    private static double mean(double[] v) {
        return Arrays.stream(v).average().orElse(0);
    }

    private static double centre(double[] box, int c) {
        return (box[c] + box[c + 2]) / 2;
    }

    static boolean inBox(double[] box, double x, double y) {
        return box != null && x >= Math.min(box[0], box[2]) && x <= Math.max(box[0], box[2])
            && y >= Math.min(box[1], box[3]) && y <= Math.max(box[1], box[3]);
    }
}
