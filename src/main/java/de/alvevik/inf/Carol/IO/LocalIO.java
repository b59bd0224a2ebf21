/*
 * Static helpers that load images through AWT and read or write the plain-text spot, region and
 * matching-history files. saveRegions and loadRegions share one format: a header line with the
 * spot count and the region count, then a property line and a pixel line for each spot, then for
 * each region a property line and three lines of spot numbers. Spot numbers are assigned in write
 * order and the region lines refer back to them, so both methods must walk regions and
 * propagations in the same order. Failures are printed rather than thrown, and the loaders report
 * them by returning null or false, or by removing the regions they added.
 */
package de.alvevik.inf.Carol.IO;

import de.alvevik.inf.Carol.Detection.DSpot;
import de.alvevik.inf.Carol.Detection.Region;
import de.alvevik.inf.Carol.Detection.Regions;
import de.alvevik.inf.Carol.Matching.CarolP;
import de.alvevik.inf.Carol.Matching.ResultElements;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class to read and write locals files and some simple local file operations.
 *
 */

public class LocalIO{
    /**
     * load GIF images
     */
    public static Image loadGifImage(String fileName, Container container,
				     boolean offline){
	Image srcImage;

	try {
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    // Offline, the toolkit's getImage is used, which may hand back a shared image for the same
	    // name; otherwise createImage builds a new image.
	    if(offline){
		srcImage = toolkit.getImage(fileName);
	    }
	    else{
		srcImage = toolkit.createImage(fileName);
	    }
	    MediaTracker mediaTracker = new MediaTracker(container);
	    mediaTracker.addImage(srcImage, 1);
	    // Blocks until the tracker has finished with the image. An exception during loading or
	    // waiting returns null, while a load that ends with errors but raises no exception still
	    // returns the image.
	    mediaTracker.waitForAll();
	}
	catch (Exception e) {
	    srcImage = null;
	    System.out.println(e);
	}
	return srcImage;
    }

    /**
     * load GIF images from URL
     */
    public static Image loadURLImage(String fileName, Container container,
				     boolean online, CarolP carolp){
	Image srcImage;
	String sourcehost = carolp.getHost();

	System.err.println("Loading URL gif.");
	try {
	    // Paths are relative to the code base of carolp.differences: the two fixed host names add
	    // a gelmatching prefix, and online adds a data folder. For fileName a.gif, online on
	    // another host gives data/a.gif, and online on one of the named hosts gives
	    // gelmatching/data/a.gif.
	    if (sourcehost.equals("www.spotlab.example") ||
		sourcehost.equals("mirror.spotlab.example")) {
		if (online) {
		    System.out.println("/gelmatching/data/" + fileName);
		    srcImage = carolp.differences.getImage(carolp.differences.getCodeBase(), 
						   "gelmatching/data/" + fileName);
		} else {
		    System.out.println("/gelmatching/" + fileName);
		    srcImage = carolp.differences.getImage(carolp.differences.getCodeBase(), 
						   "gelmatching/" + fileName);
		}
	    } else {
		if (online) {
		    System.out.println("data/" + fileName);
		    srcImage = carolp.differences.getImage(carolp.differences.getCodeBase(), 
						   "data/" + fileName);
		} else {
		    System.out.println(fileName);
		    srcImage = carolp.differences.getImage(carolp.differences.getCodeBase(), 
						   fileName);
		}
	    }
	    MediaTracker mediaTracker = new MediaTracker(container);
	    mediaTracker.addImage(srcImage, 1);
	    mediaTracker.waitForAll();
	}
	catch (Exception e) {
	    // Any failure gives null, with no message.
	    srcImage = null;
	}
	return srcImage;
    }

    /**
     * load detected spots (regions and pixels)
     */
    public static void loadRegions(String spotfilename, Regions regions){
	Vector spots = new Vector(100, 100);
	int i = 0,
	    j = 0;
	int Regionsize = 0;
	int Allspotsize = 0;
	// The region count before loading, so that a failure removes only the regions this call
	// appended.
	int oldsize = regions.size();
	double intensity = 0;
	int elli_x = 0;
	int elli_y = 0;
	int border = 0;
	int regionnumber = 0;
	int spotnumber = 0;
	int type = 0;
	int propagated = 0;
	int nrpropagated = 0;
	double x = 0;
	double y = 0;
	Region region = null;
	int pnumber,
		nrProSpots0, nrProSpots1, nrProSpots2;
	int[] pixels = null;
	FileInputStream fis = null;
	BufferedReader in = null;
	StringTokenizer st = null;
	// read pixels from file
	System.out.println("spot file name: " + spotfilename);
	try {
	    fis = new FileInputStream(spotfilename);
	    in = new BufferedReader(new InputStreamReader(fis));
	    String line;
	    try {
		// The first line holds the total spot count and then the region count, and that many empty
		// regions are appended before any spot is read.
		line = in.readLine();
		st = new StringTokenizer(line);
		Allspotsize = new Integer(st.nextToken()).intValue();
		Regionsize = new Integer(st.nextToken()).intValue();
		// create regions
		for(i = 0; i < Regionsize; i++){
		    regions.addRegion(new Region());
		}
		// read spots in spots Vector
		for (i = 0; i < Allspotsize; i++) {
		    // Each spot takes two lines. The first holds spot number, region number, x, y,
		    // intensity, ellipse x, ellipse y, border and pixel count; the second holds the pixel
		    // values. The region number is used directly as an index into regions.
		    line = in.readLine();
		    st = new StringTokenizer(line);
		    spotnumber = new Integer(st.nextToken()).intValue();
		    regionnumber = new Integer(st.nextToken()).intValue();
		    x = new Double(st.nextToken()).doubleValue();
		    y = new Double(st.nextToken()).doubleValue();
		    intensity = new Double(st.nextToken()).doubleValue();
		    elli_x = new Integer(st.nextToken()).intValue();
		    elli_y = new Integer(st.nextToken()).intValue();
		    border = new Integer(st.nextToken()).intValue();
		    pnumber = new Integer(st.nextToken()).intValue();
		    line = in.readLine();
		    st = new StringTokenizer(line);
		    pixels = new int[pnumber];
		    for (j = 0; j < pnumber; j++) {
			pixels[j] = new Integer(st.nextToken())
			    .intValue();
		    }
		    // add spot to spot Vector
		    spots.addElement(new DSpot(x, y, intensity, 
					       elli_x, elli_y,
					       regions.elementAt(regionnumber),
					       border, pixels));
		}// all spots read into vector
		// Each region line holds its index, type, used propagation, number of propagations and the
		// spot counts of propagations 0, 1 and 2. Three lines follow with spot numbers that index
		// the spots read above.
		for (i = 0; i < Regionsize; i++){
		    line = in.readLine();
		    st = new StringTokenizer(line);
		    spotnumber = new Integer(st.nextToken()).intValue();
		    regionnumber = new Integer(st.nextToken()).intValue();
		    propagated = new Integer(st.nextToken()).intValue();
		    nrpropagated = new Integer(st.nextToken()).intValue();
		    nrProSpots0 = new Integer(st.nextToken()).intValue();
		    nrProSpots1 = new Integer(st.nextToken()).intValue();
		    nrProSpots2 = new Integer(st.nextToken()).intValue();
		    // add spots to region
		    region = regions.elementAt(i);
		    region.setPro(propagated);
		    region.setNrPro(nrpropagated);
		    region.setType(regionnumber);
		    // required
		    line = in.readLine();
		    st = new StringTokenizer(line);
		    for (j = 0; j < nrProSpots0; j++) {
			region.addProSpot(0, 
					  (DSpot) spots.elementAt(
						    new Integer(st.nextToken())
							.intValue()));
		    }
		    // The lines for propagations 1 and 2 are always consumed so the reader stays aligned
		    // with the next region, but each is parsed only when the region has more than one or
		    // two propagations; with nrpropagated 1 both are skipped.
		    line = in.readLine();
		    if (nrpropagated > 1) {
			st = new StringTokenizer(line);
			for (j = 0; j < nrProSpots1; j++) {
			    region.addProSpot(1, 
					      (DSpot) spots.elementAt(
							new Integer(st.nextToken())
							    .intValue()));
			}
		    }
		    line = in.readLine();
		    if (nrpropagated > 2) {
			st = new StringTokenizer(line);
			for (j = 0; j < nrProSpots2; j++) {
			    region.addProSpot(2, 
					      (DSpot) spots.elementAt(
							new Integer(st.nextToken())
							    .intValue()));
			}
		    }
		}
		in.close();
		fis.close();
	    } catch (java.io.EOFException ex) {
		System.out.println(ex);
		in.close();
	    } finally {
		in.close();
	    }
	} catch (java.io.IOException | RuntimeException ex) {
	    // A file that cannot be read to its end, or holds a malformed number, adds no regions.
	    System.out.println(ex);
	    // Removes the element at index oldsize until the size is back to oldsize, so regions
	    // present before the call stay.
	    while (regions.size() > oldsize)
		regions.deleteRegion(regions.elementAt(oldsize));
	}
    }

    /**
     * save detected spots
     */
    public static void saveRegions(String spotfilename, Regions regions) {
	File file = new File(spotfilename);
	DSpot[] rspots;
	Region region;
	int i, k, Allspotnumber;
	int propagated;
	try {
	    DataOutputStream out = 
		new DataOutputStream(new FileOutputStream(file));
	    // Header line: total spot count from nrAllSpots and the region count, as loadRegions reads
	    // them on its first line.
	    Allspotnumber = regions.nrAllSpots();
	    out.writeBytes(String.valueOf(Allspotnumber) + " " +
			   String.valueOf(regions.size()) + "\n");
	    // spots
	    k = 0;
	    // Spots are numbered by k from 0 across all regions, and within each region across
	    // propagations 0 to getNrPro()-1 in order. Each spot gets a property line in the field
	    // order loadRegions reads, followed by a pixel line.
	    for (i = 0; i < regions.size(); i++) {
		region = regions.elementAt(i);
		for(propagated = 0; 
		    propagated < region.getNrPro();
		    propagated++){
		    rspots = region.getProSpots(propagated);
		    for (int j = 0; j < rspots.length; j++) {
			out.writeBytes(
				       String.valueOf(k) + " " + 
				       String.valueOf(i) + " " + 
				       String.valueOf(rspots[j].x) + " " + 
				       String.valueOf(rspots[j].y) + " " + 
				       String.valueOf(rspots[j].intensity) + " " + 
				       String.valueOf(rspots[j].elli_x) + " " + 
				       String.valueOf(rspots[j].elli_y) + " " + 
				       String.valueOf(rspots[j].nr_border) + " " + 
				       String.valueOf(
						      rspots[j].pixels.length) + 
				       "\n");
			for (int l = 0; l < rspots[j].pixels.length; l++) {
			    out.writeBytes(
					   String.valueOf(rspots[j].pixels[l]) + 
					   " ");
			}
			// Ends the pixel line so the loader reads it with one readLine, even for a spot with
			// no pixels.
			out.writeBytes("\n");// requiered
			k++;
		    }
		}
	    }
	    // regions
	    k = 0;
	    // k restarts at 0, and each region writes consecutive numbers for its spot counts,
	    // following the order of the spot section. For example, a first region with 2 spots in
	    // propagation 0 and 1 in propagation 1 writes the lines "0 1 ", "2 " and an empty line.
	    for (i = 0; i < regions.size(); i++) {
		region = regions.elementAt(i);
		out.writeBytes(String.valueOf(i) + " " + 
			       String.valueOf(region.getType()) + " " + 
			       String.valueOf(region.getPro()) + " " + 
			       String.valueOf(region.getNrPro()) + " " + 
			       String.valueOf(region.getNrSpots(0)) + " " + 
			       String.valueOf(region.getNrSpots(1)) + " " + 
			       String.valueOf(region.getNrSpots(2)) + 
			       "\n");
		for(propagated = 0; 
		    propagated < 3;
		    propagated++){
		    // Exactly three lines are written per region, empty ones included, because loadRegions
		    // always consumes three.
		    if (region.getNrSpots(propagated) == 0) {
			out.writeBytes("\n");
		    } else {
			for (int j = 0; j < region.getNrSpots(propagated); j++) {
			    out.writeBytes(
					   String.valueOf(
							  k) + " ");
			    k++;
			}
			out.writeBytes("\n");
		    }
		}
	    }
	    out.close();
	}
	catch (IOException ioex) {
	    System.err.println("IOException during file access. " + ioex);
	}
    }
	
    /**
     * save spots that were here in the old GEL
     */
    public static void saveOldSpots(String spotfilename, Regions regions) {
	File file = new File(spotfilename);
	DSpot[] spots;
	Region region;
	int i, j;
	try {
	    DataOutputStream out = 
		new DataOutputStream(new FileOutputStream(file));
	    int spotnumber = 0;

	    for (i = 0; i < regions.size(); i++) {
		// for each region
		region = regions.elementAt(i);
		// Only the spots of the propagation the region uses are written, one "x y intensity" line
		// each, with no header.
		spots = region.getProSpots(region.getPro());// get spots of the
		// propagation actually used
		// for each spot
		for (j = 0; j < spots.length; j++) {
		    out.writeBytes(String.valueOf(spots[j].x) + " " + 
				   String.valueOf(spots[j].y) + " " + 
				   String.valueOf(spots[j].intensity) + 
				   "\n");
		}
	    }
	    out.close();
	}
	catch (IOException ex) {
	    System.err.println("IOException during file access. " + ex);
	}
    }

    /*
     * Load spots file.
     */
    public static Vector loadSpots(String spotfilename) {
	Vector spots = new Vector(100, 100);
	FileInputStream fis = null;
	int i;
	int x, y, intensity;
	int width, height;
	int border = 0;
	int pnumber;
	String line = null;
	int[] pixels;
	BufferedReader in = null;
	StringTokenizer st = null;
	try {
	    fis = new FileInputStream(spotfilename);
	    in = new BufferedReader(new InputStreamReader(fis));
	    try {
		// requiered
		line = in.readLine();
		// Each record is a line with x, y, intensity, width, height, pixel count and border (the
		// count comes before border here), then a line of pixel values, then one more line that is
		// read and discarded. Reading stops when readLine returns null at the start of a record.
		while (line != null) {
		    st = new StringTokenizer(line);
		    x = new Integer(st.nextToken()).intValue();
		    y = new Integer(st.nextToken()).intValue();
		    intensity = new Integer(st.nextToken()).intValue();
		    width = new Integer(st.nextToken()).intValue();
		    height = new Integer(st.nextToken()).intValue();
		    pnumber = new Integer(st.nextToken()).intValue();
		    border = new Integer(st.nextToken()).intValue();
		    line = in.readLine();
		    st = new StringTokenizer(line);
		    pixels = new int[pnumber];
		    for (i = 0; i < pnumber; i++) {
			pixels[i] = new Integer(st.nextToken()).intValue();
		    }
		    spots.addElement(new DSpot(x, y, intensity, width, height, 
					       border, pixels));
		    line = in.readLine();// requiered
		}
		in.close();
	    } 
	    catch (java.io.EOFException ex) {
		in.close();
		spots = null;
	    }
	} 
	catch (java.io.IOException ex) {
	    // A file that cannot be opened or read returns null instead of an empty vector.
	    spots = null;
	}
	return spots;
    }

    public static boolean CopyLocalFiles(File infile, 
					 File outfile){
	try{
	    // An existing output file is deleted first; any exception, including a missing input file,
	    // is printed and gives false.
	    if(outfile.exists()){
		outfile.delete();
	    }
	    FileInputStream in = new FileInputStream(infile);
	    FileOutputStream out = new FileOutputStream(outfile);
	    int read;
	    byte[] buffer = new byte[1024];
	    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
	    while((read = in.read(buffer)) != -1){
		out.write(buffer,0,read);
	    }
	    in.close();
	    out.close();
	    return true;
	}
	catch(Exception e){
	    System.out.println("Exception: "+e);
	    return false;
	}
    }

    public static boolean loadMatchingHistory(String filename, 
					      ResultElements resultel){
	File file = null;
	FileInputStream fis = null;
	BufferedReader in = null;
	StringTokenizer st = null;
	String line;
	int matchinglength;
	int historylength;
	int i,j;

	try{
	    file = new File(filename);
	    fis = new FileInputStream(file);
	    in = new BufferedReader(new InputStreamReader(fis));
	    // The first four lines are the source and target image names and spot file names, stored
	    // as read.
	    resultel.sourceGifname = in.readLine();
	    resultel.sourceSpotname = in.readLine();
	    resultel.targetGifname = in.readLine();
	    resultel.targetSpotname = in.readLine();
	    line = in.readLine();
	    st = new StringTokenizer(line);
	    matchinglength = new Integer(st.nextToken()).intValue();
	    resultel.matchingTable = new int[matchinglength];
	    j = 0;
	    // Each following line holds one pair, so matchinglength 6 reads three lines into indices 0
	    // to 5; an odd length such as 5 reads two lines and leaves the last entry 0.
	    for(i = 0; i < (matchinglength / 2) ;i++){
		line = in.readLine();
		st = new StringTokenizer(line);
		resultel.matchingTable[j++] = 
		    new Integer(st.nextToken()).intValue();
		resultel.matchingTable[j++] = 
		    new Integer(st.nextToken()).intValue();
	    }
	    line = in.readLine();
	    st = new StringTokenizer(line);
	    // The history count is on its own line, and all history values follow on the next line.
	    historylength = new Integer(st.nextToken()).intValue();
	    resultel.history = new int[historylength];
	    line = in.readLine();
	    st = new StringTokenizer(line);
	    for(i = 0; i < historylength ;i++){
		resultel.history[i] = 
		    new Integer(st.nextToken()).intValue();
	    }	    
	    in.close();
	    
	    return true;

	}
	catch(IOException | RuntimeException ioex){
	    // On failure the fields already read keep their new values and false is returned.
	    System.err.println("IOException during file access. " + ioex);
	    return false;
	}
	finally{
	    try{
		if(in != null) in.close();
	    }
	    catch(IOException ioex){
	    }
	}
    }
}
