// Stand-in for the outside gel server: the client's wire protocol, answers computed here.
package gelserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts connections and runs one Session per connection.
 * Usage: GelServer [port [dataFolder]]; port 0 picks a free one.
 */
public class GelServer implements Runnable {
    public static final int DEFAULT_PORT = 10716;

    private final ServerSocket serverSocket;
    private final File dataDir;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private Thread acceptor;

    public GelServer(int port, File dataDir) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.dataDir = dataDir;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Starts accepting in a daemon thread. */
    public GelServer start() {
        acceptor = new Thread(this, "gelserver");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                sockets.add(socket);
                Thread t = new Thread(new Session(socket, dataDir), "session " + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed())
                    System.err.println("gelserver: " + e);
            }
        }
    }

    /** Stops accepting, waits until the port is free again and ends the open connections. */
    public void close() throws IOException {
        serverSocket.close();
        try {
            if (acceptor != null)
                acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket socket : sockets)
            socket.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length >= 1 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length >= 2 ? args[1] : "stubs/data");
        GelServer server = new GelServer(port, dataDir);
        System.out.println("gelserver: listening on port " + server.getPort() + ", data " + dataDir);
        server.run();
    }
}
