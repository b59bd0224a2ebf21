/*
 * Hosts the main panel and status line and runs one low-priority background thread that carries
 * out one queued action at a time. A caller first sets the parameter fields an action needs, such
 * as localGifFileName and sourceOrTarget. It then calls startActionThread with a type code, which
 * locks the UI through waitMessage and wakes the thread. run() dispatches on actionType to carolP,
 * its canvases, resultElements, io or the menu's gel series, then suspends itself and calls
 * lastMessage to release the UI.
 */
package de.alvevik.inf.Carol.Matching;

import de.alvevik.inf.Carol.IO.ServerIO;

import javax.swing.JFrame;

public class CarolFrame extends JFrame implements Runnable {

  /**
   * Background worker created in the constructor; run() keeps looping only while this field still
   * refers to the running thread.
   */
  Thread actionThread;
  /**
   * True while the worker should wait for the next action; it is cleared under this object's
   * monitor in startActionThread and starts true so the thread parks right after start.
   */
  boolean actionThreadSuspended;
  /**
   * Action codes stored in actionType and dispatched by run(); each code decides which parameter
   * fields are read, e.g. LOADLOCALGIF reads localGifFileName and sourceOrTarget.
   */
  static final byte COPYFILETOSERVER = 1;
  static final byte LOADLOCALGIF     = 2;
  static final byte LOADLOCALSPOTS   = 3;
  static final byte LOADDATABASEITEM = 4;
  static final byte SPOTDETECTION    = 5;
  static final byte LOADSPOTSAFTERDETECTION = 6;
  static final byte LOADGLOBALMATCH  = 7;
  static final byte SAVEGLOBALMATCH  = 8;
  static final byte GLOBALMATCH      = 9;
  static final byte LOCALMATCH       = 10;
  static final byte LOADURLGIF       = 11;
  static final byte GELSERIES_LOAD   = 12;
  static final byte GELSERIES_SETTARGET = 13;
  static final byte GELSERIES_AUTOMATCH = 14;
  static final byte MASTER_GEL_START = 15;
  static final byte MASTER_GEL_EXIT = 16;
  static final byte MASTER_SETTARGET = 17;
  static final byte MASTER_LOAD = 18;

  /**
   * 0 matches no case, so a wakeup with it does no work and only calls lastMessage.
   */
  byte actionType=0;
  public static final byte SOURCE = 0;
  public static final byte TARGET = 1;

  /**
   * Action parameters; set them before startActionThread, because run() reads them only once the
   * worker wakes.
   */
  String localFileName, 
    serverFileName;
  String copymessage;
  String localGifFileName;
  String localSpotFileName;
  String databaseItem;
  String globalMatchFileName;
  String gifURL;
  String gelSeriesName;
  int gelSeriesTarget;
  int masterMatches; // Number of matches expected for loading of a master.
  boolean gelSeriesAutoMatch;
  boolean extendGlobalMatch;

  boolean withoutGifSending;
  /**
   * Index into carolP.canvasP, SOURCE (0) or TARGET (1), used by the canvas actions and by
   * LOADURLGIF.
   */
  byte sourceOrTarget;

  public MainPanel    mainPanel;
  public CarolP        carolP;
  public GeneralOptions menu;
  public ServerIO      io;
  public StatusLine statusLine;

  public boolean gelseriesMode, masterGelMode;

  /**
   * mainPanel.carolP must already exist, since carolP, io and the new menu are all taken from it.
   */
  public CarolFrame(String title, MainPanel mainPanel) {
    super(title);
    
    statusLine = new StatusLine(mainPanel);
 
    // add gif panel and status panel to frame
    getContentPane().add("South", statusLine);
    getContentPane().add("Center", mainPanel);

    this.mainPanel = mainPanel;
    carolP = mainPanel.carolP;
    io = mainPanel.carolP.io;
    
    // add menu
    setResizable(false);
    // The menu is stored back on mainPanel as well, so the frame and the panel share one
    // GeneralOptions instance.
    mainPanel.menu = new GeneralOptions(mainPanel.carolP, this);
    setJMenuBar(mainPanel.menu);
    menu = mainPanel.menu;

    gelseriesMode = false;
    masterGelMode = false;

    // Now, that we have initialized carolP and its menu, 
    // we create the actionThread and start it:
    actionThread = new Thread(this);
    actionThreadSuspended = true;
    // Because actionThreadSuspended is already true, the thread starts and then blocks in wait()
    // until the first startActionThread.
    actionThread.start();
  }
  
  /**
   * Blocks interaction before waking the worker; the matching lastMessage is called by run() once
   * the action has finished.
   */
  public void startActionThread(byte actionType) {
    this.actionType=actionType;
    carolP.waitMessage();
    synchronized(this) {
      actionThreadSuspended = false;
      notifyAll();
    }
  }
 
  public void run() {
    // Low priority keeps the long server and matching work from starving the GUI thread.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    while (Thread.currentThread() == actionThread ) {
      try {
	// Pauses 100 ms on each pass, then waits on this monitor until startActionThread clears the
	// flag and calls notifyAll.
	Thread.currentThread().sleep(100);
	synchronized(this) {
	  while (actionThreadSuspended) {
	    wait();
	  }
	}
      } catch (InterruptedException e) {
	// do nothing 
      }
      
      switch (actionType) {
      case COPYFILETOSERVER: 
      //inform the server of the new file.
      mainPanel.carolP.io.copyFileToServer(serverFileName, localFileName, copymessage);
      break;
      case LOADLOCALGIF:
      //draw a gif on the client and, if needed, generate a mask and inform the server.
      carolP.canvasP[sourceOrTarget].LoadLocalGif(localGifFileName, true);
      break;
      case LOADLOCALSPOTS:
      carolP.canvasP[sourceOrTarget].LoadLocalSpots(localSpotFileName);
      break;
      case LOADDATABASEITEM:
        carolP.canvasP[sourceOrTarget].LoadDatabaseItem(databaseItem);
        break;
      case SPOTDETECTION:
	carolP.canvasP[sourceOrTarget].SpotDetection(withoutGifSending);
	break;
      case LOADSPOTSAFTERDETECTION:
	carolP.canvasP[sourceOrTarget].LoadSpotsAfterDetection();
	break; 
      case LOADGLOBALMATCH:
	carolP.resultElements.LoadGlobalMatch(globalMatchFileName);
	break; 
      case SAVEGLOBALMATCH:
        // The matching history is fetched from the server into resultElements before they are
        // written to the file.
        carolP.io.sendMatchingHistoryToClient(carolP.resultElements);
	carolP.resultElements.SaveGlobalMatch(globalMatchFileName); 
	break;
      case GLOBALMATCH:
	carolP.StartGlobalMatch(extendGlobalMatch);
	break;
      case LOCALMATCH:
	carolP.StartLocalMatch();
	break;
      case LOADURLGIF:
	menu.LoadURLGif(gifURL,sourceOrTarget);
	break;
      // When auto matching is requested, it runs after the series is loaded and before
      // InitGelSeries.
      case GELSERIES_LOAD:
	menu.gelseries.LoadGelSerie(gelSeriesName);
	if (gelSeriesAutoMatch) {
	  menu.gelseries.AutoMatch();
	}
	menu.gelseries.InitGelSeries();
	break;
      case GELSERIES_SETTARGET:
	menu.gelseries.LoadGelSeriesTargetGel(gelSeriesTarget);
	break;
      case GELSERIES_AUTOMATCH:
	menu.gelseries.AutoMatch();
	menu.gelseries.InitGelSeries();
	break;
      case MASTER_GEL_START:
	menu.gelseries.MasterGelStart(masterMatches);
	break;
      case MASTER_GEL_EXIT:
	menu.gelseries.MasterGelExit();
	break;
      case MASTER_SETTARGET:
	menu.gelseries.LoadMasterTargetGel(gelSeriesTarget);
	break;
      case MASTER_LOAD:
	menu.gelseries.LoadMaster();
	break;
      }
      // Re-arms the wait so the next pass parks again, and the lastMessage below undoes the
      // waitMessage from startActionThread.
      actionThreadSuspended = true;
      // here we should have an id indicating who asked for a wait message ...
      // and then compare this id here ...

      carolP.lastMessage();
    }
  }
}
