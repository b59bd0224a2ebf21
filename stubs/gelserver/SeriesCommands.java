// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The gel series and master gel commands. Pair p is gel 0 (source) against gel p+1 (target);
 * master pair p is the master gel against gel p+1.
 */
class SeriesCommands {
    private final Session session;
    int nrgels, currentTarget;
    /** Each series gel's spots in SpotSet order. */
    final Map<Integer, List<Spot>> gels = new HashMap<>();
    final Map<Integer, Matching> pairs = new HashMap<>();
    final Map<Integer, Matching> masterPairs = new HashMap<>();
    SpotSet master;

    SeriesCommands(Session session) {
        this.session = session;
    }

    boolean handle(int cmd) throws IOException {
        Wire w = session.w;
        switch (cmd) {
        case 27: {
            int g = w.rI();
            List<Region> regions = RegionIO.receive(w);
            if (regions != null)
                gels.put(g, Region.currentSpots(regions));
            return true;
        }
        case 28: {
            int p = w.rI();
            pairs.put(p, Matching.receive(w));
            return true;
        }
        case 29:
            nrgels = w.rI();
            for (int i = 1; i <= nrgels; i++)
                w.wB(i);
            pairs.clear();
            currentTarget = 0;
            return true;
        case 30: {
            int g = w.rI();
            SpotSet set = g == -1 ? master : gels.containsKey(g) ? new SpotSet(gels.get(g)) : null;
            if (set == null) {
                w.wI(-1);
                return true;
            }
            set.send(w);
            session.matchingCommands.landmarks.clear();
            if (g <= 0) {
                session.source = set;
            } else {
                session.target = set;
                currentTarget = g;
            }
            return true;
        }
        case 31: {
            Matching m = pair(w.rI());
            session.matching = m;
            if (m.history.isEmpty() && m.pairs.isEmpty()) {
                w.wB(0);
                return true;
            }
            w.wB(1);
            m.send(w);
            m.sendUnmatched(w, session.source, session.target);
            return true;
        }
        case 32:
            autoMatch(w.rI());
            return true;
        case 33:
            buildMaster(w.rI(), w.rI(), w.rI());
            session.detection.fileOut(w);   // master.gif
            session.detection.fileOut(w);   // master.spot
            return true;
        case 34:
            session.matching = pair(currentTarget - 1);
            return true;
        case 35: {
            Matching m = masterPairs.computeIfAbsent(w.rI(), p -> new Matching());
            m.send(w);
            session.matching = m;
            return true;
        }
        case 36: {
            List<Region> regions = RegionIO.receive(w);
            if (regions == null)
                return true;
            master = SpotSet.of(regions);
            masterPairs.clear();
            int k = w.rI();
            for (int p = 0; p < k; p++)
                masterPairs.put(p, Matching.receive(w));
            return true;
        }
        default:
            return false;
        }
    }

    /** The stored matching of pair p; an empty one is kept in the slot so that edits stay in it. */
    Matching pair(int p) {
        return pairs.computeIfAbsent(p, k -> new Matching());
    }

    SpotSet gel(int g) {
        return new SpotSet(gels.getOrDefault(g, List.of()));
    }

    /** 32: a global match of gel 0 against each other gel, with progress up to 7(n-1). */
    private void autoMatch(int n) throws IOException {
        Wire w = session.w;
        MatchingCommands params = session.matchingCommands;
        List<Matching> found = new ArrayList<>();
        for (int p = 0; p < n - 1; p++) {
            found.add(Matcher.global(gel(0), gel(p + 1), List.of(), params.ints));
            w.wB(7 * (p + 1));
        }
        if (n < 2)
            w.wB(0);
        for (int p = 0; p < found.size(); p++) {
            pairs.put(p, found.get(p));
            found.get(p).send(w);
        }
        if (currentTarget >= 1)
            session.matching = pair(currentTarget - 1);
    }

    /**
     * 33: the master gel from the gel-0 spots matched in at least m pairs, its pairs with each
     * gel, and the files master.gif (w x h) and master.spot.
     */
    void buildMaster(int m, int width, int height) throws IOException {
        List<Spot> gel0 = gels.getOrDefault(0, List.of());
        int[] count = new int[gel0.size()], masterIndex = new int[gel0.size()];
        for (int p = 0; p < nrgels - 1; p++)
            for (int[] pr : pair(p).pairs)
                if (pr[0] >= 0 && pr[0] < count.length)
                    count[pr[0]]++;
        List<Spot> spots = new ArrayList<>();
        List<Region> regions = new ArrayList<>();
        for (int s = 0; s < count.length; s++) {
            masterIndex[s] = count[s] >= m ? spots.size() : -1;
            if (count[s] >= m) {
                spots.add(gel0.get(s));
                regions.add(Region.of(gel0.get(s)));
            }
        }
        master = new SpotSet(spots);
        masterPairs.clear();
        for (int p = 0; p < nrgels - 1; p++) {
            Matching mp = new Matching();
            for (int[] pr : pair(p).pairs)
                if (pr[0] >= 0 && pr[0] < count.length && masterIndex[pr[0]] >= 0)
                    mp.pairs.add(new int[] {masterIndex[pr[0]], pr[1]});
            mp.history.add(0);
            masterPairs.put(p, mp);
        }
        session.files.put("master.gif", masterGif(spots, master, width, height));
        session.files.put("master.spot", RegionIO.toSpotFile(regions).getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A white w x h GIF with each spot drawn as a dark ellipse, darker for stronger spots. */
    static byte[] masterGif(List<Spot> spots, SpotSet set, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1),
                                                BufferedImage.TYPE_BYTE_INDEXED);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < spots.size(); i++) {
            Spot s = spots.get(i);
            int gray = 150 - 14 * set.dintens[i];
            int ex = Math.max(s.elliX, 4), ey = Math.max(s.elliY, 4);
            g.setColor(new Color(gray, gray, gray));
            g.fillOval((int) Math.round(s.x - ex / 2.0), (int) Math.round(s.y - ey / 2.0), ex, ey);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }
}
