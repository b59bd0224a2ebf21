/*
 * Shows a clip of the detection image, magnified by 2, with region outlines over it. The mouse
 * adds a spot by dragging an ellipse, deletes a spot of a type-0 region, or shows a spot's values
 * on a meta-click. All drawing goes into an offscreen image whose Graphics is created by
 * loadImage. For that reason loadImage must run before showRegions, updatePanel or fillRegion,
 * which all draw through offGraphics. paintComponent copies the buffer and draws the dragged
 * ellipse over it. Every add or delete changes both detectFrame.regions and editFrame.thisreg,
 * then refreshes the image panel and the edit frame.
 */
package de.alvevik.inf.Carol.Detection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SpotPanel extends JPanel implements MouseListener, MouseMotionListener {

    DetectionFrame detectFrame;
    EditFrame editFrame;
    Image gifImage;

    Image offImage; //double buffering
    Graphics offGraphics; //double buffering

    /**
     * Ellipse centre and half-axes, all in panel pixels, set by mousePressed and mouseDragged.
     */
    int elli_x,elli_y,elli_a,elli_b;
    /**
     * 1 while an ellipse is being dragged, 0 once the create dialog is answered.
     */
    int createSpot;
    SpotInfoWindow spotWindow;
    /**
     * Spot picked by the last meta-click. showRegions draws it in blue.
     */
    DSpot infoSpot;
    /**
     * Result of the last findRegion, -1 when none was found.
     */
    int regionid;
    
    public SpotPanel(DetectionFrame detectFrame, EditFrame editFrame) {
        
        addMouseMotionListener(this);
        addMouseListener(this);
        this.detectFrame = detectFrame;
        this.editFrame = editFrame;

        regionid=-1;
        infoSpot = null;
        offGraphics = null;
        spotWindow = new SpotInfoWindow(editFrame);
        
    }

    
    public void loadImage() {//double buffering (with clipping)
        gifImage = detectFrame.imagePanel.getImage();
        // The source rectangle x1,y1 to x2,y2 is scaled into a square of side 2*clip_size; for
        // example, clip_size 50 gives a 100x100 buffer. Red fills transparent image pixels.
        offImage = createImage(2*editFrame.clip_size,2*editFrame.clip_size);
        offGraphics = offImage.getGraphics();
        offGraphics.clearRect(0,0,2*editFrame.clip_size,2*editFrame.clip_size);
        offGraphics.drawImage(gifImage,0,0,2*editFrame.clip_size,2*editFrame.clip_size,
                              editFrame.x1,editFrame.y1,editFrame.x2,editFrame.y2,Color.red,null);
        repaint();
    }

    public void showRegions() {
        // Returns without repainting when region display is switched off.
        if (!editFrame.showRegions1.isSelected())
            return;
        
        for (int i=0; i<editFrame.thisreg.size(); i++) {
            Region r = editFrame.thisreg.elementAt(i);
            // Type 0 regions are red and all others orange; only type 0 can be deleted in
            // mouseClicked.
            if (r.getType()==0) offGraphics.setColor(Color.red);
                else offGraphics.setColor(Color.orange);

            DSpot[] s = r.getCurrentProSpots();

            // Keeps the region colour so spots after the highlighted one go back to it.
            Color saveColor = offGraphics.getColor();
            for (int j=0; j<s.length; j++) { //all spots
                if (s[j]==infoSpot) offGraphics.setColor(Color.blue);
                    else offGraphics.setColor(saveColor);
                    
                // Draws only the first nr_border pixels, giving the outline; fillRegion draws
                // every pixel. Each pixel becomes a 2x2 square to match the 2x zoom.
                for (int k=0; k<s[j].nr_border; k++) {
                    int pixel = s[j].pixels[k]; //draw spot
                    Point p = editFrame.pixel2point(pixel);
                    offGraphics.fillRect(p.x, p.y, 2, 2);
                }
            }
        }
        repaint();
    }

    public void updatePanel() {
        // Redraws from the image, wiping earlier overlays such as a green fill before outlines are
        // drawn again.
        offGraphics.clearRect(0,0,2*editFrame.clip_size,2*editFrame.clip_size);
        offGraphics.drawImage(gifImage,0,0,2*editFrame.clip_size,2*editFrame.clip_size,
                              editFrame.x1,editFrame.y1,editFrame.x2,editFrame.y2,Color.red,null);
        
        showRegions(); //show all regions (from file)

        editFrame.status.newText("Ready.");
        // Re-enables the panel that the mouse handlers disable while a dialog is open.
        this.setEnabled(true);
        repaint();
    }
    
    /**
     * Paints every pixel of the region's current spots green to mark it while the user confirms
     * deletion. The fill stays until the next updatePanel.
     */
    public void fillRegion(int regionID) {
        
        offGraphics.setColor(Color.green);
        Region r = editFrame.thisreg.elementAt(regionID);
            DSpot[] s = r.getCurrentProSpots();
            for (int j=0; j<s.length; j++) { //all spots
                for (int k=0; k<s[j].pixels.length; k++) {
                    int pixel = s[j].pixels[k]; //draw spot
                    Point p = editFrame.pixel2point(pixel);
                    offGraphics.fillRect(p.x, p.y, 2, 2);
                }
            }
        repaint();
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        int modus = editFrame.spotBox.getSelectedIndex();
        
        if (modus == EditFrame.ADDSPOT) {
            // The press point is the ellipse centre, in panel coordinates, and only a drag gives
            // the ellipse a size.
            elli_x = e.getX();
            elli_y = e.getY();
            elli_a = 0;
            elli_b = 0;
        }
    }

    public void mouseReleased(MouseEvent e) {
        int modus = editFrame.spotBox.getSelectedIndex();
        
        // A release whose modifiers equal META_MASK exactly is left to mouseClicked's info lookup,
        // so it creates no spot.
        if (modus == EditFrame.ADDSPOT && e.getModifiers()!=Event.META_MASK) {
            setEnabled(false);

            int doit = JOptionPane.showConfirmDialog(null,
                "Create new spot?", "Create Spot?", JOptionPane.YES_NO_OPTION );
            if (doit == JOptionPane.YES_OPTION) {

                // Halving undoes the 2x zoom, and adding x1,y1 moves to image coordinates. For
                // example, a press at (41,60) with x1=100, y1=200 gives (120,230). The half-axes
                // are passed unhalved.
                DSpot s = new DSpot(elli_x/2+editFrame.x1,elli_y/2+editFrame.y1,
                                     elli_a,elli_b,detectFrame);
                Region r = new Region(s);
                // Sets the spot's back reference to its new region.
                s.region = r;
                detectFrame.regions.addRegion(r);
                editFrame.thisreg.addRegion(r);
                detectFrame.imagePanel.panelUpdate();
                // createSpot=0 stops paintComponent drawing the dragged ellipse.
                createSpot=0;
                editFrame.updateAll();
                
            }
            else {
                createSpot=0;
                updatePanel();
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        int xx = e.getX();
        int yy = e.getY();
        int modus = editFrame.spotBox.getSelectedIndex();
        
        // Only an exact META_MASK modifier value counts as the info click.
        if (e.getModifiers()==Event.META_MASK) {
            int pixel = editFrame.point2pixel(new Point(xx,yy));
            // The clip bounds restrict the search to spots whose centre lies strictly inside the
            // visible clip.
            infoSpot = editFrame.thisreg.findSpot(pixel, editFrame.x1, editFrame.y1,
                                                         editFrame.x2, editFrame.y2);
            if (infoSpot != null) {
                spotWindow.setSpot(infoSpot);
                spotWindow.show();
                showRegions();
            }
            return;
        }
        //user wants to delete spot:
        else if (modus == EditFrame.DELSPOT) {
            setEnabled(false);
            editFrame.status.newText("Searching spot ...");
            int pixel = editFrame.point2pixel(new Point(xx,yy));
            regionid = editFrame.thisreg.findRegion(pixel, editFrame.x1, editFrame.y1,
                                                           editFrame.x2, editFrame.y2);

            if (regionid == -1) {//find region which contains the spot
                JOptionPane.showMessageDialog(null,"No spot at selected position.", "No Spot!",
                                                                                         JOptionPane.ERROR_MESSAGE);
                updatePanel();
                return;
            }
            Region r = editFrame.thisreg.elementAt(regionid);
            // Regions of any type but 0 are treated as if no spot were there.
            if (r.getType()!=0) {
                JOptionPane.showMessageDialog(null,"No spot at selected position.", "No Spot!",
                                                                                         JOptionPane.ERROR_MESSAGE);
                updatePanel();
                return;
            }

            fillRegion(regionid);
            
            int answer = JOptionPane.showConfirmDialog(null,
                "Do you really want to delete this spot?", "Delete Spot?", JOptionPane.YES_NO_OPTION );
            //"Yes" =0
            //"No"  =1
            if (answer==JOptionPane.YES_OPTION) { //yes
                // Removed from both lists so the image panel and the edit frame stay in step.
                detectFrame.regions.deleteRegion(r);
                editFrame.thisreg.deleteRegion(r);
                detectFrame.imagePanel.panelUpdate();
                editFrame.updateAll();
            }
            
            else { //no or closed
                updatePanel();
            }
        }//end delete spot        
    }

    public void mouseMoved(MouseEvent e) {

    }

    public void mouseDragged(MouseEvent e) {
        int xx = e.getX();
        int yy = e.getY();
        int modus = editFrame.spotBox.getSelectedIndex();
        
        if (modus == EditFrame.ADDSPOT && e.getModifiers()!=Event.META_MASK) {
            createSpot=1;
            // Half-axes are absolute distances from the centre, so a drag in any direction works.
            // For example, a press at (50,50) dragged to (30,70) gives a=20, b=20.
            elli_a = xx - elli_x;
            if (elli_a < 0) elli_a = -elli_a;
            elli_b = yy - elli_y;
            if (elli_b < 0) elli_b = -elli_b;
            repaint();
        }
    }

    public void paintComponent (Graphics g) {
        super.paintComponent(g);
        if (offImage != null) {
            g.drawImage(offImage,0,0,null);
            if (createSpot==1) {
                g.setColor(Color.blue);
                // The bounding box runs from centre minus half-axes, with width 2a and height 2b.
                g.drawOval(elli_x-elli_a,elli_y-elli_b,2*elli_a,2*elli_b);                
            }
        }
        else {
            // offImage stays null until loadImage runs.
            g.setColor(Color.gray);
            g.drawString("could not load image", 20, 50);
        }
    }

    public Dimension imgSize() {
        return editFrame.d;
    }

    /**
     * Size comes from the edit frame's Dimension d; the preferred, minimum and imgSize values are
     * all that same value.
     */
    public Dimension getPreferredSize() {
        return editFrame.d;
    }

    public Dimension getMinimumSize() {
        return editFrame.d;
    }

}
