/*
 * Builds a matching control panel that switches between four cards with a CardLayout. The cards
 * are: start a local or global match; actions after a match (new query, extend, evaluate/edit
 * choice, speculative box); a gel series card with global, extend and prev/next gel; and a master
 * gel card with prev/next gel. Each button click goes to actionPerformed, which sets fields on
 * carolP.carolFrame and then calls startActionThread with a CarolFrame action constant. Seven
 * flags remember whether each tracked button should be enabled. changeStatus records a flag,
 * disableButtons turns every button off while work runs, and enableButtons restores them from the
 * flags.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GoBackPanel extends JPanel
  implements ActionListener
{
  /**
   * Owner panel. Its waiting flag gates changeStatus, its specialOps panel gives this panel its
   * size, and its carolFrame runs every action a button starts.
   */
  CarolP carolP;
  JPanel emptyP, goP, backP, gsP, masterP;
  JButton local, global, back, extendGlobal;
  JComboBox resultsAndEdit;
  JCheckBox speculativeExtend;
  JButton gs_global, gs_extend, gs_next_gel, gs_prev_gel;
  JComboBox  gs_resultsAndEdit;
  JLabel gs_header, gs_current;
  JTextField gs_gelnr;
  JButton  mg_next_gel, mg_prev_gel;
  JLabel mg_header, mg_current;
  JTextField mg_gelnr;
  /**
   * Switches between the cards registered under the names goP, backP, gsP and masterP.
   */
  CardLayout cardLayout;
  JPanel isShowing;
  /**
   * Wanted enabled state for each of the seven buttons changeStatus tracks; enableButtons copies
   * them onto the buttons. All start false, matching local and global, which are built disabled.
   */
  boolean LocalStatus =false;
  boolean GlobalStatus=false;
  boolean GSExtendStatus=false;
  boolean GSNextStatus=false;
  boolean GSPrevStatus=false;
  boolean MGNextStatus=false;
  boolean MGPrevStatus=false;

  public
  GoBackPanel(CarolP carolP,byte Mode) {
    this.carolP=carolP;

    //Go-Panel
    goP=new JPanel();
    // Minimum, preferred and maximum are the same 270x25, so the BoxLayout neither stretches nor
    // shrinks the header.
    JLabel lbl_goP=new JLabel("Single Match Mode");
    lbl_goP.setHorizontalAlignment(JLabel.CENTER);
    lbl_goP.setFont(new Font("Dialog",Font.PLAIN,14));
    lbl_goP.setBorder(BorderFactory.createEtchedBorder());
    lbl_goP.setMinimumSize(new Dimension(270,25));
    lbl_goP.setPreferredSize(new Dimension(270,25));
    lbl_goP.setMaximumSize(new Dimension(270,25));
    lbl_goP.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    local=new JButton("Start local match",null);
    local.addActionListener(this);
    local.setFont(new Font("Dialog",Font.PLAIN,14));
    // The height is measured after setFont, so the fixed 180-pixel width keeps the height the
    // 14-point font needs; giving min, preferred and max the same size pins the button in the
    // BoxLayout.
    int localHeight=(int)local.getPreferredSize().getHeight();
    local.setMinimumSize(new Dimension(180,localHeight));
    local.setPreferredSize(new Dimension(180,localHeight));
    local.setMaximumSize(new Dimension(180,localHeight));
    // Starts disabled; it turns on only through changeStatus with true, or enableButtons once
    // LocalStatus is true.
    local.setEnabled(false);
    local.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    global=new JButton("Start global match");
    global.addActionListener(this);
    global.setFont(new Font("Dialog",Font.PLAIN,14));
    int globalHeight=(int)global.getPreferredSize().getHeight();
    global.setMinimumSize(new Dimension(180,globalHeight));
    global.setPreferredSize(new Dimension(180,globalHeight));
    global.setMaximumSize(new Dimension(180,globalHeight));
    global.setEnabled(false);
    global.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    // Stacks header, a 20-pixel gap and the two buttons with a 5-pixel gap between them, each
    // centred through CENTER_ALIGNMENT.
    goP.setLayout(new BoxLayout(goP,BoxLayout.Y_AXIS));
    goP.add(lbl_goP,null);
    goP.add(Box.createRigidArea(new Dimension(20,20)));
    goP.add(local,null);
    goP.add(Box.createRigidArea(new Dimension(5,5)));
    goP.add(global,null);

    //Back-Panel
    backP=new JPanel();
    JLabel lbl_backP=new JLabel("Single Match Mode");
    lbl_backP.setHorizontalAlignment(JLabel.CENTER);
    lbl_backP.setFont(new Font("Dialog",Font.PLAIN,14));
    lbl_backP.setBorder(BorderFactory.createEtchedBorder());
    lbl_backP.setMinimumSize(new Dimension(270,25));
    lbl_backP.setPreferredSize(new Dimension(270,25));
    lbl_backP.setMaximumSize(new Dimension(270,25));
    lbl_backP.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    back=new JButton("Compose new query");
    back.addActionListener(this);
    back.setFont(new Font("Dialog",Font.PLAIN,14));
    int backHeight=(int)back.getPreferredSize().getHeight();
    back.setMinimumSize(new Dimension(180,backHeight));
    back.setPreferredSize(new Dimension(180,backHeight));
    back.setMaximumSize(new Dimension(180,backHeight));
    back.setAlignmentX(JComponent.CENTER_ALIGNMENT);

    extendGlobal=new JButton("Extend global match");
    extendGlobal.addActionListener(this);
    extendGlobal.setFont(new Font("Dialog",Font.PLAIN,14));
    int extendGlobalHeight=(int)extendGlobal.getPreferredSize().getHeight();
    extendGlobal.setMinimumSize(new Dimension(180,extendGlobalHeight));
    extendGlobal.setPreferredSize(new Dimension(180,extendGlobalHeight));
    extendGlobal.setMaximumSize(new Dimension(180,extendGlobalHeight));
    extendGlobal.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    JPanel choicePanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
    // Index 0, Evaluate, is the choice that resetResultsAndEditChoice and the extend action select
    // again.
    String Results_edit[]={"Evaluate","Edit"};
    resultsAndEdit=new JComboBox(Results_edit);
    resultsAndEdit.setFont(new Font("Dialog",Font.PLAIN,14));
    int choiceHeight=(int)resultsAndEdit.getPreferredSize().getHeight();
    resultsAndEdit.setMinimumSize(new Dimension(100,choiceHeight));
    resultsAndEdit.setPreferredSize(new Dimension(100,choiceHeight));
    resultsAndEdit.setMaximumSize(new Dimension(100,choiceHeight));
    resultsAndEdit.setForeground(Color.blue);
    resultsAndEdit.addActionListener(this);
    speculativeExtend=new JCheckBox("Speculative",true);
    choicePanel.add(resultsAndEdit);
    choicePanel.add(speculativeExtend);
    choicePanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    backP.setLayout(new BoxLayout(backP,BoxLayout.Y_AXIS));
    backP.add(lbl_backP,null);
    backP.add(Box.createRigidArea(new Dimension(5,5)));
    backP.add(back,null);
    backP.add(extendGlobal,null);
    backP.add(choicePanel,null);

    //GelSeries-Panel
    //first jpanel with label
    JPanel gs_panel_top=new JPanel();
    gs_header=new JLabel("Gel Series Mode");
    gs_header.setHorizontalAlignment(JLabel.CENTER);
    gs_header.setFont(new Font("Dialog",Font.PLAIN,14));
    gs_header.setBorder(BorderFactory.createEtchedBorder());
    gs_header.setPreferredSize(new Dimension(270,20));
    gs_panel_top.setLayout(new FlowLayout());
    gs_panel_top.add(gs_header,null);
    gs_panel_top.setPreferredSize(new Dimension(240,20));
    //second jpanel with buttons extend and global
    JPanel gs_panel_middle=new JPanel();
    gs_global=new JButton("Global");
    gs_global.addActionListener(this);
    gs_global.setFont(new Font("Dialog",Font.PLAIN,14));
    // gsButtonHeight, the height of the Global button, is reused for Extend, Prev and Next so all
    // four buttons line up at 77 pixels wide.
    int gsButtonHeight=(int)gs_global.getPreferredSize().getHeight();
    gs_global.setPreferredSize(new Dimension(77,gsButtonHeight));
    gs_extend=new JButton("Extend");
    gs_extend.addActionListener(this);
    gs_extend.setFont(new Font("Dialog",Font.PLAIN,14));
    gs_extend.setPreferredSize(new Dimension(77,gsButtonHeight));
    String gs_r_and_e[]={"Evaluate","Edit"};
    gs_resultsAndEdit=new JComboBox(gs_r_and_e);
    gs_resultsAndEdit.setFont(new Font("Dialog",Font.PLAIN,14));
    gs_resultsAndEdit.setForeground(Color.blue);
    gs_resultsAndEdit.setEnabled(true);
    gs_resultsAndEdit.addActionListener(this);
    gs_panel_middle.setLayout(new FlowLayout());
    gs_panel_middle.add(gs_global,null);
    gs_panel_middle.add(gs_extend,null);
    gs_panel_middle.add(gs_resultsAndEdit,null);
    //third jpanel with buttons next and previous, label and text gel-number
    JPanel gs_panel_bottom=new JPanel();
    gs_prev_gel=new JButton("Prev");
    gs_prev_gel.addActionListener(this);
    gs_prev_gel.setFont(new Font("Dialog",Font.PLAIN,14));
    gs_prev_gel.setPreferredSize(new Dimension(77,gsButtonHeight));
    gs_next_gel=new JButton("Next");
    gs_next_gel.addActionListener(this);
    gs_next_gel.setFont(new Font("Dialog",Font.PLAIN,14));
    gs_next_gel.setPreferredSize(new Dimension(77,gsButtonHeight));
    gs_current=new JLabel("Current Gel:");
    gs_gelnr=new JTextField();
    gs_gelnr.setText("  ");
    gs_gelnr.setFont(new Font("SansSerif",Font.PLAIN,14));
    // Height is measured with the 14-point SansSerif font set just above; the width is fixed at 24
    // pixels, room for a short gel number.
    int gsGelnrHeight=(int)gs_gelnr.getPreferredSize().getHeight();
    gs_gelnr.setPreferredSize(new Dimension(24,gsGelnrHeight));
    gs_panel_bottom.setLayout(new FlowLayout());
    gs_panel_bottom.add(gs_prev_gel,null);
    gs_panel_bottom.add(gs_next_gel,null);
    gs_panel_bottom.add(gs_current,null);
    gs_panel_bottom.add(gs_gelnr,null);

    // Both rows take the bottom row's width, measured after its four children are added. The
    // second line changes only the bottom row's height, so it must keep this order. Both rows get
    // gsGelnrHeight, the text field's height.
    gs_panel_middle.setPreferredSize(new Dimension(gs_panel_bottom.getPreferredSize().width,gsGelnrHeight));
    gs_panel_bottom.setPreferredSize(new Dimension(gs_panel_bottom.getPreferredSize().width,gsGelnrHeight));
    //jpanel with all three jpanels
    JPanel gsP_glob_ext_gel=new JPanel();
    gsP_glob_ext_gel.setLayout(new BoxLayout(gsP_glob_ext_gel,BoxLayout.Y_AXIS));
    gsP_glob_ext_gel.add(gs_panel_top);
    gsP_glob_ext_gel.add(gs_panel_middle);
    gsP_glob_ext_gel.add(gs_panel_bottom);


    //Master-Gel-Panel
    //first jpanel with label
    JPanel mg_panel_top=new JPanel();
    mg_header=new JLabel("Master Gel Mode");
    mg_header.setHorizontalAlignment(JLabel.CENTER);
    mg_header.setFont(new Font("Dialog",Font.PLAIN,14));
    mg_header.setBorder(BorderFactory.createEtchedBorder());
    mg_header.setPreferredSize(new Dimension(270,20));
    mg_panel_top.setLayout(new FlowLayout());
    mg_panel_top.add(mg_header,null);
    //second jpanel with buttons next and previous, label and text gel-number
    JPanel mg_panel_bottom=new JPanel();
    mg_prev_gel=new JButton("Prev");
    mg_prev_gel.addActionListener(this);
    mg_prev_gel.setFont(new Font("Dialog",Font.PLAIN,14));
    // As on the gel series card, the Prev button's height is reused for Next so both are 77 pixels
    // wide and equally tall.
    int mgButtonHeight=(int)mg_prev_gel.getPreferredSize().getHeight();
    mg_prev_gel.setPreferredSize(new Dimension(77,mgButtonHeight));
    mg_next_gel=new JButton("Next");
    mg_next_gel.addActionListener(this);
    mg_next_gel.setFont(new Font("Dialog",Font.PLAIN,14));
    mg_next_gel.setPreferredSize(new Dimension(77,mgButtonHeight));
    mg_current=new JLabel("Current Gel:");
    mg_gelnr=new JTextField();
    mg_gelnr.setText("  ");
    mg_gelnr.setFont(new Font("SansSerif",Font.PLAIN,14));
    int mgGelnrHeight=(int)mg_gelnr.getPreferredSize().getHeight();
    mg_gelnr.setPreferredSize(new Dimension(24,mgGelnrHeight));
    mg_panel_bottom.setLayout(new FlowLayout());
    mg_panel_bottom.add(mg_prev_gel,null);
    mg_panel_bottom.add(mg_next_gel,null);
    mg_panel_bottom.add(mg_current,null);
    mg_panel_bottom.add(mg_gelnr,null);
    //jpanel with both jpanels
    JPanel masterP=new JPanel();
    masterP.setLayout(new BoxLayout(masterP,BoxLayout.Y_AXIS));
    mg_panel_top.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    mg_panel_bottom.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    masterP.add(mg_panel_top);
    masterP.add(mg_panel_bottom);

    // Each add(String, Component) registers the panel under that name with the CardLayout; show
    // then makes the go card visible.
    cardLayout=new CardLayout();
    setLayout(cardLayout);
    add("goP",goP);
    add("backP",backP);
    add("gsP",gsP_glob_ext_gel);
    add("masterP",masterP);
    // Starts as the go card, the same card shown on the next line.
    isShowing=goP;
    cardLayout.show(this,"goP");
  }


  /**
   * Turns off every action button, including the three that enableButtons always turns back on.
   * The flags stay untouched so enableButtons can restore them; the combo boxes and checkbox are
   * not changed.
   */
  public void disableButtons(){
    local.setEnabled(false);
    global.setEnabled(false);
    gs_extend.setEnabled(false);
    gs_next_gel.setEnabled(false);
    gs_prev_gel.setEnabled(false);
    mg_next_gel.setEnabled(false);
    mg_prev_gel.setEnabled(false);
    extendGlobal.setEnabled(false);
    back.setEnabled(false);
    gs_global.setEnabled(false);
  }


  /**
   * Restores the seven tracked buttons from their flags, while extendGlobal, back and gs_global
   * have no flag and always come back enabled. Example: after changeStatus(gs_next_gel,false) and
   * disableButtons, this leaves Next off but Global on.
   */
  public void enableButtons(){
    local.setEnabled(LocalStatus);
    global.setEnabled(GlobalStatus);
    gs_extend.setEnabled(GSExtendStatus);
    gs_next_gel.setEnabled(GSNextStatus);
    gs_prev_gel.setEnabled(GSPrevStatus);
    mg_next_gel.setEnabled(MGNextStatus);
    mg_prev_gel.setEnabled(MGPrevStatus);
    extendGlobal.setEnabled(true);
    back.setEnabled(true);
    gs_global.setEnabled(true);
  }


  /**
   * Finds the button by equals among the seven tracked ones and stores status in its flag; an
   * untracked button such as back stores nothing. The button itself changes only while
   * carolP.waiting is false. Example: changeStatus(global,true) while waiting leaves Global
   * disabled until the next enableButtons.
   */
  public void changeStatus(JButton button,boolean status){
    if(button.equals(local)) {
      LocalStatus=status;
    }else if(button.equals(global)){
      GlobalStatus=status;
    }else if(button.equals(gs_extend)){
      GSExtendStatus=status;
    }else if(button.equals(gs_next_gel)) {
      GSNextStatus=status;
    }else if(button.equals(gs_prev_gel)) {
      GSPrevStatus=status;
    }else if(button.equals(mg_next_gel)) {
      MGNextStatus=status;
    }else if(button.equals(mg_prev_gel)) {
      MGPrevStatus=status;
    }
    if(carolP.waiting==false) {
      button.setEnabled(status);
    }
  }


  /**
   * Shows the extend button and evaluate/edit choice on the back card; the speculative checkbox is
   * visible whether or not these are.
   */
  public void showGlobalMatchButtons(){
    extendGlobal.setVisible(true);
    resultsAndEdit.setVisible(true);
  }


  public void hideGlobalMatchButtons(){
    extendGlobal.setVisible(false);
    resultsAndEdit.setVisible(false);
  }


  public void resetResultsAndEditChoice(){
    resultsAndEdit.setSelectedIndex(0);
  }


  /**
   * Prepares the gel series card: Evaluate selected, and the choice, extend, prev and next
   * disabled, gel number 1. The buttons are set directly without touching their flags, so a later
   * enableButtons restores extend, prev and next from GSExtendStatus, GSNextStatus and
   * GSPrevStatus.
   */
  public void initGelSeriesCard(){
    gs_resultsAndEdit.setSelectedIndex(0);
    gs_resultsAndEdit.setEnabled(false);
    gs_extend.setEnabled(false);
    gs_next_gel.setEnabled(false);
    gs_prev_gel.setEnabled(false);
    gs_gelnr.setText("1");
  }


  //sized like the special operations panel of the parent
  public Dimension getMinimumSize(){
    // Minimum and preferred size both follow specialOps's preferred size, so carolP.specialOps
    // must exist whenever layout asks.
    return carolP.specialOps.getPreferredSize();
  }


  public Dimension getPreferredSize(){
    return carolP.specialOps.getPreferredSize();
  }



  public
  void actionPerformed(ActionEvent e) {
    JComponent source=(JComponent) e.getSource();

    if(source==local) {
      carolP.carolFrame.startActionThread (CarolFrame.LOCALMATCH);

    }else if(source==global){
      // extendGlobalMatch is set before the thread starts so the GLOBALMATCH action sees it.
      // Global and Extend, on both cards, run the same action and differ in this flag and in the
      // reset steps extend does first.
      carolP.carolFrame.extendGlobalMatch=false;
      carolP.carolFrame.startActionThread (CarolFrame.GLOBALMATCH);

    }else if(source==extendGlobal){
      // Extending first resets the result zoom and returns the choice to Evaluate, then runs
      // GLOBALMATCH with extendGlobalMatch true.
      carolP.specialOps.resultOps.resetZoom();
      resetResultsAndEditChoice();
      carolP.carolFrame.extendGlobalMatch=true;
      carolP.carolFrame.startActionThread (CarolFrame.GLOBALMATCH);

    }else if(source==back) {
      carolP.exitMatchMode();

    }else if(source==gs_global) {
      carolP.carolFrame.extendGlobalMatch=false;
      carolP.carolFrame.startActionThread(CarolFrame.GLOBALMATCH);

    }else if(source==gs_extend) {
      carolP.specialOps.resultOps.resetZoom();
      gs_resultsAndEdit.setSelectedIndex(0);
      carolP.carolFrame.extendGlobalMatch=true;
      carolP.carolFrame.startActionThread(CarolFrame.GLOBALMATCH);

    }else if(source==gs_next_gel) {
      // The target is the current gel plus one, with no range check here. Example: currentGel 3
      // gives gelSeriesTarget 4, then GELSERIES_SETTARGET runs.
      carolP.carolFrame.gelSeriesTarget=carolP.carolFrame.menu.gelseries.currentGel+1;
      carolP.carolFrame.startActionThread(CarolFrame.GELSERIES_SETTARGET);

    }else if(source==gs_prev_gel) {
      carolP.carolFrame.gelSeriesTarget=carolP.carolFrame.menu.gelseries.currentGel-1;
      carolP.carolFrame.startActionThread(CarolFrame.GELSERIES_SETTARGET);

    }else if(source==mg_next_gel) {
      // The master gel card writes the same gelSeriesTarget from the same currentGel as the gel
      // series card, but starts MASTER_SETTARGET.
      carolP.carolFrame.gelSeriesTarget=carolP.carolFrame.menu.gelseries.currentGel+1;
      carolP.carolFrame.startActionThread(CarolFrame.MASTER_SETTARGET);

    }else if(source==mg_prev_gel) {
      carolP.carolFrame.gelSeriesTarget=carolP.carolFrame.menu.gelseries.currentGel-1;
      carolP.carolFrame.startActionThread(CarolFrame.MASTER_SETTARGET);
    }
  }
}
