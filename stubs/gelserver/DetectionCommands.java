package gelserver;

import java.io.IOException;

/**
 * The detection commands: parameters, image, spot detection, spot properties.
 */
public class DetectionCommands {
    public static final int[] DEFAULT_PARAMETERS = {2, 10, 5, 10};

    private final Session session;
    /** smoothing radius, background, neighbour difference, centre difference */
    int[] parameters = DEFAULT_PARAMETERS.clone();

    DetectionCommands(Session session) {
        this.session = session;
    }

    boolean handle(int cmd) throws IOException {
        Wire w = session.w;
        switch (cmd) {
        case 62:
        case 63:
            for (int p : cmd == 62 ? DEFAULT_PARAMETERS : parameters)
                w.wI(p);
            w.wB(Session.OK);
            return true;
        case 64:
            for (int i = 0; i < 4; i++)
                parameters[i] = w.rI();
            w.wB(Session.OK);
            return true;
        default:
            return false;
        }
    }
}
