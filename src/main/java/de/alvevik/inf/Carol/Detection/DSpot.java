package de.alvevik.inf.Carol.Detection;

import java.awt.Point;
import java.util.Arrays;
import java.util.Vector;

/**
  * DSpot
  * Storing information for one spot in DetectionFrame
  */

public class DSpot {

    public double x, y, intensity;
    public int elli_x, elli_y;
    public Region region;
    public int nr_border;
    public int[] pixels;

    /**
     * Empty Constructor
     */
    public DSpot() {
	this(0.0, 0.0, 0.0, 0, 0, 0, null);
    }


    /**
     * Constructor without region
     */
    public DSpot(double x, double y, double intensity, int elli_x, int elli_y,
		 int nr_border, int[] pixels) {
	this.x = x;
	this.y = y;
	this.intensity = intensity;
	this.elli_x = elli_x;
	this.elli_y = elli_y;
	this.nr_border = nr_border;
	this.pixels = pixels;
    }


    /**
     * Constructor with region
     */
    public DSpot(double x, double y, double intensity, int elli_x, int elli_y,
		 Region region, int nr_border, int[] pixels) {
	this.x = x;
	this.y = y;
	this.intensity = intensity;
	this.elli_x = elli_x;
	this.elli_y = elli_y;
	this.region = region;
	this.nr_border = nr_border;
	this.pixels = pixels;
    }


    /**
     * Constructor
     * when chosing manual detection and no model
     */
    public DSpot(int x, int y, int elli_x, int elli_y, 
		 DetectionFrame detectionFrame) {
	// Pixel indices are row * diameter + column, with diameter taken as the image width.
	int diameter = detectionFrame.imagePanel.width();
	// Half-axes are elli_x/2 and elli_y/2, while the loops span ±elli_x and ±elli_y. For elli_x =
	// 4, a = 2, so on row j = 0 only |i| ≤ 2 passes. A zero axis makes the centre test 0/0 = NaN,
	// which leaves the region empty.
	float a = (float) elli_x / 2, b = (float) elli_y / 2;
	Vector region = new Vector(50, 50);
	for(int i=-elli_x; i<=elli_x; i++)
	    for(int j=-elli_y; j<=elli_y; j++)
		if(i*i / (a*a) + j*j / (b*b) <= 1.0)
		    region.addElement(new Integer((y + j)*diameter + (x + i)));

	// Only the computed values are copied; the region field is not set here and stays null.
	DSpot dspot = detectionFrame.io.calcSpotProperties(region);
	this.x = dspot.x;
	this.y = dspot.y;
	this.intensity = dspot.intensity;
	this.elli_x = dspot.elli_x;
	this.elli_y = dspot.elli_y;
	this.nr_border = dspot.nr_border;
	this.pixels = dspot.pixels;
    }


    /**
     * sort_pixels
     * sorts the pixels of a newly calculated spot and the 
     * mean region of the model.
     */
    public int[] sort_pixels(int[] newpixels, int[] modelpixels) {
	// The result has room for the model pixels plus every new pixel, and is cut to the pixels
	// actually put in.
	int[] result = new int[modelpixels.length + newpixels.length];
	// at first, all pixels of the model are put into
	// the region. new pixels are added at the end of the
	// array.
	for(int i=0; i<modelpixels.length; i++)
	    result[i] = modelpixels[i];
	int k = modelpixels.length;
	for(int i=0; i<newpixels.length; i++) {
	    boolean exists = false;
	    // Only the model part is searched, so a new pixel that is not in the model and appears
	    // twice is added twice.
	    for(int j=0; j<modelpixels.length; j++)
		if(newpixels[i] == result[j])
		    exists = true;
	    if(exists == false)
		result[k++] = newpixels[i];
	}
	return Arrays.copyOf(result, k);
    }

    /**
     * calc_border
     * calculates the border for a spot (only used
     * in manual detection)
     */
    public int[] calc_border(int[] spotpixels, int diameter) {
	// Requires at least one pixel. Index p gives x = p % diameter and y = p / diameter; for
	// example, 1234 with diameter 100 is (34, 12).
	int min_x = 1000000, max_x = -1, min_y = 1000000, max_y = -1;
	for(int i=0; i<spotpixels.length; i++) {
	    if(spotpixels[i] % diameter < min_x)
		min_x = spotpixels[i] % diameter;
	    if(spotpixels[i] % diameter > max_x)
		max_x = spotpixels[i] % diameter;
	    if(spotpixels[i] / diameter < min_y)
		min_y = spotpixels[i] / diameter;
	    if(spotpixels[i] / diameter > max_y)
		max_y = spotpixels[i] / diameter;
	}
	// These are the bounding-box extents; x from 30 to 34 gives width 5.
	int width = max_x - min_x + 1;
	int height = max_y - min_y + 1;
	int bordersize = 2 * width + 2 * height;

	Point[] max_xs = new Point[height];
	Point[] min_xs = new Point[height];
	Point[] max_ys = new Point[width];
	Point[] min_ys = new Point[width];

	// The start values lose to any real pixel, so each row and column keeps its outermost pixel.
	for(int i=0; i<height; i++) {
	    max_xs[i] = new Point(-1, 0);
	    min_xs[i] = new Point(100000, 0);
	}
	for(int i=0; i<width; i++) {
	    max_ys[i] = new Point(0, -1);
	    min_ys[i] = new Point(0, 100000);
	}

	for(int i=0; i<spotpixels.length; i++) {
	    int x = spotpixels[i] % diameter;
	    int y = spotpixels[i] / diameter;
	    if(x > max_xs[y - min_y].x) {
		max_xs[y - min_y].x = x;
		max_xs[y - min_y].y = y;
	    }
	    if(x < min_xs[y - min_y].x) {
		min_xs[y - min_y].x = x;
		min_xs[y - min_y].y = y;
	    }
	    if(y > max_ys[x - min_x].y) {
		max_ys[x - min_x].x = x;
		max_ys[x - min_x].y = y;
	    }
	    if(y < min_ys[x - min_x].y) {
		min_ys[x - min_x].x = x;
		min_ys[x - min_x].y = y;
	    }
	}
	// The order is rightmost per row, leftmost per row, bottom per column, then top per column,
	// with each index added only once.
	Vector border = new Vector(10, 10);
	for(int i=0; i<height; i++) {
	    Integer i_max_xs = new Integer(max_xs[i].y * diameter + max_xs[i].x);
	    if(!border.contains(i_max_xs))
		border.addElement(i_max_xs);
	}
	for(int i=0; i<height; i++) {
	    Integer i_min_xs = new Integer(min_xs[i].y * diameter + min_xs[i].x);
	    if(!border.contains(i_min_xs))
		border.addElement(i_min_xs);
	}
	for(int i=0; i<width; i++) {
	    Integer i_max_ys = new Integer(max_ys[i].y * diameter + max_ys[i].x);
	    if(!border.contains(i_max_ys))
		border.addElement(i_max_ys);
	}
	for(int i=0; i<width; i++) {
	    Integer i_min_ys = new Integer(min_ys[i].y * diameter + min_ys[i].x);
	    if(!border.contains(i_min_ys))
		border.addElement(i_min_ys);
	}
	// bordersize is not used; the array is sized by the collected border.
	int[] only_border = new int[border.size()];
	for(int i=0; i<border.size(); i++)
	    only_border[i] = ((Integer) border.elementAt(i)).intValue();

	return only_border;
    }
}
