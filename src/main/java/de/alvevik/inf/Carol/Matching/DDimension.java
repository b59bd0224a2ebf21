/*
 * Mutable pair of double width and height, a floating-point size.
 */
package de.alvevik.inf.Carol.Matching;

public class DDimension {
	public double width,height;
	public DDimension(double w,double h) {
		this.width=w;
		this.height=h;
	}
}
