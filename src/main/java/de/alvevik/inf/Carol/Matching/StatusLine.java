/*
 * Shows one centred line of status text inside a lowered bevel border, starting with "Ready.".
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusLine extends JPanel 
{
   JLabel text;
   MainPanel mainPanel;
   
   public StatusLine (MainPanel mainPanel) 
   {
      setLayout (new BorderLayout());
      this.text = new JLabel("Ready.", SwingConstants.CENTER);
      add ("Center", this.text);
      setBorder (BorderFactory.createLoweredBevelBorder());
      this.mainPanel = mainPanel;
   }
   
   /**
    * Swaps in a new label instead of changing the old one's text. removeAll drops the old label,
    * and validate lays the panel out again.
    */
   public void newText (String t) 
   {
      removeAll();
      this.text = new JLabel(t, SwingConstants.CENTER);
      add ("Center", this.text);
      validate();
   }
   
}
