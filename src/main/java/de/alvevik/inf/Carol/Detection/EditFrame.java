/*
 * Opens a dialog for editing detected spots inside a 200 by 200 pixel window of the main image,
 * centred on the point the user clicked. The constructor clamps that window into the image,
 * gathers the regions whose first spot lies inside it, and builds three tabs, each a button row
 * over a spot, region or proposal panel. pixel2point and point2pixel convert between the doubled
 * coordinates of the cut and the main image's row-major pixel indices, using the window origin
 * kept in x1 and y1. Closing, by button or by window, is refused while the proposal panel reports
 * an empty proposal; otherwise it clears the main frame's edit flags and redraws it.
 */
package de.alvevik.inf.Carol.Detection;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EditFrame extends JDialog
                       implements WindowListener,
                                  ActionListener,
                                  ItemListener,
				  ChangeListener{
    static final int DELSPOT     = 0;
    static final int ADDSPOT     = 1;
    static final String SPOTBOX[]= {"delete spot", 	// drop down menu
				    "create spot"};

    static final int CHANGEREG   = 0;
    static final int DELREG      = 1;
    static final String REGBOX[] = {"change proposal",  // drop down menu
				    "delete proposal"};

    static final int DELSPOTPAR  = 0;
    static final int ADDSPOTPAR  = 1;
    static final String PARBOX[] = {"remove spot",	// drop down menu
				    "add spot"};

    /**
     * The edit window is WIDTH by HEIGHT image pixels; d and the coordinate helpers treat the cut
     * at twice this size.
     */
    static final int WIDTH  = 200;
    static final int HEIGHT = 200;
    static final int SIZEX  = WIDTH;
    static final int SIZEY  = HEIGHT;
    static final int clip_size = WIDTH;

    static final String EMPTYPROPOSAL1    = "Empty Proposal!";
    static final String EMPTYPROPOSAL2    = "Empty Proposal. Please add at least one spot.";
    static final String DELETESPOT1       = "Delete Spot?";
    static final String DELETESPOT2       = "Do you really want to delete this spot?";
    static final String NOSPOT1           = "No Spot!";
    static final String NOSPOT2           = "No spot at selected position.";
    static final String NEWSPOT1          = "Create Spot?";
    static final String NEWSPOT2          = "Create new spot?";
    static final String NOREGION1         = "No Region!";
    static final String NOREGION2         = "No region at selected position.";
    static final String DELPROPOSAL1      = "Remove Proposal?";
    static final String DELPROPOSAL2      = "Do you really want to remove this proposal?";
    static final String NOSELECTION1      = "No Region Selected";
    static final String NOSELECTION2      = "Please first select a spot/region.";
    static final String TOOMANYPRO1       = "Too Many Proposals!";
    static final String TOOMANYPRO2       = "There already exists 3 proposal for this partition.";
    static final String ADDPROPOSAL1      = "Add New Proposal?";
    static final String ADDPROPOSAL2      = "Add a new proposal?";
    static final String ERRORADD1         = "No Region!";
    static final String ERRORADD2         = "This is not a region. You can not add a spot.";
    static final String ERRORDEL1         = "No Region!";
    static final String ERRORDEL2         = "This is not a region. You can not delete a spot.";


    // size of panle and cut
    int x1,y1, x2,y2;

    // subpanels
    SpotPanel spotPanel;
    RegionPanel regionPanel;
    ProposalPanel proposalPanel;
    JPanel buttonPanel1;
    JPanel buttonPanel2;
    JPanel buttonPanel3;
    JPanel firstCard;
    JPanel secondCard;
    JPanel thirdCard;
    JButton close1;
    JButton close2;
    JButton close3;
    JComboBox spotBox;
    JComboBox regBox;
    JComboBox parBox;
    JCheckBox showRegions1;
    JCheckBox showRegions2;
    JButton newProposal;
    // Status
    DetectionStatus status;
    // pointer to decectframe/imagepanel
    DetectionFrame detectFrame;
    // Ref. to layout
    JTabbedPane tabbedPane;
    // cut from imageim
    Image imagecut;
    // regions
    Regions regions;
    /**
     * Subset of regions whose first spot lies inside the current window, built by initRegions.
     */
    Regions thisreg;
    // dimension of imagecut
    Dimension d;

    /**
     * Guards stateChanged against the nested change event raised by its own setSelectedIndex call,
     * so the empty-proposal message appears once.
     */
    boolean changed=false;

    public EditFrame(DetectionFrame detectFrame,int x,int y) {
	super(detectFrame,"Spot Edit Window");
	// Closing is left to windowClosing, which has to be able to refuse it while a proposal is
	// empty.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	// add listener
	addWindowListener(this);
	Rectangle frameBounds=detectFrame.getBounds();
	setTitle("Edit");
	this.detectFrame=detectFrame;
	setSize(400,490);
	// place the dialog right of the main frame, inside the screen
	double screenWidth=Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	// Example: screen 1280 wide, frame at x 0 with width 1000; 1000+400 exceeds 1280, so the
	// dialog goes to x 880, flush with the right screen edge.
	if((int)screenWidth<(frameBounds.x+frameBounds.width+400)) setLocation(new Point((int)screenWidth-400,frameBounds.y));
	else setLocation(new Point(frameBounds.x+frameBounds.width,frameBounds.y));
	setResizable(true);
	show();
	// cut out the edit area
	createImageCut(x,y);
	// card panel
	// first panel
	// Spot
	firstCard=new JPanel();
	buttonPanel1=new JPanel();
	buttonPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
	// Combo box events reach actionPerformed with Swing's default command, which matches neither
	// branch there.
	spotBox=new JComboBox(SPOTBOX);
	spotBox.addActionListener(this);
	showRegions1=new JCheckBox("Show regions",true);
	showRegions1.addItemListener(this);
	close1=new JButton("close");
	close1.addActionListener(this);
	buttonPanel1.add(spotBox);
	buttonPanel1.add(showRegions1);
	buttonPanel1.add(close1);
	spotPanel =new SpotPanel(detectFrame,this);
	firstCard.add("North",buttonPanel1);
	firstCard.add("Center",spotPanel);
	// second panel
	// region
	secondCard=new JPanel();
	buttonPanel2=new JPanel();
	buttonPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
	regBox=new JComboBox(REGBOX);
	regBox.addActionListener(this);
	showRegions2=new JCheckBox("Show regions",true);
	showRegions2.addItemListener(this);
	close2=new JButton("close");
	close2.addActionListener(this);
	buttonPanel2.add(regBox);
	buttonPanel2.add(showRegions2);
	buttonPanel2.add(close2);
	regionPanel=new RegionPanel(detectFrame,this);
	secondCard.add("North",buttonPanel2);
	secondCard.add("Center",regionPanel);
	// third panel
	// partition
	thirdCard=new JPanel();
	buttonPanel3=new JPanel();
	buttonPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));
	parBox=new JComboBox(PARBOX);
	parBox.addActionListener(this);
	newProposal=new JButton("New proposal");
	newProposal.addActionListener(this);
	close3=new JButton("close");
	close3.addActionListener(this);
	buttonPanel3.add(parBox);
	buttonPanel3.add(newProposal);
	buttonPanel3.add(close3);
	proposalPanel=new ProposalPanel(detectFrame,this);
	thirdCard.add("North",buttonPanel3);
	thirdCard.add("Center",proposalPanel);
	// tab panel
	tabbedPane = new JTabbedPane();
	tabbedPane.addTab("Spot", firstCard);
	tabbedPane.addTab("Region", secondCard);
	tabbedPane.addTab("Proposal", thirdCard);
	tabbedPane.addChangeListener(this);
	status=new DetectionStatus();
	getContentPane().add("Center",tabbedPane);
	getContentPane().add("South",status);
	// These calls come after createImageCut, so x1, y1, thisreg and d are already set when the
	// panels load.
	regionPanel.loadImage();
	regionPanel.showRegions();
	spotPanel.loadImage();
	spotPanel.showRegions();
	proposalPanel.loadImage();
	proposalPanel.showRegions();
	show();

    }

    /**
     * Clamps the centre so the whole window fits in the image, then stores its corners. Example:
     * image 500 wide and a click at x 450; 550 exceeds 499, so x becomes 399, giving x1 299 and x2
     * 499. A click at x 30 becomes 100, giving 0 to 200. The y checks work the same way.
     */
    public void createImageCut(int x,int y) {
	if((x+WIDTH/2) > detectFrame.imagePanel.width()-1 ) x=detectFrame.imagePanel.width()-WIDTH/2-1;
	if((x-WIDTH/2) < 0 ) x=WIDTH/2;
	if((y+HEIGHT/2) > detectFrame.imagePanel.height()-1 ) y=detectFrame.imagePanel.height()-HEIGHT/2-1;
	if((y-HEIGHT/2) < 0 ) y=HEIGHT/2;
	x1=x-WIDTH/2; y1=y-HEIGHT/2;
	x2=x+WIDTH/2; y2=y+HEIGHT/2;
	regions=detectFrame.regions;
	initRegions();
	d=new Dimension(2*WIDTH,2*HEIGHT);
    }

    /**
     * Keeps each region whose first spot in proposal 0 lies strictly inside the window, so a spot
     * exactly on x1 or x2 is left out. It reads spots[0], so every region needs at least one spot
     * in proposal 0.
     */
    public void initRegions() {
	thisreg=new Regions();
	// all spots in this region
	for(int i=0;i<regions.size();i++) {
	    Region r=regions.elementAt(i);
	    DSpot spots[]=r.getProSpots(0);
	    int xs=(int)spots[0].x; int ys=(int)spots[0].y;
	    if(xs >x1 && xs < x2 && ys >y1 && ys < y2) thisreg.addRegion(r);
	}
	// make regions new
	// (20,20) in the double-scale cut is image point (x1+10,y1+10).
	int pixel=point2pixel(new Point(20,20));
	thisreg.findRegion(pixel,x1,y1,x2,y2);
    }

    public void updateAll() {
	spotPanel.updatePanel();
	regionPanel.updatePanel();
	proposalPanel.updatePanel();

    }
    
    /**
     * Switching to the Proposal tab with a non-empty proposal clears its selection. If the
     * proposal is empty, a tab change forces the Proposal tab back: changed is set first, so the
     * nested event fired by setSelectedIndex only resets the flag and the message appears once.
     */
    public void stateChanged(ChangeEvent e) {
	if(tabbedPane.getSelectedIndex()==2 && !proposalPanel.emptyproposal) {
	    proposalPanel.regionid=-1;
	    status.newText("Select a spot or a region.");
	    proposalPanel.showRegions();
	}
	if(proposalPanel.emptyproposal && !changed) {
	    changed=true;
	    tabbedPane.setSelectedIndex(2);
	    JOptionPane.showMessageDialog(null,EMPTYPROPOSAL2,
					  EMPTYPROPOSAL1,
					  JOptionPane.ERROR_MESSAGE);
	}
	else if(changed) {
	    changed=false;
	}
    }

    /**
     * All three close buttons share the command "close", so one branch serves every tab.
     */
    public void actionPerformed(ActionEvent e) {
	String s=e.getActionCommand();
	if(s.equals("close")) {
	    if(proposalPanel.emptyproposal) {
		JOptionPane.showMessageDialog(null,EMPTYPROPOSAL2,
					      EMPTYPROPOSAL1,
					      JOptionPane.ERROR_MESSAGE);
	    }
	    else {
		// Resetting wait and edit first means the redraw shows no blue edit outline, since
		// ImagePanel paints it only while edit is 1.
		detectFrame.wait=0;
		detectFrame.edit=0;
		detectFrame.status.newText("Ready.");
		detectFrame.menuUpdate();
		detectFrame.imagePanel.panelUpdate();
		spotPanel.spotWindow.dispose();
		proposalPanel.regionid=-1;
		// This fires stateChanged, which does nothing here because the proposal is not empty and
		// the new tab is not Proposal.
		tabbedPane.setSelectedIndex(0);
		dispose();
	    }
	} else if(s.equals("New proposal")) {
	    proposalPanel.addProposal();
	}
    }

    /**
     * Each Show regions box redraws only the panel on its own tab.
     */
    public void itemStateChanged(ItemEvent e) {
	ItemSelectable it=e.getItemSelectable();
	if(it==showRegions1) {
	    spotPanel.updatePanel();
	} else if(it==showRegions2) {
	    regionPanel.updatePanel();
	}
    }


    public void windowActivated(WindowEvent e) {
    }
    public void windowClosed(WindowEvent e) {
    }    
    public void windowDeactivated(WindowEvent e) {
    }
    public void windowDeiconified(WindowEvent e) {
    }
    public void windowIconified(WindowEvent e) {
    }
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Same shutdown as the close button, plus an explicit repaint of the image panel.
     */
    public void windowClosing(WindowEvent e) {
	if(proposalPanel.emptyproposal) {
	    JOptionPane.showMessageDialog(null,EMPTYPROPOSAL2,
					  EMPTYPROPOSAL1,
					  JOptionPane.ERROR_MESSAGE);
	}
	else {
	    detectFrame.wait=0;
	    detectFrame.edit=0;
	    detectFrame.status.newText("Ready.");
	    detectFrame.menuUpdate();
	    detectFrame.imagePanel.panelUpdate();
	    detectFrame.imagePanel.repaint();
	    spotPanel.spotWindow.dispose();
	    proposalPanel.regionid=-1;
	    tabbedPane.setSelectedIndex(0);
	    dispose();
	}
    }

    /**
     * Turns a row-major pixel index of the main image into doubled coordinates relative to the
     * window origin. Example: image width 500, x1 299, y1 0; pixel 5309 gives (309,10), then
     * (10,10), then (20,20).
     */
    public Point pixel2point(int p) {
	int x=p % detectFrame.imagePanel.width();
	int y=p / detectFrame.imagePanel.width();
	x =x-x1; y=y-y1;
	return new Point(2*x,2*y);
    }

    /**
     * Inverse of pixel2point but halves first, so (20,20) and (21,21) both map to pixel 5309 in
     * the example above; then it adds the origin and flattens row-major.
     */
    public int point2pixel(Point p) {
	int x=p.x/2; int y=p.y/2;
        x=x+x1;
        y=y+y1;
	return y*detectFrame.imagePanel.width()+x;
    }


}
