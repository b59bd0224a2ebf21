/*
 * Displays the loaded image through an off-screen buffer, overlays the detected spots of every
 * region on it, and starts edit mode on a mouse press. loadImage fills the buffer and sets the
 * panel size; drawRegions and panelUpdate redraw the buffer from the image, and paintComponent
 * copies it to the screen, adding the edit window outline while the main frame's edit flag is 1.
 */
package de.alvevik.inf.Carol.Detection;

import de.alvevik.inf.Carol.IO.LocalIO;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class ImagePanel extends JPanel
                        implements MouseListener
 {
    // Graphic
    Image gifImage;
    /**
     * Off-screen buffer and its graphics; both stay null until a loadImage call, so panelUpdate
     * and drawRegions must not run before one.
     */
    Image offImage;
    Graphics  offGraphics;
    // size of image
    Dimension d;
    // parent frame
    DetectionFrame detectFrame;
    // EditPanel
    EditFrame editFrame;

    boolean enabled = true;

    public ImagePanel(DetectionFrame detectFrame) {
	addMouseListener(this);
	this.detectFrame=detectFrame;
	gifImage   = null;
	offImage   = null;
	offGraphics= null;
	// Placeholder size reported by getPreferredSize until an image is loaded.
	d= new Dimension(100,100);
    }

    public void loadImage(String fileName){
	gifImage= LocalIO.loadGifImage(fileName, this,true);
        d=new Dimension(gifImage.getWidth(null),
			gifImage.getHeight(null));
	offImage=createImage(d.width,d.height);
	offGraphics=offImage.getGraphics();
	offGraphics.clearRect(0,0,d.width,d.height);
	offGraphics.drawImage(gifImage,0,0,null);
	repaint();
    }

    public void loadImage(Image image){
        gifImage =image;
        d=new Dimension(gifImage.getWidth(null),
			gifImage.getHeight(null));
	offImage=createImage(d.width,d.height);
	offGraphics=offImage.getGraphics();
	offGraphics.clearRect(0,0,d.width,d.height);
	offGraphics.drawImage(gifImage,0,0,null);
	repaint();
    }

    public Image getImage() {
	return gifImage;
    }

    public int width () {
	return d.width;
    }
    public int height() {
	return d.height;
    }

    /* clear all selections */
    public void panelUpdate() {
	offGraphics.clearRect(0,0,d.width,d.height);
	offGraphics.drawImage(gifImage,0,0,null);
	drawRegions();
	repaint();
    }

    /**
     * Each region is drawn in its selected proposal, red for type 0 and magenta otherwise.
     * spotModus 0 draws an 11-pixel cross, 1 an ellipse centred on the spot, and any other value
     * the first nr_border entries of the spot's pixel list, decoded as row-major indices.
     */
    public void drawRegions() {
	offGraphics.clearRect(0,0,d.width,d.height);
	offGraphics.drawImage(gifImage,0,0,null);
	for(int i=0;i<detectFrame.regions.size();i++) {
	    Region r=detectFrame.regions.elementAt(i);
	    if(r.getType()==0) offGraphics.setColor(Color.red);
	    else offGraphics.setColor(Color.magenta);
	    DSpot ss[]=r.getProSpots(r.getPro());
	    for(int k=0;k<ss.length;k++) {
		DSpot s=ss[k];
		if(detectFrame.spotModus==0) {
		    offGraphics.drawLine((int)s.x-5,(int)s.y,
					 (int)s.x+5,(int)s.y);
		    offGraphics.drawLine((int)s.x,(int)s.y-5,
					 (int)s.x,(int)s.y+5);
		} else if(detectFrame.spotModus==1) {
		    offGraphics.drawOval((int)s.x-s.elli_x/2,
					 (int)s.y-s.elli_y/2,
					 s.elli_x,s.elli_y);
		} else {
		    for(int j=0;j<s.nr_border;j++) {
			int pixel=s.pixels[j];
			int x=pixel % d.width;
			int y=pixel/d.width;
			offGraphics.drawLine(x,y,x,y);
		    }
		}
	    }
	}
	repaint();
    }

    /** Update canvas paint. */
    public void paintComponent(Graphics g) {
	super.paintComponent(g);
	if (offImage!=null) {
	    g.drawImage(offImage,0,0,null);
	    // The outline uses the EditFrame's clamped corner, so it matches the cut even when the
	    // click was near the image border.
	    if(detectFrame.edit==1) {    // back frame
	       g.setColor(Color.blue);
	       g.drawRect(editFrame.x1,editFrame.y1,
			  editFrame.WIDTH,editFrame.HEIGHT);
	    }
	}
	else g.setColor(Color.gray);
    }

    public Dimension imgSize() {
	return d;
    }

    public Dimension getPreferredSize() {
	return (d);
    }
    public Dimension getMinimumSize() {
	return (d);
    }
    
    public void mouseClicked(MouseEvent e){}
    public void mouseReleased( MouseEvent e ){} 
    public void mouseEntered( MouseEvent e ){}
    public void mouseExited( MouseEvent e ){}

    public void mousePressed( MouseEvent e ) {
        int x = e.getX();int y = e.getY();
        // Opens at most one edit dialog: edit is set to 1 before the dialog is built, and the
        // dialog's close path sets it back to 0.
        if(detectFrame.edit==0 &&
           detectFrame.spotsdetected==1 &&
           enabled ) {
           detectFrame.wait=1;
           detectFrame.edit=1;
           detectFrame.useredit=true;
           detectFrame.status.newText("Edit Mode ...");
           detectFrame.menuUpdate();
	   editFrame=new EditFrame(detectFrame,x,y);
	   repaint();
	}
    }
 }
