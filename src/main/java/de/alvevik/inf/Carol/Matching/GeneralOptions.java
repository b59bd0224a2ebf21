/*
 * Builds and drives Carol's menu bar: two parallel menu sets, index 0 for the Source gel and index
 * 1 for the Target gel, plus Query Settings, Matching, Gel Series, Options and Help menus. The
 * class registers itself as the action or item listener of the clickable items, so actionPerformed
 * and itemStateChanged route each click by action command or by comparing the event source with
 * stored item references. Display changes (zoom, intensity, spot mode, grid, matching labels) act
 * directly on carolP's canvases and info panels. Loading, detection, global match files and gel
 * series work are handed to carolFrame by writing its public fields and then calling
 * startActionThread. enableMenu, disableMenu and setMatchMode recompute which items are usable
 * from carolP status flags and carolFrame mode flags.
 */
package de.alvevik.inf.Carol.Matching;

import de.alvevik.inf.Carol.IO.GifFileFilter;
import de.alvevik.inf.Carol.IO.MatchFileFilter;
import de.alvevik.inf.Carol.IO.SpotFileFilter;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * The menu class of Carol
 */
public class GeneralOptions extends JMenuBar implements ActionListener, ItemListener {

    /**
     * The old zoom value.
     */
    static int oldZvalue[] = new int[2];

    /**
     * The current zoom value.
     */
    static int currentZvalue[] = new int[2];

    /**
     * Last intensity applied per side, compared by setIntensity to skip redundant redraws. It
     * starts at 1, matching the level 1 item the constructor selects. Like the zoom arrays above
     * it is static, so it is shared by every instance, and constructing another menu bar resets it
     * for all of them.
     */
    static int oldMinIntensity[] = new int[2];

    /**
     * Application panel whose canvasP, genInfo, status and related fields, indexed 0 for Source
     * and 1 for Target, the handlers read and change.
     */
    CarolP carolP;

    /**
     * Frame that runs long tasks: handlers store the inputs in its public fields (sourceOrTarget,
     * file names, gifURL, databaseItem) and then call startActionThread with one of its task
     * constants.
     */
    CarolFrame carolFrame;

    /**
     * Most recent Create Gel Series dialog; a new one replaces it on each click of that item.
     */
    GelSeriesCreate creategs;

    /**
     * Most recent Load Gel Series dialog, replaced on each click like creategs.
     */
    GelSeriesLoad loadgs;

    /**
     * Labels of the Database file items; its length also sizes dataB. The clicked label is passed
     * unchanged as carolFrame.databaseItem and, cut to at most its last 16 characters, shown in
     * the info panel.
     */
    String database[] = {"dhzb", "genf", "harefield", "jung", "atrium", "182", "185", "194", "195", "202",
            "203", "204", "205", "206",
            "204v1","204v2","204v3","204v4", "mck_mi1", "mck_pl1"};

    /**
     * Per-side menus indexed 0 for Source and 1 for Target. dummyM has an empty label and is the
     * first menu placed on the bar.
     */
    JMenu dummyM, mainM[] = new JMenu[2], fileM[] = new JMenu[2], fileLocalM[] = new JMenu[2];

    /**
     * dataB is refilled for each side in the constructor, so after construction it holds the
     * Target items. The handler tells the sides apart by the data0 or data1 action command, not by
     * this array.
     */
    JMenuItem dataB[] = new JMenuItem[database.length], loadURL[] = new JMenuItem[2],
            loadGif[] = new JMenuItem[2], loadSpots[] = new JMenuItem[2];

    /**
     * Public and disabled until a gif exists for that side. LoadURLGif enables it after a
     * successful URL load, and choosing a database file disables it again.
     */
    public JMenuItem detectSpots[] = new JMenuItem[2];

    /**
     * Starts disabled; choosing a database file for a side disables it again.
     */
    JMenuItem saveSpots[] = new JMenuItem[2];

    JMenu zoomM[] = new JMenu[2];

    /**
     * One group per side, so exactly one zoom item of that side is selected at a time.
     */
    ButtonGroup zoomgroup[] = new ButtonGroup[2];

    /**
     * Zoom items per side. Each label is the zoom percentage and is parsed back with
     * Integer.valueOf when chosen, so the labels must stay plain integers.
     */
    JRadioButtonMenuItem z100[], z150[], z200[], z250[], z300[], z350[];

    JMenu intensityM[] = new JMenu[2];

    ButtonGroup intensgroup[] = new ButtonGroup[2];

    /**
     * Indexed [level][side]: row j holds the items labelled j + 1, giving intensity levels 1 to 10
     * for each side.
     */
    JRadioButtonMenuItem intens[][] = new JRadioButtonMenuItem[10][];

    /**
     * Item last chosen per side for zoom and for intensity. oldZoom and oldIntensity reapply their
     * label values, and the constructor seeds them with the 100 item and the level 1 item.
     */
    JRadioButtonMenuItem[] lastZoom, lastIntens;

    /**
     * Grid check box per side; it reports through itemStateChanged and switches that side's grid.
     */
    JCheckBoxMenuItem gridM[] = new JCheckBoxMenuItem[2];

    JMenu spotM[] = new JMenu[2];

    ButtonGroup spotgroup[] = new ButtonGroup[2];

    /**
     * Opens a FindSpot window for its side, but only when that side's spots are loaded.
     */
    JMenuItem findSpot[] = new JMenuItem[2];

    /**
     * Indexed [mode][side]: rows 0 to 3 hold none, circle, cross and index. The handler recognises
     * a mode by its label text, not by its row.
     */
    JRadioButtonMenuItem spotmode[][] = new JRadioButtonMenuItem[4][];

    JMenu optionsM, helpM, matchingM, gelseriesM;

    JMenuItem refresh[] = new JMenuItem[2];

    /**
     * saveMatching stays disabled until enableMenu finds global results and both file names on
     * both sides.
     */
    JMenuItem saveMatching, loadMatching, parameters, quit;

    JMenuItem openhelp, closehelp;

    JMenuItem createGelseries, loadGelseries, autoMatchGelseries, closeGelseries;

    JMenu masterGel;

    JMenuItem masterCreate, masterLoad, masterExit;

    /**
     * showUnmatchedSpotsM and moreUnmatchedSpotsM together decide
     * carolP.resultElements.showUnmatchedSpotsType; showMatchingM sets
     * resultElements.showMatching.
     */
    JCheckBoxMenuItem showMatchingM, moreUnmatchedSpotsM, showUnmatchedSpotsM;

    /**
     * Query Settings menu; enabled only while checkStatus(CarolP.FILES_LOADED) holds.
     */
    QueryOptions queryM;

    /**
     * Must be assigned before Load gif-URL is clicked: the constructor leaves it null and the
     * handler calls setVisible on it.
     */
    public URLWindow urlWindow;

    /**
     * Read by enableMenu through carolP.mainPanel.menu and passed to GelSeriesCreate. While it is
     * null, Master Gel Mode stays disabled.
     */
    public GelSeries gelseries;

    /**
     * The path "dummy" marks that no directory has been chosen yet. Each file dialog checks it and
     * keeps its default directory until the first approved dialog stores its directory here; later
     * dialogs of every kind then start there.
     */
    File lastdirectory = new File("dummy");

    /**
     * Set to null by the constructor and read right after urlWindow is shown; only a non-null
     * value starts a URL load.
     */
    String url;

    /**
     * Read only in the constructor, so it must be set before the menu bar is built to decide
     * whether Load gif-URL appears.
     */
    public static boolean URLloadEnabled = true;

    /**
     * The constructor of the class
     */
    public GeneralOptions(CarolP carolP, CarolFrame carolFrame) {
        this.carolP = carolP;
        this.carolFrame = carolFrame;
        // Resets the shared static zoom and intensity state to 100 and 1 for both sides, so it
        // agrees with the default selected items below.
        this.currentZvalue[0] = 100;
        this.currentZvalue[1] = 100;
        this.oldZvalue[0] = 100;
        this.oldZvalue[1] = 100;
        this.oldMinIntensity[0] = 1;
        this.oldMinIntensity[1] = 1;
        // Allocates the per-side arrays and the inner side arrays of intens and spotmode before
        // the loop fills slot i of each.
        lastZoom = new JRadioButtonMenuItem[2];
        lastIntens = new JRadioButtonMenuItem[2];
        z100 = new JRadioButtonMenuItem[2];
        z150 = new JRadioButtonMenuItem[2];
        z200 = new JRadioButtonMenuItem[2];
        z250 = new JRadioButtonMenuItem[2];
        z300 = new JRadioButtonMenuItem[2];
        z350 = new JRadioButtonMenuItem[2];
        for (int i = 0; i < 10; i++) {
            intens[i] = new JRadioButtonMenuItem[2];
        }
        for (int i = 0; i < 4; i++) {
            spotmode[i] = new JRadioButtonMenuItem[2];
        }
        this.mainM[0] = new JMenu("Source");
        this.mainM[1] = new JMenu("Target");
        // Builds the Source menu for i = 0 and the Target menu for i = 1. Every item stores i in
        // its action command or in its array slot, and the handlers use that to pick the side.
        for (int i = 0; i < 2; i++) {
            this.mainM[i] = new JMenu((i == 0) ? "Source" : "Target");
            this.fileM[i] = new JMenu("Database file");
            for (int j = 0; j < this.database.length; j++) {
                this.dataB[j] = new JMenuItem(this.database[j]);
                // All database items of one side share the command data0 or data1; the chosen
                // database itself is read from the item's label.
                this.dataB[j].setActionCommand("data" + i);
                this.dataB[j].addActionListener(this);
                this.fileM[i].add(this.dataB[j]);
            }
            this.mainM[i].add(this.fileM[i]);
            this.fileLocalM[i] = new JMenu("Local file");
            this.loadGif[i] = new JMenuItem("Load gif image");
            this.loadGif[i].addActionListener(this);
            this.loadSpots[i] = new JMenuItem("Load spots");
            this.loadSpots[i].addActionListener(this);
            this.detectSpots[i] = new JMenuItem("Detect spots");
            this.detectSpots[i].addActionListener(this);
            // Detection and saving start disabled because no image or spots exist yet for this
            // side.
            this.detectSpots[i].setEnabled(false);
            this.saveSpots[i] = new JMenuItem("Save spots");
            this.saveSpots[i].addActionListener(this);
            this.saveSpots[i].setEnabled(false);
            this.fileLocalM[i].add(this.loadGif[i]);
            this.fileLocalM[i].add(this.loadSpots[i]);
            this.fileLocalM[i].add(this.detectSpots[i]);
            this.fileLocalM[i].add(this.saveSpots[i]);
            // In applet mode the Local file submenu is built but not added to the menu.
            if (!this.carolP.isAnApplet)
                this.mainM[i].add(this.fileLocalM[i]);
            this.loadURL[i] = new JMenuItem("Load gif-URL");
            this.loadURL[i].addActionListener(this);
            // Checked only here; changing URLloadEnabled later has no effect on an existing menu
            // bar.
            if (this.URLloadEnabled)
                this.mainM[i].add(this.loadURL[i]);
            this.zoomM[i] = new JMenu("Zoom");
            this.zoomgroup[i] = new ButtonGroup();
            this.z100[i] = new JRadioButtonMenuItem("100");
            this.z100[i].setActionCommand("zoom" + i);
            this.z100[i].addActionListener(this);
            // The 100 item starts selected and is recorded as lastZoom, matching the 100 written
            // into the zoom arrays above.
            this.lastZoom[i] = this.z100[i];
            this.z100[i].setSelected(true);
            this.zoomM[i].add(this.z100[i]);
            this.z150[i] = new JRadioButtonMenuItem("150");
            this.z150[i].setActionCommand("zoom" + i);
            this.z150[i].addActionListener(this);
            this.zoomM[i].add(this.z150[i]);
            this.z200[i] = new JRadioButtonMenuItem("200");
            this.z200[i].setActionCommand("zoom" + i);
            this.z200[i].addActionListener(this);
            this.zoomM[i].add(this.z200[i]);
            this.z250[i] = new JRadioButtonMenuItem("250");
            this.z250[i].setActionCommand("zoom" + i);
            this.z250[i].addActionListener(this);
            this.zoomM[i].add(this.z250[i]);
            this.z300[i] = new JRadioButtonMenuItem("300");
            this.z300[i].setActionCommand("zoom" + i);
            this.z300[i].addActionListener(this);
            this.zoomM[i].add(this.z300[i]);
            this.z350[i] = new JRadioButtonMenuItem("350");
            this.z350[i].setActionCommand("zoom" + i);
            this.z350[i].addActionListener(this);
            this.zoomM[i].add(this.z350[i]);
            // The group makes the six zoom items mutually exclusive; the initial selection is set
            // on z100 above.
            this.zoomgroup[i].add(this.z100[i]);
            this.zoomgroup[i].add(this.z150[i]);
            this.zoomgroup[i].add(this.z200[i]);
            this.zoomgroup[i].add(this.z250[i]);
            this.zoomgroup[i].add(this.z300[i]);
            this.zoomgroup[i].add(this.z350[i]);
            this.mainM[i].add(this.zoomM[i]);
            this.intensityM[i] = new JMenu("Intensity");
            this.intensgroup[i] = new ButtonGroup();
            // Ten levels labelled 1 to 10. Level 1 starts selected and becomes lastIntens,
            // matching oldMinIntensity of 1.
            for (int j = 0; j < 10; j++) {
                this.intens[j][i] = new JRadioButtonMenuItem(String.valueOf(j + 1));
                this.intens[j][i].setActionCommand("intens" + i);
                this.intens[j][i].addActionListener(this);
                this.intensgroup[i].add(this.intens[j][i]);
                if (j == 0) {
                    this.intens[j][i].setSelected(true);
                    this.lastIntens[i] = this.intens[j][i];
                }
                this.intensityM[i].add(this.intens[j][i]);
            }
            this.mainM[i].add(this.intensityM[i]);
            this.spotM[i] = new JMenu("Spot mode");
            this.spotgroup[i] = new ButtonGroup();
            // Four spot display modes per side, all sharing the command spotmode0 or spotmode1;
            // none starts selected.
            this.spotmode[0][i] = new JRadioButtonMenuItem("none");
            this.spotmode[0][i].addActionListener(this);
            this.spotmode[0][i].setActionCommand("spotmode" + i);
            this.spotmode[0][i].setSelected(true);
            this.spotM[i].add(this.spotmode[0][i]);
            this.spotgroup[i].add(this.spotmode[0][i]);
            this.spotmode[1][i] = new JRadioButtonMenuItem("circle");
            this.spotmode[1][i].addActionListener(this);
            this.spotmode[1][i].setActionCommand("spotmode" + i);
            this.spotM[i].add(this.spotmode[1][i]);
            this.spotgroup[i].add(this.spotmode[1][i]);
            this.spotmode[2][i] = new JRadioButtonMenuItem("cross");
            this.spotmode[2][i].addActionListener(this);
            this.spotmode[2][i].setActionCommand("spotmode" + i);
            this.spotM[i].add(this.spotmode[2][i]);
            this.spotgroup[i].add(this.spotmode[2][i]);
            this.spotmode[3][i] = new JRadioButtonMenuItem("index");
            this.spotmode[3][i].addActionListener(this);
            this.spotmode[3][i].setActionCommand("spotmode" + i);
            this.spotM[i].add(this.spotmode[3][i]);
            this.spotgroup[i].add(this.spotmode[3][i]);
            this.mainM[i].add(this.spotM[i]);
            this.findSpot[i] = new JMenuItem("Find spot");
            this.findSpot[i].addActionListener(this);
            this.mainM[i].add(this.findSpot[i]);
            // Starts cleared and reports through itemStateChanged rather than actionPerformed.
            this.gridM[i] = new JCheckBoxMenuItem("Show grid");
            this.gridM[i].setSelected(false);
            this.gridM[i].addItemListener(this);
            this.mainM[i].add(this.gridM[i]);
            this.mainM[i].addSeparator();
            this.refresh[i] = new JMenuItem("Redraw canvas");
            this.refresh[i].addActionListener(this);
            this.mainM[i].add(this.refresh[i]);
        }
        this.queryM = new QueryOptions("Query Settings", this.carolP);
        // Enabled by enableMenu() only when checkStatus(CarolP.FILES_LOADED) holds.
        queryM.setEnabled(false);
        // Matching menu for display options of the match results and for saving and loading global
        // matchings.
        this.matchingM = new JMenu("Matching", false);

        // Make menu items.

        this.moreUnmatchedSpotsM = new JCheckBoxMenuItem("More unmatched spots");
        // Defaults: more unmatched spots off, unmatched spots shown, matching labels shown.
        // itemStateChanged compares these boxes with carolP.resultElements before repainting.
        this.moreUnmatchedSpotsM.setSelected(false);
        this.moreUnmatchedSpotsM.addItemListener(this);

        this.showUnmatchedSpotsM = new JCheckBoxMenuItem("Show unmatched spots");
        this.showUnmatchedSpotsM.setSelected(true);
        this.showUnmatchedSpotsM.addItemListener(this);

        this.showMatchingM = new JCheckBoxMenuItem("Show matching labels");
        this.showMatchingM.setSelected(true);
        this.showMatchingM.addItemListener(this);

        this.saveMatching = new JMenuItem("Save global matching");
        this.saveMatching.addActionListener(this);
        // Enabled only by enableMenu, once global results and all four file names exist.
        this.saveMatching.setEnabled(false);
        this.loadMatching = new JMenuItem("Load global matching");
        this.loadMatching.addActionListener(this);

        // Add menu items.
        this.matchingM.add(this.moreUnmatchedSpotsM);
        this.matchingM.add(this.showUnmatchedSpotsM);
        this.matchingM.add(this.showMatchingM);
        this.matchingM.add(this.saveMatching);
        this.matchingM.add(this.loadMatching);
        // In applet mode a global matching cannot be loaded from a local file.
        if (carolP.isAnApplet) {
            this.loadMatching.setEnabled(false);
        }

        this.gelseriesM = new JMenu("Gel Series", false);
        this.createGelseries = new JMenuItem("Create new Gel Series");
        this.createGelseries.addActionListener(this);
        this.loadGelseries = new JMenuItem("Load Gel Series");
        this.loadGelseries.addActionListener(this);
        this.autoMatchGelseries = new JMenuItem("Automatic Match");
        this.autoMatchGelseries.addActionListener(this);
        // Automatic Match and Close Gel Series start disabled; setMatchMode enables them while
        // carolFrame.gelseriesMode is set.
        this.autoMatchGelseries.setEnabled(false);
        this.masterGel = new JMenu("Master Gel Mode");
        this.masterCreate = new JMenuItem("Create Master Gel");
        this.masterCreate.addActionListener(this);
        this.masterLoad = new JMenuItem("Load Master Gel");
        this.masterLoad.addActionListener(this);
        this.masterExit = new JMenuItem("Exit Master Gel Mode");
        this.masterExit.addActionListener(this);
        this.masterGel.add(this.masterCreate);
        this.masterGel.add(this.masterLoad);
        this.masterGel.add(this.masterExit);
        // Enabled by enableMenu only when a gel series exists, is fully matched and gel series
        // mode is on.
        this.masterGel.setEnabled(false);
        this.closeGelseries = new JMenuItem("Close Gel Series");
        this.closeGelseries.addActionListener(this);
        this.closeGelseries.setEnabled(false);
        this.gelseriesM.add(this.createGelseries);
        this.gelseriesM.add(this.loadGelseries);
        this.gelseriesM.add(this.autoMatchGelseries);
        this.gelseriesM.add(masterGel);
        this.gelseriesM.add(this.closeGelseries);

        this.helpM = new JMenu("Help", false);
        this.openhelp = new JMenuItem("Display help");
        this.openhelp.addActionListener(this);
        this.helpM.add(this.openhelp);
        this.closehelp = new JMenuItem("Close help");
        this.closehelp.addActionListener(this);
        this.helpM.add(this.closehelp);
        this.optionsM = new JMenu("Options", false);
        this.parameters = new JMenuItem("Set parameters");
        this.parameters.addActionListener(this);
        this.quit = new JMenuItem("Quit program");
        this.quit.addActionListener(this);
        // The Options menu itself is also registered. actionPerformed casts it to JMenuItem, which
        // JMenu extends, and no branch matches it.
        this.optionsM.addActionListener(this);
        this.optionsM.add(this.parameters);
        this.optionsM.add(this.quit);

        // Bar order: empty dummy menu, Source, Target, Query Settings, Matching, Gel Series (left
        // out in applets), Options, then horizontal glue that pushes Help to the right end.
        this.dummyM = new JMenu("");
        add(this.dummyM);
        add(this.mainM[0]);
        add(this.mainM[1]);
        add(this.queryM);
        add(matchingM);
        if (!this.carolP.isAnApplet)
            add(gelseriesM);
        add(this.optionsM);
        add(Box.createHorizontalGlue());
        add(this.helpM);

        this.url = null;
    }

    /**
     * Applies a zoom without forcing, so asking for the value already applied does nothing.
     */
    public void zoom(byte index, int value) {
        this.zoom(index, value, false);
    }

    /**
     * Updates the info label and the canvas zoom only when value differs from oldZvalue[index] or
     * force is set, then records value as oldZvalue. From actionPerformed: with 100 applied,
     * choosing 150 first copies the current 100 into oldZvalue, so 100 != 150 and the canvas
     * zooms; choosing 150 again copies 150, the values match and nothing happens. index must be 0
     * or 1.
     */
    public void zoom(byte index, int value, boolean force) {
        if (oldZvalue[index] != value || force) {
            oldZvalue[index] = value;
            carolP.genInfo[index].zoomL.setText(String.valueOf(value) + "");
            carolP.genInfo[index].zoomL.validate();
            carolP.canvasP[index].zoom(value);
        }
    }

    /**
     * Forces both sides back to the zoom of the item last chosen there, even when oldZvalue
     * already equals it, by parsing each item's label.
     */
    public void oldZoom() {
        this.zoom((byte) 0, Integer.valueOf(this.lastZoom[0].getText()).intValue(), true);
        this.zoom((byte) 1, Integer.valueOf(this.lastZoom[1].getText()).intValue(), true);
    }

    /**
     * Forces both sides back to the intensity level of the item last chosen there, parsed from its
     * label.
     */
    public void oldIntensity() {
        this.setIntensity((byte) 0, Integer.valueOf(this.lastIntens[0].getText()).intValue(), true);
        this.setIntensity((byte) 1, Integer.valueOf(this.lastIntens[1].getText()).intValue(), true);
    }

    public void setIntensity(byte index, int value) {
        this.setIntensity(index, value, false);
    }

    /**
     * Same skip rule as zoom, keyed on oldMinIntensity. The value goes to the info label and to
     * spots.setDrawSpots, then paintNew redraws that side's canvas.
     */
    public void setIntensity(byte index, int value, boolean force) {
        if (this.oldMinIntensity[index] != value || force) {
            this.oldMinIntensity[index] = value;
            carolP.genInfo[index].intensityL.setText(String.valueOf(value) + "");
            carolP.genInfo[index].intensityL.validate();
            carolP.canvasP[index].spots.setDrawSpots(value);
            carolP.canvasP[index].paintNew();
        }
    }

    /**
     * enable the menu
     */
    public void enableMenu() {
        // Reopens what disableMenu closed: Source, Target and Matching always, the other menus
        // depending on applet mode and the status checks below.
        this.mainM[0].setEnabled(true);
        this.mainM[1].setEnabled(true);
        this.matchingM.setEnabled(true);
        // saveMatching is enabled only when GLOBALRESULTS holds and both sides have gif and spot
        // file names. This method never disables it again.
        if (carolP.checkStatus(CarolP.GLOBALRESULTS)
                && carolP.canvasP[0].gifname != null && carolP.canvasP[1].gifname != null
                && carolP.canvasP[0].spotfilename != null && carolP.canvasP[1].spotfilename != null) {
            // Nothing in enableMenu disables saveMatching once it is on.
            this.saveMatching.setEnabled(true);
        }

        // The Gel Series menu is not on the bar in applets, so it is only re-enabled otherwise.
        if (!carolP.isAnApplet)
            this.gelseriesM.setEnabled(true);
        this.parameters.setEnabled(true);
        this.helpM.setEnabled(true);
        // Query Settings follows FILES_LOADED in both directions on every call.
        if (carolP.checkStatus(CarolP.FILES_LOADED)) {
            this.queryM.setEnabled(true);
        } else {
            this.queryM.setEnabled(false);
        }

        // enabling master gel mode
        if (carolP.mainPanel.menu.gelseries != null
                && carolP.mainPanel.menu.gelseries.checkAllMatched()
                && carolP.carolFrame.gelseriesMode) {
            // All three conditions must hold on this call; otherwise the submenu is disabled
            // again, even if it was enabled before.
            masterGel.setEnabled(true);
        } else {
            masterGel.setEnabled(false);
        }
    }

    /**
     * disable the menu
     */
    public void disableMenu() {
        // Disables the set that enableMenu turns on. The Options menu and its Quit item are not
        // touched, so Quit stays reachable.
        this.matchingM.setEnabled(false);
        this.gelseriesM.setEnabled(false);
        this.parameters.setEnabled(false);
        this.queryM.setEnabled(false);
        this.mainM[0].setEnabled(false);
        this.mainM[1].setEnabled(false);
        this.helpM.setEnabled(false);
    }

    public void setMatchMode(boolean matchMode) {
        // In match mode both sides lose every way of loading new data (database file, local file,
        // URL), and new gel series can be neither created nor loaded; leaving match mode
        // re-enables all of them.
        this.fileM[0].setEnabled(!matchMode);
        this.fileLocalM[0].setEnabled(!matchMode);
        this.loadURL[0].setEnabled(!matchMode);
        this.fileM[1].setEnabled(!matchMode);
        this.fileLocalM[1].setEnabled(!matchMode);
        this.loadURL[1].setEnabled(!matchMode);
        this.createGelseries.setEnabled(!matchMode);
        this.loadGelseries.setEnabled(!matchMode);

        // Automatic Match and Close follow gelseriesMode. The master gel check comes after it, so
        // in master mode Automatic Match ends up disabled even when gel series mode enabled it.
        if (!this.carolFrame.gelseriesMode) {
            this.autoMatchGelseries.setEnabled(false);
            this.closeGelseries.setEnabled(false);
        } else {
            this.autoMatchGelseries.setEnabled(true);
            this.closeGelseries.setEnabled(true);
        }

        if (this.carolFrame.masterGelMode) {
            this.autoMatchGelseries.setEnabled(false);
        }
    }

    public void checkIfFilesLoaded() {
        // Runs only once checkStatus(CarolP.FILES_LOADED) holds. Both info panels and both
        // canvases then switch mode together.
        if (carolP.checkStatus(CarolP.FILES_LOADED)) {
            // The back panel is switched to its global state first, then Source shows the free
            // query region mode and Target the search region mode.
            carolP.goBackPanel.changeStatus(carolP.goBackPanel.global, true);
            carolP.genInfo[0].showMode(GelCanvas.FREE_QUERY_REGION, true);
            carolP.genInfo[0].validate();
            carolP.genInfo[1].showMode(GelCanvas.SEARCH_REGION, true);
            carolP.genInfo[1].validate();
            GelCanvas.setStatus(carolP, GelCanvas.FREE_QUERY_REGION, true);
            GelCanvas.setStatus(carolP, GelCanvas.SEARCH_REGION, true);
        }
    }

    /**
     * Loads a GIF from urlname into side sourceOrTarget (0 or 1), shows its short name, runs spot
     * detection on it and then rechecks whether both sides are ready.
     */
    public void LoadURLGif(String urlname, byte sourceOrTarget) {

        String serverSideGifname = null;

        // Runs synchronously on the calling thread. When loadURL fails, nothing is changed;
        // otherwise the GIF_LOADED flag is set at once, before the image is drawn or the spots are
        // detected.
        serverSideGifname = carolP.io.loadURL(urlname, carolP.canvasP[sourceOrTarget]);
        if (serverSideGifname == null)
            return;
        carolP.status |= (CarolP.GIF_LOADED[sourceOrTarget]);
        detectSpots[sourceOrTarget].setEnabled(true);
        carolP.differences.showStatus("Loading gif.");
        carolP.canvasP[sourceOrTarget].LoadURLGifImage(urlname, false);
        // Keeps the part after the last '/', then only its last 16 characters. A 20-character name
        // becomes substring(4), its last 16 characters; names of 16 characters or fewer stay
        // whole.
        String tmpName = serverSideGifname;
        int pos = tmpName.lastIndexOf('/');
        if (pos != -1)
            tmpName = tmpName.substring(pos + 1);
        if (tmpName.length() > 15)
            tmpName = tmpName.substring(tmpName.length() - 16);
        carolP.genInfo[sourceOrTarget].gifL.setText(tmpName);
        // The gif panel replaces the database file panel, since this side now shows an image
        // loaded from a URL.
        carolP.genInfo[sourceOrTarget].gifP.setVisible(true);
        carolP.genInfo[sourceOrTarget].fileP.setVisible(false);
        System.out.println("Start detection.");

        // The server-side name is stored on the canvas before SpotDetection(true) is started for
        // it.
        carolP.canvasP[sourceOrTarget].serverSideGifname = serverSideGifname;
        carolP.canvasP[sourceOrTarget].SpotDetection(true);

        // Reached through carolP.mainPanel.menu rather than this, so it acts on the menu bar the
        // main panel holds.
        this.carolP.mainPanel.menu.checkIfFilesLoaded();
        carolP.differences.showStatus("Ready.");
    }

    /**
     * Radio items are routed by action command (zoomN, intensN, spotmodeN, where N is the side);
     * all other items by identity against the stored references, so a new item needs its own
     * branch here. The cast of the source holds for every listener registration in the
     * constructor, including the Options JMenu.
     */
    public void actionPerformed(ActionEvent e) {
        JMenuItem menuItem = (JMenuItem) e.getSource();
        // always use carolFrame.sourceOrTarget to notify the thread
        if (menuItem instanceof JRadioButtonMenuItem) {
            if (e.getActionCommand().equals("zoom0") || e.getActionCommand().equals("zoom1")) {
                int sourceOrTarget;

                if (e.getActionCommand().equals("zoom0")) {
                    sourceOrTarget = 0;
                } else {
                    sourceOrTarget = 1;
                }
                // The previous current zoom becomes oldZvalue, so zoom below compares the new
                // value against what was applied last and skips repeated choices.
                this.oldZvalue[sourceOrTarget] = this.currentZvalue[sourceOrTarget];
                String tmpstring = menuItem.getText();
                this.currentZvalue[sourceOrTarget] = Integer.valueOf(tmpstring).intValue();
                this.lastZoom[sourceOrTarget] = (JRadioButtonMenuItem) menuItem;
                this.zoom((byte) sourceOrTarget, this.currentZvalue[sourceOrTarget]);
            } else if (e.getActionCommand().equals("intens0") || e.getActionCommand().equals("intens1")) {
                int sourceOrTarget;
                if (e.getActionCommand().equals("intens0")) {
                    sourceOrTarget = 0;
                } else {
                    sourceOrTarget = 1;
                }
                // The chosen item is stored before applying, so oldIntensity later reuses this
                // level.
                this.lastIntens[sourceOrTarget] = (JRadioButtonMenuItem) menuItem;
                this.setIntensity((byte) sourceOrTarget, Integer.valueOf(menuItem.getText()).intValue());
            } else if (e.getActionCommand().equals("spotmode0") || e.getActionCommand().equals("spotmode1")) {
                // index stays 0 for spotmode0 and becomes 1 only for spotmode1.
                int index = 0;
                if (e.getActionCommand().equals("spotmode0")) {
                } else {
                    index = 1;
                }
                String spotMode = menuItem.getText();

                // The modes map to spotsOn arguments 0, 1 and 2 for circle, cross and index; the
                // intensity panel is shown only while spots are drawn.
                if (spotMode.equals("none")) {
                    carolP.genInfo[index].intensityP.setVisible(false);
                    carolP.canvasP[index].spotsOff();
                } else if (spotMode.equals("circle")) {
                    carolP.genInfo[index].intensityP.setVisible(true);
                    carolP.canvasP[index].spotsOn(0);
                } else if (spotMode.equals("cross")) {
                    carolP.genInfo[index].intensityP.setVisible(true);
                    carolP.canvasP[index].spotsOn(1);
                } else if (spotMode.equals("index")) {
                    carolP.genInfo[index].intensityP.setVisible(true);
                    carolP.canvasP[index].spotsOn(2);
                }
                carolP.genInfo[index].validate();
            }
        } else {
            if (e.getActionCommand().equals("data0") || e.getActionCommand().equals("data1")) {
                int sourceOrTarget;
                if (e.getActionCommand().equals("data0")) {
                    sourceOrTarget = 0;
                } else {
                    sourceOrTarget = 1;
                }
                // FILE_LOADED for this side is set and checkIfFilesLoaded runs before the load
                // task is started, so the query modes can switch on at once when the other side is
                // already loaded.
                carolP.status |= CarolP.FILE_LOADED[sourceOrTarget];
                checkIfFilesLoaded();
                // A database choice replaces any gif on this side: gifname is cleared and
                // detection and saving of spots are disabled.
                carolP.canvasP[sourceOrTarget].gifname = null;
                detectSpots[sourceOrTarget].setEnabled(false);
                saveSpots[sourceOrTarget].setEnabled(false);
                String tmpName = menuItem.getText();
                String shortName = tmpName;
                // Only the displayed name is cut to its last 16 characters; the full label goes to
                // carolFrame.databaseItem.
                if (shortName.length() > 15)
                    shortName = shortName.substring(shortName.length() - 16);
                carolP.genInfo[sourceOrTarget].spotsP.setVisible(false);
                // The spot and gif labels get placeholder text and their panels are hidden, while
                // the file panel shows the database name.
                carolP.genInfo[sourceOrTarget].spotsL.setText("<none>          ");
                carolP.genInfo[sourceOrTarget].gifP.setVisible(false);
                carolP.genInfo[sourceOrTarget].gifL.setText("<none>          ");
                carolP.genInfo[sourceOrTarget].fileL.setText(shortName);
                carolP.genInfo[sourceOrTarget].fileP.setVisible(true);
                carolP.genInfo[sourceOrTarget].fileL.validate();

                // The database name and the side are written to carolFrame before
                // startActionThread, matching the rule that the side always travels through
                // carolFrame.sourceOrTarget.
                this.carolFrame.databaseItem = tmpName;
                this.carolFrame.sourceOrTarget = (byte) sourceOrTarget;
                this.carolFrame.startActionThread(CarolFrame.LOADDATABASEITEM);
                // Query elements of this side are cleared right after the load task is started.
                carolP.canvasP[sourceOrTarget].queryElements.deleteAll();
            } else if (menuItem == this.loadGif[0] || menuItem == this.loadGif[1]) {
                JFileChooser filechooser = new JFileChooser();
                filechooser.setFileFilter(new GifFileFilter());
                // Skips the "dummy" marker so the first dialog opens in the chooser's default
                // directory.
                if (!"dummy".equals(this.lastdirectory.getPath()))
                    filechooser.setCurrentDirectory(this.lastdirectory);
                if (filechooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    String gifFile = new String(filechooser.getSelectedFile().toString());
                    this.lastdirectory = filechooser.getCurrentDirectory();
                    int sourceOrTarget;
                    if (menuItem == this.loadGif[0]) {
                        sourceOrTarget = 0;
                    } else {
                        sourceOrTarget = 1;
                    }
                    // Nothing is loaded here: the chosen path and side are stored on carolFrame
                    // and the LOADLOCALGIF task does the work.
                    this.carolFrame.localGifFileName = gifFile;
                    this.carolFrame.sourceOrTarget = (byte) sourceOrTarget;
                    this.carolFrame.startActionThread(CarolFrame.LOADLOCALGIF);
                }

            } else if (menuItem == this.loadSpots[0] || menuItem == this.loadSpots[1]) {
                JFileChooser filechooser = new JFileChooser();
                filechooser.setFileFilter(new SpotFileFilter());
                if (!"dummy".equals(this.lastdirectory.getPath()))
                    filechooser.setCurrentDirectory(this.lastdirectory);
                if (filechooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    String spotFile = new String(filechooser.getSelectedFile().toString());
                    this.lastdirectory = filechooser.getCurrentDirectory();
                    int sourceOrTarget;
                    if (menuItem == this.loadSpots[0]) {
                        sourceOrTarget = 0;
                    } else {
                        sourceOrTarget = 1;
                    }
                    // Same hand-over as the gif branch, using localSpotFileName and the
                    // LOADLOCALSPOTS task.
                    this.carolFrame.localSpotFileName = spotFile;
                    this.carolFrame.sourceOrTarget = (byte) sourceOrTarget;
                    this.carolFrame.startActionThread(CarolFrame.LOADLOCALSPOTS);
                }
            } else if (menuItem == this.detectSpots[0] || menuItem == this.detectSpots[1]) {
                int sourceOrTarget;
                if (menuItem == this.detectSpots[0]) {
                    sourceOrTarget = 0;
                } else {
                    sourceOrTarget = 1;
                }
                // SPOTS_LOADED for this side is set when the item is clicked, before the detection
                // task has run.
                carolP.status |= (CarolP.SPOTS_LOADED[sourceOrTarget]);
                checkIfFilesLoaded();

                // withoutGifSending is true when this side has no gifname, for example after a
                // database file was chosen, which clears it.
                this.carolFrame.withoutGifSending = carolP.canvasP[sourceOrTarget].gifname == null;
                this.carolFrame.sourceOrTarget = (byte) sourceOrTarget;
                this.carolFrame.startActionThread(CarolFrame.SPOTDETECTION);
            } else if (menuItem == this.saveSpots[0] || menuItem == this.saveSpots[1]) {
                JFileChooser filechooser = new JFileChooser();
                filechooser.setFileFilter(new SpotFileFilter());
                if (!"dummy".equals(this.lastdirectory.getPath()))
                    filechooser.setCurrentDirectory(this.lastdirectory);
                if (filechooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    String spotFile = new String(filechooser.getSelectedFile().toString());
                    this.lastdirectory = filechooser.getCurrentDirectory();
                    int sourceOrTarget;
                    if (menuItem == this.saveSpots[0]) {
                        sourceOrTarget = 0;
                    } else {
                        sourceOrTarget = 1;
                    }
                    // spotfilename is recorded before writing, so it keeps the chosen name even
                    // when writing fails.
                    carolP.canvasP[sourceOrTarget].spotfilename = spotFile;
                    File sfile = new File(spotFile);

                    // One line per spot: x, y and intensity separated by tabs and ended by a
                    // newline. writeBytes keeps only the low byte of each char, and the numeric
                    // text here is plain ASCII. try-with-resources closes the stream on both the
                    // normal and the failing path.
                    try (DataOutputStream dos = new DataOutputStream(
                                new FileOutputStream(sfile))) {
                        for (int i = 0; i < carolP.canvasP[sourceOrTarget].spots.size(); i++) {
                            Spot spot = carolP.canvasP[sourceOrTarget].spots.elementAt(i);
                            dos.writeBytes(String.valueOf(spot.x) + "\t"
                                    + String.valueOf(spot.y) + "\t"
                                    + String.valueOf(spot.intensity) + "\n");
                        }
                    } catch (IOException x) {
                        // A failed write is reported on standard error and through carolP.error;
                        // the label below is still updated.
                        System.err.println("IOException during file access. " + e);
                        carolP.error("IOException during file access. ");

                    }

                    // Here the whole path is shortened, not only the file name, so the label shows
                    // the path's last 16 characters.
                    String tmpName = spotFile;
                    if (tmpName.length() > 15)
                        tmpName =
                                tmpName.substring(tmpName.length() - 16);
                    carolP.genInfo[sourceOrTarget].spotsL.setText(tmpName);
                }
            } else if (menuItem == this.loadURL[0] || menuItem == this.loadURL[1]) {
                int sourceOrTarget;
                if (menuItem == this.loadURL[0]) {
                    sourceOrTarget = 0;
                } else {
                    sourceOrTarget = 1;
                }
                // url is read straight after the window is shown. Only a non-null url starts
                // LOADURLGIF.
                this.urlWindow.setVisible(true);
                if (this.url != null) {
                    System.out.println("url=" + this.url);
                    this.carolFrame.gifURL = this.url;
                    this.carolFrame.sourceOrTarget = (byte) sourceOrTarget;
                    this.carolFrame.startActionThread(CarolFrame.LOADURLGIF);
                }
            } else if (menuItem == this.findSpot[0] || menuItem == this.findSpot[1]) {
                int index;
                if (menuItem == this.findSpot[0]) {
                    index = 0;
                } else {
                    index = 1;
                }
                // If this side's spots are not loaded, the click does nothing.
                if (carolP.canvasP[index].spots.loaded)
                    new FindSpot(this.carolFrame, (byte) index);
            } else if (menuItem == this.refresh[0] || menuItem == this.refresh[1]) {
                int index;
                if (menuItem == this.refresh[0]) {
                    index = 0;
                } else {
                    index = 1;
                }
                // Redraws only the canvas of the side whose menu was used.
                carolP.canvasP[index].paintNew();
            } else if (menuItem == this.saveMatching) {
                JFileChooser filechooser = new JFileChooser();
                filechooser.setFileFilter(new MatchFileFilter());
                if (!"dummy".equals(this.lastdirectory.getPath()))
                    filechooser.setCurrentDirectory(this.lastdirectory);
                if (filechooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    String spotFile = new String(filechooser.getSelectedFile().toString());
                    this.lastdirectory = filechooser.getCurrentDirectory();

                    // A global matching covers both sides, so only the file name is handed over,
                    // with no side.
                    this.carolFrame.globalMatchFileName = spotFile;
                    this.carolFrame.startActionThread(CarolFrame.SAVEGLOBALMATCH);
                }
            } else if (menuItem == this.loadMatching) {
                JFileChooser filechooser = new JFileChooser();
                filechooser.setFileFilter(new MatchFileFilter());
                if (!"dummy".equals(this.lastdirectory.getPath()))
                    filechooser.setCurrentDirectory(this.lastdirectory);
                if (filechooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    String spotFile = new String(filechooser.getSelectedFile().toString());
                    this.lastdirectory = filechooser.getCurrentDirectory();
                    this.carolFrame.globalMatchFileName = spotFile;
                    this.carolFrame.startActionThread(CarolFrame.LOADGLOBALMATCH);
                }
            } else if (menuItem == this.createGelseries) {
                // waitMessage is shown before the dialog is built; the dialog receives gelseries,
                // which may still be null.
                this.carolP.waitMessage();
                this.creategs = new GelSeriesCreate(this.gelseries);
                this.creategs.setVisible(true);
            } else if (menuItem == this.loadGelseries) {
                this.loadgs = new GelSeriesLoad(this.carolFrame);
                this.loadgs.setVisible(true);
            } else if (menuItem == this.autoMatchGelseries) {
                this.carolFrame.startActionThread(CarolFrame.GELSERIES_AUTOMATCH);
            } else if (menuItem == this.masterCreate) {
                // Outside master gel mode the current gel series matches are saved before the
                // master dialog opens; in master mode this step is skipped.
                if (!this.carolFrame.masterGelMode) {
                    this.carolFrame.menu.gelseries.saveMatch();
                }
                GelSeriesMaster createMaster = new GelSeriesMaster(this.carolFrame);
                createMaster.setVisible(true);
            } else if (menuItem == this.masterLoad) {
                if (!this.carolFrame.masterGelMode) {
                    this.carolFrame.menu.gelseries.saveMatch();
                }
                // Same save rule as Create Master Gel, then the MASTER_LOAD task is started.
                this.carolFrame.startActionThread(CarolFrame.MASTER_LOAD);
            } else if (menuItem == this.masterExit) {
                this.carolFrame.startActionThread(CarolFrame.MASTER_GEL_EXIT);
            } else if (menuItem == this.closeGelseries) {
                // Match mode is left and gel series mode cleared first. The save check must run
                // before masterGelMode is reset, otherwise the matches would be saved even when
                // the series was in master mode.
                this.carolFrame.carolP.exitMatchMode();
                this.carolFrame.gelseriesMode = false;

                if (!this.carolFrame.masterGelMode) {
                    this.carolFrame.menu.gelseries.saveMatch();
                }
                this.carolFrame.masterGelMode = false;

                // Both series items are disabled directly, as setMatchMode would do with
                // gelseriesMode now false.
                this.autoMatchGelseries.setEnabled(false);
                this.closeGelseries.setEnabled(false);

            } else if (menuItem == this.openhelp) {
                // disableMenu also turns off Help, so it is re-enabled at once to keep Close help
                // reachable while the help card is shown.
                this.disableMenu();
                this.helpM.setEnabled(true);
                ((CardLayout) carolP.mainPanel.getLayout()).show(carolP.mainPanel, "help");
            } else if (menuItem == this.closehelp) {
                // Shows the carolP card again and lets enableMenu decide, from the current status,
                // which menus return.
                this.enableMenu();
                ((CardLayout) carolP.mainPanel.getLayout()).show(carolP.mainPanel, "carolP");
            } else if (menuItem == this.parameters) {
                // Menus are disabled while the parameters card is shown; the card names help,
                // carolP and parameters must match those used in mainPanel's CardLayout.
                this.disableMenu();
                ((CardLayout) carolP.mainPanel.getLayout()).show(carolP.mainPanel, "parameters");
            } else if (menuItem == this.quit) {
                // Quitting is delegated to carolP.differences.quit.
                carolP.differences.quit();
            }
        }
    }

    /**
     * Handles the check boxes: the grid per side and the three Matching options, which repaint
     * both canvases only when a shared resultElements field actually changes.
     */
    public void itemStateChanged(ItemEvent e) {
        JMenuItem menuItem = (JMenuItem) e.getSource();
        if (menuItem == this.gridM[0] || menuItem == this.gridM[1]) {
            int index;
            if (menuItem == this.gridM[0]) {
                index = 0;
            } else {
                index = 1;
            }
            // The box's new state decides between gridOn and gridOff for that side's canvas.
            if (this.gridM[index].isSelected()) {
                this.carolP.canvasP[index].gridOn();
            } else {
                this.carolP.canvasP[index].gridOff();
            }
        } else if (menuItem == this.showMatchingM) {
            // Compares first, so repeated events with an unchanged state cause no repaint.
            if (carolP.resultElements.showMatching != this.showMatchingM.isSelected()) {
                carolP.resultElements.showMatching = this.showMatchingM.isSelected();
                carolP.canvasP[0].paintNew();
                carolP.canvasP[1].paintNew();
            }
        } else if (menuItem == this.moreUnmatchedSpotsM) {
            // showUnmatchedSpotsType is 0 when unmatched spots are hidden, 1 for the normal set
            // and 2 for more. This branch only switches between 1 and 2 while Show is selected;
            // while hidden, the box merely keeps its state for the branch below.
            if (this.showUnmatchedSpotsM.isSelected()) {
                if (this.moreUnmatchedSpotsM.isSelected() && carolP.resultElements.showUnmatchedSpotsType == 1) {
                    carolP.resultElements.showUnmatchedSpotsType = 2;
                    carolP.canvasP[0].paintNew();
                    carolP.canvasP[1].paintNew();
                } else if (!this.moreUnmatchedSpotsM.isSelected() && carolP.resultElements.showUnmatchedSpotsType == 2) {
                    carolP.resultElements.showUnmatchedSpotsType = 1;
                    carolP.canvasP[0].paintNew();
                    carolP.canvasP[1].paintNew();
                }
            }
        } else if (menuItem == this.showUnmatchedSpotsM) {
            // Example: with More checked and Show turned back on from type 0, the type becomes 2;
            // unchecking Show from 1 or 2 sets 0. Both canvases repaint only when the type
            // changes.
            if (this.showUnmatchedSpotsM.isSelected() && carolP.resultElements.showUnmatchedSpotsType == 0) {
                if (this.moreUnmatchedSpotsM.isSelected()) {
                    carolP.resultElements.showUnmatchedSpotsType = 2;
                } else {
                    carolP.resultElements.showUnmatchedSpotsType = 1;
                }
                carolP.canvasP[0].paintNew();
                carolP.canvasP[1].paintNew();
            } else if (!this.showUnmatchedSpotsM.isSelected() && carolP.resultElements.showUnmatchedSpotsType >= 1) {
                carolP.resultElements.showUnmatchedSpotsType = 0;
                carolP.canvasP[0].paintNew();
                carolP.canvasP[1].paintNew();
            }
        }
    }
}
