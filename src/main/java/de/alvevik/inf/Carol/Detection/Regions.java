/*
 * Keeps a growable, ordered list of detected Region objects, with lookup by position or by a pixel
 * inside a clip rectangle, and loading and saving through LocalIO or ServerIO. Both load methods
 * call deleteAll first and then set loaded, and deleteAll only empties the list when loaded is
 * set, so regions added before any load survive it. Positions returned by findRegion or indexOf
 * match elementAt and deleteRegion only until the list is changed.
 */
package de.alvevik.inf.Carol.Detection;

import de.alvevik.inf.Carol.IO.LocalIO;
import de.alvevik.inf.Carol.IO.ServerIO;

import java.awt.Component;
import java.util.Vector;

public class Regions {

    /**
     * Raw Vector holding Region objects only; elementAt casts each entry back to Region. It starts
     * with capacity 100 and grows by 100.
     */
    private Vector regions;
    /**
     * Set by both load methods and cleared by deleteAll.
     */
    boolean loaded = false;
    
    public Regions() {
        regions = new Vector(100,100);
    }
    
    public void deleteAll() {
        
        if (loaded) regions.removeAllElements();
        loaded = false;
        
    }
    
    public void deleteRegion(Region r) {
        // If r is not in the list, indexOf gives -1 and removeElementAt throws
        // ArrayIndexOutOfBoundsException.
        regions.removeElementAt(regions.indexOf(r));        
    }

    public Region elementAt(int pos) {
        return (Region) regions.elementAt(pos);
    }

    public int size() {
        return regions.size();
    }

    /**
     * Counts spots over every projection of every region, not just the current one. For example,
     * one region with one projection of 3 spots plus one with projections of 2 and 4 spots gives
     * 9.
     */
    public int nrAllSpots() {
        int nr=0;
        for (int i=0; i<regions.size(); i++) {
            Region r = (Region)regions.elementAt(i);
            for (int pro=0; pro<r.getNrPro(); pro++) {
                nr+=r.getNrSpots(pro);
            }
        }
        return nr;
    }

    public int indexOf(Region r) {
        return regions.indexOf(r);
    }

    /**
     * Builds a region whose only projection, 0, is also its current one, with type 0 and one DSpot
     * that refers back to the region.
     */
    public void addRegion(int x1, int y1, int a, int b, int nr_border, int intensity, int[] pixels) {
        Region r = new Region();
        DSpot s = new DSpot(x1,y1,a,b,nr_border,r,intensity,pixels);
        r.setPro(0); //current
        r.setNrPro(1);
        r.setType(0);
        r.addProSpot(0,s);
        regions.addElement(r);
    }

    public void addRegion(Region r) {
        regions.addElement(r);
    }

    /**
     * A spot matches only if its centre lies strictly inside (x1,y1)-(x2,y2) and its pixel list
     * contains pixel. Only current-projection spots are checked, and regions without them are
     * skipped. Returns the first matching region's position, or -1.
     */
    public int findRegion(int pixel, int x1, int y1, int x2, int y2) {
        for (int i=0; i<regions.size(); i++) {
            Region r = (Region) regions.elementAt(i);
            DSpot[] dspots = r.getCurrentProSpots();
            for (int j=0; dspots!=null && j<dspots.length; j++) {
                DSpot s = dspots[j];
                if (s.x>x1 && s.y>y1 && s.x<x2 && s.y<y2) {
                    for (int k=0; k<s.pixels.length; k++) {
                        if (s.pixels[k] == pixel) {
                            return i;//return regionID
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same search as findRegion, but returns the matching spot itself, or null.
     */
    public DSpot findSpot(int pixel, int x1, int y1, int x2, int y2) {
        for (int i=0; i<regions.size(); i++) {
            Region r = (Region) regions.elementAt(i);
            DSpot[] dspots = r.getCurrentProSpots();
            for (int j=0; dspots!=null && j<dspots.length; j++) {
                DSpot s = dspots[j];
                if (s.x>x1 && s.y>y1 && s.x<x2 && s.y<y2) {
                    for (int k=0; k<s.pixels.length; k++) {
                        if (s.pixels[k] == pixel) {
                            return s;//return DSpot
                        }
                    }
                }
            }
        }
        return null;
    }


    public void load(String filename) {
        deleteAll();
        LocalIO.loadRegions(filename,this);
        loaded = true;
    }

    public void load(Component c, ServerIO sio) {
        deleteAll();
        // Replaces the Vector with the one ServerIO returns, so the list and its growth settings
        // are whatever that call provides.
        regions = sio.getRegions(c);
        loaded = true;
    }

    public void save(String filename) {
        LocalIO.saveRegions(filename, this);
    }

    public void saveOld(String filename) {
        LocalIO.saveOldSpots(filename, this);
    }

    
}
