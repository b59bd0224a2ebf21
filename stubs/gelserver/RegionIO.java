// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Regions on the wire (REGIONS_IN, REGIONS_OUT) and in the client's spot-file text format.
 */
class RegionIO {

    /** REGIONS_IN with its status reply. */
    static List<Region> receive(Wire w) throws IOException {
        int nrInt = w.rI();
        int nrDouble = w.rI();
        int[] ints = w.rIa(nrInt);
        double[] dbls = w.rDa(nrDouble);
        int nRegions = w.rI();
        List<Region> regions = new ArrayList<>();
        try {
            int ii = 0, jj = 0;
            for (int r = 0; r < nRegions; r++) {
                Region region = new Region();
                region.pro = ints[ii++];
                int nrPro = ints[ii++];
                region.type = ints[ii++];
                for (int j = 0; j < nrPro; j++) {
                    int cnt = ints[ii++];
                    List<Spot> proposal = new ArrayList<>();
                    for (int k = 0; k < cnt; k++) {
                        int elliX = ints[ii++], elliY = ints[ii++], nrBorder = ints[ii++];
                        int[] pixels = new int[ints[ii++]];
                        System.arraycopy(ints, ii, pixels, 0, pixels.length);
                        ii += pixels.length;
                        proposal.add(new Spot(dbls[jj], dbls[jj + 1], dbls[jj + 2],
                                              elliX, elliY, nrBorder, pixels));
                        jj += 3;
                    }
                    region.proposals.add(proposal);
                }
                regions.add(region);
            }
        } catch (RuntimeException e) {
            w.fail("Regions inconsistent.");
            return null;
        }
        w.wB(Session.OK);
        return regions;
    }

    /** REGIONS_OUT: one region per spot of the regions' current proposals. */
    static void send(Wire w, List<Region> regions) throws IOException {
        List<Spot> spots = Region.currentSpots(regions);
        int n = spots.size();
        List<Integer> ints1 = new ArrayList<>();
        double[] dbls = new double[3 * n];
        int[] ints2 = new int[7 * n];
        for (int i = 0; i < n; i++) {
            Spot s = spots.get(i);
            ints1.add(s.elliX);
            ints1.add(s.elliY);
            ints1.add(i);
            ints1.add(s.pixels.length);
            ints1.add(s.nrBorder);
            for (int p : s.pixels)
                ints1.add(p);
            dbls[3 * i] = s.x;
            dbls[3 * i + 1] = s.y;
            dbls[3 * i + 2] = s.intensity;
            int[] header = {0, 1, 0, 1, 0, 0, i};
            System.arraycopy(header, 0, ints2, 7 * i, 7);
        }
        w.wB(Session.OK);
        w.wI(n);
        w.wI(n);
        w.wI(ints1.size());
        w.wIa(ints1.stream().mapToInt(Integer::intValue).toArray());
        w.wI(dbls.length);
        w.wDa(dbls);
        w.wI(ints2.length);
        w.wIa(ints2);
        w.wB(Session.OK);
    }

    /** The client's spot-file format: spots numbered through all regions and proposals. */
    static String toSpotFile(List<Region> regions) {
        StringBuilder spots = new StringBuilder();
        StringBuilder regionLines = new StringBuilder();
        Map<Spot, Integer> index = new IdentityHashMap<>();
        int k = 0;
        for (int r = 0; r < regions.size(); r++) {
            Region region = regions.get(r);
            int[] counts = new int[3];
            StringBuilder[] lists = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
            for (int j = 0; j < region.proposals.size() && j < 3; j++) {
                for (Spot s : region.proposals.get(j)) {
                    if (!index.containsKey(s)) {
                        index.put(s, k++);
                        spots.append(index.get(s)).append(' ').append(r).append(' ')
                             .append(s.x).append(' ').append(s.y).append(' ').append(s.intensity)
                             .append(' ').append(s.elliX).append(' ').append(s.elliY).append(' ')
                             .append(s.nrBorder).append(' ').append(s.pixels.length).append('\n');
                        for (int p = 0; p < s.pixels.length; p++)
                            spots.append(p == 0 ? "" : " ").append(s.pixels[p]);
                        spots.append('\n');
                    }
                    lists[j].append(counts[j]++ == 0 ? "" : " ").append(index.get(s));
                }
            }
            regionLines.append(r).append(' ').append(region.type).append(' ').append(region.pro)
                       .append(' ').append(region.proposals.size()).append(' ').append(counts[0])
                       .append(' ').append(counts[1]).append(' ').append(counts[2]).append('\n')
                       .append(lists[0]).append('\n').append(lists[1]).append('\n')
                       .append(lists[2]).append('\n');
        }
        return index.size() + " " + regions.size() + "\n" + spots + regionLines;
    }

    /** Reads the client's spot-file format. */
    static List<Region> fromSpotFile(String text) {
        String[] lines = text.split("\n", -1);
        int line = 0;
        StringTokenizer st = new StringTokenizer(lines[line++]);
        int nSpots = Integer.parseInt(st.nextToken());
        int nRegions = Integer.parseInt(st.nextToken());
        List<Spot> spots = new ArrayList<>();
        for (int k = 0; k < nSpots; k++) {
            st = new StringTokenizer(lines[line++]);
            st.nextToken();
            st.nextToken();
            double x = Double.parseDouble(st.nextToken());
            double y = Double.parseDouble(st.nextToken());
            double intensity = Double.parseDouble(st.nextToken());
            int elliX = Integer.parseInt(st.nextToken());
            int elliY = Integer.parseInt(st.nextToken());
            int nrBorder = Integer.parseInt(st.nextToken());
            int[] pixels = new int[Integer.parseInt(st.nextToken())];
            st = new StringTokenizer(lines[line++]);
            for (int p = 0; p < pixels.length; p++)
                pixels[p] = Integer.parseInt(st.nextToken());
            spots.add(new Spot(x, y, intensity, elliX, elliY, nrBorder, pixels));
        }
        List<Region> regions = new ArrayList<>();
        for (int r = 0; r < nRegions; r++) {
            st = new StringTokenizer(lines[line++]);
            st.nextToken();
            Region region = new Region();
            region.type = Integer.parseInt(st.nextToken());
            region.pro = Integer.parseInt(st.nextToken());
            int nrPro = Integer.parseInt(st.nextToken());
            int[] counts = {Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()),
                            Integer.parseInt(st.nextToken())};
            for (int j = 0; j < 3; j++) {
                st = new StringTokenizer(lines[line++]);
                if (j < nrPro) {
                    List<Spot> proposal = new ArrayList<>();
                    for (int c = 0; c < counts[j]; c++)
                        proposal.add(spots.get(Integer.parseInt(st.nextToken())));
                    region.proposals.add(proposal);
                }
            }
            regions.add(region);
        }
        return regions;
    }
}
