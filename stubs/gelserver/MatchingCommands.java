// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The matching commands: Carol parameters, spot sets, query, landmarks, local and global match.
 */
class MatchingCommands {
    static final int[] DEFAULT_INTS = {12, 2, 5, 2, 3, 5, 25};
    static final double[] DEFAULT_DOUBLES = {1.2, 1.11, 0.2, 0.4};

    private final Session session;
    /** STANDARD_PATTERN_SIZE, SCALE_STEPS, NUMBER_OF_LOCAL_MATCHES, NEIGHBOR_PREFERENCE,
     *  SKEW_DEGREE, CANDIDATE_WINDOW_SIZE, CANDIDATE_EDGE_SIMILARITY */
    int[] ints = DEFAULT_INTS.clone();
    /** SCALE_FACTOR, LENGTH_TOLERANCE, SLOPE_TOLERANCE, FORCE_NEIGHBOR_FACTOR */
    double[] doubles = DEFAULT_DOUBLES.clone();
    /** Landmarks (source index, target index). */
    final List<int[]> landmarks = new ArrayList<>();
    /** Query spots (source indices). */
    final List<Integer> query = new ArrayList<>();
    /** Query region on the source and search range on the target (x1, y1, x2, y2), or null. */
    double[] region, range;
    /** The pattern: source indices, or null. */
    int[] pattern;

    MatchingCommands(Session session) {
        this.session = session;
    }

    boolean handle(int cmd) throws IOException {
        Wire w = session.w;
        switch (cmd) {
        case 0:
            ints = DEFAULT_INTS.clone();
            doubles = DEFAULT_DOUBLES.clone();
            w.wB(Session.OK);
            w.wIa(ints);
            w.wDa(doubles);
            return true;
        case 1:
            w.wB(Session.OK);
            ints = w.rIa(7);
            doubles = w.rDa(4);
            return true;
        case 2:
        case 3:
            if (session.regions.isEmpty()) {
                w.fail("No spots to take.");
                return true;
            }
            SpotSet set = SpotSet.of(session.regions);
            if (cmd == 2) {
                session.source = set;
                query.clear();
                region = null;
                pattern = null;
            } else {
                session.target = set;
                range = null;
            }
            landmarks.clear();
            session.matching = new Matching();
            w.wB(Session.OK);
            set.send(w);
            return true;
        case 4:
        case 5:
            if (session.source == null || session.target == null) {
                w.fail("Load the source and the target gel first.");
                return true;
            }
            w.wB(Session.OK);
            Matching m = session.matching;
            if (cmd == 4) {
                refill(m, Matcher.global(session.source, session.target, landmarks, ints));
                m.send(w);
            } else {
                Matcher.extend(m, session.source, session.target, ints, w.rB() == 1);
                m.send(w);
                m.sendUnmatched(w, session.source, session.target);
            }
            return true;
        case 6:
        case 16:
            double[] box = {w.rD(), w.rD(), w.rD(), w.rD()};
            if (cmd == 16) {
                range = box;
                return true;
            }
            region = box;
            pattern = null;
            w.wB(Session.OK);
            return true;
        case 7:
            region = null;
            pattern = null;
            w.wB(Session.OK);
            return true;
        case 8:
            pattern = session.source == null ? new int[0] : Matcher.pattern(session.source, region, query, ints[0]);
            w.wB(Session.OK);
            w.wI(pattern.length);
            w.wIa(pattern);
            return true;
        case 9:
            localMatch(w);
            return true;
        case 10:
        case 11:
        case 12:
        case 13:
            double x = w.rD(), y = w.rD();
            SpotSet side = cmd == 13 ? session.target : session.source;
            int idx = side == null ? -1 : side.nearest(x, y);
            if (cmd == 10 && idx >= 0 && !query.contains(idx))
                query.add(idx);
            if (cmd == 11) {
                idx = -1;
                for (int q : query)
                    if (idx < 0 || Matcher.dist(session.source, q, x, y) < Matcher.dist(session.source, idx, x, y))
                        idx = q;
                query.remove((Integer) idx);
            }
            w.wI(idx);
            return true;
        case 14:
            landmarks.add(new int[] {w.rI(), w.rI()});
            return true;
        case 15:
        case 22:
            int s = w.rB(), i = w.rI(), pos = cmd == 22 ? session.matching.find(s, i) : -1;
            if (cmd == 15)
                landmarks.stream().filter(l -> l[s] == i).findFirst().ifPresent(landmarks::remove);
            else if (pos >= 0)
                session.matching.remove(pos);
            return true;
        case 17:
            range = null;
            return true;
        case 21:
            session.matching.pairs.add(new int[] {w.rI(), w.rI()});
            return true;
        case 23:
            Matching level = session.matching.level(w.rI());
            level.send(w);
            level.sendUnmatched(w, session.source, session.target);
            return true;
        case 24:
            session.matching.send(w);
            return true;
        case 25:
            refill(session.matching, Matching.receive(w));
            return true;
        case 26:
            session.matching.sendUnmatched(w, session.source, session.target);
            return true;
        default:
            return false;
        }
    }

    /** Gives m the pairs and history of from, keeping the object (a gel series' pair slot). */
    private static void refill(Matching m, Matching from) {
        m.pairs.clear();
        m.pairs.addAll(from.pairs);
        m.history.clear();
        m.history.addAll(from.history);
    }

    /** LOCAL_MATCH: the pattern's placements in the target gel, each with both rectangles. */
    private void localMatch(Wire w) throws IOException {
        if (pattern == null || pattern.length == 0 || session.target == null) {
            w.fail("No pattern to match: select a query region with spots first.");
            return;
        }
        List<Matcher.Placement> found = Matcher.local(session.source, session.target, pattern,
                                                      region, range, landmarks, ints, doubles);
        w.wB(Session.OK);
        w.wI(pattern.length);
        w.wI(0);
        w.wI(found.size());
        for (Matcher.Placement p : found) {
            w.wD(p.quality());
            for (int t : p.targets())
                w.wI(t);
            for (double[] box : new double[][] {region, p.box()}) {
                w.wD(Math.min(box[0], box[2]));
                w.wD(Math.min(box[1], box[3]));
                w.wD(Math.max(box[0], box[2]));
                w.wD(Math.max(box[1], box[3]));
            }
        }
    }
}
