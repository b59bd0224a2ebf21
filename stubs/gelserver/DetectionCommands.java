// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The detection commands (parameters, image, spot detection, spot properties) and the shared ones
 * (file area, regions in and out, spot files, image from a URL).
 */
public class DetectionCommands {
    public static final int[] DEFAULT_PARAMETERS = {0, 10, 5, 10};

    private final Session session;
    /** smoothing radius, background, neighbour difference, centre difference */
    int[] parameters = DEFAULT_PARAMETERS.clone();
    /** the image of the last INIT_DETECTION */
    Detector image;

    DetectionCommands(Session session) {
        this.session = session;
    }

    /** A client's file name as a name in the file area: its last path part. */
    static String base(String name) {
        return new File(name.replace('\\', '/')).getName();
    }

    boolean handle(int cmd) throws IOException {
        Wire w = session.w;
        switch (cmd) {
        case 20:
            loadUrl(w);
            return true;
        case 60:
            try {
                image = Detector.read(session.files.get(base(w.rS())));
                w.wB(Session.OK);
            } catch (IOException | RuntimeException e) {
                image = null;
                w.wB(Session.NOTOK);
            }
            return true;
        case 61:
            if (image == null) {
                w.wB(0);
                w.wB(Session.NOTOK);
                return true;
            }
            w.wB(Detector.STEPS);
            List<Spot> spots = image.detect(parameters, w::wB);
            session.regions = new ArrayList<>();
            for (Spot s : spots)
                session.regions.add(Region.of(s));
            w.wB(Session.OK);
            return true;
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
        case 65:
            int[] pixels = w.rIa(w.rI());
            Spot s = image == null ? new Spot(0, 0, 0, 0, 0, 0, pixels) : image.spot(pixels);
            w.wIa(new int[] {(int) Math.round(s.x), (int) Math.round(s.y), (int) s.intensity,
                             s.elliX, s.elliY, s.nrBorder});
            w.wIa(s.pixels);
            return true;
        case 100:
            fileOut(w);
            return true;
        case 101:
            String name = base(w.rS());
            session.files.put(name, w.rBytes(w.rI()));
            w.wB(Session.OK);
            return true;
        case 102:
            RegionIO.send(w, session.regions);
            return true;
        case 103:
            List<Region> regions = RegionIO.receive(w);
            if (regions != null)
                session.regions = regions;
            return true;
        case 104:
            session.files.put(base(w.rS()),
                RegionIO.toSpotFile(session.regions).getBytes(StandardCharsets.ISO_8859_1));
            return true;
        case 106:
            w.rB();
            File file = new File(session.dataDir, base(w.rS()));
            try {
                session.regions = RegionIO.fromSpotFile(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            } catch (IOException | RuntimeException e) {
                System.err.println("gelserver: cannot load " + file + ": " + e);
                session.regions = new ArrayList<>();
            }
            return true;
        default:
            return false;
        }
    }

    /** FILE_OUT: the named file of the file area to the client. */
    void fileOut(Wire w) throws IOException {
        byte[] data = session.files.get(base(w.rS()));
        w.wB(data == null ? Session.NOTOK : Session.OK);
        if (data != null) {
            w.wI(data.length);
            w.wBytes(data);
        }
    }

    /** LOAD_URL: the URL's image into the file area, its name back. */
    private void loadUrl(Wire w) throws IOException {
        w.wB(Session.OK);
        String url = w.rS();
        byte[] data;
        try {
            URL u = new URL(url);
            try (InputStream in = u.openStream()) {
                data = in.readAllBytes();
            }
            Detector.read(data);
        } catch (IOException | RuntimeException e) {
            w.fail("Cannot load " + url + ": " + e.getMessage());
            return;
        }
        w.wB(Session.OK);
        int packets = Math.min(127, (data.length + 16383) / 16384);
        w.wB(packets);
        for (int k = 1; k <= packets; k++) {
            w.wB(k);
            if (w.rB() == Session.NOTOK)
                return;
        }
        String name = "url" + session.files.size() + ".gif";
        session.files.put(name, data);
        w.wB(Session.OK);
        w.wS(name);
    }
}
