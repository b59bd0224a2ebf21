/*
 * Shows a modal dialog that lists every entry of the GelSeries directory under user.dir and lets
 * the user load one. If that directory does not exist, the list holds a single placeholder and
 * nogelseries keeps Load disabled; otherwise a selection enables Load through valueChanged. Load
 * passes the chosen name to the CarolFrame with automatic matching off and starts its
 * GELSERIES_LOAD action, while Cancel calls the frame's lastMessage and closes.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GelSeriesLoad extends JDialog 
implements 
ActionListener, 
ListSelectionListener {
	
	public CarolFrame carolFrame;
    JList list;
    JButton load, cancel;
    /**
     * True when the list holds only the placeholder text, which must never be passed on as a
     * series name.
     */
    boolean nogelseries;
    
    public GelSeriesLoad(CarolFrame carolFrame) {
		super(carolFrame, "Load a Gel Series", true);
		// The close box does nothing, so the dialog ends only through Load or Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		this.carolFrame = carolFrame;
		String listentries[] = null;
		String userdir = System.getProperty("user.dir");
    	File topleveldir = new File(
    								userdir + File.separatorChar
    								+ GelSeries.GELSERIESDIR
    								);
		if (topleveldir.exists()) {
        	// Every name in the directory is listed, files included; an existing but empty
        	// directory gives an empty list, so nothing can be selected and Load stays off.
        	listentries = topleveldir.list();
        	nogelseries = false;
        } else {
			listentries = new String[1];
			listentries[0] = "no gel series found";	
			nogelseries = true;
        }
    	list = new JList(listentries);
    	// Single selection means getSelectedValue yields the one series Load will open.
    	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
    	list.addListSelectionListener(this);

    	JScrollPane listScrollPane = new JScrollPane(list);
    	listScrollPane.setPreferredSize(new Dimension(250, 80));
   	 	listScrollPane.setMinimumSize(new Dimension(250, 80));
    	listScrollPane.setAlignmentX(LEFT_ALIGNMENT);

        JPanel listPane = new JPanel();
        listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));
        JLabel label = new JLabel("Please choose a gel serie:");
        label.setLabelFor(list);
        listPane.add(label);
        listPane.add(Box.createRigidArea(new Dimension(0, 5)));
        listPane.add(listScrollPane);
        listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        load = new JButton("Load");
        load.addActionListener(this);
        cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        
        // Load starts disabled and is switched on only by a selection.
        load.setEnabled(false);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(cancel);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(load);

        Container cp = getContentPane();
        cp.add(listPane, BorderLayout.CENTER);
        cp.add(buttonPane, BorderLayout.SOUTH);
        
        pack();
        
        // Centres the dialog over the owner frame: the frame's corner plus half the frame size
        // minus half the dialog size on each axis.
        Point cfp = getParent().getLocation();
        Dimension size = getParent().getSize();
        setLocation(cfp.x + size.width/2 - getSize().width/2, cfp.y + size.height/2 - getSize().height/2);

        setResizable(false);
	}
		    
    /**
     * Load is enabled while an entry is selected, except when the only entry is the placeholder.
     */
    public void valueChanged(ListSelectionEvent event) {
		if (!nogelseries) {	
        	load.setEnabled(!list.isSelectionEmpty());
        }
    }
    
    public void actionPerformed (ActionEvent event){
    	String command = event.getActionCommand();
        
        if (command.equals("Load")) {
 			// Load is enabled only while an entry is selected, so the value here is a listed name;
 			// a loaded series always starts with automatic matching off.
 			carolFrame.gelSeriesName = (String) list.getSelectedValue();
 			carolFrame.gelSeriesAutoMatch = false;
 			carolFrame.startActionThread(CarolFrame.GELSERIES_LOAD);
 			dispose();
            
        }else if (command.equals("Cancel")) {
            // Closes without starting any action, after calling the frame's lastMessage.
            carolFrame.carolP.lastMessage();
            dispose();
        	
        }
    }
}
