/*
 * Checks LocalIO, LocalFiles and SharedIO without the GUI: a region file written by saveRegions
 * comes back from loadRegions with all proposal lists, an older spot file is closed after loading,
 * an image resource delivered in two pieces is read whole, and socket reads run against a scripted
 * loopback peer. The peer helper sends prepared byte arrays one by one and answers each one-byte
 * acknowledgement with a 0 byte; ints and doubles build those arrays big-endian, ByteBuffer's
 * default order.
 */
package de.alvevik.inf.Carol.IO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import de.alvevik.inf.Carol.Detection.DSpot;
import de.alvevik.inf.Carol.Detection.Region;
import de.alvevik.inf.Carol.Detection.Regions;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The region spot file: what saveRegions writes, loadRegions reads back; the other local files;
 * the socket exchange with a peer that sends fixed replies.
 */
class LocalIOTest {

    @Test
    void regionFileKeepsEveryProposalAndTheRegionsAfterIt(@TempDir File dir) {
        Regions regions = new Regions();
        Region proposals = new Region();
        // List l gets l+1 spots; spot k of list l has x 10*l+k, intensity 100+k and pixels {l,k},
        // e.g. list 2, k 1 gives x 21.
        for (int list = 0; list < 3; list++)
            for (int k = 0; k <= list; k++)
                proposals.addProSpot(list, new DSpot(10 * list + k, 5.5, 100 + k, 3, 4, proposals, 2,
                                                     new int[] {list, k}));
        // Three lists with list 2 current and type 4; the reader must restore all three lists, not
        // only the current one.
        proposals.setNrPro(3);
        proposals.setPro(2);
        proposals.setType(4);
        regions.addRegion(proposals);
        // A region after the multi-list one checks that the reader finds where the first region's
        // data ends.
        regions.addRegion(new Region(new DSpot(22, 33, 70, 5, 6, 1, new int[] {7, 8, 9})));
        File file = new File(dir, "r.spot");
        LocalIO.saveRegions(file.getPath(), regions);

        Regions back = new Regions();
        LocalIO.loadRegions(file.getPath(), back);
        assertEquals(2, back.size());
        Region first = back.elementAt(0);
        assertEquals(3, first.getNrPro());
        assertEquals(2, first.getPro());
        assertEquals(4, first.getType());
        for (int list = 0; list < 3; list++) {
            DSpot[] spots = first.getProSpots(list);
            assertEquals(list + 1, spots.length);
            // The last spot of list l has k equal to l, so x 11*l, intensity 100+l and pixels
            // {l,l}.
            DSpot last = spots[list];
            assertEquals(10 * list + list, last.x);
            assertEquals(100 + list, last.intensity);
            assertArrayEquals(new int[] {list, list}, last.pixels);
        }
        DSpot single = back.elementAt(1).getProSpots(0)[0];
        assertEquals(33, single.y);
        assertEquals(1, single.nr_border);
        assertArrayEquals(new int[] {7, 8, 9}, single.pixels);
    }

    @Test
    void loadingASpotsFileClosesIt(@TempDir File dir) throws Exception {
        File file = new File(dir, "old.spot");
        // Two records of two lines each; loadSpots returns one spot per record.
        Files.writeString(file.toPath(), "10 20 90 4 3 2 1\n7 8\n30 40 50 2 2 1 1\n9\n");
        assertEquals(2, LocalIO.loadSpots(file.getPath()).size());
        // On Linux /proc/self/fd lists the process's open descriptors; none may still resolve to
        // the loaded file.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
    }

    @Test
    void aPreloadedImageIsReadWhole() throws Exception {
        String dir = "de/alvevik/inf/Carol/LocalFiles/";
        ClassLoader parent = LocalIOTest.class.getClassLoader();
        byte[] gif = parent.getResourceAsStream(dir + "detect.gif").readAllBytes();
        byte[] loc = parent.getResourceAsStream(dir + "ImageLoc.class").readAllBytes();
        // The resource stream hands the image over in two parts, as a stream from a jar or the
        // network may, so available() at first counts only the first part.
        class Loader extends ClassLoader {
            Class<?> define() {
                // defineClass makes this loader the defining loader of ImageLoc, which is how the
                // override below is reached.
                return defineClass(null, loc, 0, loc.length);
            }

            public InputStream getResourceAsStream(String name) {
                // The first 20 bytes, then the rest; a reader that stopped at the first
                // available() count would get only 20 bytes.
                return new SequenceInputStream(new ByteArrayInputStream(gif, 0, 20),
                                               new ByteArrayInputStream(gif, 20, gif.length - 20));
            }
        }
        // The class LocalFiles loads images through is swapped here and restored in finally, so
        // later tests see the original.
        Class<?> old = LocalFiles.imageLocClass;
        LocalFiles.imageLocClass = new Loader().define();
        try {
            Image image = LocalFiles.getImage("detect.gif", true, new JPanel());
            // The width must match what ImageIO decodes from the whole byte array.
            assertEquals(ImageIO.read(new ByteArrayInputStream(gif)).getWidth(), image.getWidth(null));
        } finally {
            LocalFiles.imageLocClass = old;
        }
    }

    /**
     * A peer on a free port that sends these items one by one, each followed by the ack exchange,
     * then hangs up; with lastAcked false it hangs up right after the last item.
     */
    static Sockets peer(boolean lastAcked, byte[]... items) throws Exception {
        // Port 0, backlog 1, bound to loopback only.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (listener; Socket s = listener.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                // Waits for the client's first byte before sending anything.
                in.read();
                for (int i = 0; i < items.length; i++) {
                    out.write(items[i]);
                    out.flush();
                    // Each item waits for one byte from the client and replies 0, except the last
                    // when lastAcked is false, after which the peer just closes.
                    if (lastAcked || i < items.length - 1) {
                        in.read();
                        out.write(0);
                        out.flush();
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Daemon, so a peer still blocked in accept or read does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return new Sockets(listener.getLocalPort(), listener.getInetAddress().getHostAddress(), 1);
    }

    static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(4 * v.length);
        for (int i : v)
            b.putInt(i);
        return b.array();
    }

    static byte[] doubles(double... v) {
        ByteBuffer b = ByteBuffer.allocate(8 * v.length);
        for (double d : v)
            b.putDouble(d);
        return b.array();
    }

    @Test
    void aStringTheServerBreaksOffEndsInEOFException() throws Exception {
        // Two bytes and then a hang-up with no acknowledgement.
        Sockets sio = peer(false, "ab".getBytes());
        // Both reads must end in EOFException within 10 seconds instead of blocking.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertThrows(EOFException.class, sio::recv_string);
            assertThrows(EOFException.class, sio::recv_byte);
        });
    }

    @Test
    void regionsFromTheServerKeepEachSpotOfProjectionZero() throws Exception {
        byte[] ok = {126};
        // two spots (x 10 and 30, one pixel each) in one region, projection 0 from spot 0 on
        Sockets sio = peer(true, ok, ints(2), ints(1), ints(12), ints(3, 4, 0, 1, 1, 10, 5, 6, 0, 1, 1, 20),
                           ints(6), doubles(10, 20, 100, 30, 40, 200), ints(7), ints(0, 1, 0, 2, 0, 0, 0), ok);
        JFrame frame = new JFrame();
        SharedIO shared = new SharedIO(sio, frame);
        shared.bounds = new Rectangle(0, 0, 400, 300);
        try {
            // The reply holds one region whose proposal list 0 must keep both spots, in order,
            // with x 10 and 30.
            DSpot[] spots = ((Region) shared.sendRegionsToClient().elementAt(0)).getProSpots(0);
            assertEquals(2, spots.length);
            assertEquals(10, spots[0].x);
            assertEquals(30, spots[1].x);
        } finally {
            // Disposed in finally so a failed check leaves no window behind.
            frame.dispose();
        }
    }
}
