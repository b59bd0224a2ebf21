/*
 * Manages a series of up to five gel images, named gel0.gif to gel4.gif with matching .spot files
 * in one directory, and the matchings between them. LoadGelSerie must run first: it counts the
 * files, uploads spots and any stored matchings to the server through carolFrame.io, and sets
 * nrgels. InitGelSeries then keeps gel 0 on the left canvas while LoadGelSeriesTargetGel steps the
 * right canvas through gels 1 to nrgels-1, saving the open matching before each switch.
 * MasterGelStart and LoadMaster instead show master.gif on the left and step through gels with
 * LoadMasterTargetGel, until MasterGelExit returns to series mode. seriesdir, nrgels and
 * currentGel are shared by all of these methods.
 */
package de.alvevik.inf.Carol.Matching;

import de.alvevik.inf.Carol.Detection.Regions;
import de.alvevik.inf.Carol.IO.LocalIO;

import java.awt.CardLayout;
import java.io.File;

import javax.swing.JOptionPane;

public class GelSeries {
    /**
     * Fixed upper limit of gels per series. The match arrays hold one entry fewer, and their index
     * i carries the file name of gel number i+1.
     */
    final static int NUMBEROFGELS = 5;
    /**
     * Folder under the working directory where named series are kept; LoadGelSerie appends the
     * series name to it.
     */
    final static String GELSERIESDIR = "GelSeries";

    public CarolFrame carolFrame;	

    /**
     * Number of consecutive gel images found, counting up from gel0.gif. It stays 0 until
     * LoadGelSerie runs, so before then every gel index fails the range checks.
     */
    public int nrgels;
    public int nrspots;
    public String[] gifFileName = new String[NUMBEROFGELS];   // gel0.gif ....  gel4.gif 
    public String[] spotFileName = new String[NUMBEROFGELS];  // gel0.spot ... gel4.spot 
    /**
     * Gel number n uses index n-1; for example gel 3 maps to gel3.match at index 2.
     */
    public String[] matchFileName = new String[NUMBEROFGELS-1]; // gel1.match ... gel4.match
    public String[] masterMatchFileName = new String[NUMBEROFGELS-1]; // master1.match ... master4.match
    public String masterGifFileName = "master.gif"; 
    public String masterSpotFileName = "master.spot"; 

    /**
     * Prefix joined directly to every file name, so it must end with a separator; LoadGelSerie
     * builds it that way.
     */
    public String seriesdir;
    /**
     * Gel shown on the right canvas, from 1 to nrgels-1, or -1 while no pair is open; saveMatch
     * does nothing at -1.
     */
    public int currentGel;

    /**
     * Set when a match file was uploaded or after AutoMatch, and cleared by each LoadGelSerie.
     */
    public boolean[] matched = new boolean[NUMBEROFGELS-1]; // has gel no.i been matched with gel no. i+1 ?

    File lastdirectory = new File("dummy");

    public GelSeries(CarolFrame carolFrame) {
	this.carolFrame = carolFrame;

	// Filename initialization
	for(int i = 0; i < NUMBEROFGELS; i++) {
	    // For example, i = 2 yields gel2.gif and gel2.spot.
	    gifFileName[i] = new String("gel" + i + ".gif");
	    spotFileName[i] = new String("gel" + i + ".spot");
	}
	for(int i = 0; i < NUMBEROFGELS - 1 ; i++) {
	    matchFileName[i] = new String("gel" + (i + 1) + ".match");
	    masterMatchFileName[i] = new String("master" + (i + 1) + ".match");
	    matched[i] = false;	
	}

	// While empty, every path resolves against the process working directory.
	seriesdir = "";

	currentGel = -1;
    }


    /**
     * Switches the frame into gel series mode and shows gel 0 on the left and gel 1 on the right.
     * It needs a loaded series with nrgels of at least 2; otherwise the final call only prints an
     * error.
     */
    public void InitGelSeries() {
	// Switch to gel series mode
	carolFrame.gelseriesMode = true;
	carolFrame.mainPanel.menu.setMatchMode(true);
	carolFrame.mainPanel.menu.saveMatching.setEnabled(true);
	carolFrame.carolP.genInfo[0].showMode((byte) 0, false);
	carolFrame.carolP.genInfo[1].showMode((byte) 0, false);
	carolFrame.carolP.specialOps.resultOps.rankL.setText("extension:");
	carolFrame.carolP.specialOps.resultOps.showAll.setVisible(false);

	carolFrame.carolP.goBackPanel.cardLayout.show(carolFrame.carolP.goBackPanel, "gsP"); 	
	carolFrame.carolP.goBackPanel.initGelSeriesCard();
	carolFrame.carolP.canvasP[0].LoadLocalGif(seriesdir + gifFileName[0], true);
	carolFrame.carolP.canvasP[0].LoadGelSeriesSpots(0);
	LoadGelSeriesTargetGel(1); 
    }


    /**
     * Sends the matching history to the client and writes it to the file of currentGel, where gel
     * n uses matchFileName[n-1]. Nothing happens while no pair is open or the history is empty.
     */
    public void saveMatch() {
	if(currentGel != -1 && carolFrame.carolP.resultElements.history != null && carolFrame.carolP.resultElements.history.length > 0) {
	    carolFrame.io.sendMatchingHistoryToClient(carolFrame.carolP.resultElements);
	    carolFrame.carolP.resultElements.SaveGlobalMatch(seriesdir + matchFileName[currentGel-1]);
	}
    }	


    /**
     * The parameter shadows the field. The field changes only after the range check and after
     * saveMatch, so the save still goes to the file of the gel being left.
     */
    public void LoadGelSeriesTargetGel(int currentGel) {
	if(currentGel < 1 || currentGel >= nrgels) {
	    System.out.println("Error: Can not load gel number " + currentGel + ".);");
	    return;
	}

	saveMatch();

	// LoadTargetGel
	carolFrame.carolP.canvasP[1].LoadLocalGif(seriesdir + gifFileName[currentGel], true);
	carolFrame.carolP.canvasP[1].LoadGelSeriesSpots(currentGel);


	this.currentGel = currentGel;
	// Prev is disabled at gel 1 and next at the last gel; with nrgels = 4, gel 3 disables next.
	if(currentGel == 1) {
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.gs_prev_gel, false);
	} else {
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.gs_prev_gel, true);
	}
	if(currentGel == nrgels-1) {
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.gs_next_gel, false);
	} else {
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.gs_next_gel, true);
	}
	carolFrame.carolP.goBackPanel.gs_gelnr.setText(String.valueOf(currentGel));

	// LoadMatchingData
	if(carolFrame.io.loadGelSeriesMatch(carolFrame.carolP.resultElements,currentGel - 1)) {
	    //Set ResultOps
	    carolFrame.carolP.resultElements.resultOps.next.setEnabled(false);
	    // The highest extension step is the history length minus one; 4 entries allow steps 0 to
	    // 3, and step 3 is shown. A single entry leaves only step 0, so prev is disabled too.
	    if(carolFrame.carolP.resultElements.history.length > 1) {
		carolFrame.carolP.resultElements.maxNumberOfExtensions = carolFrame.carolP.resultElements.history.length - 1;
		carolFrame.carolP.resultElements.setNumberOfExtensions(carolFrame.carolP.resultElements.history.length - 1,false);
	    } else {
		carolFrame.carolP.resultElements.resultOps.prev.setEnabled(false);
		carolFrame.carolP.resultElements.maxNumberOfExtensions = 0;
		carolFrame.carolP.resultElements.setNumberOfExtensions(0,false);
	    }
	    // Shown quality is half the matchingTable length; 40 entries display 20.
	    carolFrame.carolP.resultElements.resultOps.quality.setText(String.valueOf(carolFrame.carolP.resultElements.matchingTable.length / 2));
	    carolFrame.carolP.resultElements.resultOps.resetZoom();
	    carolFrame.carolP.mainPanel.menu.setMatchMode(true);
	    carolFrame.carolP.mainPanel.menu.saveMatching.setEnabled(true);
	    carolFrame.carolP.genInfo[0].showMode((byte) 0, false);
	    carolFrame.carolP.genInfo[1].showMode((byte) 0, false);
	    carolFrame.carolP.specialOps.resultOps.rankL.setText("extension:");
	    carolFrame.carolP.specialOps.resultOps.showAll.setVisible(false);
	    // OR keeps the other status bits of carolP.
	    carolFrame.carolP.status |= CarolP.GLOBALRESULTS;
	    // The old status is stored only when it is not already GLOBALRESULTS. A repeated load would
	    // otherwise overwrite the saved value with GLOBALRESULTS itself.
	    if(carolFrame.carolP.canvasP[0].status != GelCanvas.GLOBALRESULTS) {
		carolFrame.carolP.lastCanvasStatus[0] = carolFrame.carolP.canvasP[0].status;
		carolFrame.carolP.canvasP[0].status = GelCanvas.GLOBALRESULTS;
	    }
	    if(carolFrame.carolP.canvasP[1].status != GelCanvas.GLOBALRESULTS) {
		carolFrame.carolP.lastCanvasStatus[1] = carolFrame.carolP.canvasP[1].status;
		carolFrame.carolP.canvasP[1].status = GelCanvas.GLOBALRESULTS;
	    }
	    carolFrame.carolP.resultElements.resultOps.zoomGlobal();
	    ((CardLayout)carolFrame.carolP.specialOps.getLayout()).show(carolFrame.carolP.specialOps,"resultOps");  
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.gs_extend, true);
	    carolFrame.carolP.goBackPanel.gs_resultsAndEdit.setEnabled(true);
	} else {
	    ((CardLayout)carolFrame.carolP.specialOps.getLayout()).show(carolFrame.carolP.specialOps,"emptyP");  
	    carolFrame.carolP.mainPanel.menu.saveMatching.setEnabled(false);
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.gs_extend, false);
	    carolFrame.carolP.resultElements.resultOps.zoomGlobal();
	    carolFrame.carolP.goBackPanel.gs_resultsAndEdit.setEnabled(false);
	    carolFrame.carolP.resultElements.unmatchedSourceSpots[0] = null;
	    carolFrame.carolP.resultElements.unmatchedSourceSpots[1] = null;
	    carolFrame.carolP.resultElements.unmatchedTargetSpots[0] = null;
	    carolFrame.carolP.resultElements.unmatchedTargetSpots[1] = null;
	}
    }


    /**
     * A null name keeps the current seriesdir; otherwise it becomes user.dir/GelSeries/name/.
     * Counting stops at the first gap, so with gel0, gel1 and gel3 present nrgels is 2. With fewer
     * than two gels or a differing spot count, a dialog appears and the method returns before any
     * upload.
     */
    public void LoadGelSerie(String name) {
	// Parameter name:
	//     null (Load from  directory)
	//     subdirectory
	if(name != null) {
	    String userDir = System.getProperty("user.dir");
	    seriesdir = new String(userDir+File.separatorChar+GELSERIESDIR+File.separatorChar+name+File.separatorChar);
	}

	// Determine number of existing gels:	
	nrgels = 0;
	while(nrgels < NUMBEROFGELS && new File(seriesdir + gifFileName[nrgels]).exists()) {
	    nrgels++;
	}
	if(nrgels < 2) {
	    JOptionPane.showMessageDialog(null,"Not enough gels in serie", "Incomplete gel serie",JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// Determine number of existing spotfiles:
	nrspots = 0;
	while(nrspots < NUMBEROFGELS && new File(seriesdir + spotFileName[nrspots]).exists()) {
	    nrspots++;
	}
	// With 3 gels, both 2 spot files and 4 spot files are rejected.
	if(nrspots != nrgels) {
	    JOptionPane.showMessageDialog(null,"Not enough spot files in serie", "Incomplete gel serie",JOptionPane.ERROR_MESSAGE);
	    return; 
	}
	
	// Upload spot files:
	for(int i = 0; i < nrspots ; i++) {
	    Regions tmpRegs = new Regions();
	    tmpRegs.load(seriesdir + spotFileName[i]);
	    carolFrame.io.sendGelSeriesRegionsToServer(i,tmpRegs);
	}
	// Initialise other parameters on server side:
	carolFrame.io.initGelSeries(nrgels);

	// Upload all existing matchings:
	for(int i = 0; i < NUMBEROFGELS - 1; i++) {
	    matched[i] = false;
	}
	for(int i = 0; i < nrgels - 1; i++) {
	    if(new File(seriesdir + matchFileName[i]).exists()) {
		// resultElements serves as the carrier: each stored history is loaded into it and then
		// sent to the server under the same index.
		LocalIO.loadMatchingHistory(seriesdir+matchFileName[i],carolFrame.carolP.resultElements);
		carolFrame.io.sendGelSeriesMatchingToServer(i,carolFrame.carolP.resultElements);
		matched[i] = true;
	    } 
	}

	// With no pair open, the uploaded history now left in resultElements is not written back by
	// the next saveMatch.
	currentGel= -1;
    }


    /**
     * The server matches the whole series; every pair flag is then set without checking the
     * result.
     */
    public void AutoMatch() {
	carolFrame.io.GelSeriesAutoMatch(carolFrame.carolP.resultElements,nrgels);
	for(int i = 0; i < nrgels - 1; i++) {
	    matched[i] = true;
	}
    }

    /**
     * When nrgels is below 2 the loop is empty and the result is true.
     */
    public boolean checkAllMatched() {
	// make sure, all gelpairs have been matched

	for(int i = 0; i < nrgels-1; i++) {
	    if(!matched[i]) {
		return false;
	    }
	}
	return true;
    }


    /**
     * Enters master-gel mode: the server builds the master gel with the given algorithm and
     * master.gif goes on the left. Each master pair matching is then fetched into resultElements
     * and written to masterN.match.
     */
    public void MasterGelStart(int algorithm) {
	carolFrame.masterGelMode = true;
	carolFrame.io.GelSeriesMasterGelStart(algorithm);

	// Load master gif and spots
	carolFrame.carolP.canvasP[0].LoadLocalGif(seriesdir + masterGifFileName, false);
	carolFrame.carolP.canvasP[0].LoadGelSeriesSpots(-1);

	// Save all matchings (master gel pairs):
	for(int i = 0 ; i < nrgels - 1; i++) {
	    carolFrame.io.sendMasterMatchToClient(i);
	    // for saving afterwards:
	    carolFrame.carolP.canvasP[1].gifname = seriesdir + gifFileName[i+1];
	    carolFrame.carolP.canvasP[1].spotfilename = seriesdir + spotFileName[i+1];
	    carolFrame.carolP.resultElements.SaveGlobalMatch(seriesdir + masterMatchFileName[i]);
	}

	LoadMasterTargetGel(1);
	carolFrame.carolP.goBackPanel.cardLayout.show(carolFrame.carolP.goBackPanel, "masterP"); 	
    }


    /**
     * Works like LoadGelSeriesTargetGel but saves nothing and reads no local match file: the
     * matching for gel n comes from the server as master pair n-1, followed by the unmatched
     * spots, and the mg_ buttons are updated.
     */
    public void LoadMasterTargetGel(int currentGel) {
	if(currentGel < 1 || currentGel >= nrgels) {
	    System.out.println("Error: Can not load master gel number " + currentGel + ".);");
	    return;
	}

	carolFrame.carolP.canvasP[1].LoadLocalGif(seriesdir + gifFileName[currentGel], true);
	carolFrame.carolP.canvasP[1].LoadGelSeriesSpots(currentGel);

	this.currentGel = currentGel;
	if(currentGel == 1) {
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.mg_prev_gel, false);
	} else {
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.mg_prev_gel, true);
	}
	if(currentGel == nrgels-1) {
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.mg_next_gel, false);
	} else {
	    carolFrame.carolP.goBackPanel.changeStatus(carolFrame.carolP.goBackPanel.mg_next_gel, true);
	}
	carolFrame.carolP.goBackPanel.mg_gelnr.setText(String.valueOf(currentGel));


	// LoadMatchData:  (source= master.gel currentGel = master.gel currentgel + 1)
	carolFrame.io.sendMasterMatchToClient(currentGel-1);
	// LoadUnmatched spots
	carolFrame.io.sendUnmatchedSpotsToClient(carolFrame.carolP.resultElements);
	// Runs after both server transfers and before the repaints.
	carolFrame.carolP.resultElements.convertMatchingHistory();
	carolFrame.carolP.canvasP[0].paintNew();
	carolFrame.carolP.canvasP[1].paintNew();
	    
	//Set ResultOps:
	carolFrame.carolP.resultElements.resultOps.next.setEnabled(false);
	carolFrame.carolP.resultElements.resultOps.prev.setEnabled(false);
	// A master matching has a single step, so extension 0 is shown with prev and next both
	// disabled.
	carolFrame.carolP.resultElements.setNumberOfExtensions(0,false);
	carolFrame.carolP.resultElements.resultOps.quality.setText(String.valueOf(carolFrame.carolP.resultElements.matchingTable.length / 2));
	carolFrame.carolP.resultElements.resultOps.resetZoom();

	carolFrame.carolP.genInfo[0].showMode((byte) 0, false);
	carolFrame.carolP.genInfo[1].showMode((byte) 0, false);
	carolFrame.carolP.specialOps.resultOps.rankL.setText("extension:");
	carolFrame.carolP.specialOps.resultOps.showAll.setVisible(false);
	carolFrame.carolP.status |= CarolP.GLOBALRESULTS;
	

	// The saved status is replaced only when the canvas is not already showing global results, so
	// repeated loads keep the earlier status.
	if(carolFrame.carolP.canvasP[0].status != GelCanvas.GLOBALRESULTS) {
	    carolFrame.carolP.lastCanvasStatus[0] = carolFrame.carolP.canvasP[0].status;
	    carolFrame.carolP.canvasP[0].status = GelCanvas.GLOBALRESULTS;
	}
	if(carolFrame.carolP.canvasP[1].status != GelCanvas.GLOBALRESULTS) {
	    carolFrame.carolP.lastCanvasStatus[1] = carolFrame.carolP.canvasP[1].status;
	    carolFrame.carolP.canvasP[1].status = GelCanvas.GLOBALRESULTS;
	}
	((CardLayout)carolFrame.carolP.specialOps.getLayout()).show(carolFrame.carolP.specialOps,"resultOps");  
    }

    /**
     * Needs master.gif, master.spot and one masterN.match file for each gel 1 to nrgels-1; if any
     * is missing, a dialog appears and nothing loads. masterGelMode is set last here, whereas
     * MasterGelStart sets it first.
     */
    public void LoadMaster() {
	// is there a master match?
	boolean missing;
	missing =  false;
	if(!(new File(seriesdir + masterGifFileName)).exists())
	    missing = true;
	if(!(new File(seriesdir + masterSpotFileName)).exists())
	    missing = true;
	for(int i = 0; i < nrgels - 1 ; i++) {
	    if(!(new File(seriesdir + masterMatchFileName[i])).exists()) {
		missing = true;
		break;
	    }
	}
	
	if(missing) {
	    JOptionPane.showMessageDialog(null,"Master match not found", "Master match not found",JOptionPane.ERROR_MESSAGE);
	    return; 
	}
	
	carolFrame.io.sendMasterMatchToServer();
	carolFrame.carolP.canvasP[0].LoadLocalGif(seriesdir + masterGifFileName, false);
	carolFrame.carolP.canvasP[0].LoadGelSeriesSpots(-1);
	
	LoadMasterTargetGel(1);
	carolFrame.carolP.goBackPanel.cardLayout.show(carolFrame.carolP.goBackPanel, "masterP"); 	
	carolFrame.masterGelMode = true;
    }


    /**
     * The server is told first, then InitGelSeries reloads gel 0 and gel 1 in series mode.
     */
    public void MasterGelExit() {
	carolFrame.masterGelMode = false;
	carolFrame.io.GelSeriesMasterGelExit();
	InitGelSeries();
    }


}
