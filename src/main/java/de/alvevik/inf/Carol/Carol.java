package de.alvevik.inf.Carol;

import de.alvevik.inf.Carol.Matching.CarolFrame;
import de.alvevik.inf.Carol.Matching.Differences;
import de.alvevik.inf.Carol.Matching.GelSeries;
import de.alvevik.inf.Carol.Matching.MainPanel;
import de.alvevik.inf.Carol.Matching.URLWindow;
import de.alvevik.inf.Carol.Matching.Welcome;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.UIManager;

/**
  * Carol Java Application
  */

public class Carol implements Differences {

    /**
     * mainPanel: GUI of the application
     */
    MainPanel mainPanel;

    /**
     * carolFrame: main window of the application
     */
    CarolFrame carolFrame;

    /**
     * server, portNumber: the connection given at start, made again by restart
     */
    String server;
    int portNumber;


    /**
     * Constructor for Carol.
     * Carol is an application that communicates with the user and
     * has a server connection.
     */
    public Carol(String title, String server, int portNumber) {
	
	boolean isApplet = false;
	this.server = server;
	this.portNumber = portNumber;

	// Start Welcome
	Welcome welcome = new Welcome();
	// Centres the splash screen; with a 1024x768 screen and a 300x200 splash it lands at (362,
	// 284).
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension welcomeSize = welcome.getPreferredSize();
	welcome.setLocation(
	    (screenSize.width - welcomeSize.width)/2,
	    (screenSize.height - welcomeSize.height)/2); 
	welcome.show();

	// Use the system look and feel
	try {
	    // If the system look and feel cannot be set, the exception is ignored and the default look
	    // stays in effect.
	    UIManager.setLookAndFeel(
		UIManager.getSystemLookAndFeelClassName());
	} catch (Exception e) { }
	welcome.incStatus();

	// Initialize mainPanel
	mainPanel = new MainPanel(this, isApplet, server, portNumber);
	welcome.incStatus();

	// Initialize Carol Frame
	carolFrame = new CarolFrame(title, mainPanel);
	welcome.incStatus();

	// Let mainPanel remember carolFrame
	mainPanel.carolP.carolFrame = carolFrame;
	welcome.incStatus();

	// This runs only after carolFrame is assigned, since showStatus does nothing while carolFrame
	// is null.
	showStatus("Ready.");

	carolFrame.pack();

	welcome.incStatus();

        // Initialize urlWindow
        mainPanel.menu.urlWindow = new URLWindow(mainPanel.menu);

	welcome.incStatus();

	// Initialize GelSeries
	mainPanel.menu.gelseries = new GelSeries(carolFrame);
	welcome.incStatus();
	
	// Remove Welcome
	welcome.dispose();

	carolFrame.show();

	// copy once carolFrames Bounds into IO
	Rectangle bounds = carolFrame.getBounds();
	// Bounds are read after show, so the stored rectangle is the one the frame actually got on
	// screen.
	mainPanel.carolP.io.setBounds(carolFrame, bounds);
    }


    /**
     * Quit Carol.
     * <p>
     * This function should be used to quit Carol.  It closes the
     * connection, hides carolFrame and exits.
     * <p>
     * @param kill_HTTP boolean   passed on when closing the connection
     * <p>
     *
     */

    public void quit(boolean kill_HTTP) {

	// Each link is checked because quit may run while construction or restart has left parts
	// unset.
	if(mainPanel != null)
	    if(mainPanel.carolP != null)
		if(mainPanel.carolP.io != null)
		    mainPanel.carolP.io.close(kill_HTTP);

	if(carolFrame != null)
	    carolFrame.hide();

	// Exits the whole JVM with status 0 after closing the connection.
	System.exit(0);

    }


    public void quit() {
	quit(false);
    }




    /**
     * Implementing Interface DIFFERENCES with standard Java methods
     * These methods should be as Applet/Application independent as possible
     */


    /**
     * getCodeBase()
     */
    public URL getCodeBase() {
	URL u = null;
	try {
	    // The system property carol.codebase, or else this fixed address; the catch only leaves u
	    // null if the address is not a valid URL.
	    u = new URL(System.getProperty("carol.codebase", "http://app-server.example"));
	} catch(MalformedURLException mue) {
	    System.err.println(mue);
	    mainPanel.carolP.error("Malformed URL.");
	}
	return u;
    }


    /**
     * getImage()
     */
    public Image getImage(URL url) {
	return carolFrame.getToolkit().getImage(url);
    }


    /**
     * getImage()
     */
    public Image getImage(URL url, String name) {
        URL u = null;
        try {
            u = new URL(url, name);
        } catch(MalformedURLException mue) {
            System.err.println(mue);
            mainPanel.carolP.error("Malformed URL.");
        }

	return carolFrame.getToolkit().getImage(u);
    }


    /**
     * showStatus()
     */
    public void showStatus(String text) {
	// Before carolFrame exists, status text is dropped.
	if(carolFrame != null)
	    carolFrame.statusLine.newText(text); 
    }


    /**
     * showDocument()
     */
    public void showDocument(URL url) {
	// not implemented in Application 
    }


    /**
     * exec()
     */
    public Process exec(String command) throws IOException {
	return Runtime.getRuntime().exec(command);
    }


    /**
     * restart()
     * restarts Carol
     */
    public void restart() {
	this.restart(false);
    }


    /**
     * restart(boolean kill)
     * restarts Carol
     * @param kill boolean   passed on when closing the connection
     */
    public void restart(boolean kill) {

	// close connection
	mainPanel.carolP.io.close(kill);

	// remove MainPanel
	carolFrame.remove(mainPanel);
	// Cleared first, so if building the new panel fails, quit finds null and does not touch the
	// connection closed above.
	mainPanel = null;
	
	// The new panel connects to the server and port given at startup.
	try {
	    // init mainPanel
	    mainPanel = new MainPanel(this, false, server, portNumber);

	    // a new frame with its menu and action thread, as the constructor builds it
	    carolFrame.dispose();
	    carolFrame = new CarolFrame(carolFrame.getTitle(), mainPanel);
	    mainPanel.carolP.carolFrame = carolFrame;
	    carolFrame.pack();

	    // init urlWindow
	    mainPanel.menu.urlWindow = new URLWindow(mainPanel.menu);
            
	    // init gelseries window
	    mainPanel.menu.gelseries = new GelSeries(carolFrame);
	    
	    showStatus("Ready.");
	    
	    carolFrame.show();
	    mainPanel.carolP.io.setBounds(carolFrame, carolFrame.getBounds());
	} catch (Exception e) {
	    e.printStackTrace();
	    quit();
	    System.exit(0);
	}
    }


    /**
     * main
     */
    public static void main (String args[]) {
	
	Carol carol = null;

	// stores data for server connections
	String server = "app-server.example";
	int portNumber = 10716;


	// set networkAddress
	if(args.length >= 1) {
	    // The first argument is the port and the second, if present, the server. A non-numeric
	    // port throws NumberFormatException here, outside the try below.
	    portNumber = new Integer(args[0]).intValue();
	    if(args.length >= 2)
		server = args[1];
	}

	try {

	    carol = new Carol("Carol Gel Matching", server, portNumber);

	} catch(Exception e) {
	    e.printStackTrace();
	    if(carol != null)
		if(carol.mainPanel != null)
		    if(carol.mainPanel.carolP != null)
			carol.mainPanel.carolP.io.close(true);
	    System.exit(0);
	}
    }
}
