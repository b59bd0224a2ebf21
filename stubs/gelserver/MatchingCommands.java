package gelserver;

import java.io.IOException;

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
        default:
            return false;
        }
    }
}
