/*
 * Start-up window that shows a fixed welcome text above a status line. incStatus lengthens the
 * status line to show progress.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Welcome window and progress bar during application start-up.
 */

public class Welcome extends JFrame
{
   public JLabel status;
   String statusText;
   
   public Welcome () 
   {
      super ("Carol");
           
      JLabel text1 = new JLabel("Welcome to");
      text1.setFont (new Font("TimesRoman", Font.BOLD, 25));
      // An alignmentX of 0.5 centres each label in the vertical BoxLayout.
      text1.setAlignmentX (0.5F);
      JLabel text2 = new JLabel("CAROL");
      text2.setFont (new Font("TimesRoman", Font.BOLD, 30));
      text2.setForeground (Color.blue);
      text2.setAlignmentX (0.5F);
      JLabel text3 = new JLabel("version 1.2");
      text3.setFont (new Font("TimesRoman", Font.BOLD, 12));
      text3.setForeground (Color.black);
      text3.setAlignmentX (0.5F);
      
      statusText = new String ("  starting Carol...");
      status = new JLabel (statusText);
      status.setFont (new Font("TimesRoman", Font.BOLD, 10));
      status.setForeground (Color.black);
      
      JPanel p = new JPanel ();
      p.setLayout (new BoxLayout(p, BoxLayout.Y_AXIS));
      p.setBorder (BorderFactory.createEmptyBorder(10,10,10,10));
      p.setBackground (Color.white);
      p.add (text1);
      p.add (text2);
      p.add (text3);
      getContentPane().add ("Center", p);
      // The status label sits in the South area, outside the padded white panel.
      getContentPane().add ("South", status);
      getContentPane().setBackground (Color.white);
      
      pack();
   }
   
   /**
    * Each call adds two dots. After two calls, the starting "  starting Carol..." becomes "
    * starting Carol.......", which ends in seven dots. The dots are kept in statusText, so they
    * keep adding up across calls.
    */
   public void incStatus () {
      statusText = new String (statusText + "..");
      status.setText (statusText);
   }
   
} //--- end of class Welcome ---
