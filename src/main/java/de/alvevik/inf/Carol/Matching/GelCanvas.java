package de.alvevik.inf.Carol.Matching;

import de.alvevik.inf.Carol.Detection.DetectionFrame;
import de.alvevik.inf.Carol.IO.LocalIO;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
   A <code>GelCanvas</code> displays the 2-D gel image on the computer screen
   and functions as a central instance to store or handle other elements like
   the list of computed spots or the query regions.
 */
public class GelCanvas extends JPanel implements MouseListener, MouseMotionListener
{

    /////////////////////////////////////////////////////////////////
    // VARIABLES

    static final Color BACKGROUNDCOLOR = Color.white;
    static final Color GRIDCOLOR = new Color(0, 200, 255);
    static final Color REGIONCOLOR = Color.blue;
    static final Color SPOTCOLOR = new Color(0, 175, 75);
    static final Color QUERYSPOTCOLOR = Color.red;
    static final Color LANDMARKCOLOR = new Color(255, 150, 0);
    static final Color PATTERNCOLOR = Color.red;
    static final Color RESULTSPOTCOLOR = REGIONCOLOR;
    static final Color RESULTREGIONCOLOR = REGIONCOLOR;
    static final Color RESULTREGIONALLCOLOR = new Color(0, 192, 192);
    static final Color HILIGHTCOLOR = Color.red;
    static final Color MARKCOLOR = Color.green;
    static final Color NEWGLOBALMATCHCOLOR = Color.red;
    static final Color OLDGLOBALMATCHCOLOR = Color.blue;
    static final Color UNMATCHEDSPOTSCOLOR = new Color(255, 150, 0);

    static final byte START = 0;
    static final byte FREE_QUERY_REGION = 3;
    static final byte SPOTS = 4;
    static final byte LANDMARKS = 5;
    static final byte SEARCH_REGION = 6;
    static final byte RESULTS = 7;
    static final byte GLOBALRESULTS = 8;
    /**
     * 0 is the source canvas and 1 is the target canvas. This value indexes the per-canvas arrays
     * in carolP.
     */
    public byte type;
    public byte status = START;
    public CarolP carolP;
    Dimension canvasDim, gifDim, scrollDim;
    DPoint loc;
    public Spots spots;
    Vector gridX, gridY;
    boolean spotsOn, gridOn;
    byte spotmode; // from spots class
    /**
     * A display pixel equals a gif pixel times xFactor (or yFactor) times zFactor. xFactor and
     * yFactor fit the gel to the viewport, and zFactor is the zoom (1.0 is 100%).
     */
    double xFactor, yFactor, zFactor; // Scaling factors.
    Graphics offGraphics;
    Image offImage;
    /**
     * These are the centring offsets from paintComponent, which the mouse handlers subtract.
     */
    int xoffset, yoffset;
    public Image gifImage;
    public String gifname;
    public String spotfilename;
    String serverSideGifname;
    boolean isGifLocal;
    public QueryElements queryElements;
    boolean enabled = true;
    SpotWindow spotWindow;
    DetectionFrame detection;
    volatile boolean allbitsavail = false;
    Spot findSpot = null;



    /////////////////////////////////////////////////////////////////
    // CONSTRUCTOR AND METHODS

    /**
       The Constructor.
       @param carolP the object <code>CarolP</code> global variables and methods
       can be accessed through.
       @param type 0 = source canvas, 1 = target canvas
     */
    public GelCanvas(CarolP carolP, byte type)
    {
        this.carolP = carolP;
        this.type = type;
        gifname = null;
        // paintComponent draws nothing until drawImage creates the buffer.
        offImage = null;  // Backbuffer.
        offGraphics = null;
        spotfilename = null;
        canvasDim = new Dimension(10, 10);
        loc = new DPoint(0, 0); // x/y location of Top/Left gel image on canvas.
        spots = new Spots(this, carolP);
        spotsOn = false;
        gridOn = false;
        isGifLocal = false;
        zFactor = 1.0;
        setBackground(BACKGROUNDCOLOR);
        queryElements = new QueryElements(carolP, this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }


    /**
     * Math.round rounds halves up before the int cast.
     */
    private int round(double d){return (int) Math.round(d);}

    
    public void setFindSpot(Spot spot)
    {
        // A null spot removes the marker.
        this.findSpot = spot;
        paintNew();
    }


    /**
       Sets the new status of the two GelCanvas-instances.  Initiated for
       example by menu actions.  Also connects the <code>QueryRegion</code>
       object with the menu option by the <code>regionType</code> variable.
     */
    public static void setStatus(CarolP carolP, byte newStatus, boolean clearregion)
    {
        // Index 0 is always treated as the active (source) canvas and index 1 as the inactive
        // (target) canvas. Status values not tested below leave both canvases unchanged.
        GelCanvas activeCanvas = carolP.canvasP[0];
        GelCanvas inactiveCanvas = carolP.canvasP[1];
        if (newStatus == FREE_QUERY_REGION)
        {
            activeCanvas.status = FREE_QUERY_REGION;
            activeCanvas.queryElements.regionType = FREE_QUERY_REGION;
            if (clearregion)
            {
                // The stored region and the io copy are only deleted and repainted when a first
                // corner exists, while the second corner is always cleared.
                if (activeCanvas.queryElements.regionPt1!=null)
                {
                    activeCanvas.queryElements.regionPt1 = null;
                    carolP.io.deleteQueryRegion();
                    activeCanvas.paintNew();
                }
                activeCanvas.queryElements.regionPt2 = null;
            }
            // LANDMARKS is the only status set on both canvases at once. Entering another mode
            // drops the other canvas back to START.
            if (inactiveCanvas.status == LANDMARKS)
            {
                inactiveCanvas.status = START;
            }
        }
        else if (newStatus == SEARCH_REGION)
        {
            if (activeCanvas.status == LANDMARKS)
            {
                activeCanvas.status = START;
            }
            // The search region is always drawn on the target canvas, using the same free region
            // type as the query region.
            inactiveCanvas.status = SEARCH_REGION;
            inactiveCanvas.queryElements.regionType = FREE_QUERY_REGION;
            if (clearregion)
            {
                if (inactiveCanvas.queryElements.regionPt1!=null)
                {
                    inactiveCanvas.queryElements.regionPt1 = null;
                    carolP.io.deleteSearchRegion();
                    inactiveCanvas.paintNew();
                }
                inactiveCanvas.queryElements.regionPt2 = null;
            }
        }
        else if (newStatus == SPOTS)
        {
            activeCanvas.status = SPOTS;
            if (inactiveCanvas.status == LANDMARKS)
            {
                inactiveCanvas.status = START;
            }
        }
        else if (newStatus == LANDMARKS)
        {
            activeCanvas.status = LANDMARKS;
            inactiveCanvas.status = LANDMARKS;
        }
    }


    /** Termination for spot detection process. */
    public void endDetection(boolean succeeded)
    {
        // Bounds are restored whether or not detection succeeded.
        carolP.io.restoreBounds();
        if (succeeded)
        {
            // sourceOrTarget is set before the thread starts, so the action knows which canvas the
            // detection belongs to.
            carolP.carolFrame.sourceOrTarget = type;
            carolP.carolFrame.startActionThread(CarolFrame.LOADSPOTSAFTERDETECTION);
        }
        else
        {
            carolP.resetWaitMessageCount();
            carolP.lastMessage();
        }
    }



    /**
       Computes a grid on the corresponding gel image for guidance information
       of it's rectangular nature. The grid gets a length of 5,
       which means that the spot area is divided into 5 parts in x-direction
       and 5 parts in y-direction.
     */
    public void computeGrid()
    {
        gridX = new Vector(5 + 1,
                           5 + 1);
        gridY = new Vector(5 + 1,
                           5 + 1);
        // Five cells per axis need six lines. Positions are stored scaled by the fit factor but
        // not by the zoom, which drawGrid applies, so a zoom change needs no recompute. For
        // example, minX 100 and maxX 600 give lines at 100, 200, ..., 600 times xFactor.
        double cellWidth = (spots.maxX - spots.minX) / 5.0;
        double cellHeight = (spots.maxY - spots.minY) / 5.0;
        for (int i = 0; i <= 5; i++)
        {
            gridX.addElement(new Double((spots.minX + i * cellWidth) * xFactor));
        }
        for (int j = 0; j <= 5; j++)
        {
            gridY.addElement(new Double((spots.minY + j * cellHeight) * yFactor));
        }
    }


    /**
       Sets scroll-focus for the gel image.
       @param spot the spot where the focus is put on
     */
    public void focus(Spot spot)
    {
        // This requires scrollDim, which is set by adjustImageToCanvas. It centres the spot in the
        // viewport and clamps only at the left and top.
        DPoint focus = new DPoint(0,0);
        focus.x = spot.x * xFactor * zFactor;
        focus.y = spot.y * yFactor * zFactor;
        focus.x -= scrollDim.getWidth()/2;
        focus.y -= scrollDim.getHeight()/2;
        if (focus.x < 0){focus.x=0;}
        if (focus.y < 0){focus.y=0;}
        setFocus(focus);
    }


    /**
       Computes the scroll-focus point for the gel image.
       @param spot the spot where the focus is put on
       @param f scaling factor for focus point (percent)
     */
    public DPoint focus(Spot spot, double f)
    {
        return focus(new DPoint(spot.x, spot.y), f);
    }


    /**
       Computes the scroll-focus point for the gel image.
       @param po the point where the focus is done
       @param f scaling factor for focus point (percent)
     */    
    public DPoint focus(DPoint po, double f)
    {
        // f arrives in percent. The point is first placed in scaled display pixels as a centre,
        // clamped so the view does not run past the right or bottom edge, and then shifted by half
        // the viewport to give a top-left scroll position. For example, with width 1000, xFactor
        // 0.4, f 200 and viewport width 300, x = 900 gives 720, which is clamped to
        // 800 - 150 = 650 and returned as 500.
        f /= 100;
        DPoint newFocus = new DPoint(0,0);
        if (gifImage==null || (!spots.loaded)){return newFocus;}
        newFocus.x = f*po.x*xFactor;
        newFocus.y = f*po.y*yFactor;
        // When the viewport is at least as wide as the scaled image, the centre becomes half the
        // viewport, so the returned x ends up as 0.
        if (scrollDim.width  >= round(gifDim.width  * xFactor * f))
        {
            newFocus.x = scrollDim.width/2.0;
        }
        else if (newFocus.x > (gifDim.width  * xFactor * f - scrollDim.width/2.0))
        {
            newFocus.x = (gifDim.width  * xFactor * f - scrollDim.width/2.0);
        }
        if (scrollDim.height >= round(gifDim.height * yFactor * f))
        {
            newFocus.y = scrollDim.height/2.0;
        }
        else if (newFocus.y > (gifDim.height * yFactor * f - scrollDim.height/2.0))
        {
            newFocus.y = (gifDim.height * yFactor * f - scrollDim.height/2.0);
        }
        newFocus.x -= scrollDim.width/2.0;
        newFocus.y -= scrollDim.height/2.0;
        if (newFocus.x < 0){newFocus.x=0;}
        if (newFocus.y < 0){newFocus.y=0;}
        return newFocus;
    }


    /**
       Sets available spots list to null (= no spots).
     */
    public void deleteSpots()
    {
        spots.delete();
        if (carolP.checkStatus(carolP.SPOTS_LOADED[type]))
        {
            carolP.status &= ~carolP.SPOTS_LOADED[type];
        }
        spotfilename = null;
        carolP.genInfo[type].spotsL.setText("<none>");
        carolP.genInfo[type].validate();
    }


    /**
       Turns spot grid on.
     */
    public void gridOn()
    {
        gridOn = true;
        if (spots.loaded){paintNew();}
    }


    /**
       Turns spot grid off.
     */
    public void gridOff()
    {
        gridOn = false;
        paintNew();
    }


    /**
       Turns spots on. Each spot has its own marker for different force
       levels on it's detection threshold.
       @param mode specifing the level of spot drawing threshold
       level
     */
    public void spotsOn(int mode)
    {
        spotsOn = true;
        spotmode = (byte) mode;
        paintNew();
    }


    /** Turns spots off. */
    public void spotsOff()
    {
        spotsOn = false;
        paintNew();
    }


    /**
       The same as <code>zoom(double z)</code> but follows the same scrolling
       position and thus supports scrollbar movement initiated while zooming.
       Does NOT reset scrolling.
     */
    public void zoom(double z, DPoint point)
    {
        z /= 100;
        if (gifImage==null || (!spots.loaded))
        {
            loc.x = 0;
            loc.y = 0;
        }
        else
        {
            // Unlike zoom(double), zFactor is left unchanged when no image or no spots are loaded.
            // From here on, loc refers to the caller's DPoint object.
            zFactor = z;
            loc = point;
            // paintNew runs drawImage, which resizes canvasDim and revalidates the scroll pane, so
            // the scroll target below is applied to the new canvas size.
            paintNew();
            setFocus();
        }
    }


    /**
       Changes the display scaling factor for the loaded gel image and does
       the necessary preparations to draw the new scaling.
       Zoom means, that image size in display changes but image magnification
       does not.
       @param z zooming factor in percent
     */
    public void zoom(double z)
    {
        z /= 100;
        if (gifImage==null)
        {
            loc.x = 0;
            loc.y = 0;
            zFactor = z;
        }
        else
        {
            // Scaling loc by new/old zoom keeps the same relative scroll position; for example,
            // loc.x = 100 at zFactor 0.5 becomes 200 at 1.0. Because this divides by the old
            // zFactor, z must be greater than zero.
            loc.x = (z*loc.x)/zFactor;
            loc.y = (z*loc.y)/zFactor;
            zFactor = z;
            // The clamp keeps loc within [0, scaled image size - canvas size]. When the image
            // fits, loc is 0.
            if (canvasDim.width  >= round(gifDim.width  * xFactor * z))
            {
                loc.x = 0;
            }
            else if (loc.x > (gifDim.width  * xFactor * z - canvasDim.width))
            {
                loc.x = (gifDim.width  * xFactor * z - canvasDim.width);
            }
            if (canvasDim.height >= round(gifDim.height * yFactor * z))
            {
                loc.y = 0;
            }
            else if (loc.y > (gifDim.height * yFactor * z - canvasDim.height))
            {
                loc.y = (gifDim.height * yFactor * z - canvasDim.height);
            }
        }
        paintNew();
    }


    /**
       Draws the previously computed grid lines over the spot area of the
       gel image.
     */
    public void drawGrid(Graphics g)
    {
        // This requires computeGrid to have filled gridX and gridY with six entries each.
        g.setColor(GRIDCOLOR);
        for (int i = 0; i <= 5; i++)
        {
            g.drawLine(round(((Double) gridX.elementAt(i)).doubleValue() * zFactor),
                       round(spots.minY*yFactor * zFactor),
                       round(((Double) gridX.elementAt(i)).doubleValue() * zFactor),
                       round(spots.maxY*yFactor * zFactor));
        }
        for (int j = 0; j <= 5; j++)
        {
            g.drawLine(round(spots.minX*xFactor * zFactor),
                       round(((Double) gridY.elementAt(j)).doubleValue() * zFactor),
                       round(spots.maxX*xFactor * zFactor),
                       round(((Double) gridY.elementAt(j)).doubleValue() * zFactor));
        }
    }


    /** Returns size of canvas for display on screen. */
    public Dimension getMinimumSize()
    {
        return canvasDim;
    }


    /** Returns size of canvas for display on screen. */
    public Dimension getPreferredSize()
    {
        return canvasDim;
    }


    /**
       Calculates the scaling factor for displaying the gel image (not yet
       further zoomed) in such a way that the loaded gel image has the
       maximum size possible to fit in the available screen canvas.
       Factor is calculated fit onto either the height or the width of the
       screen.
       The display scaling factors are used by the mouse click methods of this
       class but also by the spots/queryregion/detection classes.
     */
    public void adjustImageToCanvas()
    {
        // Adjusting gif image to canvas size.
        scrollDim = carolP.scrollcanvasP[type].getSize();
        // Cross-multiplying compares the aspect ratios without dividing, and the double cast keeps
        // large pixel products from overflowing int. The smaller of the two fit factors wins, so
        // the whole image fits the viewport. For example, a 1000x500 gif in a 400x400 viewport
        // gives 200000 < 400000, so xFactor = 0.4 and the image is shown at 400x200.
        if (((double) gifDim.height * scrollDim.width) <
            ((double) scrollDim.height * gifDim.width))
        {
            xFactor = scrollDim.width / (double) gifDim.width;
        }
        else
        {
            xFactor = scrollDim.height / (double) gifDim.height;
        }
        // Both axes share one factor, so the gel keeps its aspect ratio. Any grid computed before
        // this uses the old xFactor and must be recomputed.
        yFactor = xFactor;
    }


    /**
       Sets the global dimension variable of the display gel image and
       reloads the OffImage (= buffered screen image) with the loaded
       gel image in newly adjusted size.
     */
    public void drawImage()
    {
        // canvasDim is the object returned by getPreferredSize and getMinimumSize, so changing it
        // here changes the layout size. It holds the fully zoomed image size.
        canvasDim.width  = round(gifDim.width  * xFactor * zFactor);
        canvasDim.height = round(gifDim.height * yFactor * zFactor);
        if ((canvasDim.width  > scrollDim.width) ||
            (canvasDim.height > scrollDim.height))
        {
            carolP.scrollcanvasP[type].setHorizontalScrollBarPolicy
                (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            carolP.scrollcanvasP[type].setVerticalScrollBarPolicy
                (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        else
        {
            carolP.scrollcanvasP[type].setHorizontalScrollBarPolicy
                (JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            carolP.scrollcanvasP[type].setVerticalScrollBarPolicy
                (JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
        invalidate();
        carolP.scrollcanvasP[type].revalidate();
        // The back buffer is rebuilt on every call, which erases all overlays from earlier paints.
        // createImage needs the panel to be displayable.
        offImage = createImage(canvasDim.width, canvasDim.height);
        offGraphics = offImage.getGraphics();
        offGraphics.clearRect(0, 0, canvasDim.width, canvasDim.height);
        offGraphics.drawImage(gifImage,
                              0, 0, canvasDim.width, canvasDim.height,
                              0, 0, gifDim.width,   gifDim.height, null);
    }


    /**
       sets scroll focus for the gel images to location previously saved to
       "loc" variable of the 2-D gel display
     */
    public void setFocus()
    {
        setFocus(loc);
    }


    /**
       Registers a new focus point to the scroll pane of the display gel.
       If plotted, it will be in the upper left corner of the canvas.
       @param point the new focus
     */
    public void setFocus(DPoint point)
    {
        // A viewport-sized rectangle at point puts point at the top-left when there is room. The
        // cast truncates fractions. The scroll pane is laid out first, so the canvas has its new
        // size.
        carolP.scrollcanvasP[type].validate();
        scrollRectToVisible(new Rectangle(new Point((int) point.x,
                                                    (int) point.y),
                                          carolP.scrollcanvasP[type].getViewport()
                                          .getExtentSize()));
        carolP.scrollcanvasP[type].revalidate();
    }


    /**
       Calls optional <code>drawImage()</code> and evantually also
       <code>drawGrid(Graphics g)</code> for new gel image. Then draws
       spots and all lines and/or blocks for the registered results
       and query regions on the canvas.
       Has to be called every time when something on the screen
       changes or was added / removed.

       Writes to Buffer (= invisible!).
     */
    public void paintNew()
    {
        // Without a gif the buffer is not rebuilt, so the overlays below are drawn onto the
        // previous buffer contents.
        if (gifImage != null){drawImage();}
        if (gridOn && spots.loaded){drawGrid(offGraphics);}
        if (spots.loaded && spotsOn){spots.print(offGraphics, spotmode);}
        carolP.resultElements.drawResults(offGraphics, this);
        boolean drawmode = true;
        // On the source canvas (type 0) in RESULTS status, query elements are drawn with drawmode
        // false. In GLOBALRESULTS status they are not drawn at all.
        if (status==RESULTS && type==0)drawmode=false;
        if (status!=GLOBALRESULTS) queryElements.drawAll(offGraphics, drawmode);

        if (spotWindow != null && spotWindow.isVisible())
        {
            spotWindow.printMarkedSpot(offGraphics);
        }
        if (findSpot != null)
        {
            offGraphics.setColor(MARKCOLOR);
            findSpot.print(offGraphics, this, false, true);
        }
        repaint();
    }


    /**
       Does the actual drawing on screen: writes the invisle image to
       the screen.
       @param g the graphics object representing the screen canvas
     */    
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        xoffset = 0;
        yoffset = 0;
        if (offImage != null)
        {
            // A canvas smaller than the viewport is drawn centred. The offsets are kept in fields
            // because the mouse handlers subtract them to get image coordinates; for example,
            // viewport 400 and canvas 200 give xoffset = 100.
            if (canvasDim.getWidth() < scrollDim.getWidth())
            {
                xoffset = round((scrollDim.getWidth() - canvasDim.getWidth())/2);
            }
            if (canvasDim.getHeight() < scrollDim.getHeight())
            {
                yoffset = round((scrollDim.getHeight() - canvasDim.getHeight())/2);
            }

            g.drawImage(offImage, xoffset, yoffset, null);
        }
        else
        {
            g.setColor(Color.gray);
        }
    }


    /**
       Loads the previously with the filedialog selected gif file to the
       corresponding display window.
       @param filename the gels filename, may contain also the directory
       the gel is stored at
     */
    public void LoadLocalGif(String filename, boolean enforceFull)
    {
        System.out.println("gif file name: " + filename);
        gifImage = null;
        gifImage = LocalIO.loadGifImage(filename, this, enforceFull);
        if (gifImage != null)
        {
            System.err.println("Gif image fully loaded.");
            // Spots are kept only when the same filename is reloaded. Because a URL load sets
            // gifname to null, the next local load always deletes spots.
            if (!filename.equals(gifname))
            {
                deleteSpots();
            }
            gifname = filename;
            carolP.status |= CarolP.GIF_LOADED[type];
            carolP.mainPanel.menu.checkIfFilesLoaded();
            carolP.mainPanel.menu.detectSpots[type].setEnabled(true);
            isGifLocal = true;
            // The order matters: gifDim must be set before adjustImageToCanvas, which must run
            // before drawing or computeGrid, because both use the fit factors.
            gifDim = new Dimension(gifImage.getWidth(null),
                                   gifImage.getHeight(null));
            adjustImageToCanvas();
            paintNew();
            if (carolP.checkStatus(CarolP.SPOTS_LOADED[type])) computeGrid();
            String shortName = filename;
            // Names longer than 15 characters are cut to their last 16, so a 20-character path
            // shows characters 5 to 20. Labels are at most 16 characters.
            if (shortName.length() > 15)
            {
                shortName = shortName.substring(shortName.length()-16);
            }
            carolP.genInfo[type].gifL.setText(shortName);
            carolP.genInfo[type].gifP.setVisible(true);
            carolP.genInfo[type].fileP.setVisible(false);
            carolP.genInfo[type].spotsP.setVisible(true);
            carolP.genInfo[type].validate();
        }
        else
        {
            System.out.println("Error: Could not load local gif file " +
                               filename + ".");
        }
    }


    /**
       Loads the spots to the spots list object of the corresponding
       display window. Also calls computeGrid() if a gel image is loaded.
       @param filename the spots filename
     */    
    public void LoadLocalSpots(String filename)
    {
        carolP.status |= CarolP.SPOTS_LOADED[type];
        carolP.mainPanel.menu.checkIfFilesLoaded();
        // This is cleared before the list is replaced, so nothing treats the old spots as loaded
        // during the load.
        spots.loaded = false;
        spots.loadLocal(filename);
        spotfilename = filename;
        spots.setDrawSpots(carolP.mainPanel.menu.oldMinIntensity[type]);
        if (carolP.checkStatus(CarolP.GIF_LOADED[type]))
        {
            computeGrid();
        }

        String shortName = filename;
        if (shortName.length() > 15)
        {
            shortName = shortName.substring(shortName.length()-16);
        }
        carolP.genInfo[type].spotsL.setText(shortName);
        carolP.genInfo[type].spotsP.setVisible(true);
        carolP.genInfo[type].gifP.setVisible(true);
        carolP.genInfo[type].fileP.setVisible(false);
        carolP.genInfo[type].validate();
        paintNew();
    }


    /**
       Loads the gif image from the given URL location.
       Writes an error message to the console if loading fails.
       @param str the selected location and filename in internal string
       format
     */
    public void LoadURLGifImage(String str, boolean enforceFull)
    {
        Image img = LocalIO.loadURLImage(str, this, enforceFull, carolP);
        // gifname is cleared because the image no longer comes from a local file. Unlike a local
        // load, GIF_LOADED is not set and spots are not deleted here.
        gifname = null;
        gifImage = img;
        if (gifImage != null)
        {
            System.err.println("URL gif image fully loaded.");
            isGifLocal = false;
            gifDim = new Dimension(gifImage.getWidth(this),
                                   gifImage.getHeight(this));
            adjustImageToCanvas();
            paintNew();
        }
        else
        {
            System.out.println("Error: Could not load URL gif file " + str +
                               " .");
        }
    }


    /**
       Loads the choosen spot detection set of the linked reall-world database.
       @param itemadress the (internal) adress of the chosen set
     */
    public void LoadDatabaseItem(String itemadress)
    {
        LoadURLGifImage(itemadress + ".gif", true);
        spots.loaded = false;
        spots.loadDatabase(itemadress);
        spots.setDrawSpots(carolP.mainPanel.menu.oldMinIntensity[type]);
        // The grid uses the fit factor set by the image load just above.
        computeGrid();
        paintNew();
    }


    /**
       Loads the chosen gel to <code>DetectionFrame</code> to compute
       spot detection on that gel.
     */
    public void SpotDetection(boolean ss)
    {
        System.out.println("In DETECTSPOTS");
        spots.loaded = false;
        carolP.differences.showStatus("Waiting.....");
        detection = new DetectionFrame(this);
        // The frame stays disabled while it is shown and sized and is enabled only after it has
        // received an image.
        detection.setEnabled(false);
        detection.setSize(800, 660);
        detection.setVisible(true);
        detection.setSize(800, 660);
        // ss selects the server-side gif name; otherwise the local gifname is passed.
        if (ss)
        {
            detection.setImage1(gifImage, serverSideGifname);
        }
        else
        {
            detection.setImage2(gifImage, gifname);
        }
        detection.setEnabled(true);
        // On failure this wait count is reset again in endDetection.
        carolP.incWaitMessageCount();
    }


    /** Loads detected spots from temporary file modified by
     *  the spot detection to the <code>Spots</code> object.
     */
    public void LoadSpotsAfterDetection()
    {
        spots.loadTmp();
        spots.setDrawSpots(carolP.mainPanel.menu.oldMinIntensity[type]);
        carolP.status |= CarolP.SPOTS_LOADED[type];
        carolP.mainPanel.menu.saveSpots[type].setEnabled(true);
        carolP.genInfo[type].spotsL.setText("<detected>");
        carolP.genInfo[type].spotsP.setVisible(true);
        carolP.mainPanel.menu.checkIfFilesLoaded();
        spots.setDrawSpots(carolP.mainPanel.menu.oldMinIntensity[type]);
        computeGrid();
        paintNew();
    }


    /**
       Loads a gel series spot set to the display canvas.
       @param index index of the spot file in the series, -1 for the master
       spot list
     */
    public void LoadGelSeriesSpots(int index)
    {
        spots.loadGelSeriesSpots(index);
        spots.setDrawSpots(carolP.mainPanel.menu.oldMinIntensity[type]);
        carolP.status |= CarolP.SPOTS_LOADED[type];
        carolP.mainPanel.menu.saveSpots[type].setEnabled(true);
        // -1 selects the master spot list. Any other index is used directly into spotFileName.
        if (index == -1)
        {
            spotfilename = carolP.carolFrame.menu.gelseries.seriesdir +
                carolP.carolFrame.menu.gelseries.masterSpotFileName;
        }
        else
        {
            spotfilename = carolP.carolFrame.menu.gelseries.seriesdir +
                carolP.carolFrame.menu.gelseries.spotFileName[index];
        }
        String spotname = spotfilename;
        if (spotname.length() > 15)
        {
            spotname = spotname.substring(spotname.length()-16);
        }
        carolP.genInfo[type].spotsL.setText(spotname);
        carolP.genInfo[type].spotsP.setVisible(true);
        carolP.mainPanel.menu.checkIfFilesLoaded();
        spots.setDrawSpots(carolP.mainPanel.menu.oldMinIntensity[type]);
        computeGrid();
        paintNew();
    }

    /** Enables mouse input for canvas. */
    public void enableCanvas()
    {
        enabled = true;
    }


    /** Disables mouse input for canvas. */
    public void disableCanvas()
    {
        enabled = false;
    }


    /**
       Determines mausepresses actions.
       In combination with <code>shift</code>-key down -- the spot
       information window created and initiated.
       In other cases passes control to QueryElements-method.
       @param e details of mouse pressed
     */
    public void mousePressed(MouseEvent e)
    {
        if (!enabled){return;}
        int xpos = e.getX() - xoffset;
        int ypos = e.getY() - yoffset;
        if (!e.isShiftDown())
        {
            carolP.resultElements.mousePressed(e, xpos, ypos, this);
            queryElements.mousePressed(e, xpos, ypos);
        }
        else // shift down -> show spot info of pressed spot
        {
            // This converts a click to gel coordinates by undoing both the fit factor and the
            // zoom. For example, xpos 200 and a combined factor of 0.8 give 250. The returned
            // index is range-checked before use.
            int nearest = carolP.io.nearest(type,
                                                xpos/(zFactor*xFactor),
                                                ypos/(zFactor*yFactor));
            if (0 <= nearest && nearest < spots.size())
            {
                Spot spot = spots.elementAt(nearest);
                // A new window is created when none exists or the old one is no longer showing.
                // Otherwise the open window is reused and only its spot changes.
                if (spotWindow == null)
                {
                    spotWindow = new SpotWindow(spot,
                                                (type==0 ?
                                                 "source spot" :
                                                 "target spot"),
                                                this);
                }
                else if (!spotWindow.isShowing())
                {
                    spotWindow = new SpotWindow(spot,
                                                (type==0 ?
                                                 "source spot" :
                                                 "target spot"),
                                                this);
                }
                else
                {
                    spotWindow.setSpot(spot);
                }
                paintNew();
                spotWindow.toFront();
            }
        }
    }


    /**
       Changes mouse cursor as soon as mouse enters the active canvas (= the
       one that went in status query-region setting mode.)
       @param e details of mouse entring the active canvas
     */
    public void mouseEntered(MouseEvent e)
    {
        // The cursor changes only in a mode other than START. While the canvas is disabled, the
        // cursor is stored in lastCursor instead of being shown.
        if (status == GelCanvas.START){return;}
        if (enabled)
        {
            carolP.switchCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        }
        else
        {
            carolP.lastCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        }
    }


    /**
       Switches mouse curser back to default as soon as mouse exits the
       active canvas (= the one that was in status query-region setting mode.)
       @param e details of mouse leaving the active canvas
     */
    public void mouseExited(MouseEvent e)
    {
        if (enabled)
        {
            if (status != GelCanvas.START)
            {
                carolP.switchCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
        else if (status != GelCanvas.START)
        {
            carolP.lastCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        }
    }


    /**
       Mouse Released when clicking.  Passes control to
       QueryElements-method.
       @param e details of the detected mouse event
    */
    public void mouseReleased(MouseEvent e)
    {
        if (!enabled){return;}
        int xloc = e.getX() - xoffset;
        int yloc = e.getY() - yoffset;
        // This is an equality test, so only an event whose modifiers are exactly the middle button
        // is ignored. The middle button together with a modifier key still passes through.
        if (e.getModifiers() != InputEvent.BUTTON2_MASK)
        {
            queryElements.mouseReleased(e, xloc, yloc);
        }
    }


    /**
       Not used! - Inherited from MouseListener,
       but all operations bound to <code>mousePressed()</code>
       @param e ignored!
     */
    public void mouseClicked(MouseEvent e)
    {
    }


    /**
       Used while selecting the query region to mark the
       two corner points of the query region as the user moves
       the mouse over the active gel-display canvas. Passes control to
       QueryElements-method.
       @param e details of the mouse event that moved the mouse
    */
    public void mouseDragged(MouseEvent e)
    {
        if (!enabled){return;}
        int xloc = e.getX() - xoffset;
        int yloc = e.getY() - yoffset;
        if (e.getModifiers() != InputEvent.BUTTON2_MASK)
        {
            queryElements.mouseDragged(e, xloc, yloc);
        }
    }


    /**
     * @param e ignored!
     */
    public void mouseMoved(MouseEvent e)
    {
    }
}
