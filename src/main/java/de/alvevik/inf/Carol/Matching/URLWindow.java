/*
 * Modal dialog that asks for the URL of a .gif file and writes the answer into generalOptions.url.
 * Pressing Ok or Enter in the text field stores the typed text. Cancel stores null and puts the
 * field back to its starting text. It then hides itself in every one of these cases.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Get the URL of a .gif file.
 */
public class URLWindow
   extends JDialog
   implements ActionListener {

  GeneralOptions generalOptions;
  JButton ok, cancel;
  JTextField url;

  public URLWindow (GeneralOptions gO) {
    // The true flag makes the dialog modal, with the main Carol frame as its owner.
    super (gO.carolP.carolFrame, "Load gif-URL", true);
    generalOptions = gO;
    getContentPane().setLayout (new BorderLayout());
    // the buttons:
    ok = new JButton ("Ok");
    ok.addActionListener (this);    // register for action events
    cancel = new JButton ("Cancel");
    cancel.addActionListener (this);
    JPanel p = new JPanel();
    p.add (ok);
    p.add (cancel);
    // add button panel to window:
    getContentPane().add ("South", p);
    // the input field of the url:
    GridBagLayout gblayout = new GridBagLayout();
    GridBagConstraints gbcon = new GridBagConstraints();
    gbcon.gridwidth = GridBagConstraints.REMAINDER;
    gbcon.anchor = GridBagConstraints.WEST;
    p = new JPanel();
    p.setLayout (gblayout);
    JLabel l1 = new JLabel ("Please enter the URL of a .gif-File.");
    gblayout.setConstraints (l1, gbcon);
    p.add (l1);
    l1 = new JLabel ("The URL must start with \"http://\"");
    gblayout.setConstraints (l1, gbcon);
    p.add (l1);
    url = new JTextField ("http://",45);
    // Enter in the field sends an event whose action command is the field's text, not a button
    // label. That is why the last branch of actionPerformed checks the event source.
    url.addActionListener (this);
    gblayout.setConstraints (url, gbcon);
    p.add (url);
    getContentPane().add ("Center", p);
    pack();
    // location: center of the parent window
    Point parentPos = getParent().getLocation();
    Dimension parentSize = getParent().getSize();
    setLocation ((parentPos.x + parentSize.width/2 - getSize().width/2),
                 (parentPos.y + parentSize.height/2 - getSize().height/2));
  }

  public void actionPerformed (ActionEvent e) {
    String action = e.getActionCommand();
    if (action.equals ("Ok")) {
      setVisible (false);
      generalOptions.url = url.getText();
    }
    else if (action.equals ("Cancel")) {
      setVisible (false);
      // Only Cancel resets the field. After Ok, the next opening shows the last URL entered.
      generalOptions.url = null;
      url.setText ("http://");
    }
    else if (e.getSource() == url) {
      setVisible (false);
      generalOptions.url = url.getText();
    }
  }

} //--- end of class URLWindow
