/*
 * Opens a client connection to a server over Sockets and runs a fixed handshake. The client sends
 * a single 'I' byte, which the server answers with OK or NOTOK. It then repeats a test double
 * until the server stops answering NOTOK, and finally sends a space-separated line describing the
 * local host, JVM and operating system. All methods share the sio socket and the connected flag:
 * close sends CLOSE_CONNECTION before closing only while connected, and closeFailed closes the
 * socket without that byte and clears the flag.
 */
package de.alvevik.inf.Carol.IO;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 *  Class for socket connect IO.
 *
 */

public class ConnectIO{
    /**
     * Single-byte codes of the protocol: OK and NOTOK are the server's replies, and
     * CLOSE_CONNECTION is sent by the client before it closes the socket.
     */
    static final byte  CLOSE_CONNECTION = 125,
        OK = 126,      // answers
        NOTOK = 127;

    // Test double
    static final double TESTDOUBLE = 1.5;

    String hostname = "server.spotlab.example";
    int portnumber = 10716;
    Sockets sio = null;
    boolean connected = false;
    boolean breakSignaled = false;
    byte answer = 0;
  
    /**
     * A null hostname or a negative port keeps the current value, so connect(null, -1) reuses the
     * defaults or the last values given; port 0 is accepted.
     */
    public void connect (String hostname, int portnumber){
	if(hostname != null){
	    this.hostname = hostname;
	}
	if(portnumber >= 0){
	    this.portnumber = portnumber;
	}
        try {
	    String serverAnswer;
	    byte reply;
	    // Each call opens a new socket and replaces sio.
	    sio = new Sockets(this.portnumber, this.hostname, 1);
	    sio.send_byte((byte)'I');
	    reply = sio.recv_byte();
	    // A NOTOK reply is followed by a string from the server, which becomes part of the
	    // exception text.
	    if(reply == NOTOK){
		serverAnswer = sio.recv_string();
		throw new ServerException("Server error: "+serverAnswer+"\n"+
					  "Bad magic numbner");
	    }
	    else if(reply == OK){
		connected = true;
		System.out.println("Connection established to "+this.hostname+
				   " at port "+this.portnumber+".");
	    }
	    else{
		throw new ServerException("Server answer undefined.\n"+
					  "Bad magic numbner");
	    }
	    // test socketstream
	    boolean socketstreamBad = false;
	    boolean test = true;
	    double testsend[] = new double[1];
	    testsend[0] = TESTDOUBLE;
	    System.out.print("Testing socketstream ..");
	    // The value 1.5 is resent after each NOTOK reply and any other reply ends the loop; a
	    // single NOTOK seen before that selects the reverse-stream message.
	    while(test){
		sio.send_doubles(testsend, 1);
		System.out.print(".");
		if(sio.recv_byte() == NOTOK){
		    socketstreamBad = true;
		}
		else{
		    test = false;
		}
	    }
	    if(socketstreamBad == true){
		System.out.println(" reverse socketstream.");
	    }
	    else{
		System.out.println(" socketstream ok.");
	    }
	    // send java client version to server
	    String localHost = InetAddress.getLocalHost().toString();
	    String javaVersion = System.getProperty("java.version");
	    String javaVendor = System.getProperty("java.vendor");
	    String javaClassVersion = System.getProperty("java.class.version");
	    String osName = System.getProperty("os.name");
	    String osArch = System.getProperty("os.arch");
	    String osVersion = System.getProperty("os.version");
	    System.out.println("localHost="+localHost);
	    String javaClientVersion = localHost+" "+javaVendor+" "+
		javaVersion+" "+javaClassVersion+" "+
		osName+" "+osVersion+" "+osArch+"\n";
	    sio.send_string(javaClientVersion);
	}
	catch (ServerException se){
	    // A server refusal ends the program with status 1. Host and IO failures print a message,
	    // close the socket and return.
	    System.err.println(se.s);
	    // Exits the whole JVM, not just this connection attempt.
	    System.exit(1);
        }
        catch (java.net.UnknownHostException uhe) {
            System.err.println("Unknown host:"+this.hostname);
	    closeFailed();
        }
        catch (java.io.IOException ioe) {
            System.err.println("Connection to host "+this.hostname+
			       " at port "+this.portnumber+" failed.");
	    closeFailed();
        }
    }
  
    public void close(){
	if(connected){
	    try {
		sio.send_byte(CLOSE_CONNECTION);
		sio.closesocket();
		connected = false;
		System.out.println("disconnect");
	    }
	    catch (java.io.IOException ioe) {
		System.err.println("IO to server failed."+ioe);
		closeFailed();
	    }
	}
    }

    /**
     * After a failed exchange the socket is closed without the close byte and no longer counts as
     * connected.
     */
    private void closeFailed(){
	// Clearing the flag first means a later close() call skips sending CLOSE_CONNECTION, even if
	// closing the socket fails.
	connected = false;
	if(sio != null){
	    try {
		sio.closesocket();
	    }
	    catch (java.io.IOException ioe) {
	    }
	}
    }

    /**
     * A true flag only silences the error message; the close sequence is the same as in close().
     */
    public void close(boolean disconnectdummy){
	if(connected){
	    try {
		sio.send_byte(CLOSE_CONNECTION);
		sio.closesocket();
		connected = false;
		System.out.println("disconnect");
	    }
	    catch (java.io.IOException ioe) {
		if(disconnectdummy != true){
		    System.err.println("IO to server failed."+ioe);
		}
		closeFailed();
	    }
	}
    }
}
