/*
 * Shows a modal error dialog over carolP's frame, with the message lines and three fixed
 * instructions on a red panel. Its done button closes the dialog, new io restarts through
 * differences, and quit quits through differences.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageWindow extends JDialog implements ActionListener {
  CarolP carolP;
  JButton done;
  JButton newIO;
  JButton quit;

   
  public MessageWindow(CarolP carolP,String message) {
    super(carolP.carolFrame,"Error message",true);
    // With no frame, the constructor stops right after super, leaving an empty dialog with carolP
    // unset.
    if(carolP.carolFrame==null) return;
    this.carolP=carolP;
    getContentPane().setLayout(new BorderLayout());

    done=new JButton("done");
    newIO=new JButton("new io");
    quit=new JButton("quit");
    Panel buttonPanel=new Panel();
    buttonPanel.add(done);
    done.addActionListener(this);
    buttonPanel.add(newIO);
    newIO.addActionListener(this);
    buttonPanel.add(quit);
    quit.addActionListener(this);
    getContentPane().add("South",buttonPanel);

  GridBagLayout gridBag=new GridBagLayout();
  GridBagConstraints c;
  c = new GridBagConstraints();
  // REMAINDER puts each label on a row of its own, and WEST aligns it to the left.
  c.gridwidth = GridBagConstraints.REMAINDER;
  c.anchor = GridBagConstraints.WEST;

    JPanel p=new JPanel();
    p.setLayout(gridBag);
    // StringTokenizer returns no empty tokens, so blank lines vanish. Example: "a\n\nb" gives two
    // labels, not three.
    for(StringTokenizer lines=new StringTokenizer(message,"\n");
	lines.countTokens()>0; ) {
	JLabel label=new JLabel(lines.nextToken());
	gridBag.setConstraints(label,c);
	p.add(label);
    }
	{ JLabel label=new JLabel(" ");
	gridBag.setConstraints(label,c);
	p.add(label);
	}
    {
	JLabel label=new JLabel("Click 'new io' to restart and establish a new server connection.");
	gridBag.setConstraints(label,c);
	p.add(label);
	label=new JLabel("Click 'done' to go on; this might result in a deadlock.");
	gridBag.setConstraints(label,c);
	p.add(label);
	label=new JLabel("Click 'quit' to quit the program.");
	gridBag.setConstraints(label,c);
	p.add(label);
    }
    p.setBackground(Color.red);
    getContentPane().add("Center",p);
    pack();
    // Must follow pack so getSize holds the packed size; this centres the dialog on its owner.
    // Example: owner at (100,50) sized 800x600 with a 400x200 dialog gives (300,250).
    Point loc=getParent().getLocation();
    Dimension dim=getParent().getSize();
    setLocation(loc.x+dim.width/2-getSize().width/2,
                loc.y+dim.height/2-getSize().height/2);
  }

    
  public void actionPerformed(ActionEvent e) {
    // The action command defaults to the button text, so these strings must match the button
    // labels.
    String buttonName=e.getActionCommand();
    if(buttonName.equals("done")) {
      dispose();
    }else if(buttonName.equals("new io")) {
        // The dialog is hidden before restart or quit runs and disposed after.
        setVisible(false);
        carolP.differences.restart();
      dispose();
    }else if(buttonName.equals("quit")) {
        setVisible(false);
        carolP.differences.quit(true);
      dispose();
    }
  }
}
