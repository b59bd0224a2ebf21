// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/**
 * Spot detection on a gel image of dark spots on a light ground. Works on the darkness
 * 255 - gray, so a spot is a hill: smooth, keep what stands above the ground by the background
 * percentage, flood the hills from their tops down (a top that rises less than the neighbour
 * difference above the pass to a higher hill joins that hill; a pixel where hills meet goes to
 * the nearest top), keep the hills whose top stands
 * the centre difference above the ground; each kept hill is one spot.
 */
class Detector {
    /** Called after each of the STEPS steps. */
    interface Progress {
        void step(int i) throws IOException;
    }

    static final int STEPS = 4;

    final int width, height;
    /** darkness 0..255 per pixel y*width+x */
    final int[] dark;
    /** the ground's darkness: the median */
    final int ground;

    Detector(int width, int height, int[] gray) {
        this.width = width;
        this.height = height;
        dark = new int[gray.length];
        int[] histogram = new int[256];
        for (int p = 0; p < gray.length; p++)
            histogram[dark[p] = 255 - gray[p]]++;
        int g = 0;
        for (int count = histogram[0]; 2 * count < gray.length; count += histogram[++g])
            ;
        ground = g;
    }

    /** Decodes a GIF (or any image javax.imageio reads) into gray levels. */
    static Detector read(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null)
            throw new IOException("not an image");
        int w = image.getWidth(), h = image.getHeight();
        int[] gray = new int[w * h];
        for (int p = 0; p < gray.length; p++) {
            int rgb = image.getRGB(p % w, p / w);
            gray[p] = ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
        }
        return new Detector(w, h, gray);
    }

    /**
     * The spots for smoothing radius, background percentage, neighbour difference and centre
     * difference (darkness levels), strongest top first.
     */
    List<Spot> detect(int[] parameters, Progress progress) throws IOException {
        int n = dark.length;
        double[] s = smooth(parameters[0]);
        progress.step(1);
        double top = Arrays.stream(s).max().orElse(0);
        double threshold = ground + parameters[1] * (top - ground) / 100;
        Integer[] order = IntStream.range(0, n).filter(p -> s[p] > threshold).boxed()
            .sorted(Comparator.comparingDouble((Integer p) -> -s[p]).thenComparing(p -> p))
            .toArray(Integer[]::new);
        progress.step(2);
        // flooding: label = index of the hill's top pixel; parent joins hills
        int[] label = new int[n], parent = new int[n];
        Arrays.fill(label, -1);
        for (int p : order) {
            int best = -1;
            Set<Integer> hills = new HashSet<>();
            for (int q : neighbours(p, true))
                if (label[q] >= 0)
                    hills.add(root(parent, label[q]));
            for (int hill : hills)
                if (best < 0 || s[hill] > s[best])
                    best = hill;
            if (best < 0)
                parent[p] = best = p;
            for (int hill : hills)
                if (hill != best && s[hill] - s[p] < parameters[2])
                    parent[hill] = best;
            for (int hill : hills)
                if (distance(p, root(parent, hill)) < distance(p, best))
                    best = root(parent, hill);
            label[p] = best;
        }
        progress.step(3);
        List<Spot> spots = new ArrayList<>();
        for (int hill : order)
            if (parent[hill] == hill && label[hill] == hill && s[hill] - ground >= parameters[3])
                spots.add(spot(Arrays.stream(order).mapToInt(Integer::intValue)
                    .filter(p -> root(parent, label[p]) == hill).toArray()));
        progress.step(4);
        return spots;
    }

    private static int root(int[] parent, int hill) {
        while (parent[hill] != hill)
            hill = parent[hill];
        return hill;
    }

    private int distance(int p, int q) {
        int dx = p % width - q % width, dy = p / width - q / width;
        return dx * dx + dy * dy;
    }

    /** Mean over a (2r+1) square, one direction after the other, cut at the image edge. */
    double[] smooth(int r) {
        double[] s = Arrays.stream(dark).asDoubleStream().toArray();
        for (int step : new int[] {1, width}) {
            double[] t = new double[s.length];
            for (int p = 0; p < s.length; p++) {
                int x = p % width, y = p / width, count = 0;
                for (int d = -r; d <= r; d++) {
                    int c = step == 1 ? x + d : y + d;
                    if (c >= 0 && c < (step == 1 ? width : height)) {
                        t[p] += s[p + d * step];
                        count++;
                    }
                }
                t[p] /= count;
            }
            s = t;
        }
        return s;
    }

    /** The pixels next to p inside the image: 8 or 4 of them. */
    int[] neighbours(int p, boolean diagonal) {
        int x = p % width, y = p / width;
        return IntStream.rangeClosed(-1, 1).flatMap(dy -> IntStream.rangeClosed(-1, 1)
                .filter(dx -> (dx != 0 || dy != 0) && (diagonal || dx == 0 || dy == 0))
                .filter(dx -> x + dx >= 0 && x + dx < width && y + dy >= 0 && y + dy < height)
                .map(dx -> p + dy * width + dx))
            .toArray();
    }

    /**
     * The spot made of these pixels: centre weighted by darkness above the ground, intensity the
     * summed darkness above the ground, full ellipse width and height from the pixels' spread
     * (4 standard deviations), and the same pixels with the border ones (a 4-neighbour outside
     * the set or the image) first. Pixels outside the image keep their place in the list only.
     */
    Spot spot(int[] pixels) {
        Set<Integer> set = new HashSet<>();
        for (int p : pixels)
            set.add(p);
        double sum = 0, wx = 0, wy = 0, count = 0, mx = 0, my = 0, mxx = 0, myy = 0;
        List<Integer> border = new ArrayList<>(), inner = new ArrayList<>();
        for (int p : pixels) {
            if (p < 0 || p >= dark.length) {
                border.add(p);
                continue;
            }
            int x = p % width, y = p / width, weight = Math.max(0, dark[p] - ground);
            sum += weight;
            wx += weight * x;
            wy += weight * y;
            count++;
            mx += x;
            my += y;
            mxx += x * x;
            myy += y * y;
            int[] four = neighbours(p, false);
            boolean inside = four.length == 4;
            for (int q : four)
                inside &= set.contains(q);
            (inside ? inner : border).add(p);
        }
        if (count == 0)
            return new Spot(0, 0, 0, 0, 0, border.size(), pixels.clone());
        mx /= count;
        my /= count;
        int elliX = (int) Math.round(4 * Math.sqrt(Math.max(0, mxx / count - mx * mx)));
        int elliY = (int) Math.round(4 * Math.sqrt(Math.max(0, myy / count - my * my)));
        border.addAll(inner);
        return new Spot(sum > 0 ? wx / sum : mx, sum > 0 ? wy / sum : my, Math.round(sum),
                        Math.max(1, elliX), Math.max(1, elliY), pixels.length - inner.size(),
                        border.stream().mapToInt(Integer::intValue).toArray());
    }
}
