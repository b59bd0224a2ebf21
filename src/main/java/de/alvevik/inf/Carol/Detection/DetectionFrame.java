/*
 * Runs the spot-detection window: a toolbar, menus and a card panel that switches between the
 * scrollable gel image and the parameter form, with a status line below. Commands run on the Swing
 * event thread, which asks for any file names, stores them in fields, sets actionType and wakes a
 * single worker thread. The worker in run then loads or saves images and spot files, drives
 * detection through ServerIO and finally ends the session. The wait, gifloaded, gifsended and
 * spotsdetected flags are shared by both threads, and menuUpdate turns them into enabled or
 * disabled controls. Three constructors cover the callers: a GelCanvas, one entry of a gel series,
 * or a standalone server connection.
 */
package de.alvevik.inf.Carol.Detection;

import de.alvevik.inf.Carol.IO.GifFileFilter;
import de.alvevik.inf.Carol.IO.LocalFiles;
import de.alvevik.inf.Carol.IO.ServerIO;
import de.alvevik.inf.Carol.IO.SpotFileFilter;
import de.alvevik.inf.Carol.Matching.GelCanvas;
import de.alvevik.inf.Carol.Matching.GelSeriesCreate;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class DetectionFrame extends JFrame implements Runnable, ActionListener,
		ItemListener {
	ServerIO io;

	GelCanvas canvas;

	JScrollPane scroller;

	ParameterPanel parameterPanel;

	ImagePanel imagePanel;

	JPanel cardPanel;

	JPanel buttonPanel;

	DetectionStatus status;

	Regions regions;

	JMenuBar mb;

	JMenu filemenu;

	JMenu detectmenu;

	JMenu viewmenu;

	JMenu helpmenu;

	JMenuItem fo, fl, fs, fso, fx, ds;

	JRadioButtonMenuItem viewCross, viewElliptic, viewRegion;

	JButton loadgifB, loadspotB, savespotB, detectB, paraB, exitB;

	/**
	 * Drawing style chosen in the View menu: 0 cross, 1 elliptic, 2 region; itemStateChanged sets
	 * it before the image panel redraws.
	 */
	int spotModus;

	/**
	 * 1 once an image is shown, else 0; while it is 0, menuUpdate disables detection, spot loading
	 * and the View menu.
	 */
	int gifloaded;

	int spotsdetected;

	/**
	 * 1 while an action or dialog is busy; menuUpdate then disables the menus and every toolbar
	 * button except Exit.
	 */
	int wait;

	int edit;

	/**
	 * Set to 1 when the parameter card opens, so menuUpdate keeps the default cursor instead of
	 * the wait cursor.
	 */
	int parameter;

	/**
	 * 1 once the server holds the current image; the DETECT case uploads the local file only while
	 * this is 0.
	 */
	int gifsended;

	/**
	 * True only for the host and port constructor; it adds image opening to the controls and makes
	 * Exit quit the JVM.
	 */
	boolean standalone;

	boolean isApplet;

	/**
	 * True when the regions came from a local spot file rather than from server detection; on exit
	 * the regions are sent to the server only in that case.
	 */
	boolean useredit;

	String gifFileName, spotFileName, spotOldFileName;

	/**
	 * The path "dummy" marks that no chooser has been approved yet, so the first chooser opens in
	 * its default folder.
	 */
	File lastdirectory = new File("dummy");

	boolean gelseriesMode;

	/**
	 * Index into the series' spotFileName array, naming the file this detection produces.
	 */
	int spotfilenumber;

	GelSeriesCreate gelseriesCreate;

	/**
	 * The one worker that runs queued actions; run loops only while this field still refers to the
	 * running thread, so setting it to null ends the loop.
	 */
	Thread actionThread;

	/**
	 * Guarded by this frame's monitor; the event thread clears it and calls notifyAll to start the
	 * action in actionType.
	 */
	boolean actionThreadSuspended;

	/**
	 * Action codes for actionType, one for each case in the switch in run.
	 */
	static final byte LOADGIF = 0;

	static final byte LOADSPOTS = 1;

	static final byte SAVESPOTS = 2;

	static final byte SAVEOLDSPOTS = 3;

	static final byte DETECT = 4;

	static final byte EXIT = 5;

	byte actionType = LOADGIF;

	/**
	 * Opens the frame for a gel shown in a Carol canvas and reuses that program's server
	 * connection. Closing the window does nothing, so the session ends only through Exit, which
	 * reports back to the canvas.
	 */
	public DetectionFrame(GelCanvas canvas) {
		super("Spot Detection Window");
		status = new DetectionStatus();
		this.canvas = canvas;
		io = canvas.carolP.io;
		standalone = false;
		gelseriesMode = false;
		isApplet = canvas.carolP.isAnApplet;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		init();
	}

	/**
	 * Opens the frame for one entry of a gel series; on exit the spot file is copied into the
	 * series directory and the series creator is told the outcome.
	 */
	public DetectionFrame(GelSeriesCreate gs, int spotfilenumber) {
		super("Spot Detection Window");
		status = new DetectionStatus();
		gelseriesCreate = gs;
		this.spotfilenumber = spotfilenumber;
		io = gs.gelseries.carolFrame.io;
		standalone = false;
		isApplet = gs.gelseries.carolFrame.carolP.isAnApplet;
		gelseriesMode = true;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		init();
	}

	/**
	 * Runs as a program of its own, opening a new server connection on the given host and port;
	 * closing the window ends the JVM.
	 */
	public DetectionFrame(int carolserverport, String localhost) {
		super();
		status = new DetectionStatus();
		io = new ServerIO();
		io.connect(localhost, carolserverport, this);
		standalone = true;
		gelseriesMode = false;
		isApplet = false;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		init();
	}

	/**
	 * Shows an image that already exists on the server under serverFileName. It marks the image as
	 * sent so that detection skips the upload, and prepares the server to detect on that file.
	 */
	public void setImage1(Image image, String serverFileName) {
		imagePanel.loadImage(image);
		status.newText("Ready.");
		gifloaded = 1;
		gifsended = 1;
		spotsdetected = 0;
		wait = 0;
		menuUpdate();
		((CardLayout) cardPanel.getLayout()).show(cardPanel, "Image");
		io.initDetection(serverFileName);
	}

	/**
	 * Shows an image passed in memory and keeps its local file name, so the first detection
	 * uploads that file to the server.
	 */
	public void setImage2(Image image, String gifFileName) {
		imagePanel.loadImage(image);
		this.gifFileName = gifFileName;
		status.newText("Ready.");
		gifloaded = 1;
		gifsended = 0;
		spotsdetected = 0;
		wait = 0;
		menuUpdate();
		((CardLayout) cardPanel.getLayout()).show(cardPanel, "Image");
	}

	/**
	 * Same as setImage2, except that the image panel reads the picture from the file name itself.
	 */
	public void setImage3(String gifFileName) {
		imagePanel.loadImage(gifFileName);
		this.gifFileName = gifFileName;
		status.newText("Ready.");
		gifloaded = 1;
		gifsended = 0;
		spotsdetected = 0;
		wait = 0;
		menuUpdate();
		((CardLayout) cardPanel.getLayout()).show(cardPanel, "Image");
	}

	/**
	 * Builds the menus, toolbar and panels, sets every flag to its empty state, shows the frame,
	 * then starts the worker parked. The constructor must set standalone, isApplet and io first,
	 * because they choose the visible items and the icon source.
	 */
	public void init() {
		// MenuBar
		mb = new JMenuBar();
		// Filemenu
		filemenu = new JMenu("File");
		fo = new JMenuItem("Open Gif File ...", KeyEvent.VK_F);
		fo.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
		fl = new JMenuItem("Load Spots ...");
		fs = new JMenuItem("Save Spots ...");
		fso = new JMenuItem("Save Spots (old)...");
		fx = new JMenuItem("Exit", KeyEvent.VK_X);
		fx.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		fo.addActionListener(this);
		fl.addActionListener(this);
		fs.addActionListener(this);
		fso.addActionListener(this);
		fx.addActionListener(this);
		// Standalone adds Open Gif. Inside Carol outside an applet, only the spot file items are
		// added; as an applet the File menu holds only Exit.
		if (standalone) {
			filemenu.add(fo);
			filemenu.add(fl);
			filemenu.add(fs);
			filemenu.add(fso);
			filemenu.addSeparator();
		} else
			// prg is called from carol
		if (!isApplet) {
			filemenu.add(fl);
			filemenu.add(fs);
			filemenu.add(fso);
			filemenu.addSeparator();
		}
		filemenu.add(fx);
		// Detectmenu
		detectmenu = new JMenu("Detect");
		ds = new JMenuItem("Start detection", KeyEvent.VK_D);
		ds.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
		JMenuItem pms = new JMenuItem("Parameters...");
		ds.addActionListener(this);
		pms.addActionListener(this);
		detectmenu.add(ds);
		detectmenu.add(pms);
		// Viewmenu
		viewmenu = new JMenu("View");
		ButtonGroup bg = new ButtonGroup();
		viewCross = new JRadioButtonMenuItem("Cross", true);
		viewElliptic = new JRadioButtonMenuItem("Elliptic");
		viewRegion = new JRadioButtonMenuItem("Region");
		viewCross.addItemListener(this);
		viewElliptic.addItemListener(this);
		viewRegion.addItemListener(this);
		bg.add(viewCross);
		bg.add(viewElliptic);
		bg.add(viewRegion);
		viewmenu.add(viewCross);
		viewmenu.add(viewElliptic);
		viewmenu.add(viewRegion);
		// Helpmenu
		helpmenu = new JMenu("Help");
		JMenuItem about = new JMenuItem("About...");
		JMenuItem index = new JMenuItem("Index");
		helpmenu.add(about);
		helpmenu.add(index);

		// MenuBar fuellen
		mb.add(filemenu);
		mb.add(detectmenu);
		mb.add(viewmenu);
		setJMenuBar(mb);
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// images
		Image loadgif = LocalFiles.getImage("loadgif.gif", isApplet, this);
		Image loadspot = LocalFiles.getImage("loadspot.gif", isApplet, this);
		Image savespot = LocalFiles.getImage("savespot.gif", isApplet, this);
		Image detect = LocalFiles.getImage("detect.gif", isApplet, this);
		Image parameterImage = LocalFiles.getImage("parameter.gif", isApplet, this);
		Image exit = LocalFiles.getImage("exit.gif", isApplet, this);
		ImageIcon icon;
		icon = new ImageIcon(loadgif);
		loadgifB = new JButton(icon);
		icon = new ImageIcon(loadspot);
		loadspotB = new JButton(icon);
		icon = new ImageIcon(savespot);
		savespotB = new JButton(icon);
		icon = new ImageIcon(detect);
		detectB = new JButton(icon);
		icon = new ImageIcon(parameterImage);
		paraB = new JButton(icon);
		icon = new ImageIcon(exit);
		exitB = new JButton(icon);
		Dimension d = new Dimension(25, 25);
		loadgifB.setPreferredSize(d);
		loadspotB.setPreferredSize(d);
		savespotB.setPreferredSize(d);
		detectB.setPreferredSize(d);
		paraB.setPreferredSize(d);
		exitB.setPreferredSize(d);
		// Buttons get their own command names; actionPerformed accepts these as well as the menu
		// item labels, which Swing uses as the default command of a menu item.
		loadgifB.setActionCommand("loadgif");
		loadspotB.setActionCommand("loadspot");
		savespotB.setActionCommand("savespot");
		detectB.setActionCommand("detect");
		paraB.setActionCommand("parameter");
		exitB.setActionCommand("exit");
		loadgifB.addActionListener(this);
		loadspotB.addActionListener(this);
		savespotB.addActionListener(this);
		detectB.addActionListener(this);
		paraB.addActionListener(this);
		exitB.addActionListener(this);
		loadgifB.setToolTipText("Load gif image");
		loadspotB.setToolTipText("Load spots");
		savespotB.setToolTipText("Save spots");
		detectB.setToolTipText("Start spot detection");
		paraB.setToolTipText("Change spot detection parameter");
		exitB.setToolTipText("Exit");

		if (standalone) {
			buttonPanel.add(loadgifB);
			buttonPanel.add(loadspotB);
			buttonPanel.add(savespotB);
		} else
			// prg is called from carol
		if (!isApplet) {
			// Inside Carol, Exit hands control back to the calling program instead of quitting.
			exitB.setToolTipText("Return to Carol");
			buttonPanel.add(loadspotB);
			buttonPanel.add(savespotB);
		}
		buttonPanel.add(detectB);
		buttonPanel.add(paraB);
		buttonPanel.add(exitB);
		cardPanel = new JPanel();
		cardPanel.setLayout(new CardLayout());
		imagePanel = new ImagePanel(this);
		scroller = new JScrollPane(imagePanel);
		parameterPanel = new ParameterPanel(this, io);
		// The names Image and Parameter are the keys that changeCard and the show calls switch
		// between.
		cardPanel.add(scroller, "Image");
		cardPanel.add(parameterPanel, "Parameter");
		setTitle("Spotdetection");
		getContentPane().add("North", buttonPanel);
		getContentPane().add("South", status);
		getContentPane().add("Center", cardPanel);
		regions = new Regions();
		wait = 0;
		gifloaded = 0;
		gifsended = 0;
		spotsdetected = 0;
		edit = 0;
		spotModus = 0;
		parameter = 0;
		useredit = false;
		menuUpdate();
		setTitle("Spotdetection");
		setSize(800, 680);
		show();
		Rectangle rect = getBounds();
		// Bounds are read after show so they describe the frame as displayed; ServerIO gets them
		// along with the status panel.
		io.setBounds(this, rect);
		io.setDetectionStatus(status);
		// worker thread that runs the queued actions
		actionThread = new Thread(this);
		// Parked from the start, so the worker blocks in run until the first action clears the
		// flag.
		actionThreadSuspended = true;
		actionThread.start();
	}

	/**
	 * Switches the center card; expects "Image" or "Parameter".
	 */
	public void changeCard(String name) {
		((CardLayout) cardPanel.getLayout()).show(cardPanel, name);
	}

	/**
	 * Turns the flags into control states. When busy, menus and buttons are disabled except Exit.
	 * Otherwise everything is enabled and then narrowed: without an image, detection, View and the
	 * spot items are off; without spots, saving and View are off. Example: gifloaded 1 and
	 * spotsdetected 0 enable Detect and Load Spots but keep Save Spots and View disabled.
	 */
	public void menuUpdate() {
		if (wait == 1) {
			// wait cursor
			filemenu.setPopupMenuVisible(false);
			filemenu.setEnabled(false);
			detectmenu.setPopupMenuVisible(false);
			detectmenu.setEnabled(false);
			viewmenu.setEnabled(false);
			viewmenu.setPopupMenuVisible(false);
			helpmenu.setEnabled(false);
			helpmenu.setPopupMenuVisible(false);
			imagePanel.enabled = false;
			loadgifB.setEnabled(false);
			loadspotB.setEnabled(false);
			savespotB.setEnabled(false);
			detectB.setEnabled(false);
			paraB.setEnabled(false);
			if (parameter != 1)
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
		} else { // menu enable
			filemenu.setEnabled(true);
			detectmenu.setEnabled(true);
			viewmenu.setEnabled(true);
			helpmenu.setEnabled(true);
			loadgifB.setEnabled(true);
			loadspotB.setEnabled(true);
			savespotB.setEnabled(true);
			detectB.setEnabled(true);
			paraB.setEnabled(true);
			imagePanel.enabled = true;
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			if (gifloaded == 0) {
				detectmenu.setEnabled(false);
				viewmenu.setEnabled(false);
				fl.setEnabled(false);
				fs.setEnabled(false);
				fso.setEnabled(false);
				fx.setEnabled(false);
				loadspotB.setEnabled(false);
				detectB.setEnabled(false);
			} else {
				loadspotB.setEnabled(true);
				detectB.setEnabled(true);
				detectmenu.setEnabled(true);
				fl.setEnabled(true);
			}
			if (spotsdetected == 0) {
				viewmenu.setEnabled(false);
				fs.setEnabled(false);
				fso.setEnabled(false);
				savespotB.setEnabled(false);
			} else {
				viewmenu.setEnabled(true);
				fs.setEnabled(true);
				fso.setEnabled(true);
				savespotB.setEnabled(true);
			}
			// Exit is turned back on last because the branch with no image turned it off.
			fx.setEnabled(true);
		}
	}

	/**
	 * On the event thread, each file command sets wait and shows a chooser. On approval it stores
	 * the path and the action, then wakes the worker; on cancel it clears wait so the controls
	 * return. The long work runs in run, so the window keeps repainting.
	 */
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		if ((cmd.equals("Open Gif File ...")) || (cmd.equals("loadgif"))) {
			wait = 1;
			menuUpdate();
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new GifFileFilter());
			// Reuse the last approved folder unless none has been chosen yet.
			if (!"dummy".equals(lastdirectory.getPath()))
				chooser.setCurrentDirectory(lastdirectory);
			int r = chooser.showOpenDialog(this);
			if (r == JFileChooser.APPROVE_OPTION) {
				gifFileName = new String(chooser.getSelectedFile().toString());
				lastdirectory = chooser.getCurrentDirectory();
				actionType = LOADGIF;
				// Setting the flag and notifying while holding the frame's lock pairs with the
				// wait loop in run.
				synchronized (this) {
					actionThreadSuspended = false;
					notifyAll();
				}
			} else {
				wait = 0;
				menuUpdate();
			}
		} else if ((cmd.equals("Load Spots ...")) || (cmd.equals("loadspot"))) {
			wait = 1;
			menuUpdate();
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new SpotFileFilter());
			if (!"dummy".equals(lastdirectory.getPath()))
				chooser.setCurrentDirectory(lastdirectory);
			int r = chooser.showOpenDialog(this);
			if (r == JFileChooser.APPROVE_OPTION) {
				spotFileName = new String(chooser.getSelectedFile().toString());
				lastdirectory = chooser.getCurrentDirectory();
				actionType = LOADSPOTS;
				synchronized (this) {
					actionThreadSuspended = false;
					notifyAll();
				}
			} else {
				wait = 0;
				menuUpdate();
			}
		} else if ((cmd.equals("Save Spots ...")) || (cmd.equals("savespot"))) {
			wait = 1;
			menuUpdate();
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new SpotFileFilter());
			if (!"dummy".equals(lastdirectory.getPath()))
				chooser.setCurrentDirectory(lastdirectory);
			int r = chooser.showSaveDialog(this);
			if (r == JFileChooser.APPROVE_OPTION) {
				spotFileName = new String(chooser.getSelectedFile().toString());
				lastdirectory = chooser.getCurrentDirectory();
				actionType = SAVESPOTS;
				synchronized (this) {
					actionThreadSuspended = false;
					notifyAll();
				}
			} else {
				wait = 0;
				menuUpdate();
			}
		} else if (cmd.equals("Save Spots (old)...")) {
			wait = 1;
			menuUpdate();
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new SpotFileFilter());
			if (!"dummy".equals(lastdirectory.getPath()))
				chooser.setCurrentDirectory(lastdirectory);
			int r = chooser.showSaveDialog(this);
			if (r == JFileChooser.APPROVE_OPTION) {
				spotOldFileName = new String(
						chooser.getSelectedFile().toString());
				lastdirectory = chooser.getCurrentDirectory();
				actionType = SAVEOLDSPOTS;
				synchronized (this) {
					actionThreadSuspended = false;
					notifyAll();
				}
			} else {
				wait = 0;
				menuUpdate();
			}
		} else if ((cmd.equals("Start detection")) || (cmd.equals("detect"))) {
			// Detection needs a loaded image; returning here leaves wait and the controls
			// unchanged.
			if (gifloaded == 0)
				return;
			wait = 1;
			menuUpdate();
			actionType = DETECT;
			synchronized (this) {
				actionThreadSuspended = false;
				notifyAll();
			}
		} else if ((cmd.equals("Parameters...")) || (cmd.equals("parameter"))) {
			status.newText("Parameters of the spotdetection.");
			// Parameters switch cards without using the worker; parameter 1 keeps the wait cursor
			// away while the form is edited.
			parameter = 1;
			wait = 1;
			menuUpdate();
			((CardLayout) cardPanel.getLayout()).show(cardPanel, "Parameter");
		} else if ((cmd.equals("Exit")) || (cmd.equals("exit"))) {
			// Standalone closes the server link and quits at once; otherwise the worker reports
			// the result to the caller and disposes the window.
			if (standalone) {
				io.close();
				System.exit(0);
			} else {
				wait = 1;
				menuUpdate();
				actionType = EXIT;
				synchronized (this) {
					actionThreadSuspended = false;
					notifyAll();
				}
				wait = 1;
				menuUpdate();
			}
		}
	}

	public void itemStateChanged(ItemEvent event) {
		// The mode comes from whichever item fired the event, without checking whether it is
		// selected.
		JRadioButtonMenuItem rb = (JRadioButtonMenuItem) event.getSource();
		if (rb == viewCross) {
			spotModus = 0;
			imagePanel.drawRegions();

		} else if (rb == viewElliptic) {
			spotModus = 1;
			imagePanel.drawRegions();

		} else if (rb == viewRegion) {
			spotModus = 2;
			imagePanel.drawRegions();

		}
	}

	/**
	 * Worker loop: it sleeps briefly, waits until woken, parks the flag again, then performs
	 * actionType once. Each case ends by clearing wait and calling menuUpdate so the controls come
	 * back, except a completed exit, which disposes the frame and nulls actionThread to stop the
	 * loop.
	 */
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (Thread.currentThread() == actionThread) {
			try {
				Thread.currentThread().sleep(100);
				synchronized (this) {
					while (actionThreadSuspended)
						wait();
					// Parks the worker again after this action, unless another one wakes it
					// meanwhile.
					actionThreadSuspended = true;
				}
			} catch (InterruptedException e) {
			}

			switch (actionType) {
			case LOADGIF:
				status.newText("Loading Gel Image ...");
				imagePanel.loadImage(gifFileName);
				// Revalidating lets the scroll pane adopt the new image size.
				scroller.revalidate();
				status.newText("Ready.");
				gifloaded = 1;
				gifsended = 0;
				spotsdetected = 0;
				wait = 0;
				menuUpdate();
				((CardLayout) cardPanel.getLayout()).show(cardPanel, "Image");
				break;

			case LOADSPOTS:
				status.newText("Loading spot file ...");
				regions.load(spotFileName);
				status.newText("Ready.");
				imagePanel.drawRegions();
				// Loaded spots count as detected and as user-made, so exit sends them to the
				// server.
				spotsdetected = 1;
				useredit = true;
				wait = 0;
				menuUpdate();

				break;

			case SAVESPOTS:
				status.newText("Saving spots ...");
				regions.save(spotFileName);
				status.newText("Ready.");
				wait = 0;
				menuUpdate();
				break;

			case SAVEOLDSPOTS:
				status.newText("Saving spots ...");
				regions.saveOld(spotOldFileName);
				status.newText("Ready.");
				wait = 0;
				menuUpdate();
				break;

			case DETECT:
				status.newText("Spotdetection - Please wait ...");
				// Old regions are cleared first, so a failed detection leaves none, and
				// spotsdetected 0 then hides saving.
				regions.deleteAll();
				// send gif
				if (gifsended == 0) {
					System.out.println("gifFileName:" + gifFileName);
					status.newText("Send gif file to server ...");
					// The image is uploaded under the fixed server name file.gif and detection is
					// initialised for it; gifsended prevents repeat uploads until another image is
					// loaded.
					String serverName = new String("file.gif");
					io.copyFileToServer(serverName, gifFileName,
							"Copy gif file to server");
					io.initDetection(serverName);
					gifsended = 1;
				}
				//  start detection
				if (io.spotdetection(this, status)) {
					// Regions are fetched only after a successful detection; because they come
					// from the server, useredit is false and exit does not send them back.
					status.newText("Getting regions ...");
					regions.load(this, io);
					useredit = false;
					imagePanel.drawRegions();
					status.newText("" + regions.size() + " regions");
					spotsdetected = 1;
				} else
					spotsdetected = 0;
				wait = 0;
				menuUpdate();
				break;

			case EXIT:
				// In series mode with regions, the server writes the series spot file, which is
				// copied into the series directory before the creator is told true; with no
				// regions it is told false. Example: spotfilenumber 2 saves spotFileName[2] and
				// copies it to seriesdir plus that name.
				if (gelseriesMode) {
					if (regions.size() > 0) {
						if (useredit)
							io.sendRegions(regions);
						io
								.saveServerSpotFile(gelseriesCreate.gelseries.spotFileName[spotfilenumber]);
						if (!io
								.copyFileToClient(
										gelseriesCreate.gelseries.spotFileName[spotfilenumber],
										gelseriesCreate.gelseries.seriesdir
												+ gelseriesCreate.gelseries.spotFileName[spotfilenumber],
										"Get spot file")) {
							JOptionPane.showMessageDialog(null,
									"Error in server communication", "Error",
									JOptionPane.ERROR_MESSAGE);
							// If the copy fails, the frame stays open and usable and the series is
							// not told the detection ended, so Exit can be pressed again.
							wait = 0;
							menuUpdate();
							break;
						}
						gelseriesCreate.detectionEnd(spotfilenumber, true);
						dispose();
					} else {
						gelseriesCreate.detectionEnd(spotfilenumber, false);
						dispose();
					}
				} else { // normal mode
					// Called from a canvas: regions edited by the user are sent to the server
					// first, then the canvas learns whether any regions exist.
					if (regions.size() > 0) {
						if (useredit)
							io.sendRegions(regions);
						canvas.endDetection(true);
					} else {
						canvas.endDetection(false);
					}
					dispose();
				}
				// The window is gone, so the worker ends.
				actionThread = null;
				break;
			}
		}
	}
}
