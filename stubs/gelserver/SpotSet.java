// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A gel's spots as the matching sees them: index i is the client's spot index.
 */
class SpotSet {
    final double[] x, y, intensity;
    final int[] dintens;
    double minX, minY, maxX, maxY;

    SpotSet(List<Spot> spots) {
        int n = spots.size();
        x = new double[n];
        y = new double[n];
        intensity = new double[n];
        dintens = new int[n];
        for (int i = 0; i < n; i++) {
            x[i] = spots.get(i).x;
            y[i] = spots.get(i).y;
            intensity[i] = spots.get(i).intensity;
        }
        // intensity deciles: class 1 for the weakest tenth, 10 for the strongest
        double[] sorted = intensity.clone();
        Arrays.sort(sorted);
        for (int i = 0; i < n; i++) {
            int below = lowerBound(sorted, intensity[i]);
            dintens[i] = 1 + below * 10 / n;
        }
        minX = minY = Double.MAX_VALUE;
        maxX = maxY = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, x[i]);
            minY = Math.min(minY, y[i]);
            maxX = Math.max(maxX, x[i]);
            maxY = Math.max(maxY, y[i]);
        }
        if (n == 0)
            minX = minY = maxX = maxY = 0;
    }

    static SpotSet of(List<Region> regions) {
        return new SpotSet(Region.currentSpots(regions));
    }

    private static int lowerBound(double[] sorted, double v) {
        int i = 0;
        while (i < sorted.length && sorted[i] < v)
            i++;
        return i;
    }

    int size() {
        return x.length;
    }

    /** Index of the spot nearest (px, py), -1 for an empty set. */
    int nearest(double px, double py) {
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < x.length; i++) {
            double d = (x[i] - px) * (x[i] - px) + (y[i] - py) * (y[i] - py);
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    /** SPOTSET: count, x/y/intensity triples, intensity classes, bounding box corners. */
    void send(Wire w) throws IOException {
        int n = size();
        double[] triples = new double[3 * n];
        for (int i = 0; i < n; i++) {
            triples[3 * i] = x[i];
            triples[3 * i + 1] = y[i];
            triples[3 * i + 2] = intensity[i];
        }
        w.wI(n);
        w.wDa(triples);
        w.wIa(dintens);
        w.wD(minX);
        w.wD(minY);
        w.wD(maxX);
        w.wD(maxY);
    }
}
