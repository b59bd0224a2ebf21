// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

/**
 * One detected spot: centre, intensity, ellipse size and its pixels (y*W+x), border pixels first.
 */
class Spot {
    double x, y, intensity;
    int elliX, elliY, nrBorder;
    int[] pixels;

    Spot(double x, double y, double intensity, int elliX, int elliY, int nrBorder, int[] pixels) {
        this.x = x;
        this.y = y;
        this.intensity = intensity;
        this.elliX = elliX;
        this.elliY = elliY;
        this.nrBorder = nrBorder;
        this.pixels = pixels;
    }
}
