/*
 * Builds a status panel of three left-aligned rows stacked vertically: file, gif and spots on the
 * first row, zoom and intensity on the second, and the mode text on the third. Each item is a
 * small panel that pairs a plain caption with a bold value label. The value labels and item panels
 * are public, so other code can change the shown values and reveal or hide items. The gif, spots
 * and intensity items start hidden. showMode writes the mode line and records the last mode that
 * was shown.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A StatusBar is a bordered JPanel containing information 
 *  about the gel and modes.
 */
public class StatusBar extends JPanel {

   public NoInsetPanel fileP, zoomP, intensityP, spotsP, gifP;
   JPanel modeP;		 
   public JLabel fileL, zoomL, intensityL, spotsL, gifL;
   JLabel modeL;

   byte sourceOrTarget;
   CarolP carolP;
      
   NoInsetPanel firstP, secondP, thirdP;

   /**
    * Set only when showMode is called with display true. The constructor's call passes false, so
    * this keeps its default of 0 until a mode is first shown.
    */
   public byte lastMode;
   
   public StatusBar (CarolP cP, byte sourceOrTarget) { 
      carolP = cP;
       
      this.sourceOrTarget = sourceOrTarget;
          
      fileP = new NoInsetPanel();
      fileP.setLayout(new FlowLayout(FlowLayout.LEFT));
      JLabel fileLabel = new JLabel ("file:");
      fileLabel.setFont (new Font("Dialog", Font.PLAIN, 12));                 	  	
      fileL = new JLabel ("<none>");
      // The fixed 150x25 preferred size keeps the first row's width steady while the file name
      // changes. If a name is longer, JLabel cuts it off with an ellipsis.
      fileL.setPreferredSize(new Dimension (150,25));	
      fileL.setFont(new Font("Dialog", Font.BOLD, 12));
      fileL.setForeground(Color.black);
      fileP.add (fileLabel);
      fileP.add (fileL);	  	  	
  	
      gifP = new NoInsetPanel();
      gifP.setLayout(new FlowLayout(FlowLayout.LEFT));
	  JLabel gifLabel =  new JLabel ("gif:");
      gifLabel.setFont (new Font("Dialog", Font.PLAIN, 12));                 	  	
      gifP.add (gifLabel);	  	 
      gifL = new JLabel("<none>");
	  gifL.setPreferredSize(new Dimension (150,25));	
      gifL.setFont(new Font("Dialog", Font.BOLD, 12));
      gifL.setForeground(Color.black);
      gifP.add(gifL);

      spotsP = new NoInsetPanel ();
      spotsP.setLayout(new FlowLayout(FlowLayout.LEFT));
      JLabel spotsLabel = new JLabel ("spots:");	  	  	
      spotsLabel.setFont (new Font("Dialog", Font.PLAIN, 12));
      spotsP.add (spotsLabel);
      // No preferred size is set here, so this label's width follows the spot count text.
      spotsL = new JLabel ("<none>");
      spotsL.setFont (new Font("Dialog", Font.BOLD, 12));
      spotsL.setForeground(Color.black);
      spotsP.add (spotsL);
  	
      zoomP = new NoInsetPanel();
      zoomP.setLayout(new FlowLayout(FlowLayout.LEFT));
      JLabel zoomLabel = new JLabel ("zoom:");
      zoomLabel.setFont (new Font("Dialog", Font.PLAIN, 12));                 
      zoomP.add (zoomLabel);	  	  
      zoomL = new JLabel("100");	  	  
      zoomL.setFont(new Font("Dialog", Font.BOLD, 12));
      zoomL.setForeground(Color.black);
      zoomP.add(zoomL);		
      
      intensityP = new NoInsetPanel();  	
      intensityP.setLayout(new FlowLayout(FlowLayout.LEFT));
      JLabel intensityLabel = new JLabel ("intensity:");
      intensityLabel.setFont (new Font("Dialog", Font.PLAIN, 12));
      intensityP.add (intensityLabel);
      intensityL = new JLabel ("1");
      intensityL.setFont(new Font("Dialog", Font.BOLD, 12));
      intensityL.setForeground(Color.black);
      intensityP.add(intensityL);
      	
      modeP = new NoInsetPanel(); 
      modeP.setLayout(new FlowLayout(FlowLayout.LEFT));
      // A single space rather than no text keeps the label one line tall, so the third row keeps
      // its height while no mode is shown.
      modeL = new JLabel (" ");
      modeL.setFont(new Font("Dialog", Font.PLAIN, 12));
      modeP.add (modeL);
      
      firstP = new NoInsetPanel ();
      firstP.setLayout(new FlowLayout(FlowLayout.LEFT));
      // BoxLayout aligns its children by alignmentX. Giving all three rows LEFT_ALIGNMENT keeps
      // their left edges in line.
      firstP.setAlignmentX(LEFT_ALIGNMENT);
      secondP = new NoInsetPanel ();
      secondP.setLayout(new FlowLayout(FlowLayout.LEFT));
      secondP.setAlignmentX(LEFT_ALIGNMENT);
      thirdP = new NoInsetPanel ();
      thirdP.setLayout(new FlowLayout(FlowLayout.LEFT));
      thirdP.setAlignmentX(LEFT_ALIGNMENT);
      
      // add to this panel:
      setLayout (new BoxLayout(this, BoxLayout.Y_AXIS));
      firstP.add (fileP);
      firstP.add (gifP);
      firstP.add (spotsP);
      secondP.add (zoomP);
      secondP.add (intensityP);
      thirdP.add (modeP);
      add (firstP);
      add (secondP);
      add (thirdP);
      
      // invisible items
      gifP.setVisible (false);
      spotsP.setVisible (false);
      intensityP.setVisible (false);
      
      // Starts with a blank mode line. Because display is false, lastMode is left unchanged.
      showMode ((byte) 0,false);
   }

   /** Show the current mode to the user
      @param mode current mode of the GelCanvas
	  @param display  true if the clear text shall be displayed */
   public void showMode (byte mode, boolean display) {
      // When display is false, only the text is cleared. The colour and lastMode keep their
      // earlier values, so the next displayed mode sets them again.
      if (display) {
      	 // Only modes FREE_QUERY_REGION to SEARCH_REGION have text. Any other mode keeps the
      	 // previous text and colour, yet still becomes lastMode.
      	 switch (mode) {
            case GelCanvas.FREE_QUERY_REGION :
			   modeL.setText ("query region mode");
		       modeL.setForeground(GelCanvas.REGIONCOLOR);
			   break;
            case GelCanvas.SPOTS :
		       modeL.setText ("query point mode");
		       modeL.setForeground(GelCanvas.QUERYSPOTCOLOR);
		       break;
			case GelCanvas.LANDMARKS :
			   modeL.setText ("landmark mode");
		       modeL.setForeground(GelCanvas.LANDMARKCOLOR);
		       break;
            case GelCanvas.SEARCH_REGION :
			   modeL.setText ("search region mode");
		       modeL.setForeground(GelCanvas.REGIONCOLOR);
			   break;
	        }
         this.lastMode = mode;
         // Lays the mode panel out again, since the new text can have a different width.
         modeP.validate();
      }
      else {
         modeL.setText(" ");
         modeP.validate();
      }
   }
 
   /**
    * Layout managers use these insets for padding: 2 pixels at top and bottom, 5 at left and
    * right. A new object is returned on every call.
    */
   public Insets getInsets(){
      return new Insets (2,5,2,5);
   }
   
} //--- end of class StatusBar ---
