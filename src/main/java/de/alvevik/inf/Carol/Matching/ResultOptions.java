/*
 * Builds the control panel shown with matching results. It holds prev/next buttons with a show-all
 * checkbox, a choice of local, global or one of four quadrant zoom views, and read-only extension
 * and quality fields. Button clicks reach actionPerformed, which dispatches on the button label
 * either to the ResultElements match or extension counters or to one of the zoom methods. Each
 * zoom method sets resultElements.status, zooms both carolP canvases (index 0 and 1) and writes
 * the new zoom value into both genInfo labels. Button enablement is kept in NextStatus and
 * PrevStatus, so disableButtons can grey the buttons out and enableButtons can later restore them.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ResultOptions extends JPanel
    implements ActionListener, ItemListener {

  /**
   * Zoom value for quadrant views; zoomLocal adds 50 to it, giving 250.
   */
  static final double LOCALZOOM      = 200.0;
  ResultElements resultElements;
  GelCanvas canvas;
  CarolP carolP;
  public JTextField  quality;
  JPanel qualityP;
  JTextField  rank;
  JPanel rankP;
  JLabel rankL;
  JButton prev;
  JButton next;
  JCheckBox showAll;
  JPanel prevnextP;
  ButtonGroup zoomswitch;
  JRadioButton zlocal;
  JRadioButton zglobal;
  JRadioButton quadrant1;
  JRadioButton quadrant2;
  JRadioButton quadrant3;
  JRadioButton quadrant4;
  /**
   * Zoom last applied by zoomLocal (250) or zoomQuadrant (200); zoomGlobal leaves it unchanged.
   */
  int lastLocalZoom;
  /**
   * The enabled state wanted for next and prev. changeStatus records it even while the buttons are
   * held disabled, and enableButtons reapplies it.
   */
  boolean NextStatus = false;
  boolean PrevStatus = false;

  public ResultOptions(CarolP carolP, GelCanvas canvas, ResultElements resultElements) {
    this.canvas = canvas;
    this.resultElements = resultElements;
    this.carolP = carolP;

    // prepare quality panel
    quality = new JTextField(4);
    // Quality and extension fields are output only: the user cannot type into them.
    quality.setEditable(false);
    qualityP = new JPanel();
    JLabel qualityL = new JLabel("quality:",JLabel.LEFT);
    qualityP.add(qualityL);
    qualityP.add(quality);

    // prepare rank panel
    rank = new JTextField(2);
    rank.setEditable(false);
    rankP = new JPanel();
    rankL = new JLabel("extension:",JLabel.LEFT);
    rankP.add(rankL);
    rankP.add(rank);

    // navigation buttons
    prev = new JButton("prev");
    prev.setFont(new Font("Dialog",Font.PLAIN,14));
    // Both buttons are 100 pixels wide and take the height prev prefers with its 14-point font, so
    // the row width does not depend on the label text.
    int h = (int)prev.getPreferredSize().getHeight();
    prev.setMinimumSize(new Dimension(100,h));
    prev.setPreferredSize(new Dimension(100,h));
    prev.setMaximumSize(new Dimension(100,h));
    prev.addActionListener(this);
    next = new JButton("next");
    next.setFont(new Font("Dialog",Font.PLAIN,14));
    next.setPreferredSize(new Dimension(100,h));
    next.addActionListener(this);
    // The checkbox starts checked; its changes go to itemStateChanged, not actionPerformed.
    showAll = new JCheckBox("show all",null,true);
    showAll.addItemListener(this);

    prevnextP = new JPanel();
    prevnextP.add(prev);
    prevnextP.add(next);
    prevnextP.add(showAll);

    // zoom panel
    GridBagLayout g = new GridBagLayout();
    // One constraints object is reused for every component. setConstraints stores a copy, so later
    // changes to c affect only components added afterwards.
    GridBagConstraints c = new GridBagConstraints();
    setLayout(g);

    // first row (prev, next, showall)
    c.anchor = GridBagConstraints.CENTER;
    // REMAINDER makes prevnextP the last cell of its row, so it spans the full width above the
    // zoom controls.
    c.gridwidth = GridBagConstraints.REMAINDER; //end row
    g.setConstraints(prevnextP,c);
    add(prevnextP);

    // second row (zoom label, local, global, 1st and 2nd quadrant)
    JLabel blabel = new JLabel("zoom: ");
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 1;
    g.setConstraints(blabel,c);
    add(blabel);
    zlocal = new JRadioButton("local");
    zlocal.addActionListener(this);
    zglobal = new JRadioButton("global");
    zglobal.addActionListener(this);
    quadrant1 = new JRadioButton("1st");
    quadrant1.addActionListener(this);
    quadrant2 = new JRadioButton("2nd");
    quadrant2.addActionListener(this);
    quadrant3 = new JRadioButton("3rd");
    quadrant3.addActionListener(this);
    quadrant4 = new JRadioButton("4th");
    quadrant4.addActionListener(this);
    // Grouping the six radio buttons makes each selection clear the previous one, so one zoom mode
    // shows as chosen; global is the starting state.
    zoomswitch = new ButtonGroup();
    zoomswitch.add(zlocal);
    zoomswitch.add(zglobal);
    zoomswitch.add(quadrant1);
    zoomswitch.add(quadrant2);
    zoomswitch.add(quadrant3);
    zoomswitch.add(quadrant4);
    zglobal.setSelected(true);
    g.setConstraints(zlocal,c);
    add(zlocal);
    g.setConstraints(zglobal,c);
    add(zglobal);
    c.anchor = GridBagConstraints.NORTHEAST;
    g.setConstraints(quadrant1,c);
    add(quadrant1);
    g.setConstraints(quadrant2,c);
    add(quadrant2);
    // The quadrant label ends the second row. quadrant3 then starts the third row spanning four
    // cells, and quadrant4 takes the rest of that row.
    c.gridwidth = GridBagConstraints.REMAINDER;
    JLabel slabel = new JLabel("quadrant");
    c.anchor = GridBagConstraints.EAST;
    g.setConstraints(slabel,c);
    add(slabel);

    // third row (3rd and 4th quadrant)
    c.gridwidth = 4;
    g.setConstraints(quadrant3,c);
    add(quadrant3);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(quadrant4,c);
    add(quadrant4);

    // last row (extension, quality)
    c.anchor = GridBagConstraints.NORTHWEST;
    // The extension field spans two cells and the quality field takes the remainder of the last
    // row.
    c.gridwidth = 2;
    g.setConstraints(rankP,c);
    add(rankP);
    c.gridwidth = GridBagConstraints.REMAINDER; //end row
    g.setConstraints(qualityP,c);
    add(qualityP);

    setBorder(BorderFactory.createEtchedBorder());
  }

  /**
   * status ZLOCAL marks a local view; zoomGlobal sets it back to ZGLOBAL. Both canvases centre on
   * the current match when status flag RESULTS is set, else on the two highlighted spots if neither
   * is EMPTYSPOT, else they zoom without a new focus.
   */
  public void zoomLocal() {
    // zoom in on the current match or the highlighted spots
    lastLocalZoom = (int) LOCALZOOM + 50;
    resultElements.status=ResultElements.ZLOCAL;
    GelCanvas resultCanvas = carolP.canvasP[0];
    // The focus point for canvasP[1] is computed by the canvas given to the constructor, and the
    // one for canvasP[0] by canvasP[0] itself; each uses the match centre for its own gel index.
    if(carolP.checkStatus(CarolP.RESULTS)) {
      carolP.canvasP[1].zoom(lastLocalZoom,canvas.focus(resultElements.centerOfCurrentMatch((byte) 1),lastLocalZoom));
      carolP.canvasP[0].zoom(lastLocalZoom,resultCanvas.focus(resultElements.centerOfCurrentMatch((byte) 0),lastLocalZoom));
    } else if(!resultElements.hilighted[0].equals(Spots.EMPTYSPOT) &&
              !resultElements.hilighted[1].equals(Spots.EMPTYSPOT)) {
      carolP.canvasP[1].zoom(lastLocalZoom,canvas.focus(resultElements.hilighted[1],lastLocalZoom));
      carolP.canvasP[0].zoom(lastLocalZoom,resultCanvas.focus(resultElements.hilighted[0],lastLocalZoom));
    } else {
      carolP.canvasP[1].zoom(lastLocalZoom);
      carolP.canvasP[0].zoom(lastLocalZoom);
    }
    // Every branch above zooms both canvases to the same value, 250, so both info labels show it.
    carolP.genInfo[0].zoomL.setText(String.valueOf(lastLocalZoom));
    carolP.genInfo[0].zoomL.validate();
    carolP.genInfo[1].zoomL.setText(String.valueOf(lastLocalZoom));
    carolP.genInfo[1].zoomL.validate();
  }

  /**
   * Zooms both canvases to 200 with the focus at the top-left corner of the chosen quadrant. Each
   * canvas uses its own image size and factors at the new zoom. For example, gifDim.width 400 and
   * xFactor 1 put the 2nd quadrant at x = 400.
   */
  public void zoomQuadrant() {
    // Quadrant views use exactly LOCALZOOM, 200, while zoomLocal uses 250.
    lastLocalZoom = (int) LOCALZOOM;
    resultElements.status=ResultElements.ZLOCAL;
    GelCanvas resultCanvas = carolP.canvasP[0];
    GelCanvas matchCanvas = carolP.canvasP[1];

    // Only the selected quadrant's branch runs. If none of the four is selected, no canvas zooms,
    // but the status and the labels still change.
    if(quadrant1.isSelected()) {
      DPoint focus = new DPoint(0.0,0.0);
      carolP.canvasP[1].zoom(lastLocalZoom,focus);
      carolP.canvasP[0].zoom(lastLocalZoom,focus);
    } else if(quadrant2.isSelected()) {
      // Half the image width in screen units at the new zoom. For gifDim.width 300, xFactor 1.5
      // and zoom 200 this is 300/2*1.5*2 = 450. It is computed separately for each canvas.
      DPoint focus = new DPoint(matchCanvas.gifDim.width/2.0*matchCanvas.xFactor*lastLocalZoom/100.0,0.0);
      carolP.canvasP[1].zoom(lastLocalZoom,focus);
      focus = new DPoint(resultCanvas.gifDim.width/2.0*resultCanvas.xFactor*lastLocalZoom/100.0,0.0);
      carolP.canvasP[0].zoom(lastLocalZoom,focus);
    } else if(quadrant3.isSelected()) {
      DPoint focus = new DPoint(0.0,matchCanvas.gifDim.height/2.0*matchCanvas.yFactor*lastLocalZoom/100.0);
      carolP.canvasP[1].zoom(lastLocalZoom,focus);
      focus = new DPoint(0.0,resultCanvas.gifDim.height/2.0*resultCanvas.yFactor*lastLocalZoom/100.0);
      carolP.canvasP[0].zoom(lastLocalZoom,focus);
    } else if(quadrant4.isSelected()) {
      DPoint focus = new DPoint(matchCanvas.gifDim.width/2.0*matchCanvas.xFactor*lastLocalZoom/100.0,
                                matchCanvas.gifDim.height/2.0*matchCanvas.yFactor*lastLocalZoom/100.0);
      carolP.canvasP[1].zoom(lastLocalZoom,focus);
      focus = new DPoint(resultCanvas.gifDim.width/2.0*resultCanvas.xFactor*lastLocalZoom/100.0,
                         resultCanvas.gifDim.height/2.0*resultCanvas.yFactor*lastLocalZoom/100.0);
      carolP.canvasP[0].zoom(lastLocalZoom,focus);
    }
    
    carolP.genInfo[0].zoomL.setText(String.valueOf(lastLocalZoom));
    carolP.genInfo[0].zoomL.validate();
    carolP.genInfo[1].zoomL.setText(String.valueOf(lastLocalZoom));
    carolP.genInfo[1].zoomL.validate();
  }

  /**
   * Back to 100 with no focus point. status ZGLOBAL marks the global view.
   */
  public void zoomGlobal() {
    resultElements.status=ResultElements.ZGLOBAL;
    carolP.genInfo[0].zoomL.setText(String.valueOf(100));
    carolP.genInfo[0].zoomL.validate();
    carolP.genInfo[1].zoomL.setText(String.valueOf(100));
    carolP.genInfo[1].zoomL.validate();
    carolP.canvasP[1].zoom(100.0);
    carolP.canvasP[0].zoom(100.0);
  }

  /**
   * This only moves the radio selection back to global. setSelected fires no action event, so no
   * canvas is rezoomed here.
   */
  public void resetZoom() {
    zlocal.setSelected(false);
    zglobal.setSelected(true);
  }

  /**
   * Restores the states recorded by changeStatus, so a button that changeStatus turned off stays
   * off.
   */
  public void enableButtons() {
    next.setEnabled(NextStatus);
    prev.setEnabled(PrevStatus);
  }

  /**
   * Greys out both buttons without touching NextStatus or PrevStatus, so enableButtons can bring
   * back the earlier state.
   */
  public void disableButtons() {
    next.setEnabled(false);
    prev.setEnabled(false);
  }

  /**
   * Records the wanted state only for next or prev. While carolP.waiting is true the button keeps
   * its current state, and the recorded value takes effect only when enableButtons runs.
   */
  public void changeStatus(JButton button, boolean status) {
    if(button.equals(next)) {
      NextStatus = status;
    } else if (button.equals(prev)) {
      PrevStatus = status;
    }
    if(carolP.waiting) {
    } else {
      button.setEnabled(status);
    }
  }

  /**
   * Returns a fixed five-pixel margin on every side in place of the insets the etched border would
   * give.
   */
  public Insets getInsets() {
    return new Insets(5,5,5,5);
  }

  /**
   * Commands are the button labels, so renaming a button breaks this dispatch. When canvas.status
   * is GLOBALRESULTS, next/prev change the number of extensions between the wait and last
   * messages; otherwise they step through the matches.
   */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if(command.equals("next")) {
      if(canvas.status==GelCanvas.GLOBALRESULTS) {
        carolP.waitMessage();
        resultElements.incNumberOfExtensions();
        carolP.lastMessage();
      } else {
        resultElements.incMatchIndex();
      }
    } else if(command.equals("prev")) {
      if(canvas.status==GelCanvas.GLOBALRESULTS) {
        carolP.waitMessage();
        resultElements.decNumberOfExtensions();
        carolP.lastMessage();
      } else {
        resultElements.decMatchIndex();
      }
    } else if(command.equals("local")) {
      zoomLocal();
    } else if(command.equals("global")) {
      zoomGlobal();
    } else if(command.equals("1st") ||
              command.equals("2nd") ||
              command.equals("3rd") ||
              command.equals("4th")) {
      // All four quadrant labels share one handler, which reads the selected radio button; the
      // click has already selected its button by the time the action fires.
      zoomQuadrant();
    }
  }

  // repaint when the showall checkbox changes
  public void itemStateChanged(ItemEvent e) {
    // Checking and unchecking both trigger this, and only the canvas given to the constructor is
    // repainted.
    canvas.paintNew();
  }
}
