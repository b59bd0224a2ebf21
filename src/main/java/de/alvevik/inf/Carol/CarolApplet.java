package de.alvevik.inf.Carol;

import de.alvevik.inf.Carol.Matching.CarolFrame;
import de.alvevik.inf.Carol.Matching.Differences;
import de.alvevik.inf.Carol.Matching.MainPanel;
import de.alvevik.inf.Carol.Matching.URLWindow;

import java.applet.Applet;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.TextField;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
  * This Applet is the Web-Browser version of Carol
  */

public class CarolApplet extends Applet implements Differences {

    /**
     * This is static, so it counts instances of this class across the class loader; only the first
     * one builds the interface.
     */
    private static int appletCount = 0;

    MainPanel mainPanel;
    CarolFrame carolFrame;
    TextField field;

    /**
     * Applet init
     */
    public synchronized void init() {
	System.out.println("Initialization of applet.");

	appletCount++;
	// A second instance undoes its increment and destroys itself.
	if(appletCount > 1) {
	    System.out.println("One applet is already running.");
	    appletCount--;
	    destroy();   
	} else {
	    // initialize parameter hostname and portnumber
	    int portNumber = -1;
	    String hostname = null;

	    hostname = getParameter("hostname");
	    System.out.println("init: " 
			       + Thread.currentThread());
	    
	    String portnumberString = getParameter("portnumber");
	    // Without the parameter the port stays -1; a missing hostname stays null.
	    if (portnumberString!=null)
		portNumber = Integer.valueOf(portnumberString).intValue();
	    
	    field = new TextField();
	    field.setEditable(false);
	    setLayout(new GridLayout(1,0));
	    add(field);
	    validate();
	    
	    mainPanel = new MainPanel(this, true, hostname, portNumber);
	    System.out.println("Nach new mainpanel");
	    carolFrame = new CarolFrame("CarolApplet Gel Matching", mainPanel);
	    System.out.println("nach new carolFrame");
	    mainPanel.carolP.carolFrame = carolFrame;
	    System.out.println("nach carolFrame-Zuweisung");
	    showStatus("Connection established. Creating frame.");
	    System.out.println("nach showStatus");
	    carolFrame.setResizable(false);
	    System.out.println("nach setResizable");
	    carolFrame.pack();
	    System.out.println("nach pack");
	    carolFrame.show();
	    System.out.println("nach show");
	    // Initialize urlWindow
	    mainPanel.menu.urlWindow = new URLWindow(mainPanel.menu);
	    System.out.println("nach urlWindow-setting");
	    showStatus("Ready.");
	    System.out.println("CarolApplet.init ENDE");
	}
    }


    /**
     * Implementing Interface DIFFERENCES with standard Java methods
     * These methods should be as Applet/Application independent as possible
     */
    /**
     * showStatus()
     */
    public void showStatus(String text) {
	// Text goes to the frame's status line, the applet's own field and the browser status bar.
	// field is created in init, so this must not run before init.
	if(carolFrame != null)
	    carolFrame.statusLine.newText(text);
	field.setText(text);
	repaint();
	super.showStatus(text);
    }


    /**
     * quit()
     */
    public synchronized void quit(boolean kill_HTTP) {
	mainPanel.carolP.io.close(kill_HTTP);
        carolFrame.hide();
	// Decremented so that a later init is allowed to build the interface again.
	appletCount--;
	destroy();
    }


    /**
     * quit()
     */
    public void quit() {
	quit(false);
    }


    /**
     * getImage()
     */
    public Image getImage(URL url, String name) {
        URL u = null;
        try {
            u =  new URL(url, name);
        } catch(MalformedURLException mue) {
            System.err.println(mue);
            mainPanel.carolP.error("Malformed URL.");
        }
	return getImage(u);
    }


    /**
     * showDocument()
     */
    public void showDocument(URL url) {
	getAppletContext().showDocument(url);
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
	carolFrame.dispose();
	remove(field);
	mainPanel = null;

	// this applet is initialized again, so it no longer counts as running
	appletCount--;
	
	// init raises the count back to one and builds a new CarolFrame and status field; the earlier
	// ones are disposed of above.
	init();
    }

    /**
     * exec()
     */
    public Process exec(String command) throws IOException {
	// Always null here; callers must not expect a Process from the applet.
	return null;
    }

}
