package gelserver;

import java.io.IOException;

/**
 * The gel series and master gel commands.
 */
class SeriesCommands {
    private final Session session;

    SeriesCommands(Session session) {
        this.session = session;
    }

    boolean handle(int cmd) throws IOException {
        return false;
    }
}
