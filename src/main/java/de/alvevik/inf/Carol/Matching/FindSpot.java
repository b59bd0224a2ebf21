/*
 * Modal dialog that asks for a spot index on the source or target canvas and focuses that spot. Ok
 * parses the text and checks the index against the canvas's spots. A valid index is marked with
 * setFindSpot and focused, while an invalid one shows an error and clears the find spot.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FindSpot extends JDialog implements ActionListener {
  
  CarolFrame carolFrame;
  byte sourceOrTarget;
  JPanel north,south;
  JLabel text;
  JTextField ind;
  JButton ok,cancel;

  /**
   * Centres the dialog over the parent: with a parent at x=100 and width 800 and a dialog 300
   * wide, x=100+400-150=350. Because the dialog is modal, setVisible(true) blocks until it is
   * hidden.
   */
  public FindSpot(CarolFrame carolFrame,byte sourceOrTarget) {
    super(carolFrame,"Find Spot",true);
    this.carolFrame=carolFrame;
    this.sourceOrTarget=sourceOrTarget;
    text= new JLabel("Please enter the index of the spot: ");
    ind=new JTextField(5);
    north=new JPanel(new FlowLayout(FlowLayout.LEFT));
    north.add(text);
    north.add(ind);
    ok=new JButton("Ok");
    ok.addActionListener(this);
    ok.setActionCommand("Ok");
    cancel=new JButton("Cancel");
    cancel.addActionListener(this);
    cancel.setActionCommand("Cancel");
    south=new JPanel(new FlowLayout(FlowLayout.RIGHT));
    south.add(ok);
    south.add(cancel);
    getContentPane().add("North", north);
    getContentPane().add("South", south);
    pack();
    Point location=getParent().getLocation();
    Dimension size=getParent().getSize();
    setLocation(location.x+size.width/2-getSize().width/2,
		location.y+size.height/2-getSize().height/2);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    Spot spot;
    String command=e.getActionCommand();
    if (command.equals("Ok")) {
      int idx;
      try {
	// Non-numeric input only empties the field and returns, so the dialog stays open for another
	// try.
	idx=Integer.parseInt(ind.getText());
      } catch(NumberFormatException nfe) {
	ind.setText("");
	return;
      }
      // Setting focus on spot:
      if((0<=idx) && 
	 (idx<carolFrame.carolP.canvasP[sourceOrTarget].spots.size())) {
	setVisible(false);
	spot=carolFrame.carolP.canvasP[sourceOrTarget].
	  spots.elementAt(idx);
	carolFrame.carolP.canvasP[sourceOrTarget].setFindSpot(spot);
	carolFrame.carolP.canvasP[sourceOrTarget].focus(spot);
      } else {
	// The dialog is hidden before the error box opens, so the two modal windows do not stack.
	setVisible(false);
	
	JOptionPane.showMessageDialog(null,"Spot index not found",
				      "Error",JOptionPane.ERROR_MESSAGE);
	carolFrame.carolP.canvasP[sourceOrTarget].setFindSpot(null);
      }
      dispose();
    } else if (command.equals("Cancel")) {
      dispose();
      carolFrame.carolP.canvasP[sourceOrTarget].setFindSpot(null);
    }
  }
}
