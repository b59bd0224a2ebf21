/*
 * Asks, in a modal dialog, for the number of matches of the spots in the master gel, bounded from
 * 1 to the series' gel count minus one. A valid number is stored as carolFrame.masterMatches and
 * the MASTER_GEL_START action is started; an invalid one clears the field and keeps the dialog
 * open. Cancel calls the frame's lastMessage and closes.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GelSeriesMaster extends JDialog 
implements ActionListener {
	
	CarolFrame carolFrame;
	JButton ok, cancel; 
	/**
	 * Holds the typed count, which is parsed only when Ok is pressed.
	 */
	JTextField matches;
	
	public GelSeriesMaster(CarolFrame carolFrame) {
		super(carolFrame, "Create Master Gel", true);
		
		this.carolFrame = carolFrame;
		// The close box does nothing, so the dialog ends only through Ok with a valid count or
		// through Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		JLabel labelP1 = new JLabel("Create a master gel");
		labelP1.setBorder(BorderFactory.createEtchedBorder());
		labelP1.setFont(new Font("Dialog", Font.BOLD, 14));
		labelP1.setAlignmentX(Component.CENTER_ALIGNMENT);
		labelP1.setHorizontalAlignment(JLabel.CENTER);
		// Fixing minimum, preferred and maximum size keeps the title at 270 by 25 inside the
		// vertical BoxLayout.
		labelP1.setMinimumSize(new Dimension(270, 25));
		labelP1.setPreferredSize(new Dimension(270, 25));
		labelP1.setMaximumSize(new Dimension(270, 25));
		
	 	JLabel labelP2 = new JLabel("Please enter the number of matches of the spots in the master gel:");
        labelP2.setAlignmentX(Component.CENTER_ALIGNMENT);
        
        JPanel matchesP = new JPanel(new FlowLayout());
        // The upper bound shown is nrgels - 1, read when the dialog is built; with 4 gels the
        // label reads Max = 3.
        String text = "( Min = 1; Max = "+(carolFrame.menu.gelseries.nrgels - 1)+")";
        matchesP.add(new JLabel(text));
        matches = new JTextField("");
        matches.setColumns(2);
        matchesP.add(matches);
        matchesP.setAlignmentX(Component.CENTER_ALIGNMENT);
        
        JPanel buttonP = new JPanel(new FlowLayout());
        buttonP.setAlignmentX(Component.CENTER_ALIGNMENT);
        
        ok = new JButton("Ok");
        ok.addActionListener(this);
        buttonP.add(ok);
        cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        buttonP.add(cancel);

        JPanel masterP = new JPanel();
        masterP.setLayout(new BoxLayout(masterP, BoxLayout.Y_AXIS));
        masterP.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        masterP.add(labelP1, null);
        masterP.add(Box.createRigidArea(new Dimension(10, 10)));
        masterP.add(labelP2, null);
        masterP.add(matchesP, null);
        masterP.add(Box.createRigidArea(new Dimension(5, 5)));
        masterP.add(buttonP, null);
        
        getContentPane().add(masterP);
        
        pack();
         
        Point cfp = getParent().getLocation();
        Dimension size = getParent().getSize();
        setLocation(cfp.x + size.width/2 - getSize().width/2, cfp.y + size.height/2 - getSize().height/2);
        
        setResizable(false);
	}
	
	
    
    public void actionPerformed (ActionEvent event){
        String command = event.getActionCommand();
        
        if (command.equals("Ok")) {
        	int m;
        	try {
				// Integer.valueOf accepts only an optional sign and digits, so blanks, an empty
				// field or other characters throw and clear the field.
				m = Integer.valueOf(matches.getText()).intValue( );
        	} catch (NumberFormatException e) {
				matches.setText("");
				matches.validate();
				return;
        	}
        	// The range is checked against nrgels read again at this point: with 4 gels, 0 and 4
        	// are rejected and 1 to 3 accepted.
        	if ((m < 1) || (m > (carolFrame.menu.gelseries.nrgels - 1))) {
				matches.setText("");
				matches.validate();
        	} else {
				// masterMatches is set before MASTER_GEL_START is started, and the dialog is
				// closed only after a valid count.
				carolFrame.masterMatches = m;
        		carolFrame.startActionThread(CarolFrame.MASTER_GEL_START);
        		dispose();
        	}
        } else if (command.equals("Cancel")) {
            carolFrame.carolP.lastMessage();
            dispose();
        }
    }
		
}
