/*
 * Reads a port number and a server name from the first two arguments, exits if either is missing,
 * and opens a DetectionFrame for that connection.
 */
package de.alvevik.inf.Carol;

import de.alvevik.inf.Carol.Detection.DetectionFrame;

public class Spotdetection {


    /**
     * main
     */
    public static void main (String args[]) {

	// stores data for server connections
	String server = null;
	int portNumber = -1;


	// set networkAddress
	if(args.length >= 2) {
	    // A first argument that is not an integer throws NumberFormatException here.
	    portNumber = new Integer(args[0]).intValue();
	    server = args[1];
	}
	else
	    System.exit(0);

	new DetectionFrame(portNumber, server);


    }
}
