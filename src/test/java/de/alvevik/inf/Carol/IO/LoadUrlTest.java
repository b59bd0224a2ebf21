package de.alvevik.inf.Carol.IO;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvevik.inf.Carol.Gui;
import gelserver.GelServer;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * LOAD_URL as CarolIO.loadURL speaks it: the image lands in the file area under the name sent
 * back, and INIT_DETECTION opens it from there.
 */
class LoadUrlTest {
    @Test
    void urlImageIsFetchedIntoTheFileArea() throws Exception {
        GelServer server = Gui.startServer();
        ConnectIO connection = new ConnectIO();
        connection.connect("localhost", server.getPort());
        Sockets s = connection.sio;
        s.send_byte((byte) 20);
        assertEquals(126, s.recv_byte());
        s.send_string(new File(Gui.DATA, "204v2.gif").toURI().toString());
        assertEquals(126, s.recv_byte());
        int packets = s.recv_byte();
        assertEquals(4, packets);
        for (int i = 0; i < packets; i++) {
            s.recv_byte();
            s.send_byte((byte) 126);
        }
        assertEquals(126, s.recv_byte());
        String name = s.recv_string();
        s.send_byte((byte) 60);
        s.send_string(name);
        assertEquals(126, s.recv_byte());
        server.close();
    }
}
