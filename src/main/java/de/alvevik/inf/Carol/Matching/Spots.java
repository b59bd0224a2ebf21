package de.alvevik.inf.Carol.Matching;

import de.alvevik.inf.Carol.Detection.Regions;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

/** Maintains a set of protein spots.
 */

public class Spots {

  // Global constants.
  public static final Spot EMPTYSPOT = new Spot(-1,-1,-1,-1);
  static final Dimension crossDim = new Dimension(2,2); // size of a cross

  /**
   * Null until one of the load methods runs, and again after delete(). elementAt, size, indexOf
   * and addSpot throw NullPointerException while it is null.
   */
  private Vector spots;
  int minIntensity = 10;
  /**
   * After any load this is the same Vector as spots, so addDrawSpot would append into spots
   * itself. Call newDrawSpots first to get a separate list.
   */
  private Vector drawSpots;

  boolean loaded = false;

  double maxX, maxY, minX, minY;
  GelCanvas canvas;
  CarolP carolP;

  public Spots (GelCanvas canvas, CarolP carolP) {
    this.canvas = canvas;
    this.carolP = carolP;
  }

  /**
   * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
   */
  public int round (double f) {
    return (int)Math.round(f);
  }

  /** Delete all spots.
   */
  public void delete () {
    spots = null;
    loaded = false;
  }

  public Spot elementAt (int index) {
    return (Spot) spots.elementAt (index);
  }

  public int size () {
    return spots.size();
  }

  public int indexOf (Spot spot) {
    return spots.indexOf (spot);
  }

  /** Add a new spot to Spots.
   *  (spot numbers are counted starting with 0)  */
  public void addSpot (double x, double y, double intensity, int index) {
    Spot spot = new Spot (x, y, intensity, index);
    spots.addElement (spot);
  }

  /** Add a spot to the list of spots which are to be displayed.
     @param index spot number (counted from zero) in set of all spots
  */
  public void addDrawSpot (int index) {
    // Indices at or past the end are silently ignored. A negative index makes Vector.elementAt
    // throw ArrayIndexOutOfBoundsException.
    if (index < spots.size()) drawSpots.addElement (spots.elementAt (index));
  }

  /** Create a new list of spots to be displayed.
   * @param initialCapacity initial Size of the new list
   * @param capacityIncrement capacity increment of the list
   */
  public void newDrawSpots (int initialCapacity, int capacityIncrement) {
    drawSpots = new Vector (initialCapacity, capacityIncrement);
  }

  /** Set the current drawSpots to all spots of intensity at least threshold.
   */
  public void setDrawSpots (int threshold) {
    // With nothing loaded, the previous drawSpots is left unchanged. Spots equal to the threshold
    // are included.
    if (spots != null) {
      drawSpots = new Vector(100,100);
      for (int i=0; i < spots.size(); i++) {
        // add those which exceed the threshold value:
        if (((Spot)spots.elementAt(i)).dintens >= threshold)
          drawSpots.addElement (spots.elementAt(i));
      }
    }
  }

  public void loadDatabase (String filename) {
    // spots is replaced before the io call and aliased into drawSpots only afterwards, so both
    // refer to the list as io left it.
    spots = new Vector (100,100);
    System.out.println("loading server spots: data/" + filename + ".spot");
    carolP.io.loadServerSpotFile(filename + ".spot", true);
    if (canvas.type == 0) // source gel
       carolP.io.initSource (canvas);
    else
       carolP.io.initTarget (canvas);
    drawSpots = spots;
    // loaded is set last, so print draws nothing until the whole load has run.
    loaded = true;
  }

  /** Start with an empty spot list and let io initialize it.
   */
  public void loadTmp () {
    spots = new Vector (100,100);
    if (canvas.type == 0) // source gel
       carolP.io.initSource (canvas);
    else
       carolP.io.initTarget (canvas);
    drawSpots = spots;
    loaded = true;
  }

  /** Load spots for gel i of current gel series.
   */
  public void loadGelSeriesSpots (int gelIndex) {
    spots = new Vector (100,100);
    carolP.io.loadGelSeriesSpots (canvas, gelIndex);
    drawSpots = spots;
    loaded = true;
  }

  /** Load spot data from local file.
   */
  public void loadLocal (String filename) {
    spots = new Vector (100,100);

    // Read the file.
    Regions regions = new Regions();
    regions.load (filename);
    carolP.io.sendRegions (regions);

    if (canvas.type == 0) // source gel
       carolP.io.initSource (canvas);
    else
       carolP.io.initTarget (canvas);
    drawSpots = spots;
    loaded = true;
  }

  public void setBoundingBox (double minX, double minY,
                              double maxX, double maxY) {
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
  }

  /** Print all drawSpots on the graphics g.
      @param mode  0 = circle representation
                   1 = cross representation
                   2 = cross representation and with index
  */
  public void print (Graphics g, byte mode) {
    // delete() clears this flag, which stops print from walking drawSpots.
    if (loaded) {
      g.setColor (canvas.SPOTCOLOR);
      for (int i=0; i < drawSpots.size(); i++) {
        // Any mode other than 0, 1 or 2 draws nothing. Mode 2 labels each spot with its position
        // in drawSpots, not in spots.
        if (mode == 0)
          ((Spot)drawSpots.elementAt (i)).printCircle (g, canvas);
        else if (mode == 1)
          ((Spot)drawSpots.elementAt (i)).print (g, canvas, false);
        else if (mode == 2) // print with index
          ((Spot)drawSpots.elementAt (i)).printWithIndex (g, canvas, false, i);
      }
    }
  }

} //--- end of class Spots ---
