package de.alvevik.inf.Carol.Matching;

import de.alvevik.inf.Carol.IO.ServerIO;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Is used to provide a common SOURCE/TARGET interface. */

public class CarolP extends JPanel {
  public static final long SLEEP_INTERVAL=100; // time interval between two checks of the gel-status
  public static final boolean JAVA_VERSION_1_0=System.getProperty("java.version").startsWith("1.0");

  static final int MAXZOOM=250; // maximal zoom-factor in percent of the gels is 250
  static final int GRID=5;      // zooming is done in the steps of 5%

  public static final byte SOURCE=0;  // the sourcegel is referenced by this index
  public static final byte TARGET=1;

  /**
   * START is 0, so (status & START) == START always holds and checkStatus(START) is always true.
   */
  static final byte START = 0;       // start and finish
  /**
   * FILE_LOADED[i] is GIF_LOADED[i] | SPOTS_LOADED[i]: 1|2 = 3 for SOURCE, 4|8 = 12 for TARGET.
   */
  static final byte[] FILE_LOADED = {3,12}; // file loaded and mask generated

  public static final byte[] GIF_LOADED   = {1,4};  // gif is loaded
  public static final byte[] SPOTS_LOADED = {2,8};  // spot mask generated

  /**
   * 3 | 12 = 15, meaning all four load bits of both gels are set.
   */
  static final byte FILES_LOADED       = 15;    // files loaded and mask generated, sum over SOURCE and TARGET =gifloaded+file_loaded

  static final byte QUERYREGION_SELECTED = 16;  

  /**
   * 31 = 15 | 16: both files loaded and a query region selected.
   */
  static final byte   QUERY_START      = 31;   // start of interactive query
  static final byte   RESULTS          = 32;

  static final byte GLOBALRESULTS      = 64;

  public MainPanel  mainPanel;
  public Differences differences;
  public boolean	isAnApplet;
  public CarolFrame carolFrame;
  /**
   * Bit set built from the flags above; test it with checkStatus().
   */
  public byte status;
  boolean waiting=false;

  public GelCanvas[]      canvasP=new GelCanvas[2];
  public JScrollPane[]    scrollcanvasP=new JScrollPane[2];
  public StatusBar[]      genInfo=new StatusBar[2];
  public SpecialOptions   specialOps;
  public JPanel[]         panel=new JPanel[2];
  /**
   * Canvas status from before match mode; exitMatchMode() writes it back.
   */
  public byte []lastCanvasStatus=new byte[2];  // used to remember old canvas status.
  public ServerIO io;
  Cursor lastCursor;
  public ResultElements resultElements;
  MessageWindow errorWindow;
  public GoBackPanel goBackPanel;
  public int waitMessageCount=1;// Since the constructor is called during a
                                // wait message, 1 means we are the last one
                                // !!! waitMessageCount is only atomic if called from one thread!
  boolean extendGlobalMatch = false;

  /**
   * Connects to the server and reads its parameters before any canvas is built. status starts at
   * START.
   */
  public CarolP(MainPanel mainPanel,Differences differences,boolean isAnApplet,Parameters p,String host,int port) { 

    System.out.println("Starting CarolP....");

    // overhead to connect to the gel-server
    this.mainPanel=mainPanel;
    this.differences=differences;
    this.isAnApplet=isAnApplet;
    this.resultElements=new ResultElements(this);
    status=START;
    io=new ServerIO();
    io.connect(host,port,this);
    io.getCarolParameters();
    p.addAll();
    
    //Get screen-size.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    System.out.println("ScreenSize=" + screenSize);

    // Each gel view gets 45% of the screen width and the screen height minus 350; for example,
    // 1280x1024 gives 576x674.
    Dimension canvaspSize=new Dimension((int) (screenSize.width*0.45),
					(screenSize.height-350));

    canvasP[SOURCE]=new GelCanvas(this,SOURCE);
    canvasP[TARGET]=new GelCanvas(this,TARGET);

    scrollcanvasP[SOURCE]=new JScrollPane(canvasP[SOURCE]);
    scrollcanvasP[SOURCE].setMinimumSize(canvaspSize);
    scrollcanvasP[SOURCE].setPreferredSize(canvaspSize);
    scrollcanvasP[SOURCE].setMaximumSize(canvaspSize);
    scrollcanvasP[TARGET]=new JScrollPane(canvasP[TARGET]);
    scrollcanvasP[TARGET].setMinimumSize(canvaspSize);
    scrollcanvasP[TARGET].setPreferredSize(canvaspSize);
    scrollcanvasP[TARGET].setMaximumSize(canvaspSize);

    // We setup a gridbaglayout:
    // panel[SOURCE] displays goBackPanel, panel[TARGET] displays specialOps,
    // each followed by
    // scrollcanvasP[i]
    // genInfo[i]

    for (byte i=0;i<2;i++) {
      GridBagLayout gbl=new GridBagLayout();
      GridBagConstraints gbc=new GridBagConstraints();
      gbc.fill=GridBagConstraints.NONE;
      gbc.gridwidth=GridBagConstraints.REMAINDER;
	
      panel[i]=new JPanel();
      panel[i].setLayout(gbl);
	
      // specialOps is created in the SOURCE pass because the TARGET pass adds it and reads its
      // resultOps.
      if (i==0) {
        specialOps=new SpecialOptions(this);
	goBackPanel=new GoBackPanel(this,i);
	gbc.anchor=GridBagConstraints.SOUTH;
	gbl.setConstraints(goBackPanel,gbc);
        panel[i].add(goBackPanel);
      } else {
	gbc.anchor=GridBagConstraints.SOUTH;
	gbl.setConstraints(specialOps,gbc);
	panel[i].add(specialOps);
        resultElements.resultOps=specialOps.resultOps;
	/* Now the resultOps are available and hence may be initialized
	   in the resultElements-Object ! */
      }

      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(scrollcanvasP[i], gbc);
      panel[i].add(scrollcanvasP[i]);

      genInfo[i]=new StatusBar(this,i);
      gbl.setConstraints(genInfo[i], gbc);
      panel[i].add(genInfo[i]);
      

      // initially no spot mask is loaded:
      genInfo[i].showMode((byte) 0,false);
      genInfo[i].validate();
    }

    add(panel[0]);
    add(panel[1]);

  } // end of constructor CarolP

  /**
   * Blocks all interactions and waits until lastMessage() is called.
   **/
  public void waitMessage() {
    // Calls made while already waiting change nothing here; nesting is tracked only through
    // waitMessageCount.
    if (!waiting) { //catches events after forced termination of threads
      waiting=true;
      differences.showStatus("Please wait.");
      switchCursor(new Cursor(Cursor.WAIT_CURSOR));
      mainPanel.menu.disableMenu();
      specialOps.disableButtons();
      goBackPanel.disableButtons();
      canvasP[SOURCE].disableCanvas();
      canvasP[TARGET].disableCanvas();
      validate();
    }
  }


  /**
   * Some calls to <code>waitMessage()</code> can overlap, 
   * if on one is started by a thread which is called
   * from another thread's <code>waitMessage()</code>.<br>
   * To account for that we keep track of the nesting
   * with <code>waitMessageCount</code> and prevent nesting
   * from causing an <code>enableMenu()</code> during
   * the <code>waitMessage()</code> from the other thread.<br>
   * <code>waitMessageCount</code> is initialized with 1 because CarolP()
   * should only be constructed from a thread which is under 
   * <code>waitMessage()</code>.
   **/
  public void resetWaitMessageCount(){
    waitMessageCount=1;
  }
  
  /**
   * increment the <code>waitMessageCount</code>. 
   **/
  public void incWaitMessageCount(){
    waitMessageCount++;
  }
  
  /**
   * increment the <code>waitMessageCount</code>.
   **/
  public void incWaitMessageCount(int i){
    waitMessageCount+=i;
  }
  
  /**
   * Enable interaction again. For a detailed description, 
   * see <code>resetWaitMessageCount()</code>.
   **/
  public void lastMessage(){
    System.out.println("lastMessage: WaitMessageCount="+waitMessageCount);
    // At 2 or more only the count drops. At 1 or less interaction is restored and the count stays
    // unchanged.
    if ( waitMessageCount>=2 ){
      // somebody else is "waiting", so don't
      // enable interaction now:
      waitMessageCount--;
    } else {
      differences.showStatus("Ready.");
      waiting=false;
      switchCursor(lastCursor);
      mainPanel.menu.enableMenu();
      specialOps.enableButtons();
      goBackPanel.enableButtons();
      canvasP[SOURCE].enableCanvas();
      canvasP[TARGET].enableCanvas();
      validate();
    }
  }

  /**
   * Resetting the count to 1 makes the following lastMessage() always re-enable interaction,
   * whatever nesting was outstanding.
   */
  public void error(String s) {
    errorWindow = new MessageWindow(this, s);
    errorWindow.setVisible(true);
    resetWaitMessageCount();
    lastMessage();
  }

  /**
   * Check, if the given flag of the gel-status is set.
   **/
  public boolean checkStatus(byte b) {
    // True only if every bit of b is set; for a mask like FILES_LOADED, all four load bits must be
    // present.
    return (status & b) == b;
  }
  
  /**
   * Sets c on the frame and keeps the previous cursor in lastCursor for lastMessage() to restore.
   * carolFrame is never assigned in this class and must be set before the first call.
   */
  public void switchCursor(Cursor c) {
    if(carolFrame.getCursor().getType()!=Cursor.WAIT_CURSOR)
      lastCursor=carolFrame.getCursor();
    carolFrame.setCursor(c);
  }
  
  public String getHost() {
	return differences.getCodeBase().getHost();
  }
  

  /**
   * Start the local matching: <br>
   * - do the matching<br>
   * - display spot info<br>
   * - turn of enlarged spot display<br>
 **/
    
  public void StartLocalMatch(){

    // Local matching turns off both zoom menu entries.
    mainPanel.menu.setMatchMode(true);

    //zoom-buttons make no sense in local matching:
    mainPanel.menu.zoomM[0].setEnabled(false);
    mainPanel.menu.zoomM[1].setEnabled(false);

    genInfo[SOURCE].showMode((byte) 0,false);
    genInfo[TARGET].showMode((byte) 0,false);

    //update the next/prev-buttons & zoom-buttons:
    //rankL is essential for tab3:
    specialOps.resultOps.rankL.setText("rank:");

    //show the result selector and enable next/prev:
    specialOps.resultOps.showAll.setVisible(true);
    specialOps.resultOps.changeStatus(specialOps.resultOps.next,true);
    specialOps.resultOps.changeStatus(specialOps.resultOps.prev,true);

    // No it's time to match:
    System.err.println("Starting io.localMatch");
    if (io.localMatch(resultElements)) { 
      // There is a match:
      status|=RESULTS;
      // Canvas status is saved before being set to RESULTS for local results; exitMatchMode()
      // restores it.
      lastCanvasStatus[SOURCE]=canvasP[SOURCE].status;
      canvasP[SOURCE].status=GelCanvas.RESULTS; 
      lastCanvasStatus[TARGET]=canvasP[TARGET].status;
      canvasP[TARGET].status=GelCanvas.RESULTS; 
      specialOps.resultOps.zoomGlobal();
      goBackPanel.cardLayout.show(goBackPanel, "backP");
      goBackPanel.isShowing=goBackPanel.backP;
      // Special Options Panel:
      ((CardLayout) specialOps.getLayout()).show(specialOps, "resultOps");
    } else {
      //nothing:
      lastCanvasStatus[SOURCE]=canvasP[SOURCE].status;
      lastCanvasStatus[TARGET]=canvasP[TARGET].status;
      goBackPanel.cardLayout.show(goBackPanel, "backP");
      goBackPanel.isShowing=goBackPanel.backP;
      ((CardLayout) specialOps.getLayout()).show(specialOps, "noMatchP");
    }
  }

  
  /**
   * Start the global matching:<br>
   * - do the matching.<br>
   * - display spot info<br>
   * - turn of enlarged spot display<br>
   * - zoom to global view.<br>
   **/
  public void StartGlobalMatch( boolean extend ) {
    mainPanel.menu.setMatchMode(true);
    // Saving is enabled only when both gels have both a gif name and a spot file name.
    if ( canvasP [ CarolP.SOURCE ] . gifname != null && canvasP [ CarolP.TARGET ] . gifname != null
    	&& canvasP [ CarolP.SOURCE ] . spotfilename != null 
	&& canvasP [ CarolP.TARGET ] . spotfilename != null  ) {
      System.out.println("Enabling saveMatching.");
      System.out.println("gifname[0]="+canvasP [ CarolP.SOURCE ].gifname);
      System.out.println("gifname[1]="+canvasP [ CarolP.TARGET ].gifname);
      System.out.println("spotname[0]="+canvasP [ CarolP.SOURCE ].spotfilename);
      System.out.println("spotname[1]="+canvasP [ CarolP.TARGET ].spotfilename);
      //Enable save-option:
      mainPanel.menu.saveMatching.setEnabled( true );
    }

    genInfo[SOURCE].showMode((byte) 0,false);
    genInfo[TARGET].showMode((byte) 0,false);

    //update the next/prev-buttons & zoom-buttons:
    //rankL is essential for tab3:
    specialOps.resultOps.rankL.setText("extension:");

    //hide result selector:
    specialOps.resultOps.showAll.setVisible(false);

    // Extending adds one extension to the current result. A fresh match resets the counts to 0 and
    // disables next/prev.
    if ( extend ) {
      resultElements.maxNumberOfExtensions ++;
      resultElements.incNumberOfExtensions( false );
    } else {
      resultElements.maxNumberOfExtensions=0;
      resultElements.setNumberOfExtensions( 0 , false );
      specialOps.resultOps.changeStatus(specialOps.resultOps.next,false);
      specialOps.resultOps.changeStatus(specialOps.resultOps.prev,false);
    }

    //
    // No it's time to match:
    //
    System.err.println("Starting io.globalMatch:"+extend);
    if ( extend )
      io.extendMatch(resultElements,goBackPanel.speculativeExtend.isSelected());
    else
      io.globalMatch(resultElements);

    status|=GLOBALRESULTS;
    //remember the old canvas status only when entering the global result mode.
    if ( canvasP[SOURCE].status != GelCanvas.GLOBALRESULTS )
    {
      System.out.println("remembering lastCanvasStatus[SOURCE]");
      lastCanvasStatus[SOURCE]=canvasP[SOURCE].status;
      canvasP[SOURCE].status=GelCanvas.GLOBALRESULTS;
    }
    if ( canvasP[TARGET].status != GelCanvas.GLOBALRESULTS )
    {
      System.out.println("remembering lastCanvasStatus[TARGET]");
      lastCanvasStatus[TARGET]=canvasP[TARGET].status;
      canvasP[TARGET].status=GelCanvas.GLOBALRESULTS;
    }
    specialOps.resultOps.zoomGlobal();
    // In gel series mode the extend and results controls are enabled instead of switching the
    // goBackPanel card, and the pair shown counts as matched.
    if ( carolFrame.gelseriesMode ) {
      goBackPanel.changeStatus(goBackPanel.gs_extend,true);
      goBackPanel.gs_resultsAndEdit.setEnabled( true );
      mainPanel.menu.gelseries.matched[mainPanel.menu.gelseries.currentGel-1]=true;
    } else {
      goBackPanel.showGlobalMatchButtons();
      goBackPanel.cardLayout.show(goBackPanel, "backP");
      goBackPanel.isShowing=goBackPanel.backP;
    }
    ((CardLayout) specialOps.getLayout()).show(specialOps, "resultOps");    
  } // end of StartGlobalMatch



  public void printStatus() {
    // START is 0, so this branch always prints START.
    if ( (status & START ) == START )
      System.err.print("START ");
    else
      System.err.print("      ");
    if ( (status & GIF_LOADED[SOURCE] ) == GIF_LOADED[SOURCE] )
      System.err.print("GIF_LOADED[0] ");
    else
      System.err.print("              ");
    if ( (status & GIF_LOADED[TARGET] ) == GIF_LOADED[TARGET] )
      System.err.print("GIF_LOADED[1] ");
    else
      System.err.print("              ");
    if ( (status & SPOTS_LOADED[SOURCE] ) == SPOTS_LOADED[SOURCE] )
      System.err.print("SPOTS_LOADED[0] ");
    else
      System.err.print("                ");
    System.err.println();
    if ( (status & SPOTS_LOADED[TARGET] ) == SPOTS_LOADED[TARGET] )
      System.err.print("SPOTS_LOADED[1] ");
    else
      System.err.print("                ");
    if ( (status & QUERYREGION_SELECTED ) == QUERYREGION_SELECTED )
      System.err.print("QUERYREGION_SELECTED ");
    else
      System.err.print("                     ");
    if ( (status & RESULTS ) == RESULTS )
      System.err.print("RESULTS ");
    else
      System.err.print("        ");
    if ( (status & GLOBALRESULTS ) == GLOBALRESULTS )
      System.err.print("GLOBALRESULTS ");
    else
      System.err.print("              ");
    System.err.println();
    System.err.println();
  }; // printStatus

  /**
   * Exit the match-mode and change menu and go/localmatch/globalmatch panel.
   **/
  public void exitMatchMode() {
    //reset the ResultOps, including the disabled next/prev-buttons,
    // prepare for next matching and show the zoom-buttons and zoom factors again.
    specialOps.resultOps.resetZoom();

    //switch go/next/prev into go-mode:
    // disable OK/Cancel.
    goBackPanel.hideGlobalMatchButtons();
    goBackPanel.resetResultsAndEditChoice();

    // remove matching-dependent selections from the menu:
    mainPanel.menu.setMatchMode(false);

    //Disable save-option:
    mainPanel.menu.saveMatching.setEnabled( false );

    //restore last zoomlevels:
    mainPanel.menu.oldZoom();
    mainPanel.menu.oldIntensity();
    //restore last genInfo view mode:
    genInfo[SOURCE].showMode(genInfo[SOURCE].lastMode,true);
    genInfo[TARGET].showMode(genInfo[TARGET].lastMode,true);

    // Restores the statuses saved when match mode was entered.
    canvasP[SOURCE].status=lastCanvasStatus[SOURCE];
    canvasP[TARGET].status=lastCanvasStatus[TARGET];
	  
    System.err.println("Status vorher:");
    printStatus();

    // RESULTS wins if both result flags are set. Leaving local results puts QUERYREGION_SELECTED
    // back; leaving global results only clears GLOBALRESULTS.
    if ( (status & RESULTS ) == RESULTS ) {
      status &= ~RESULTS;
      status |= QUERYREGION_SELECTED;
    } else {
      status &= ~GLOBALRESULTS;
    }

    System.err.println("Status nachher:");
    printStatus();

    //revive the hrz-menu
    goBackPanel.cardLayout.show(goBackPanel, "goP");
    goBackPanel.isShowing=goBackPanel.goP;
	  
    // Drops every match result so the next matching starts empty; matchIndex -1 means no match is
    // selected.
    resultElements.globalMatches[SOURCE] = null;
    resultElements.globalMatches[TARGET] = null;
    resultElements.oldGlobalMatches[SOURCE] = null;
    resultElements.oldGlobalMatches[TARGET] = null;
    resultElements.unmatchedSourceSpots[SOURCE] = null;
    resultElements.unmatchedSourceSpots[TARGET] = null;
    resultElements.unmatchedTargetSpots[SOURCE] = null;
    resultElements.unmatchedTargetSpots[TARGET] = null;
    resultElements.matches = null;
    resultElements.matchIndex = -1;
    resultElements.status=ResultElements.ZGLOBAL;
    resultElements.hilighted[SOURCE] = Spots.EMPTYSPOT;
    resultElements.hilighted[TARGET] = Spots.EMPTYSPOT;
    
    // re-enable the specialOps -- including the result-ops:
    ((CardLayout) specialOps.getLayout()).show(specialOps,"emptyP");

    //disable next/prev and select the global zoom:
    specialOps.resultOps.changeStatus(specialOps.resultOps.next,false);
    specialOps.resultOps.changeStatus(specialOps.resultOps.prev,false);
    specialOps.resultOps.zglobal.setSelected( true );

    // trying to get the full info back into the query panel
    canvasP[SOURCE].queryElements.computeNewPattern();

    // re-print all canvases
    canvasP[SOURCE].paintNew();
    canvasP[TARGET].paintNew();

  }  // end of exitMatchMode

} //end of class
