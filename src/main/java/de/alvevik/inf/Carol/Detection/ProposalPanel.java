/*
 * Shows the image rectangle chosen in the edit frame at twice its size and lets the user edit the
 * spot proposals of one region on it. All drawing goes into an off-screen image. loadImage must
 * create that image before updatePanel, showRegions or fillSpot run, and paintComponent only
 * copies it and adds a blue preview ellipse while a drag is going on. The first click picks a
 * region and stores it in regionid, editreg and editpro. After that, the parBox selection decides
 * whether clicks delete spots or drags add them, and addProposal starts a new empty proposal.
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

// class: ProposalPanel   \\
//                        \\

  public class ProposalPanel extends JPanel implements MouseListener, MouseMotionListener {

	 DetectionFrame detectFrame;
	 EditFrame editFrame;
	 Image gifImage,offImage;
	 Graphics offGraphics;
	 // mouse positions 
	 int  elli_x,elli_y,elli_a,elli_b;
	 /**
	  * Set to 1 by a drag in add-spot mode and back to 0 once the release is handled; while it is
	  * 1, paintComponent draws the preview ellipse and mouseReleased offers to create a spot.
	  */
	 int  createSpot;
	 /**
	  * The region picked by the first click, its index in editFrame.thisreg, and the proposal that
	  * new spots go into; spotid holds the spot last found for deletion.
	  */
	 Region editreg;
	 int  regionid,editpro,spotid;
	 /**
	  * True while the proposal being edited has no spots, either just after addProposal or after
	  * its last spot was deleted; addProposal refuses another proposal until mouseReleased adds a
	  * spot.
	  */
	 boolean emptyproposal=false;
	 
	 public ProposalPanel(DetectionFrame detectFrame, EditFrame editFrame) {
       addMouseListener(this);    
		 addMouseMotionListener(this);
		 this.detectFrame=detectFrame;
		 this.editFrame=editFrame;
		 // The off-screen image is created later in loadImage(),
		 // when the dimension of this panel is known.
		 offImage = null;
		 offGraphics = null;
		 // -1 means no region is selected yet, so the next click runs the region search.
		 regionid=-1;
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
		Region r;
		DSpot [] spots;
		   for (int i=0;i<editFrame.thisreg.size();i++) {
			  r=editFrame.thisreg.elementAt(i);
			  // With a region selected, that region is red and every other one orange; with none
			  // selected, type 0 regions are orange and all others red.
			  if (regionid!=-1) {
			     if (i==regionid) offGraphics.setColor(Color.red);
			     else offGraphics.setColor(Color.orange);
			  }
		     else {
				if (r.getType()==0) offGraphics.setColor(Color.orange);
			     else offGraphics.setColor(Color.red);
			  }
			  spots=r.getCurrentProSpots();
			  // It is possible that the region consist of no spots any more
			  if (spots!=null) { 
				  for (int m=0;m<spots.length;m++) {
					  DSpot s = spots[m];
					  Point p;
					  // Only the first nr_border entries of pixels are drawn, giving the outline,
					  // each as a 2 by 2 square to match the doubled scale.
					  for (int n=0;n<s.nr_border;n++) {
					      p=editFrame.pixel2point(s.pixels[n]);
					  	  offGraphics.fillRect(p.x,p.y,2,2);
					  }
			  	  }
			  }
     	  }		       
     repaint();  
	 }
	 
	 /**
	  * Rebuilds the buffer from scratch, so highlights such as fillSpot's green fill vanish, then
	  * re-enables the panel that the mouse handlers disable while they search or ask.
	  */
	 public void updatePanel() {
		 // Draw background
		 offGraphics.clearRect(0,0,editFrame.SIZEX*2,editFrame.SIZEY*2);
		 offGraphics.drawImage(gifImage,0,0,editFrame.SIZEX*2,editFrame.SIZEY*2,editFrame.x1,editFrame.y1,editFrame.x2,editFrame.y2,Color.red,null);  
 		 // Paint all alternative proposals 
		 showRegions();
		 if (regionid==-1) editFrame.status.newText("Select a spot or a region.");
		 else editFrame.status.newText("Ready.");
		 this.setEnabled(true);
		 repaint();
	 }
	 
	 /**
	  * Paints every pixel of spot i in the selected region's current proposal green, the whole
	  * spot rather than its border; the fill lasts until the next updatePanel.
	  */
	 public void fillSpot(int i) {
			offGraphics.setColor(Color.green);
		    DSpot [] spots=editreg.getCurrentProSpots();
		    Point p;
		    for (int k=0;k<spots[i].pixels.length;k++) {
		        p=editFrame.pixel2point(spots[i].pixels[k]);
			    offGraphics.fillRect(p.x,p.y,2,2);
		    }
	        repaint();	 
	 }
	 
	 /**
	  * Checks run in order: a region must be selected, the last new proposal must already hold a
	  * spot, and the region may have at most three proposals, matching the three spot lists a
	  * Region keeps.
	  */
	 public void addProposal() {
		 if (regionid==-1) {
		    JOptionPane.showMessageDialog(null,"Please first select a spot/region.","No Region Selected",JOptionPane.ERROR_MESSAGE);	
		    updatePanel();
		 }
		 else 
			 if (emptyproposal) {
			    JOptionPane.showMessageDialog(null,"Empty Proposal. Please add at least one spot.","Empty Proposal!",JOptionPane.ERROR_MESSAGE);	
	            updatePanel();
			 }
		else 
			if (editreg.getNrPro()>=3) {
			   JOptionPane.showMessageDialog(null,"There already exists 3 proposal for this partition.","Too Many Proposals!",JOptionPane.ERROR_MESSAGE);	
	           updatePanel();
			}
		else {
			if (JOptionPane.showConfirmDialog(null,"Add a new proposal?","Add New Proposal?", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
			   // newProposal makes the new empty list the current one, so editpro follows it and
			   // spots added later go there.
			   editreg.newProposal();
		       editpro=editreg.getPro(); 
			   editreg.setType(4);
			   emptyproposal=true;
			   updatePanel();
		    }
		    else updatePanel();
		}
	 }
	 
     public void mouseEntered(MouseEvent event) { }            
     public void mouseExited(MouseEvent event) { }          

     public void mouseClicked(MouseEvent event) {
     int x=event.getX();
     int y=event.getY();
     int pixel;
     
    	 // Until a region is selected, a click in any mode only searches for the region under the
    	 // pointer and then returns.
    	 if (regionid==-1) {
    		 setEnabled(false);
   		     editFrame.status.newText("Searching region ...");
 	    	 // search region at selected position
	    	 Point p=new Point(x,y);
		     pixel=editFrame.point2pixel(p);
	         // The panel point is turned into an image pixel index and searched for within the
	         // shown rectangle x1,y1 to x2,y2.
	         regionid=editFrame.thisreg.findRegion(pixel,editFrame.x1,editFrame.y1,editFrame.x2,editFrame.y2);
	         if (regionid==-1) {
	            JOptionPane.showMessageDialog(null,"Please first select a spot/region.","No Region Selected",JOptionPane.ERROR_MESSAGE);	
	            updatePanel();
             }
	         else {
	        	 editreg=editFrame.thisreg.elementAt(regionid);
	             editpro=editreg.getPro(); 
	        	 editFrame.status.newText("Ready ...");
	        	 updatePanel();	 
	         }
	     return;
	     }
	     
         // Spot or Region?
         if (editFrame.parBox.getSelectedIndex()==EditFrame.DELSPOTPAR) {
  		     setEnabled(false);
   		     editFrame.status.newText("Searching spot ...");
    	     // search spot at selected position
	    	 Point p=new Point(x,y);
		     pixel=editFrame.point2pixel(p);
	         // findSpot looks only in editreg's current proposal, comparing every pixel of each
	         // spot, and returns the spot's index there or -1.
	         spotid=editreg.findSpot(pixel);
	         if (spotid!=-1) {
	        	 //Fill spot
	             fillSpot(spotid);
	        	 // Spots can only be deleted from a region
	             if (editreg.getType()==0) {
	                 JOptionPane.showMessageDialog(null,"This is not a region. You can not delete a spot.","No Region!",JOptionPane.ERROR_MESSAGE);
		             updatePanel();
	             }
	             else {
	             // Delete spot?
	             if (JOptionPane.showConfirmDialog(null,"Do you really want to delete this spot?","Delete Spot?",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
	                editreg.delProSpot(spotid);
	                // editFrame.updateAll is called only while the proposal still has spots; once
	                // it is empty, a spot must be added first.
	                if (editreg.getNrSpots(editpro)==0) emptyproposal=true;
	                editreg.setType(4);
	                if (!emptyproposal) editFrame.updateAll();
	                updatePanel();
	             }
	             else updatePanel();
	             }	 
	         }	 
	         else { 
	         	JOptionPane.showMessageDialog(null,"No spot at selected position.","No Spot!",JOptionPane.ERROR_MESSAGE); 
	         	updatePanel();
	         }
	     }
     }
     
     public void mouseReleased(MouseEvent event) {
     DSpot spot;
    	// Acts only after a drag in add-spot mode, since a plain click leaves createSpot at 0;
    	// every branch resets it so the preview ellipse disappears.
    	if (editFrame.parBox.getSelectedIndex()==EditFrame.ADDSPOTPAR&&createSpot==1){
    	    if (regionid==-1) {
	           JOptionPane.showMessageDialog(null,"Please first select a spot/region.","No Region Selected",JOptionPane.ERROR_MESSAGE);
	           createSpot=0;
	           updatePanel();
    	    }
    	    // Spots can only be added to a region
   	        else if (editreg.getType()==0) {
	           JOptionPane.showMessageDialog(null,"This is not a region. You can not add a spot.","No Region!",JOptionPane.ERROR_MESSAGE);
	           createSpot=0;
	           updatePanel();
            }
    	   else {
    	   setEnabled(false);
  	       if (JOptionPane.showConfirmDialog(null,"Create new spot?","Create Spot?",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
              // Add new Spot to spotlist
              spot=new DSpot((elli_x/2)+editFrame.x1,(elli_y/2)+editFrame.y1,elli_a,elli_b,detectFrame);
              spot.region=editreg;
              // The spot goes into proposal editpro, which addProposal may have pointed at a new
              // list, and this clears emptyproposal.
              editreg.addProSpot(editpro,spot);
              emptyproposal=false;
              editreg.setType(4);
              createSpot=0;
              updatePanel();
              editFrame.updateAll();
           }
           else {
              createSpot=0;
              updatePanel();
           }
    	   }
		}
    } 

    public void mousePressed(MouseEvent event) {
      // The press point becomes the centre of the ellipse that the drag then sizes.
      if (editFrame.parBox.getSelectedIndex()==EditFrame.ADDSPOTPAR){
         elli_x=event.getX();
         elli_y=event.getY();
      }
    }

    public void mouseMoved(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
    int x=event.getX();
    int y=event.getY();
    if (editFrame.parBox.getSelectedIndex()==EditFrame.ADDSPOTPAR){
       createSpot=1;
       // The radii are absolute distances from the press point; a press at (100,60) dragged to
       // (130,40) gives a=30 and b=20, drawn as a 60 by 40 oval with its corner at (70,40).
       elli_a=x-elli_x;
       if (elli_a<0) elli_a=-elli_a;
       elli_b=y-elli_y;
       if (elli_b<0) elli_b=-elli_b;
       repaint(); 
    }
    }

    public void paintComponent(Graphics g) {
	// Only copy the off-screen image to this panel, instead of
	// repainting everything from scratch.
	super.paintComponent(g);
	// offImage stays null until loadImage has run.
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
     // All three size methods return the same editFrame.d.
     return editFrame.d;		
    }
    
    public Dimension getPreferredSize() {
     return editFrame.d;
    }
    	
    public Dimension getMinimumSize() {
     return editFrame.d;
    }  	    

}

  /*** End of ProposalPanel                    ***/
