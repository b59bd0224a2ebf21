/*
 * Runs a four-step wizard that builds a new gel series on disk: a name, an image per gel, a spot
 * file per gel, and a choice of manual or automatic matching. The card field follows the visible
 * CardLayout page and decides which of Back and Next are enabled. Leaving the first page creates
 * or renames the series directory, whose path is kept in gelseries.seriesdir. Each Browse copies
 * the chosen file into that directory under the name GelSeries gives that gel, and choosing an
 * image unlocks the next gel and this gel's spot controls. Detect hands a gel to a DetectionFrame
 * and disables the wizard until detectionEnd runs; the match buttons pass the name to the
 * CarolFrame and start its load, while Cancel removes the directory made here.
 */
package de.alvevik.inf.Carol.Matching;

import de.alvevik.inf.Carol.Detection.DetectionFrame;
import de.alvevik.inf.Carol.IO.GifFileFilter;
import de.alvevik.inf.Carol.IO.LocalIO;
import de.alvevik.inf.Carol.IO.SpotFileFilter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
	This is the GUI part for creating a GelSeries.
*/

public class GelSeriesCreate extends JDialog 
implements 
ActionListener,  
DocumentListener {
        
    /**
     * Series object shared with the rest of the program; the wizard writes seriesdir, nrgels,
     * nrspots, currentGel and lastdirectory into it.
     */
    public GelSeries gelseries;
    DetectionFrame detectFrame;
    
    /**
     * Index of the card on show, 0 for the name page up to 3 for the matching page, kept in step
     * with the CardLayout by the Back and Next handlers.
     */
    int card;
    JPanel centercardP;
    
    JButton back, next, cancel;
    JButton manual, auto;
    
    JLabel status;
    
    JTextField gelseriesname;
    /**
     * Per-gel controls: index 0 is the master row and index i is the row labelled "Gel i", and all
     * five arrays share that index.
     */
    JTextField gifname[] = new JTextField[GelSeries.NUMBEROFGELS];
    JButton gifbrowse[] = new JButton[GelSeries.NUMBEROFGELS];
    JTextField spotname[] = new JTextField[GelSeries.NUMBEROFGELS];
    JButton spotbrowse[] = new JButton[GelSeries.NUMBEROFGELS];
    JButton detect[] = new JButton[GelSeries.NUMBEROFGELS];
    
    public GelSeriesCreate(GelSeries gelseries) {
        super(gelseries.carolFrame, "Create a Gel Series", false);
        this.gelseries = gelseries;
        // The close box does nothing, so the wizard only ends through Cancel or a match button,
        // and Cancel is the path that deletes the series directory.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        back = new JButton("< Back");
        next = new JButton("Next >");
        cancel = new JButton("Cancel");
        JLabel space = new JLabel("   ");
        buttonPanel.add(back);
        back.addActionListener(this);
        buttonPanel.add(next);
        next.addActionListener(this);
        buttonPanel.add(space);
        buttonPanel.add(cancel);
        cancel.addActionListener(this);
        
        JPanel statusPanel = new JPanel();
        status = new JLabel("                    ");
        statusPanel.add("Center", status);
        
        southPanel.add("North", statusPanel);
        southPanel.add("South", buttonPanel);
        
        centercardP = new JPanel();
        centercardP.setLayout(new CardLayout());
        
        JPanel cardP0 = new JPanel();
        GridBagLayout gbagP0 = new GridBagLayout();
        GridBagConstraints gbcP0 = new GridBagConstraints();
        // REMAINDER ends the row after each component, so the label and the name field stack
        // vertically, both left-aligned.
        gbcP0.gridwidth = GridBagConstraints.REMAINDER;
        gbcP0.anchor = GridBagConstraints.WEST;
        cardP0.setLayout(gbagP0);
        JLabel labelP0 = new JLabel("Please enter the name of the Gel Series:");
        gbagP0.setConstraints(labelP0, gbcP0);
        cardP0.add(labelP0);
        gelseriesname = new JTextField("",45);
        // Edits in the name field switch the Next button through the three DocumentListener
        // methods below.
        gelseriesname.getDocument().addDocumentListener(this);
        gbagP0.setConstraints(gelseriesname, gbcP0);
        cardP0.add(gelseriesname);
        
        JPanel cardP1 = new JPanel();
        cardP1.setLayout(new GridLayout(0,1));
        cardP1.add("North", new JLabel("Please specify the gels of the series:"));
        for (int i=0; i < GelSeries.NUMBEROFGELS; ++i) {
        	JPanel rowPanel = new JPanel();
        	rowPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        	JLabel text;
        	if (i == 0) {
        		text =  new JLabel("Master:");
        	} else {
				text =  new JLabel("Gel " + i + ":");
        	}
        	gifname[i] = new JTextField(45);
        	// The image fields are read-only and are filled only by a successful Browse.
        	gifname[i].setEditable(false);
            gifbrowse[i] = new JButton("Browse");
            rowPanel.add(text);
            rowPanel.add(gifname[i]);
            rowPanel.add(gifbrowse[i]);
			// Only the master's Browse starts enabled; each later one is unlocked once the image
			// before it has been copied, so gels are filled in order.
			if (i != 0) gifbrowse[i].setEnabled(false);
            gifbrowse[i].addActionListener(this);
            cardP1.add(rowPanel);
        }
        
        JPanel cardP2 = new JPanel();
        cardP2.setLayout(new GridLayout(0,1));
        cardP2.add("North", new JLabel("Please specify the spot files of the series:"));
        for (int i=0; i < GelSeries.NUMBEROFGELS; ++i) {
        	JPanel rowPanel = new JPanel();
        	rowPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        	JLabel text;
        	if (i == 0) {
        		text =  new JLabel("Master:");
        	} else {
				text =  new JLabel("Gel " + i + ":");
        	}
        	spotname[i] = new JTextField(38);
        	spotname[i].setEditable(false);
            detect[i] = new JButton("Detect");
            spotbrowse[i] = new JButton("Browse");
            rowPanel.add(text);
            rowPanel.add(spotname[i]);
            rowPanel.add(detect[i]);
            // Detect and the spot Browse stay disabled until this gel's image has been copied.
            detect[i].setEnabled(false);
            detect[i].addActionListener(this);
            rowPanel.add(spotbrowse[i]);
            spotbrowse[i].setEnabled(false);
            spotbrowse[i].addActionListener(this);
            cardP2.add(rowPanel);
        }
        
        JPanel cardP3 = new JPanel();
        cardP3.setLayout(new BoxLayout(cardP3, BoxLayout.Y_AXIS));
        
        JLabel matchesLabel;
        matchesLabel = new JLabel("Please select the matching methode:");
        matchesLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        matchesLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        JLabel infoLabel1 = new JLabel("Manual Match: You must perform all matches manually.");
        infoLabel1.setAlignmentX(Component.CENTER_ALIGNMENT);
        infoLabel1.setAlignmentY(Component.BOTTOM_ALIGNMENT);
 		JLabel infoLabel2 = new JLabel("Automatic Match: All matches will be made without user interaction.");
 		infoLabel2.setAlignmentX(Component.CENTER_ALIGNMENT);
        infoLabel2.setAlignmentY(Component.BOTTOM_ALIGNMENT);

		JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		manual = new JButton("Manual Match");
		manual.addActionListener(this);
		auto = new JButton("Automatic Match");
		auto.addActionListener(this);
        // Giving Manual Match the preferred size of Automatic Match makes both buttons the same
        // width.
        manual.setPreferredSize(auto.getPreferredSize());
		rowPanel.add(manual);
		rowPanel.add(auto);
        rowPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        rowPanel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        cardP3.add(Box.createVerticalGlue());
        cardP3.add(matchesLabel);
        cardP3.add(Box.createRigidArea(new Dimension(0, 10)));
        cardP3.add(infoLabel1);
        cardP3.add(infoLabel2);
        cardP3.add(Box.createRigidArea(new Dimension(0, 20)));
        cardP3.add(rowPanel);
        cardP3.add(Box.createVerticalGlue());
        
        // The order of adding is the order CardLayout's next and previous walk, matching card
        // values 0 to 3.
        centercardP.add("first", cardP0);
        centercardP.add("second", cardP1);
        centercardP.add("third", cardP2);
        centercardP.add("fourth", cardP3);
        
        cp.add("Center", centercardP);
        cp.add("South", southPanel);
        
        pack();
        
        // Centres the dialog over the owner frame: with the frame at (100, 50) sized 800 by 600
        // and the dialog 500 by 300, the location is (100 + 400 - 250, 50 + 300 - 150) = (250,
        // 200).
        Point bigPoint = getParent().getLocation();
        Dimension bigSize = getParent().getSize();
        setLocation(bigPoint.x + bigSize.width/2 - getSize().width/2,bigPoint.y + bigSize.height/2 - getSize().height/2);
        
        // Next stays off until a name is typed, Back is off on the first card, and the match
        // buttons wait for checkMatchButton.
        next.setEnabled(false);
        back.setEnabled(false);
        manual.setEnabled(false);
		auto.setEnabled(false);
        card=0;
        gelseries.currentGel = -1;
        // No directory is made yet; a series loaded earlier must not be renamed or removed.
        gelseries.seriesdir = "";
        
        setResizable(false);
    }
    
    /**
     * Creates user.dir/GelSeries/<name>/ and stores that path, with its trailing separator, in
     * gelseries.seriesdir. A directory this wizard made before is kept for the same name and
     * renamed, with the files already in it, for another. An existing series directory is
     * refused. On failure the reason is shown in the status label and false is returned.
     */
    public boolean makeGelSeriesDirectory(String name) {
    	File seriesdir = null;
    	String userdir = System.getProperty("user.dir");
    	// mkdir creates only this last level, so user.dir must already exist for it to succeed.
    	File topleveldir = new File(
    								userdir + File.separatorChar
    								+ GelSeries.GELSERIESDIR
    								);
		if (!topleveldir.exists()) {
			if (!topleveldir.mkdir()) {
    			status.setText("Error: Unable to create Gel Series directory '" + topleveldir.toString() + "'");
    			return false;
    		}
		}
		
		// the path is only kept once the directory was created here, so cancelling never deletes an existing series
    	String seriespath = new String(
										userdir + File.separatorChar
    									 + GelSeries.GELSERIESDIR + File.separatorChar
    									 + name + File.separatorChar
    									 );
            	
    	seriesdir = new File(seriespath);
    	if (seriespath.equals(gelseries.seriesdir)) {
    		return true;
    	}
    	if (seriesdir.exists()) {
    		status.setText("Error: Directory '" + seriespath + "' exits!");
    		return false;
    	}
    	// gelseries.seriesdir ends with a separator, but File still resolves it to the directory
    	// itself, so renameTo moves the whole directory.
    	if ("".equals(gelseries.seriesdir) ? !seriesdir.mkdir() : !new File(gelseries.seriesdir).renameTo(seriesdir)) {
    		status.setText("Error: Unable to create Series sub directory '" + seriespath + "'");
    		return false;
    	}
    	gelseries.seriesdir = seriespath;
    	return true;
    }
    
    /**
     * Removes the files directly inside gelseries.seriesdir, then the directory; File.delete fails
     * on a non-empty directory, so anything that could not be removed leaves it in place. Returns
     * at once while no directory has been made.
     */
    public void deleteCurrentGelSeriesDirectory() {
		if ("".equals(gelseries.seriesdir)) {
			return;
		}
		
		File seriesdir = new File(gelseries.seriesdir);
    	
    	File[] files = seriesdir.listFiles();
    	int i;
    	for (i=0; i<files.length; ++i) {
			files[i].delete();
    	}
    	seriesdir.delete();
    }
    
    /**
     * Recounts spot files from the spot text fields on every call and enables both match buttons
     * only when every gel with an image has a spot file and there are at least three gels. For
     * example nrgels 3 with all three spot fields filled enables them; with nrgels 2 they stay off
     * whatever is filled.
     */
    public void checkMatchButton() {
    	gelseries.nrspots = 0;
        int i;
        for (i=0; i < GelSeries.NUMBEROFGELS; ++i) {
        	if (!"".equals(spotname[i].getText())) {
				++gelseries.nrspots;
        	}
        }
        if (gelseries.nrspots != gelseries.nrgels || gelseries.nrgels <= 2) {
			manual.setEnabled(false);
      		auto.setEnabled(false);
      	} else { 
			manual.setEnabled(true);
      		auto.setEnabled(true);
      	}
    }
    
    /**
     * Ends a detection for gel gelnumber: on success the field shows the spot file name GelSeries
     * holds for that gel, not a chosen file's name. The match buttons are rechecked, since a
     * detection can complete the set, and the wizard is re-enabled after Detect disabled it.
     */
    public void detectionEnd(int gelnumber, boolean success) { 
        if (success) {
			spotname[gelnumber].setText(gelseries.spotFileName[gelnumber]);
        }
 		gelseries.carolFrame.io.restoreBounds();
		checkMatchButton();
	 	setEnabled(true);
    }
    
    /**
     * Next follows whether the name field is empty; the same test runs on insert, remove and
     * attribute changes so every kind of edit keeps it current.
     */
    public void insertUpdate(DocumentEvent event) {
    	if ("".equals(gelseriesname.getText())) {
    		next.setEnabled(false);
    	} else {
    		next.setEnabled(true);
    	}
	}
    
    public void removeUpdate(DocumentEvent event) {
    	if ("".equals(gelseriesname.getText())) {
    		next.setEnabled(false);
    	} else {
    		next.setEnabled(true);
    	}
    }
    
    public void changedUpdate(DocumentEvent event) {
    	if ("".equals(gelseriesname.getText())) {
    		next.setEnabled(false);
    	} else {
    		next.setEnabled(true);
    	}
	}
    
    public void updateLog(DocumentEvent event, String action) {}

    /**
     * Dispatches on the action command, which for these buttons is their label text, so changing a
     * label means changing the string compared here too. Browse and Detect labels are shared by
     * several buttons, so those branches find the gel by comparing the event source with each
     * array.
     */
    public void actionPerformed (ActionEvent event){
        CardLayout cardLyout = (CardLayout)centercardP.getLayout();
        String command = event.getActionCommand();
        
        if (command.equals("< Back")) {
            cardLyout.previous(centercardP);
            card--;
            // Back turns off on reaching the first card; Next is turned back on because any
            // earlier card has a later one.
            if (card == 0) back.setEnabled(false);
            next.setEnabled(true);
            
        }else if (command.equals("Next >")) {
        	// Only leaving the name card creates the directory; on failure the wizard stays on
        	// that card with the reason already in the status label.
        	if (card == 0) {
        		if ("".equals(gelseriesname.getText())) {
					status.setText("Invalid gel series name.");
					return;
        		} else {
        			if (!makeGelSeriesDirectory(gelseriesname.getText())) {
						return;
        			}
        		}
        	}
        	
            cardLyout.next(centercardP);
            card++;
            status.setText("");
            // Card 3 is the last one, where the match buttons take over from Next.
            if (card == 3) next.setEnabled(false);
            back.setEnabled(true);
            status.setText("");
            
        }else if (command.equals("Cancel")) {
        	// The series directory, with any files copied into it, is removed before the dialog
        	// closes.
        	deleteCurrentGelSeriesDirectory();
            setVisible(false);
            gelseries.carolFrame.carolP.lastMessage();
            dispose();
        	
        }else if (command.equals("Manual Match")) {
 			setVisible(false);
 			// The name and the automatic flag are placed on the frame before GELSERIES_LOAD is
 			// started; the dialog is hidden first and disposed afterwards.
 			gelseries.carolFrame.gelSeriesName = gelseriesname.getText();
 			gelseries.carolFrame.gelSeriesAutoMatch = false;
 			gelseries.carolFrame.startActionThread(CarolFrame.GELSERIES_LOAD);
 			dispose();
        	
        }else if (command.equals("Automatic Match")) {
 			setVisible(false);
 			gelseries.carolFrame.gelSeriesName = gelseriesname.getText();
 			gelseries.carolFrame.gelSeriesAutoMatch = true;
 			gelseries.carolFrame.startActionThread(CarolFrame.GELSERIES_LOAD);
 			dispose();
 			
        }else if (command.equals("Browse")) {
        	Object source = event.getSource();
        	// type becomes 1 for an image Browse and 2 for a spot Browse, with i or j left at the
        	// matching row; a source in neither array leaves 0 and the handler returns.
        	int type = 0;
        	int i;
        	for (i = 0; i < GelSeries.NUMBEROFGELS; ++i) {
				if (source.equals(gifbrowse[i])) {
					type = 1; 
					break;
				}
			}
        	int j;
			for (j = 0; j < GelSeries.NUMBEROFGELS; ++j) {
				if (source.equals(spotbrowse[j])) {
					type = 2; 
					break;
				}
			}
			if (type == 1) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new GifFileFilter());
				// When lastdirectory's path is "dummy" the chooser keeps its default start
				// directory; otherwise it opens where the previous Browse ended.
				if (!"dummy".equals(gelseries.lastdirectory.getPath())) {
					chooser.setCurrentDirectory(gelseries.lastdirectory);
				}
		 		int returnVal = chooser.showOpenDialog(this);
		 		if(returnVal == JFileChooser.APPROVE_OPTION) {
        			// The chosen image is copied into the series directory under the name
        			// GelSeries gives gel i; if the copy fails nothing below runs and the row
        			// stays as it was.
        			if (!LocalIO.CopyLocalFiles(chooser.getSelectedFile(), new File(gelseries.seriesdir + gelseries.gifFileName[i]))) {
						status.setText("Error: Could not copy files");
						return;
       				}
        			// The field shows the source file's own name, while the copy carries the
        			// series file name.
        			gifname[i].setText(chooser.getSelectedFile().getName());
       				if (i+1 < GelSeries.NUMBEROFGELS) gifbrowse[i+1].setEnabled(true); 
					gelseries.lastdirectory = chooser.getCurrentDirectory();
					spotbrowse[i].setEnabled(true);
					detect[i].setEnabled(true);
					// nrgels becomes the row index plus one, so choosing the image for Gel 2 gives
					// 3 gels.
					gelseries.nrgels = i+1;
					checkMatchButton();
        		}
			} else if (type == 2) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new SpotFileFilter());
				if (!"dummy".equals(gelseries.lastdirectory.getPath())) {
					chooser.setCurrentDirectory(gelseries.lastdirectory);
				}
		 		int returnVal = chooser.showOpenDialog(this);
		 		if(returnVal == JFileChooser.APPROVE_OPTION) {
        			// The spot file is copied the same way under gel j's spot file name, after
        			// which the match buttons are rechecked.
        			if (!LocalIO.CopyLocalFiles(chooser.getSelectedFile(), new File(gelseries.seriesdir + gelseries.spotFileName[j]))) {
						status.setText("Error: Could not copy files");
						return;
       				}
        			spotname[j].setText(chooser.getSelectedFile().getName());
					gelseries.lastdirectory = chooser.getCurrentDirectory();
					checkMatchButton();
        		}
			} else return;
			
		} else if (command.equals("Detect")) {
			Object source = event.getSource();
			int i;
			for (i = 0; i < GelSeries.NUMBEROFGELS; ++i) {
				if (source.equals(detect[i])) {
					// A DetectionFrame opens on gel i's copied image in the series directory, and
					// this dialog is disabled until detectionEnd enables it again.
					detectFrame = new DetectionFrame(this, i);
					detectFrame.setSize(800,660);
					detectFrame.show();
					detectFrame.setSize(800,660);
					detectFrame.setImage3(gelseries.seriesdir + gelseries.gifFileName[i]);
					detectFrame.setEnabled(true);
					setEnabled(false);
					return;
				}
			}
		}
    }
}
