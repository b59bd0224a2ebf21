// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A region with up to three proposals of spots; pro is the current one.
 */
class Region {
    int pro, type;
    final List<List<Spot>> proposals = new ArrayList<>();

    /** A region of one proposal holding one spot. */
    static Region of(Spot spot) {
        Region r = new Region();
        List<Spot> p = new ArrayList<>();
        p.add(spot);
        r.proposals.add(p);
        return r;
    }

    /** The spots of every region's current proposal, in order. */
    static List<Spot> currentSpots(List<Region> regions) {
        List<Spot> spots = new ArrayList<>();
        for (Region r : regions)
            if (r.pro >= 0 && r.pro < r.proposals.size())
                spots.addAll(r.proposals.get(r.pro));
        return spots;
    }
}
