package de.alvevik.inf.Carol.Matching;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Das QueryElements speichert zum einen die Daten die sich auf das Pattern bzw. die Suchanfrage
 * beziehen, wie Query Regionen, Query Spots, Search Region, Landmarks und Patterns. Zum anderen
 * sind hier einige Methoden implementiert die zum Zeichnen dieser Elemente notig sind.
 */
public class QueryElements {
    /**
     * Smallest pattern size that enables the local step in goBackPanel.
     */
    static final int MIN_SPOTS_IN_PATTERN = 5;
    CarolP carolP;
    public GelCanvas canvas;
    //coordinates of current (un)defined query region
    DPoint regionPt1 = null;
    DPoint regionPt2 = null;
    //outline type of region
    byte regionType;
    //current query spots
    Vector querySpots;
    //current landmarks
    Vector landmarks;
    //currently marked landmark
    int halfLandmarkIndex = -1;
    //current pattern
    public Vector pattern;
    //show pattern option
    boolean patternOn = true;
    //true when region changes (pattern must be recomputed) during mouse-drag
    boolean patternSizeChanged = false;

    public QueryElements(CarolP cp, GelCanvas gc) {
        carolP = cp;
        canvas = gc;
        if (gc.type == 0) {
            querySpots = new Vector(20, 20);
            landmarks = new Vector(10, 10);
            // regionType matches the canvas status of the region drawn on this canvas:
            // FREE_QUERY_REGION for the query region on the left, SEARCH_REGION for the search
            // region on the right.
            regionType = GelCanvas.FREE_QUERY_REGION;
        } else {//right canvas shares the landmarks of the left one
            // The right canvas shares one landmark vector with the left canvas, so
            // canvasP[0].queryElements must already exist when this runs, and adding or removing a
            // landmark on either side changes both. querySpots stays null here, which is why other
            // methods null-check it.
            landmarks = otherQueryElements().landmarks;
            regionType = GelCanvas.SEARCH_REGION;
        }
    }//QueryElements

    private int round(double value) {
        return (int) Math.round(value);
    }//round

    /**
     * Loescht regionPt1, regionPt2, alle querySpots, alle landmarks und das pattern und setzt den
     * lokalen Status im goBackPanel auf false.
     */
    public void deleteAll() {
        regionPt1 = null;
        regionPt2 = null;
        if (querySpots != null)
            querySpots.removeAllElements();
        if (landmarks != null)
            landmarks.removeAllElements();
        halfLandmarkIndex = -1;
        if (pattern != null)
            pattern.removeAllElements();
        carolP.goBackPanel.changeStatus(carolP.goBackPanel.local, false);
    }//deleteAll

    /**
     * Setzt boolean patternOn, diese steuert, ob das pattern gezeichnet wird oder nicht.
     * @param b: boolean ob pattern angezeigt werden soll oder nicht
     */
    public void patternSwitch(boolean b) {
        if (b && !patternOn){//switch on
            patternOn = true;
            // Only a query region with both corners set fetches a pattern. QUERYREGION_SELECTED,
            // which enables the local step, is added only once the FILES_LOADED check passes and
            // the pattern holds at least MIN_SPOTS_IN_PATTERN spots. A smaller or missing pattern
            // disables the step.
            if (regionType == GelCanvas.FREE_QUERY_REGION
                    && regionPt1 != null && regionPt2 != null){
                //show pattern
                carolP.io.getPattern(this);
                patternSizeChanged = false;
                canvas.paintNew();
                if (carolP.checkStatus(CarolP.FILES_LOADED) && pattern != null && pattern.size() >= MIN_SPOTS_IN_PATTERN) {
                    carolP.status |= CarolP.QUERYREGION_SELECTED;
                    carolP.goBackPanel.changeStatus(carolP.goBackPanel.local, true);
                } else if (pattern == null || pattern.size() < MIN_SPOTS_IN_PATTERN)
                    carolP.goBackPanel.changeStatus(carolP.goBackPanel.local, false);
            }
        } else if (!b && patternOn){//switch off
            patternOn = false;
            // With the pattern dropped and patternOn false, drawAll skips it and computeNewPattern
            // rebuilds it only when the RESULTS status bit is set.
            pattern = null;
            canvas.paintNew();
        }
    }//patternSwitch

    /**
     * Berechnet Breite und Hoehe der Region aus regionPt1 und regionPt2.
     * @return gibt eine DDimension zurueck die die Breite und Hoehe des Rechtecks angibt
     */
    public DDimension regionDim() {//region dimension
        // Requires both corners to be set. The branch follows the x order, so width is never
        // negative; height takes the sign of the y difference in that same order.
        DDimension dim = new DDimension(0, 0);
        if (regionPt1.x < regionPt2.x){
            dim.width = regionPt2.x - regionPt1.x;
            dim.height = regionPt2.y - regionPt1.y;
        } else {
            dim.width = regionPt1.x - regionPt2.x;
            dim.height = regionPt1.y - regionPt2.y;
        }
        return dim;
    }//regionDim

    /**
     * Berechnete aus den Koordinaten der Region (normalisiert) und dem Bildausschnitt des Bildes
     * die Koordinaten die gezeichnet werden. Koordinaten auf dem Bild, nicht die tatsaechlichen.
     * @param loc an dieser Stelle wird das linke obere Eckpunkt der Region reingeschrieben
     * @param dim hier wird die Breite und Hoehe des Rechtecks gespeichert
     * @param abs um bestimmen zu koennen ob die Werte fuer direkte Darstellung auf dem Bild oder fuer
     * absolute Koordinaten des tatsaechlichen Bildes oder Gels.
     */
    public void computeDrawRegion(DPoint loc, DDimension dim, boolean abs) {
        // Corners are stored divided only by zFactor, so multiplying by zFactor gives zoomed
        // pixels; spot bounds are scaled by xFactor*zFactor into the same space. With abs true the
        // result is in the canvas's zoomed pixels; with abs false it is in gel coordinates. If a
        // corner is missing, loc and dim keep the caller's values. Example: zFactor 2, regionPt1
        // (10,40) and regionPt2 (30,20) give dim 40x40 and loc (20,40), the upper left corner.
        if (regionPt1 == null || regionPt2 == null)
            return; // don't draw region
        dim.width = Math.abs(regionPt2.x - regionPt1.x) * canvas.zFactor;
        dim.height = Math.abs(regionPt2.y - regionPt1.y) * canvas.zFactor;
        // set coord to upper left region corner
        if (regionPt1.x < regionPt2.x) {
            if (regionPt1.y < regionPt2.y) {
                loc.x = regionPt1.x * canvas.zFactor;
                loc.y = regionPt1.y * canvas.zFactor;
            } else {//regionPt1.y > regionPt2.y
                loc.x = regionPt1.x * canvas.zFactor;
                loc.y = regionPt1.y * canvas.zFactor - dim.height;
            }//if
        } else {//regionPt1.x > regionPt2.x
            if (regionPt1.y < regionPt2.y) {
                loc.x = regionPt1.x * canvas.zFactor - dim.width;
                loc.y = regionPt1.y * canvas.zFactor;
            } else {//regionPt1.y > regionPt2.y
                loc.x = regionPt1.x * canvas.zFactor - dim.width;
                loc.y = regionPt1.y * canvas.zFactor - dim.height;
            }//if
        }//if
        //clip region to the bounds of the spots
        double minX = canvas.spots.minX * canvas.xFactor * canvas.zFactor;
        double minY = canvas.spots.minY * canvas.yFactor * canvas.zFactor;
        double maxX = canvas.spots.maxX * canvas.xFactor * canvas.zFactor;
        double maxY = canvas.spots.maxY * canvas.yFactor * canvas.zFactor;
        if (loc.x < minX) {
            dim.width -= minX - loc.x;
            loc.x = minX;
        }
        if (loc.y < minY) {
            dim.height -= minY - loc.y;
            loc.y = minY;
        }
        if (loc.x + dim.width > maxX)
            dim.width = maxX - loc.x;
        if (loc.y + dim.height > maxY)
            dim.height = maxY - loc.y;
        if (!abs) {
            //fuer die Absoluten Werte, also tatsaechliche Koordinaten des Bildes oder Gels
            loc.x /= canvas.zFactor * canvas.xFactor;
            loc.y /= canvas.zFactor * canvas.yFactor;
            dim.width /= canvas.zFactor * canvas.xFactor;
            dim.height /= canvas.zFactor * canvas.yFactor;
        }//if
    }//computeDrawRegion

    /**
     * Zeichnet ein Rechteck an die Stelle die mittels computeDrawRegion berechnet wurde.
     * @param g das Graphics in das die Region gezeichnet wird.
     */
    public void drawRegion(Graphics g) {
        if (regionPt1 != null && regionPt2 != null){
            g.setPaintMode();
            g.setColor(GelCanvas.REGIONCOLOR);
            DPoint loc = new DPoint(0, 0);
            DDimension dim = new DDimension(0, 0);
            computeDrawRegion(loc, dim, true);
            g.drawRect(round(loc.x), round(loc.y), round(dim.width),
                    round(dim.height));
        }//if
    }//drawRegion

    public void computeNewPattern() { computeNewPattern(patternSizeChanged); }//computeNewPattern
    /**
     * The no-argument form reuses the stored flag. The pattern is recomputed only for the left
     * canvas. That happens when the option is on, RESULTS is clear, the region changed and status
     * has reached FILES_LOADED. It also happens whenever RESULTS is set and no pattern exists yet.
     * The flag is cleared only after a recomputation.
     */
    public void computeNewPattern(boolean b){
        patternSizeChanged = b;
        if ( (patternOn && canvas.type == 0 &&
                !carolP.checkStatus(CarolP.RESULTS) && patternSizeChanged
                && carolP.status >= CarolP.FILES_LOADED)
                || //to ensure that pattern is computed, when complete
                (pattern == null && carolP.checkStatus(CarolP.RESULTS)
                && canvas.type == 0) ) {
            carolP.io.setQueryRegion(this);
            carolP.io.getPattern(this);
            patternSizeChanged = false;
        }//if
    }//computeNewPattern

    /**
     * Zeichnet Region, Query Spots und Landmarks und, wenn eine Query Region definiert wurde,
     * das Pattern.
     * @param g das Graphics
     */
    public void drawAll(Graphics g, boolean flag) {
        if (flag && regionPt1 != null)
            drawRegion(g);
        if (querySpots != null)
            for (int i = 0; i < querySpots.size(); i++) {
                g.setColor(GelCanvas.QUERYSPOTCOLOR);
                ((Spot) querySpots.elementAt(i)).printQuerySpot(g, canvas, false);
            }//for
        if (landmarks != null)
            for (int i = 0; i < landmarks.size(); i++) {
                g.setColor(GelCanvas.LANDMARKCOLOR);
                ((Spot[]) landmarks.elementAt(i))[canvas.type].print(g, canvas, false);
            }//for
        // Runs on every repaint, so a region change flagged in patternSizeChanged becomes a new
        // pattern at the next paint.
        computeNewPattern();
        // The pattern is drawn only on the left canvas. It is drawn when status bit RESULTS is set,
        // or when the option is on and the region is complete; a query region needs both corners.
        if (pattern != null && canvas.type == 0
                && (carolP.checkStatus(CarolP.RESULTS) || patternOn
                && regionPt1 != null
                && (regionType != GelCanvas.FREE_QUERY_REGION || regionPt2 != null)) )
            for (int i = 0; i < pattern.size(); i++) {
                g.setColor(GelCanvas.PATTERNCOLOR);
                ((Spot) pattern.elementAt(i)).print(g, canvas, false);
            }//for
    }//drawAll

    public QueryElements otherQueryElements() {
        return otherCanvas().queryElements;
    }//otherQueryElements

    public DPoint centerOfRegion() {
        // Requires both corners. They carry no zFactor, so dividing by xFactor and yFactor gives
        // gel coordinates.
        return new DPoint((regionPt1.x + regionPt2.x) / (2 * canvas.xFactor),
                (regionPt1.y + regionPt2.y) / (2 * canvas.yFactor));
    }//centerOfRegion

    public GelCanvas otherCanvas() {
        // Only two canvases: type 0 pairs with canvasP[1], any other type with canvasP[0].
        if (canvas.type == 0)
            return carolP.canvasP[1];
        else
            return carolP.canvasP[0];
    }//otherCanvas

    public void setHalfLandmark(boolean isMeta, int x, int y){
        // A left click clears and repaints any earlier mark first, because the mark is painted
        // straight onto the canvas and drawAll never redraws it. The click is converted to gel
        // coordinates: x 200, zFactor 2 and xFactor 0.5 give 200 / 1 = 200.
        if (!isMeta){
            if (halfLandmarkIndex >= 0){
                halfLandmarkIndex = -1;
                canvas.paintNew();
            }//if
            halfLandmarkIndex = carolP.io.nearest(canvas.type,
                    x / (canvas.zFactor * canvas.xFactor),
                    y / (canvas.zFactor * canvas.yFactor));
            // Only an index inside canvas.spots becomes a mark; anything else leaves no mark.
            if (halfLandmarkIndex >= 0 && halfLandmarkIndex < canvas.spots.size()){
                Graphics g = canvas.getGraphics();
                g.setColor(GelCanvas.LANDMARKCOLOR);
                canvas.spots.elementAt(halfLandmarkIndex)
                        .print(g, canvas, true);	//draw landmark spot in symbol for it
            } else {
                halfLandmarkIndex = -1;
                System.err.println("Error receiving spot index.");
                carolP.error("Error receiving spot index.");
            }//if
        } else {// if (isMeta)
            //the nearest landmark is deleted unless the marked half landmark is nearer
            if (landmarks.size() > 0){
                double x_ = x / (canvas.zFactor * canvas.xFactor);
                double y_ = y / (canvas.zFactor * canvas.yFactor);
                //specify nearest landmark spot
                Spot[] lmSpots = (Spot[]) landmarks.elementAt(0);
                // Distances compare only this canvas's side of each landmark pair.
                double minDist = lmSpots[canvas.type].dist(x_, y_);
                for (int i = 1; i < landmarks.size(); i++)
                    if (((Spot[]) landmarks.elementAt(i))[canvas.type]
                            .dist(x_, y_) < minDist) {
                        lmSpots = (Spot[]) landmarks.elementAt(i);
                        minDist = lmSpots[canvas.type].dist(x_, y_);
                    }//if
                // A nearer marked spot cancels the pending landmark on both canvases without
                // deleting anything.
                if (halfLandmarkIndex >= 0
                        && canvas.spots.elementAt(halfLandmarkIndex).dist(x_, y_) < minDist) {
                    //nearest spot is new landmark on current side
                    halfLandmarkIndex = -1;
                    canvas.paintNew();
                    if (otherQueryElements().halfLandmarkIndex >= 0){
                        otherQueryElements().halfLandmarkIndex = -1;
                        otherCanvas().paintNew();
                    }//if
                } else {
                    //landmarkspots will be deleted
                    carolP.io.deleteLandmark(canvas.type, canvas.spots.indexOf(lmSpots[canvas.type]));
                    // The vector is shared with the other canvas, so removing the pair removes the
                    // landmark there too.
                    landmarks.removeElement(lmSpots);
                    canvas.paintNew();
                    otherCanvas().paintNew();
                    //if there are no other landmarks, the delete landmarks menu item must be disabled
                    if (landmarks.size() == 0)
                        carolP.mainPanel.menu.queryM.delLandmarks.setEnabled(false);
                }//if
            } else {//landmarks.size() == 0
                // With no landmarks, a right click only clears the marks on both sides.
                if (halfLandmarkIndex >= 0) {
                    halfLandmarkIndex = -1;
                    canvas.paintNew();
                }
                if (otherQueryElements().halfLandmarkIndex >= 0) {
                    otherQueryElements().halfLandmarkIndex = -1;
                    otherCanvas().paintNew();
                }
            }//if
        }//if
    }//setHalfLandmark

    /**
     * Behandelt einen Mausklick je nach Status des Canvas: Query Spots setzen oder loeschen,
     * Landmarks setzen oder loeschen, oder eine Region beginnen bzw. loeschen.
     * @param e das ist das MouseEvent
     * @param x ein int x-Wert von dem Mausklick
     * @param y ein int y-Wert vom Mausklick
     */
    public void mousePressed(MouseEvent e, int x, int y) {
        // Status SPOTS sets query points, LANDMARKS landmarks, FREE_QUERY_REGION the query region
        // and SEARCH_REGION the search region; in each mode the right (meta) button deletes.
        if (canvas.status == GelCanvas.SPOTS) {//set query points
            if (SwingUtilities.isRightMouseButton(e)) {	//right button
                // Removes the query spot that io reports for the click; the matching Spot from
                // canvas.spots is taken out of querySpots.
                int spotIndex = carolP.io.delQueryP(
                        x / (canvas.zFactor * canvas.xFactor),
                        y / (canvas.zFactor * canvas.yFactor));
                if (spotIndex >= 0) {
                    Spot spot = canvas.spots.elementAt(spotIndex);
                    querySpots.removeElement(spot);
                    if (querySpots.size() == 0) {//current spot is last
                        carolP.mainPanel.menu.queryM.delQuerySpots.setEnabled(false);
                    }//if
                    canvas.paintNew();
                } else {
                    System.err.println("Error receiving spot index.");
                    carolP.error("Error receiving spot index.");
                }//if
            } else {
                int spotIndex = carolP.io.setQueryP(
                        x / (canvas.zFactor * canvas.xFactor),
                        y / (canvas.zFactor * canvas.yFactor));
                if (spotIndex >= 0 && spotIndex < canvas.spots.size()) {
                    Spot spot = canvas.spots.elementAt(spotIndex);
                    querySpots.addElement(spot);
                    Graphics g = canvas.getGraphics();
                    g.setColor(GelCanvas.QUERYSPOTCOLOR);
                    spot.printQuerySpot(g, canvas, true); //draw query spot
                    if (querySpots.size() == 1)	//first query spot
                        carolP.mainPanel.menu.queryM.delQuerySpots.setEnabled(true);
                } else {
                    System.err.println("Error receiving spot index.");
                    carolP.error("Error receiving spot index.");
                }//if
            }//if
        } else if (canvas.status == GelCanvas.LANDMARKS) {//set landmarks
            setHalfLandmark(SwingUtilities.isRightMouseButton(e), x, y);
            // A landmark is formed only once both canvases hold a mark. The pair is added before
            // io.setLandmark, which always gets the left index first, and is removed again if io
            // rejects it. Both marks are reset either way.
            if (halfLandmarkIndex >= 0 && otherQueryElements().halfLandmarkIndex >= 0) {
                boolean newLandmark;
                Spot[] lmSpots = new Spot[2];
                lmSpots[canvas.type] = canvas.spots.elementAt(halfLandmarkIndex);
                lmSpots[(canvas.type + 1) % 2]
                        = otherQueryElements().canvas.spots.elementAt(
                                otherQueryElements().halfLandmarkIndex);
                landmarks.addElement(lmSpots);
                if (canvas.type == 0)
                    newLandmark = carolP.io.setLandmark(halfLandmarkIndex,
                            otherQueryElements().halfLandmarkIndex);
                else
                    newLandmark = carolP.io.setLandmark(
                            otherQueryElements().halfLandmarkIndex, halfLandmarkIndex);
                if (!newLandmark){	//set Landmark didn't work at all
                    landmarks.removeElement(lmSpots);
                    canvas.paintNew();
                    otherCanvas().paintNew();
                } else if (landmarks.size() == 1) {//first landmark defined
                    carolP.mainPanel.menu.queryM.delLandmarks.setEnabled(true);
                }
                halfLandmarkIndex = -1;
                otherQueryElements().halfLandmarkIndex = -1;
            }//if
        } else if (canvas.status == GelCanvas.SEARCH_REGION
                || canvas.status == GelCanvas.FREE_QUERY_REGION) {
            //new query region or search region defined
            if (SwingUtilities.isRightMouseButton(e)) {
                boolean deleted;
                //delete completely
                if (canvas.status == GelCanvas.SEARCH_REGION)
                    deleted = carolP.io.deleteSearchRegion();
                else
                    deleted = carolP.io.deleteQueryRegion();
                // The pattern is dropped even when io refuses the deletion; in that case the
                // corners stay and no repaint happens.
                pattern = null;
                if (!deleted)
                    return;
                // else
                if (regionPt1 != null & regionPt2 != null) {
                    regionPt1 = null;
                    regionPt2 = null;
                }//if
                // Deleting the query region while QUERYREGION_SELECTED is set falls back to status
                // FILES_LOADED and disables the local step.
                if (canvas.status == GelCanvas.FREE_QUERY_REGION
                        && carolP.checkStatus(CarolP.QUERYREGION_SELECTED)) {
                    carolP.status = CarolP.FILES_LOADED;
                    carolP.goBackPanel.changeStatus(carolP.goBackPanel.local, false);
                }//if
            } else {
                pattern = null;
                // A press starts a zero-size region whose corners are one shared object until
                // mouseDragged replaces regionPt2.
                regionPt1 = new DPoint(
                        x / canvas.zFactor,
                        y / canvas.zFactor);
                regionPt2 = regionPt1;
            }//if
            canvas.paintNew();
        }//if
    }//mousePressed

    public void mouseDragged(MouseEvent e, int x, int y) {
        // Only the two region modes react to drags.
        if (canvas.status != GelCanvas.SEARCH_REGION
                && canvas.status != GelCanvas.FREE_QUERY_REGION)
            return;
        //new region must (re)defined
        if (SwingUtilities.isRightMouseButton(e)) {
            boolean deleted;
            //delete completely
            if (canvas.status == GelCanvas.SEARCH_REGION)
                deleted = carolP.io.deleteSearchRegion();
            else
                deleted = carolP.io.deleteQueryRegion();
            pattern = null;
            if (!deleted)
                return;
            //else
            if (regionPt1 != null & regionPt2 != null) {
                regionPt1 = null;
                regionPt2 = null;
            }//if
            if (canvas.status == GelCanvas.FREE_QUERY_REGION
                    && carolP.checkStatus(CarolP.QUERYREGION_SELECTED)) {
                carolP.status = CarolP.FILES_LOADED;
                carolP.goBackPanel.changeStatus(carolP.goBackPanel.local, false);
            }//if
        } else {
            pattern = null;
            regionPt2 = new DPoint(
                    x / canvas.zFactor,
                    y / canvas.zFactor);
        }//if
        canvas.paintNew();
    }//mouseDragged

    public void mouseReleased(MouseEvent e, int x, int y) {
        // Only left-button releases count, and regionPt1 must have been set by mousePressed. A
        // release at the press point deletes the region.
        if (!SwingUtilities.isRightMouseButton(e))
            if (canvas.status == GelCanvas.SEARCH_REGION) {
                if (!regionPt1.equals(regionPt2))
                    //defined new (non-zero)search region
                    carolP.io.setSearchRegion(this);
                else {
                    //delete completely
                    boolean deleted;
                    deleted = carolP.io.deleteSearchRegion();
                    pattern = null;
                    if (!deleted)
                        return;
                    //else
                    if (regionPt1 != null && regionPt2 != null) {
                        regionPt1 = null;
                        regionPt2 = null;
                    }//if
                    if (canvas.status == GelCanvas.FREE_QUERY_REGION
                            && carolP.status == CarolP.QUERYREGION_SELECTED) {
                        carolP.status = CarolP.FILES_LOADED;
                        carolP.goBackPanel.changeStatus(carolP.goBackPanel.local, false);
                    }//if
                }//if
            } else if (canvas.status == GelCanvas.FREE_QUERY_REGION) {
                if (!regionPt1.equals(regionPt2)){
                    //defined new (non-empty) query region
                    //region must be adjusted to bounding box and connected with search region
                    if (carolP.io.setQueryRegion(this)){
                        if (patternOn)
                            //pattern computed
                            carolP.io.getPattern(this);
                        canvas.paintNew();
                        if (carolP.checkStatus(CarolP.FILES_LOADED) && pattern != null
                                && pattern.size() >= MIN_SPOTS_IN_PATTERN) {
                            carolP.status |= CarolP.QUERYREGION_SELECTED;
                            carolP.goBackPanel.changeStatus(carolP.goBackPanel.local, true);
                        } else if (pattern == null || pattern.size() < MIN_SPOTS_IN_PATTERN)
                            //no pattern
                            carolP.goBackPanel.changeStatus(carolP.goBackPanel.local, false);
                    }//if
                } else {//delete completely
                    boolean deleted;
                    deleted = carolP.io.deleteQueryRegion();
                    pattern = null;
                    if (!deleted)
                        return;
                    //else
                    if (regionPt1 != null && regionPt2 != null) {
                        regionPt1 = null;
                        regionPt2 = null;
                    }//if
                    if (canvas.status == GelCanvas.FREE_QUERY_REGION
                            && carolP.checkStatus(CarolP.QUERYREGION_SELECTED)) {
                        carolP.status = CarolP.FILES_LOADED;
                        carolP.goBackPanel.changeStatus(carolP.goBackPanel.local, false);
                    }//if
                }//if
            }//if
    }//mouseReleased

}//QueryElements
