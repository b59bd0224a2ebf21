/*
 * Shows the same doubled view of the chosen image rectangle and lets the user switch or remove a
 * region's proposals. A left click finds the region under the pointer and, depending on the regBox
 * selection, either moves it to its next proposal or removes its current one. A right click opens
 * a SpotInfoWindow for the spot under the pointer and marks that spot blue. Painting goes to an
 * off-screen image that loadImage must create first, and changes reach the edit frame, the
 * detection frame's region list and its image panel.
 */
package de.alvevik.inf.Carol.Detection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

// class: RegionPanel   \\
//                        \\

  public class RegionPanel extends JPanel implements MouseListener, MouseMotionListener {

	 DetectionFrame detectFrame;
	 EditFrame editFrame;
	 Image gifImage,offImage;
	 Graphics offGraphics;
	 // mouse positions 
	 int  elli_x,elli_y,elli_a,elli_b;
	 int  createSpot;
     SpotInfoWindow spotWindow;
     /**
      * The spot last chosen by a right click; showRegions draws it blue instead of its region's
      * colour.
      */
     DSpot infoSpot;    
	 int  regionid;
	 
	 public RegionPanel(DetectionFrame detectFrame, EditFrame editFrame) {
	     addMouseMotionListener(this);
         addMouseListener(this);
		 this.detectFrame=detectFrame;
		 this.editFrame=editFrame;
         regionid=-1;
		 infoSpot=null;
		 // The off-screen image is created later in loadImage(),
		 // when the dimension of this panel is known.
		 offGraphics = null;
		 // One info window is created here and reused for every right click.
		 spotWindow=new SpotInfoWindow(editFrame);
	 }
	 
	 public void loadImage() {
		 // load  actGifImage into the gifImage
		 // maybe the img size is not equal to the canvas size ...
		 gifImage=detectFrame.imagePanel.getImage();
		 // Create Image for Off-screen painting
		 offImage = createImage(editFrame.SIZEX*2, editFrame.SIZEY*2);
		 offGraphics = offImage.getGraphics();
		 // clean background
		 offGraphics.clearRect(0, 0, editFrame.SIZEX*2, editFrame.SIZEY*2);
	     // Paint picture onto the canvas
		 offGraphics.drawImage(gifImage, 0, 0, editFrame.SIZEX*2, editFrame.SIZEY*2, editFrame.x1, editFrame.y1,editFrame.x2, editFrame.y2, Color.red, null);
		 repaint();
	 }
	
	 public void showRegions() {
		// Paint all regions
		if (editFrame.showRegions2.isSelected()) {
		 Region r;
		 DSpot [] spots;
		     for (int i=0;i<editFrame.thisreg.size();i++) {
     			  r=editFrame.thisreg.elementAt(i);
		          if (r.getType()!=0) offGraphics.setColor(Color.red);					
		          else offGraphics.setColor(Color.orange);
			    // It is possible that the region consist of no spots any more
			  spots=r.getCurrentProSpots();
			  Color defCol=offGraphics.getColor();
			  if (spots!=null) {
		      for (int m=0;m<spots.length;m++) {
		   	      DSpot s = spots[m];
		     	  Point p;
		     	  // defCol keeps the region's colour so that the spots after the blue one go back
		     	  // to it.
		     	  if (s==infoSpot) offGraphics.setColor(Color.blue);
		     	  else offGraphics.setColor(defCol);
		     	  for (int n=0;n<s.nr_border;n++) {
		     	      p=editFrame.pixel2point(s.pixels[n]);
		     	      offGraphics.fillRect(p.x,p.y,2,2);
		     	  }
			  }
			  }
     	  }		       
         repaint();  
		}
	 }
	 
	 /**
	  * Redraws the buffer, clearing green fills and the old blue mark, then re-enables the panel
	  * that a left click disabled.
	  */
	 public void updatePanel() {
		 // Draw background
		 offGraphics.clearRect(0,0,editFrame.SIZEX*2,editFrame.SIZEY*2);
		 offGraphics.drawImage(gifImage,0,0,editFrame.SIZEX*2,editFrame.SIZEY*2,editFrame.x1,editFrame.y1,editFrame.x2,editFrame.y2,Color.red,null);  
		 // Paint all alternative proposals 
		 showRegions();
		 editFrame.status.newText("Ready.");
		 this.setEnabled(true);
		 repaint();
	 }
	 
	 /**
	  * Fills every pixel of every spot in the region's current proposal green, to show what would
	  * be removed; it expects that proposal to hold at least one spot, because getCurrentProSpots
	  * returns null for an empty list.
	  */
	 public void fillRegion(int regid) {
		    Region r=editFrame.thisreg.elementAt(regid); 
			offGraphics.setColor(Color.green);
            DSpot s;
            DSpot [] spots=r.getCurrentProSpots();
		    Point p;
		    for (int k=0;k<spots.length;k++) {
			   s=spots[k]; 
			    for (int n=0;n<s.pixels.length;n++) {
                   p=editFrame.pixel2point(s.pixels[n]);
			       offGraphics.fillRect(p.x,p.y,2,2);
			    }
		    }
	        repaint();	 
	 }
	 
     public void mouseEntered(MouseEvent event) { }            
     public void mouseExited(MouseEvent event) { }          

     public void mouseClicked(MouseEvent event) {
     int x=event.getX();
     int y=event.getY();
     Region region;
     int pixel,i;
     // Right click shows information about the spot
     if (event.getModifiers()==MouseEvent.BUTTON3_MASK) {
         Point p=new Point(x,y);
         pixel=editFrame.point2pixel(p);
         infoSpot=editFrame.thisreg.findSpot(pixel,editFrame.x1,editFrame.y1,editFrame.x2,editFrame.y2);
         if (infoSpot!=null) {
           spotWindow.setSpot(infoSpot);
           spotWindow.show();
           // showRegions draws over the buffer without clearing it, so the previous info spot's
           // border is repainted in its region colour over the same pixels.
           showRegions();
         }
     }            
     else {
            setEnabled(false);
    	    editFrame.status.newText("Searching region ...");
	        // search region at selected position
	    	Point p=new Point(x,y);
		    pixel=editFrame.point2pixel(p);
	        regionid=editFrame.thisreg.findRegion(pixel,editFrame.x1,editFrame.y1,editFrame.x2,editFrame.y2);
	        if (regionid==-1) {
	        	region=null;
		        JOptionPane.showMessageDialog(null,"No region at selected position.","No Region!",JOptionPane.ERROR_MESSAGE);
		        updatePanel();
	        }
            else {
	           region=editFrame.thisreg.elementAt(regionid);
	           // Type 0 regions are reported as no region, so neither change nor delete applies to
	           // them.
	           if (region.getType()==0) {
	              JOptionPane.showMessageDialog(null,"No region at selected position.","No Region!",JOptionPane.ERROR_MESSAGE);
	              updatePanel();
	           }
	           else if (editFrame.regBox.getSelectedIndex()==EditFrame.CHANGEREG){
	                // Cycles the current proposal; with three proposals, pro 2 becomes 3, which
	                // wraps to 0.
	                int pro=region.getPro();
	                pro++;
	                if (pro>=region.getNrPro()) pro=0;
	                region.setPro(pro);
	                editFrame.updateAll();
	            }
		        else if (editFrame.regBox.getSelectedIndex()==EditFrame.DELREG){
	            fillRegion(regionid);
	            if (JOptionPane.showConfirmDialog(null,"Do you really want to remove this proposal?","Remove Proposal?",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
	               //norm base or proposal ?
	               if (region.getNrPro()==1) {
	                   detectFrame.regions.deleteRegion(region);
					   editFrame.thisreg.deleteRegion(region);	                         
	               }
	               else if (region.getNrPro()==2) {
	                   i=region.getPro();
	                   i++;
	                   if (i>=region.getNrPro()) i=0;
	                   DSpot[] s=region.getProSpots(i);
	                   for (i=0;i<s.length;i++) {
	                       Region r=new Region(s[i]);
						   editFrame.thisreg.addRegion(r);
	                       detectFrame.regions.addRegion(r);
	                   }
	                   detectFrame.regions.deleteRegion(region);
					   editFrame.thisreg.deleteRegion(region);
	               }
	               else region.delCurrentPro();
	               // Both frames are refreshed after any of the three removal cases.
	               editFrame.updateAll(); 
	               detectFrame.imagePanel.panelUpdate();
	            }
	            else updatePanel();
	            }
	        }
	    }
    }

    public void mousePressed(MouseEvent event) {
    }
    
    public void mouseReleased(MouseEvent event) {
    }

    public void mouseMoved(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
    }

    public void paintComponent(Graphics g) {
	// Only copy the off-screen image to this panel, instead of
	// repainting everything from scratch.
	super.paintComponent(g);
	if (offImage != null) {
	    g.drawImage(offImage, 0, 0, null);    
	    // draw spot ?
	    if (createSpot==1) {		
		  g.setColor(Color.blue);
	      g.drawOval(elli_x-elli_a, elli_y-elli_b,2*elli_a,2*elli_b);
	   }
	} 
	else {
	    g.setColor(Color.gray);
	    g.drawString("could not load image", 20, 50);
	}
    }

    //////////////////////////////////////////////////////////////////
    ////		Layout Methods					    ////
    //////////////////////////////////////////////////////////////////
    
    public Dimension imgSize() {
     return editFrame.d;		
    }
    
    public Dimension getPreferredSize() {
     return editFrame.d;
    }
    	
    public Dimension getMinimumSize() {
     return editFrame.d;
    }  	    

}

  /*** End of RegionPanel                    ***/
