package de.alvevik.inf.Carol.Matching;

/**
 * Like java.awt.Point, but with double x and y.
 */
public class DPoint {
	public double x,y;
	public DPoint(double x,double y) {
		this.x=x;
		this.y=y;
	}
}
