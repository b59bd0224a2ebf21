// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Server side of the client's lock-step framing: every primitive ends with one ack exchange,
 * r* reads what the client sends, w* writes what the client receives.
 */
class Wire {
    private final DataInputStream in;
    private final DataOutputStream out;

    Wire(Socket socket) throws IOException {
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /** The byte-order request that opens the connection; raw, without ack. */
    int rawByte() throws IOException {
        return in.readUnsignedByte();
    }

    private void ackIn() throws IOException {
        out.write(0);
        out.flush();
        in.readUnsignedByte();
    }

    private void ackOut() throws IOException {
        out.flush();
        in.readUnsignedByte();
        out.write(0);
        out.flush();
    }

    byte rB() throws IOException {
        byte v = in.readByte();
        ackIn();
        return v;
    }

    /** Reads a command byte; -1 at end of stream. */
    int command() throws IOException {
        int v = in.read();
        if (v < 0)
            return -1;
        ackIn();
        return v;
    }

    String rS() throws IOException {
        StringBuilder s = new StringBuilder();
        for (int c = in.readUnsignedByte(); c != 0; c = in.readUnsignedByte())
            s.append((char) c);
        ackIn();
        return s.toString();
    }

    byte[] rBytes(int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        ackIn();
        return b;
    }

    int rI() throws IOException {
        int v = in.readInt();
        ackIn();
        return v;
    }

    int[] rIa(int n) throws IOException {
        int[] a = new int[n];
        for (int i = 0; i < n; i++)
            a[i] = in.readInt();
        ackIn();
        return a;
    }

    double rD() throws IOException {
        double v = in.readDouble();
        ackIn();
        return v;
    }

    double[] rDa(int n) throws IOException {
        double[] a = new double[n];
        for (int i = 0; i < n; i++)
            a[i] = in.readDouble();
        ackIn();
        return a;
    }

    void wB(int v) throws IOException {
        out.write(v);
        ackOut();
    }

    void wS(String s) throws IOException {
        for (int i = 0; i < s.length(); i++)
            out.write((byte) s.charAt(i));
        out.write(0);
        ackOut();
    }

    void wBytes(byte[] b) throws IOException {
        out.write(b);
        ackOut();
    }

    void wI(int v) throws IOException {
        out.writeInt(v);
        ackOut();
    }

    void wIa(int[] a) throws IOException {
        for (int v : a)
            out.writeInt(v);
        ackOut();
    }

    void wD(double v) throws IOException {
        out.writeDouble(v);
        ackOut();
    }

    void wDa(double[] a) throws IOException {
        for (double v : a)
            out.writeDouble(v);
        ackOut();
    }

    /** Style A failure: NOTOK followed by the message. */
    void fail(String message) throws IOException {
        wB(Session.NOTOK);
        wS(message);
    }
}
