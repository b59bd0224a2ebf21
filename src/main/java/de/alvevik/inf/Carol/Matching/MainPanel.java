/*
 * Holds the CarolP matching panel, the Parameters panel and Help as cards named carolP, parameters
 * and help, in a CardLayout inside an etched border.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MainPanel extends JPanel {
  public CarolP carolP;
  /**
   * Created before either constructor body runs, so it is ready to pass to CarolP.
   */
  public Parameters parameters=new Parameters(this);
  Help help;
  public GeneralOptions menu;

  
  public
  MainPanel(Differences differences,boolean isAnApplet) {
    // Passes no host and -1 for the port.
    this(differences,isAnApplet,null,-1);
  }


  public
  MainPanel(Differences differences,boolean isAnApplet,String host,int port) {
    carolP=new CarolP(this,differences,isAnApplet,parameters,host,port);
    // Built after carolP because Help sizes its scroll pane from mainPanel.carolP.
    help=new Help(this);
    setLayout(new CardLayout());
    add("carolP",carolP);
    add("parameters",parameters);
    add("help",help);
    setBorder(BorderFactory.createEtchedBorder());
  }
}
