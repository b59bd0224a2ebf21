/*
 * Stacks three cards in a CardLayout: an empty placeholder, a "No match found." message and the
 * ResultOptions controls, starting on the empty card.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.CardLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SpecialOptions extends JPanel {

  CarolP carolP;
  public JPanel emptyP;
  public JPanel noMatchP;
  public ResultOptions resultOps;

  public SpecialOptions(CarolP carolP) {
    this.carolP = carolP;
    setLayout(new CardLayout());
    emptyP = new JPanel();
    JLabel l = new JLabel(" ");
    emptyP.add(l);

    noMatchP = new JPanel();
    l = new JLabel ("No match found.");
    l.setFont(new Font("Dialog",Font.PLAIN,16));
    noMatchP.add(l);

    add("emptyP",emptyP);
    add("noMatchP",noMatchP);
    // carolP.canvasP and carolP.resultElements must already be set here. The names given to add
    // are the keys that show uses to switch cards.
    resultOps = new ResultOptions(carolP,carolP.canvasP[1],carolP.resultElements);
    add("resultOps",resultOps);
    ((CardLayout)getLayout()).show(this,"emptyP");

  }

  public void enableButtons() {
    resultOps.enableButtons();
  }
  public void disableButtons() {
    resultOps.disableButtons();
  }

}
