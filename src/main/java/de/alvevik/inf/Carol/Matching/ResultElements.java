/*
 * Holds and draws the results of matching spots between two gel canvases: index 0 is the source
 * canvas and index 1 the target. In local mode a list of Result entries is browsed by index and
 * drawn as region rectangles, with pattern spots and a highlight when zoomed locally. In global
 * mode matched spot pairs live in two parallel vectors per canvas, split into older pairs from
 * earlier history steps and newer ones, which convertMatchingHistory builds from matchingTable
 * after LoadGlobalMatch reads a file. Mouse clicks either highlight a pair or, in edit mode, build
 * a new pair one half per canvas through setHalfMatch and carolP.io, or delete the nearest pair
 * after confirmation. drawResults reads this shared state on every repaint, so most mutators end
 * by calling paintNew.
 */
package de.alvevik.inf.Carol.Matching;

import de.alvevik.inf.Carol.IO.LocalIO;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Every two-element array here is indexed by a canvas's type field, 0 or 1, and
 * canvasP[(type+1)%2] is taken as the other canvas.
 */
public class ResultElements{
  public CarolP carolP;
  public ResultOptions resultOps;
  /**
   * Holds Result objects, cast on each read; matchIndex points into it and stays -1 until the
   * first valid setMatchIndex.
   */
  public Vector matches;
  /**
   * Per canvas, the index into that canvas's spots chosen as one half of a pair still being built,
   * or -1 when none is pending.
   */
  int[] newMatch = new int[2];
  public int patternSize;
  int matchIndex = -1;
  /**
   * Zoom mode; ZLOCAL makes setMatchIndex refocus on each result and lets drawResults show pattern
   * spots and the local highlight.
   */
  final static byte ZLOCAL=0,ZGLOBAL=1;
  byte status=ZGLOBAL;
  /**
   * Spot highlighted on each canvas; Spots.EMPTYSPOT means none and is tested with equals, not
   * null.
   */
  Spot[] hilighted = new Spot[2];
  /**
   * Element i of [0] and element i of [1] form one matched pair, so both vectors of a kind must
   * keep the same length and order; null counts as no pairs.
   */
  public Vector[] globalMatches = new Vector[2], oldGlobalMatches = new Vector[2];
  /**
   * Extension step currently shown, kept within 0..maxNumberOfExtensions by setNumberOfExtensions.
   */
  public int numberOfExtensions = 0, maxNumberOfExtensions = 0;
  /**
   * nearest is the index of the pair picked for deletion, -1 when none; nearestOld tells whether
   * it indexes oldGlobalMatches or globalMatches.
   */
  int numberOfPairs,nearest=-1;
  boolean nearestOld = true;
  /**
   * Two lists per side; list [0] is drawn when showUnmatchedSpotsType is 1 or 2, list [1] only
   * when it is 2.
   */
  public Vector[] unmatchedTargetSpots = new Vector[2],
                  unmatchedSourceSpots = new Vector[2];
  int showUnmatchedSpotsType = 1;
  /**
   * True draws each matched spot with its pair index as a label, false draws plain spots.
   */
  boolean showMatching = true;
  /**
   * matchingTable is flat: entries 2k and 2k+1 are the source and target spot indices of pair k.
   * The last history entry is the number of pairs counted as old, and history.length-1 is the
   * highest extension step.
   */
  public int[] matchingTable,history;
  
  public String sourceGifname,targetGifname,
      sourceSpotname,targetSpotname;
  
  /**
   * Starts with no highlight and no pending half-pair; matches, resultOps, matchingTable and
   * history stay null here and the methods below read them without null checks.
   */
  public ResultElements(CarolP cP){
    carolP = cP;
    hilighted[0] = Spots.EMPTYSPOT;
    hilighted[1] = Spots.EMPTYSPOT;
    newMatch[0] = -1;newMatch[1] = -1;
  }
  
  
  /**
   * Vector.elementAt throws ArrayIndexOutOfBoundsException while matchIndex is still -1.
   */
  public Result current(){
    return (Result) matches.elementAt(matchIndex);
  }
  
  public void setMatchIndex(int i){
    setMatchIndex(i,true);
  }
  
  /**
   * Ignores the current index; an out-of-range index leaves everything unchanged and is only
   * reported. With repaint false the state and labels change but nothing is redrawn.
   */
  public void setMatchIndex(int i,boolean repaint){
    if (i != matchIndex){
      if (i >= 0 && i < matches.size()){
        // Button states change only at the ends. The checks on the old matchIndex run before it is
        // overwritten, so leaving an end sets that button back to true: with 3 matches, going from
        // 2 to 1 re-enables next. With a single match, moving from -1 to 0 disables both.
        if (i == 0) resultOps.changeStatus(resultOps.prev,false);
        if (i == matches.size()-1) resultOps.changeStatus(resultOps.next,false);
        if (matchIndex == 0) resultOps.changeStatus(resultOps.prev,true);
        if (matchIndex == matches.size()-1) resultOps.changeStatus(resultOps.next,true);
        matchIndex = i;
        // The rank label is 1-based.
        resultOps.rank.setText(String.valueOf(matchIndex+1));
        resultOps.quality.setText(String.valueOf(((Result) matches.elementAt(matchIndex)).quality));
        resultOps.validate();
        // In local zoom both canvases refocus on the middle of the new result's region at the last
        // local zoom factor.
        if (status == ZLOCAL){
          carolP.canvasP[0].zoom(resultOps.lastLocalZoom,carolP.canvasP[0].focus(centerOfCurrentMatch((byte) 0),resultOps.lastLocalZoom));
          carolP.canvasP[1].zoom(resultOps.lastLocalZoom,carolP.canvasP[1].focus(centerOfCurrentMatch((byte) 1),resultOps.lastLocalZoom));
        }
        // Highlights belong to the previous result's pattern, so they are cleared.
        hilighted[0] = Spots.EMPTYSPOT;
        hilighted[1] = Spots.EMPTYSPOT;
        if (repaint){
          carolP.canvasP[0].paintNew();
          resultOps.canvas.paintNew();
        }
      }
      else{
        System.err.println("Match index out of range");
        carolP.error("Match index out of range");
      }
    }
  }
  
  public void incMatchIndex(){
    setMatchIndex(matchIndex+1);
  }
  
  public void decMatchIndex(){
    setMatchIndex(matchIndex-1);
  }
  
  public void setNumberOfExtensions(int i){
    setNumberOfExtensions(i,true);
  }
  
  /**
   * Same end-of-range button logic as setMatchIndex, over 0..maxNumberOfExtensions inclusive. With
   * revalidate it has carolP.io.getMatchFromHistory reload the matching for the new step and
   * repaints both canvases; without it only the counter, buttons and label change.
   */
  public void setNumberOfExtensions(int i,boolean revalidate){
    if (i != numberOfExtensions){
      if (i >= 0 && i <= maxNumberOfExtensions){
        if (i == 0) resultOps.changeStatus(resultOps.prev,false);
        if (i == maxNumberOfExtensions){
          resultOps.changeStatus(resultOps.next,false);
        }
        if (numberOfExtensions == 0) resultOps.changeStatus(resultOps.prev,true);
        if (numberOfExtensions == maxNumberOfExtensions){
          resultOps.changeStatus(resultOps.next,true);
        }
        numberOfExtensions = i;
        if (revalidate){
          carolP.io.getMatchFromHistory(this);
          
          carolP.canvasP[0].paintNew();
          carolP.canvasP[1].paintNew();
        }
        // Unlike the match rank, this label shows the raw step, so step 0 reads 0.
        resultOps.rank.setText(String.valueOf(numberOfExtensions));
      }
      else{
        System.err.println("NumberOfExtensions out of range");
        carolP.error("NumberOfExtensions out of range");
      }
    }
    else if (!revalidate){
      // An unchanged value without revalidate still refreshes the label: LoadGlobalMatch with a
      // one-entry history passes 0 while the count is already 0.
      resultOps.rank.setText(String.valueOf(numberOfExtensions));
    }
  }
  
  public void incNumberOfExtensions(){
    setNumberOfExtensions(numberOfExtensions+1);
  }
  
  /**
   * The flag is passed through as revalidate.
   */
  public void incNumberOfExtensions(boolean b){
    setNumberOfExtensions(numberOfExtensions+1,b);
  }
  
  public void decNumberOfExtensions(){
    setNumberOfExtensions(numberOfExtensions-1);
  }
  
  public void decNumberOfExtensions(boolean b){
    setNumberOfExtensions(numberOfExtensions-1,b);
  }
  
  
  /**
   * Midpoint of the current region's two corners on the chosen canvas, e.g. corners (10,20) and
   * (30,60) give (20,40).
   */
  public DPoint centerOfCurrentMatch(byte indexWorld){
    Result r = (Result) matches.elementAt(matchIndex);
    return new DPoint((r.regionPt1[indexWorld].x+r.regionPt2[indexWorld].x)/2.0,
                      (r.regionPt1[indexWorld].y+r.regionPt2[indexWorld].y)/2.0);
  }
  
  /**
   * Draws on one canvas only the entries whose array index equals gC.type; if both status bits are
   * set, the local RESULTS branch wins.
   */
  public void drawResults(Graphics g, GelCanvas gC){
    // Status bit RESULTS draws local-search results. GLOBALRESULTS, set by LoadGlobalMatch, draws
    // the global matching.
    if (carolP.checkStatus(CarolP.RESULTS)){
      Result r = (Result) matches.elementAt(matchIndex);
      // All result regions appear only on the target canvas with showAll selected, in a separate
      // colour, before the current region is drawn over them.
      if (gC.type==1 && resultOps.showAll.isSelected()){
        g.setColor(GelCanvas.RESULTREGIONALLCOLOR);
        Result rSec;
        for (int i = 0; i < matches.size();i++){
          rSec = (Result) matches.elementAt(i);
          // Corners are image coordinates; computeDrawPoint maps them to canvas pixels and the
          // rectangle spans from the first point to the second.
          Point p1 = Spot.computeDrawPoint(rSec.regionPt1[gC.type].x,
              rSec.regionPt1[gC.type].y,gC,false),
              p2 = Spot.computeDrawPoint(rSec.regionPt2[gC.type].x,
                  rSec.regionPt2[gC.type].y,gC,false);
          g.drawRect(p1.x ,p1.y, p2.x - p1.x, p2.y - p1.y);
        }
      }
      g.setColor(GelCanvas.RESULTREGIONCOLOR);
      Point p1 = Spot.computeDrawPoint(r.regionPt1[gC.type].x,
                                       r.regionPt1[gC.type].y,gC,false),
            p2 = Spot.computeDrawPoint(r.regionPt2[gC.type].x,
                         r.regionPt2[gC.type].y,gC,false);
      g.drawRect(p1.x ,p1.y, p2.x - p1.x, p2.y - p1.y);
      // Only the first patternSize spots of the current result are drawn, and only on the target
      // canvas in local zoom.
      if (status == ZLOCAL && gC.type==1){
        g.setColor(GelCanvas.PATTERNCOLOR);
        for (int i = 0; i < patternSize; i++){
          ((Spot) r.patternSpots.elementAt(i)).print(g,gC,false);
        }
      }
      // Here the highlight needs local zoom; the global branch below draws it in any zoom mode.
      if (!hilighted[gC.type].equals(Spots.EMPTYSPOT) && status == ZLOCAL){
        g.setColor(GelCanvas.HILIGHTCOLOR);
        hilighted[gC.type].print(g,gC,false,true);
      }
    }
    else if (carolP.checkStatus(CarolP.GLOBALRESULTS)){
      // Restores paint mode so the colours below overwrite pixels instead of XOR-ing with them.
      g.setPaintMode();
      // Target lists are drawn on canvas type 1 and source lists on type 0.
      if (showUnmatchedSpotsType >= 1 && gC.type==1 && unmatchedTargetSpots[0] != null){
        g.setColor(GelCanvas.UNMATCHEDSPOTSCOLOR);
        for (int i = 0; i< unmatchedTargetSpots[0].size(); i++){
          ((Spot) unmatchedTargetSpots[0].elementAt(i)).printMarkedSpot(g,gC,false);
        }
      }
      if (showUnmatchedSpotsType == 2 && gC.type==1 && unmatchedTargetSpots[1] != null){
        g.setColor(GelCanvas.UNMATCHEDSPOTSCOLOR);
        for (int i = 0; i< unmatchedTargetSpots[1].size(); i++){
          ((Spot) unmatchedTargetSpots[1].elementAt(i)).printMarkedSpot(g,gC,false);
        }
      }
      if (showUnmatchedSpotsType >= 1 && gC.type==0 && unmatchedSourceSpots[0] != null){
        g.setColor(GelCanvas.UNMATCHEDSPOTSCOLOR);
        for (int i = 0; i< unmatchedSourceSpots[0].size(); i++){
          ((Spot) unmatchedSourceSpots[0].elementAt(i)).printMarkedSpot(g,gC,false);
        }
      }
      if (showUnmatchedSpotsType == 2 && gC.type==0 && unmatchedSourceSpots[1] != null){
        g.setColor(GelCanvas.UNMATCHEDSPOTSCOLOR);
        for (int i = 0; i< unmatchedSourceSpots[1].size(); i++){
          ((Spot) unmatchedSourceSpots[1].elementAt(i)).printMarkedSpot(g,gC,false);
        }
      }
      // Old pairs are drawn before new ones, so new pairs lie on top. With showMatching each spot
      // is labelled with its index i, which is the same on both canvases and thus shows which
      // spots pair up.
      if (oldGlobalMatches[gC.type] != null){
        g.setColor(GelCanvas.OLDGLOBALMATCHCOLOR);
        for (int i = 0; i< oldGlobalMatches[gC.type].size(); i++){
          if (showMatching) ((Spot) oldGlobalMatches[gC.type].elementAt(i)).printWithCharacter(g,gC,false,i);
          else{
            // A fresh font object is set for each spot in plain mode.
            g.setFont(new Font("TimesRoman",Font.PLAIN,12));
            ((Spot) oldGlobalMatches[gC.type].elementAt(i)).print(g,gC,false);
          }
        }
      }
      if (globalMatches[gC.type] != null){
        g.setColor(GelCanvas.NEWGLOBALMATCHCOLOR);
        for (int i = 0; i< globalMatches[gC.type].size(); i++){
          if (showMatching) ((Spot) globalMatches[gC.type].elementAt(i)).printWithCharacter(g,gC,false,i);
          else{
            g.setFont(new Font("TimesRoman",Font.PLAIN,12));
            ((Spot) globalMatches[gC.type].elementAt(i)).print(g,gC,false);
          }
        }
      }
      if (!hilighted[gC.type].equals(Spots.EMPTYSPOT)){
        g.setColor(GelCanvas.HILIGHTCOLOR);
        hilighted[gC.type].print(g,gC,false,true);
      }
      // The pair picked for deletion is marked through a new Graphics from the canvas, disposed
      // right after; the g passed in is not used again in this call.
      if (nearest > -1){
        g = gC.getGraphics();
        g.setColor(GelCanvas.MARKCOLOR);
        ((Spot) (nearestOld ? oldGlobalMatches : globalMatches)[gC.type].elementAt(nearest)).print(g,gC,true,true);
        g.dispose();
      }
      // newMatch indexes gC.spots directly, not a pair list.
      if (newMatch[gC.type]>-1){
        g = gC.getGraphics();
        g.setColor(GelCanvas.MARKCOLOR);
        gC.spots.elementAt(newMatch[gC.type]).print(g,gC,true,true);
        g.dispose();
      }
    }
  }
  
  /**
   * A left click (deleteNearest false) picks the spot nearest to the click as this canvas's half
   * of a new pair. A right click either cancels pending halves or selects the nearest existing
   * pair and asks before deleting it.
   */
  public void setHalfMatch(boolean deleteNearest,int x,int y,GelCanvas gC){
    if (!deleteNearest){
      // An earlier pending half on this canvas is dropped and its mark erased by a repaint before
      // a new one is chosen.
      if (newMatch[gC.type] >=0){
        newMatch[gC.type] = -1;
        gC.paintNew();
      }
      // Canvas position divided by zoom times scale gives image coordinates.
      // x=200, zFactor=2, xFactor=1 gives 100.
      int sNr = carolP.io.nearest(gC.type,x/(gC.zFactor * gC.xFactor),
          y/(gC.zFactor * gC.yFactor));
      // A negative index means io.nearest found no spot; the pending half stays cleared and the
      // error is reported.
      if (sNr < 0){
        newMatch[gC.type] = -1;
        System.err.println("Error receiving spot index.");
        carolP.error("Error receiving spot index.");
        return;
      }
      else{
        // A spot already in a new or old pair, compared by reference, cannot start another pair;
        // the click then leaves no pending half.
        boolean inv = false;
        if (globalMatches[gC.type] != null){
          for (int i = 0; i< globalMatches[gC.type].size(); i++){
            if (globalMatches[gC.type].elementAt(i) == 
                gC.spots.elementAt(sNr)){
              inv = true;
              break;
            }
          }
        }
        if (oldGlobalMatches[gC.type] != null){
          for (int i = 0; i< oldGlobalMatches[gC.type].size(); i++){
            if (oldGlobalMatches[gC.type].elementAt(i) == 
              gC.spots.elementAt(sNr)){
              inv = true;
              break;
            }
          }
        }
        if (inv){
          newMatch[gC.type] = -1;
          return; 
        }
      }
      // Asks io.nearest again with the same coordinates and range-checks the answer against
      // gC.spots before using it.
      newMatch[gC.type] = carolP.io.nearest(gC.type,x/(gC.zFactor * gC.xFactor),
                          y/(gC.zFactor * gC.yFactor));
      if (newMatch[gC.type] < 0 || newMatch[gC.type] >= gC.spots.size()){
        newMatch[gC.type] = -1;
        System.err.println("Error receiving spot index.");
        carolP.error("Error receiving spot index.");
      }
      else{
        // Marks the chosen spot straight onto the canvas without a full repaint.
        Graphics g = gC.getGraphics();
        g.setColor(GelCanvas.MARKCOLOR);
        gC.spots.elementAt(newMatch[gC.type]).print(g,gC,true,true);
        g.dispose();
      }
    }
    else{
      // With no pairs at all, a right click only cancels pending halves on both canvases.
      if (globalMatches[gC.type] == null && oldGlobalMatches[gC.type] == null){
        if (newMatch[gC.type] >=0){
          newMatch[gC.type] = -1;
          gC.paintNew();
        }
        if (newMatch[(gC.type + 1)%2] >=0){
          newMatch[(gC.type + 1)%2] = -1;
          carolP.canvasP[(gC.type + 1)%2].paintNew();
        }
      }
      else{
      // searches for nearest spot
      double dX=x/(gC.zFactor * gC.xFactor),
             dY=y/(gC.zFactor * gC.yFactor);
      // New pairs are searched first, then old ones; the strict < keeps the earlier candidate on a
      // tie, so a new pair wins over an old one at equal distance. 1000000 acts as the no-hit
      // value, and a spot that far away or more is never picked.
      nearest = 0;
      double dNearest = 1000000;
      if (globalMatches[gC.type] != null){
        for (int i = 0; i< globalMatches[gC.type].size(); i++){
          if (((Spot) globalMatches[gC.type].elementAt(i)).dist(dX,dY) 
              < dNearest){
            nearest = i;
            nearestOld = false;
            dNearest = ((Spot) globalMatches[gC.type].elementAt(nearest)).dist(dX,dY);
          }
        }
      }
      if (oldGlobalMatches[gC.type] != null){
        for (int i = 0; i< oldGlobalMatches[gC.type].size(); i++){
          if (((Spot) oldGlobalMatches[gC.type].elementAt(i)).dist(dX,dY) 
              < dNearest){
            nearest = i;
            nearestOld = true;
            dNearest = ((Spot) oldGlobalMatches[gC.type].elementAt(nearest)).dist(dX,dY);
          }
        }
      }
      // If no pair is left, or the pending half is nearer than every matched spot, the click
      // cancels the pending pair on both canvases instead of deleting.
      if (dNearest == 1000000 || newMatch[gC.type] >=0 && 
          gC.spots.elementAt(newMatch[gC.type]).dist(dX,dY) < dNearest){
        // Clearing nearest keeps drawResults from marking a pair after this cancel.
        newMatch[gC.type] = -1;
        nearest = -1;
        gC.paintNew();
        if (newMatch[(gC.type+1)%2] >=0){
          newMatch[(gC.type+1)%2] = -1;
          carolP.canvasP[(gC.type+1)%2].paintNew();
        }
      }
      else{
        // The pair is marked on both canvases using the same index nearest in the other canvas's
        // list, which works because the two lists are parallel.
        Graphics g = gC.getGraphics();
        g.setColor(GelCanvas.MARKCOLOR);
        GelCanvas gCO = carolP.canvasP[(gC.type+1)%2];
        if (nearestOld){
          ((Spot) oldGlobalMatches[gC.type].elementAt(nearest)).print(g,gC,true,true);
          g.dispose();
          g = gCO.getGraphics();
          g.setColor(GelCanvas.MARKCOLOR);
          ((Spot) oldGlobalMatches[gCO.type].elementAt(nearest)).print(g,gCO,true,true);
        }
        else {
          ((Spot) globalMatches[gC.type].elementAt(nearest)).print(g,gC,true,true);
          g.dispose();
          g = gCO.getGraphics();
          g.setColor(GelCanvas.MARKCOLOR);
          ((Spot) globalMatches[gCO.type].elementAt(nearest)).print(g,gCO,true,true);
        }
        g.dispose();
        // The dialog blocks; yes deletes the pair, no only clears the selection, and both canvases
        // repaint either way to remove the marks.
        if (JOptionPane.showConfirmDialog(null,"Really delete matching pair?", 
            "Delete matching pair", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
          deleteMatch(gC);
        }
        else nearest = -1;
        gC.paintNew();
        gCO.paintNew();
      }
      }
    }
  }
  
  /**
   * Needs nearest to be a valid index into the list chosen by nearestOld. Tells carolP.io the
   * gC-side spot's index in gC.spots, then removes the same index from both parallel lists to keep
   * them aligned; a list emptied this way stays a non-null empty vector.
   */
  public void deleteMatch(GelCanvas gC){
    if (nearestOld){
      carolP.io.deleteMatch(gC.type,
          gC.spots.indexOf((Spot) oldGlobalMatches[gC.type].elementAt(nearest)));
      oldGlobalMatches[0].removeElementAt(nearest);
      oldGlobalMatches[1].removeElementAt(nearest);
      nearest = -1;
    }
    else {
      carolP.io.deleteMatch(gC.type,
          gC.spots.indexOf((Spot) globalMatches[gC.type].elementAt(nearest)));
      globalMatches[0].removeElementAt(nearest);
      globalMatches[1].removeElementAt(nearest);
      nearest = -1;
    }
    // The quality field shows the number of pairs left, old and new together.
    int oldSize=0,size=0;
    if (oldGlobalMatches[0] != null){
      oldSize = oldGlobalMatches[0].size();
    }
    if (globalMatches[0] != null){
      size = globalMatches[0].size();
    }
    
    resultOps.quality.setText(String.valueOf(oldSize + size));
  }
  
  /**
   * n == 0 sets both lists to null, which drawing and searching treat as empty; otherwise both are
   * emptied and reused with capacity n. Filling them is left to the caller.
   */
  public void setSizeOldGlobalMatches(int n){
    if (n == 0){
      oldGlobalMatches[0] = null;
      oldGlobalMatches[1] = null;
    }
    else {
      if (oldGlobalMatches[0] != null){
        oldGlobalMatches[0].removeAllElements();
        oldGlobalMatches[0].ensureCapacity(n);
      }
      else oldGlobalMatches[0] = new Vector(n);
      if (oldGlobalMatches[1] != null){
        oldGlobalMatches[1].removeAllElements();
        oldGlobalMatches[1].ensureCapacity(n);
      }
      else oldGlobalMatches[1] = new Vector(n);
    }
  }
  
  /**
   * Same reset as for the old pairs, applied to the new ones.
   */
  public void setSizeGlobalMatches(int n){
    if (n == 0){
      globalMatches[0] = null;
      globalMatches[1] = null;
    }
    else {
      if (globalMatches[0] != null){
        globalMatches[0].removeAllElements();
        globalMatches[0].ensureCapacity(n);
      }
      else globalMatches[0] = new Vector(n);
      if (globalMatches[1] != null){
        globalMatches[1].removeAllElements();
        globalMatches[1].ensureCapacity(n);
      }
      else globalMatches[1] = new Vector(n);
    }
  }
  
  /**
   * nOld selects which of the two unmatched source lists is reset; n == 0 sets it to null.
   */
  public void setSizeUnmatchedSource(int n, int nOld){
    if (n == 0){
      unmatchedSourceSpots[nOld] = null;
    }
    else {
      if (unmatchedSourceSpots[nOld] != null){
        unmatchedSourceSpots[nOld].removeAllElements();
        unmatchedSourceSpots[nOld].ensureCapacity(n);
      }
      else unmatchedSourceSpots[nOld] = new Vector(n);
    }
  }
  
  /**
   * Same reset as for the source side, applied to the unmatched target list nOld.
   */
  public void setSizeUnmatchedTarget(int n, int nOld){
    if (n == 0){
      unmatchedTargetSpots[nOld] = null;
    }
    else {
      if (unmatchedTargetSpots[nOld] != null){
        unmatchedTargetSpots[nOld].removeAllElements();
        unmatchedTargetSpots[nOld].ensureCapacity(n);
      }
      else unmatchedTargetSpots[nOld] = new Vector(n);
    }
  }
  
  /**
   * Rebuilds both pair lists from matchingTable, with j running through the table across both
   * loops two ints per pair. The first historyIndex pairs become old, the rest new. Example: a
   * 10-entry table holds 5 pairs; history {0,3} gives 3 old and 2 new. The canvases' spot lists
   * must already match the table's indices.
   */
  public void convertMatchingHistory(){
    int all = matchingTable.length / 2,historyIndex,old=0,j=0;
    // old is reused here for the history length; with fewer than two entries no pair counts as
    // old.
    if ((old = history.length) > 1) historyIndex = history[old-1];
    else historyIndex = 0;
    setSizeOldGlobalMatches(historyIndex);
    setSizeGlobalMatches(all - historyIndex);
    Spots[] s = new Spots[2];
    s[0] = carolP.canvasP[0].spots;
    s[1] = carolP.canvasP[1].spots;
    for (int i=0; i<historyIndex; i++){
      oldGlobalMatches[0].addElement(s[0].elementAt(matchingTable[j++]));
      oldGlobalMatches[1].addElement(s[1].elementAt(matchingTable[j++]));
    }
    if (historyIndex != 0){
      System.err.println("size of oldglob.source: " + oldGlobalMatches[0].size());
      System.err.println("size of oldglob.target: " + oldGlobalMatches[1].size());
    }
    for (int i=historyIndex; i<all; i++){
      globalMatches[0].addElement(s[0].elementAt(matchingTable[j++]));
      globalMatches[1].addElement(s[1].elementAt(matchingTable[j++]));
    }
    if (historyIndex != all){
      System.err.println("size of glob.source: " + globalMatches[0].size());
      System.err.println("size od glob.target: " + globalMatches[1].size());
    }
  }
  
  /**
   * Writes a text file: source image and spot file names, target image and spot file names, one
   * per line, then the count of table ints, one "source target" pair per line, then the history
   * length and its entries on one line. Table {4,7,2,9} with history {0,1} writes 4, "4 7", "2 9",
   * 2, "0 1 ". On IOException writing stops and what was already written stays in the file.
   */
  public void SaveGlobalMatch(String fn){
    File fTemp = new File(fn);
    try (DataOutputStream os = 
           new DataOutputStream(new FileOutputStream(fTemp))) {
      os.writeBytes(carolP.canvasP[0].gifname+"\n");
      os.writeBytes(carolP.canvasP[0].spotfilename+"\n");
      os.writeBytes(carolP.canvasP[1].gifname+"\n");
      os.writeBytes(carolP.canvasP[1].spotfilename+"\n");
      int size = matchingTable.length;
      os.writeBytes(String.valueOf(size)+"\n");
      for (int i=0; i< size; i++){
        // Even positions end with a space and odd ones with a newline, so each line holds one
        // pair.
        if (i%2==0) os.writeBytes(String.valueOf(matchingTable[i])+" ");
        else os.writeBytes(String.valueOf(matchingTable[i])+"\n");
      }
      size = history.length;
      os.writeBytes(String.valueOf(size+"\n"));
      for (int i=0; i<size; i++){
        os.writeBytes(String.valueOf(history[i]+" "));
      }
      os.writeBytes(String.valueOf("\n"));
    }
    catch(IOException e){
      System.err.println("IOException during file access. "+ e);
      carolP.error("IOException during file access. ");
    }
  }
  
  /**
   * If LocalIO.loadMatchingHistory returns false, only the cleared highlights have changed.
   * Otherwise it reloads spot data where needed, rebuilds the pair lists, sends the history to the
   * server, sets the extension controls to the last step and switches the interface into
   * global-match mode.
   */
  public void LoadGlobalMatch(String s){
    hilighted[0] = Spots.EMPTYSPOT;
    hilighted[1] = Spots.EMPTYSPOT;
    if (!LocalIO.loadMatchingHistory(s,this)) return;
    // A different image reloads both image and spots, and a different spot file reloads only the
    // spots, so the table's indices point into the right spot lists before convertMatchingHistory
    // runs.
    if (!sourceGifname.equals(carolP.canvasP[0].gifname)){
      carolP.canvasP[0].LoadLocalGif(sourceGifname,true);
      carolP.canvasP[0].LoadLocalSpots(sourceSpotname);
    }
    else if (!sourceSpotname.equals(carolP.canvasP[0].spotfilename)){
      carolP.canvasP[0].LoadLocalSpots(sourceSpotname);
    }
    if (!targetGifname.equals(carolP.canvasP[1].gifname)){
      carolP.canvasP[1].LoadLocalGif(targetGifname,true);
      carolP.canvasP[1].LoadLocalSpots(targetSpotname);
    }
    else if (!targetSpotname.equals(carolP.canvasP[1].spotfilename)){
      carolP.canvasP[1].LoadLocalSpots(targetSpotname);
    }
    convertMatchingHistory();
    carolP.io.sendMatchingHistoryToServer(this);
    // Loading starts at the last step, so next is disabled.
    resultOps.changeStatus(resultOps.next,false);
    // A history of n entries gives steps 0..n-1: history {0,3,5} sets the maximum and the shown
    // step to 2. The false flag skips getMatchFromHistory, since convertMatchingHistory has
    // already built the lists.
    if (history.length > 1){
      maxNumberOfExtensions = history.length-1;
      setNumberOfExtensions(history.length-1,false);
    }
    else{
      resultOps.changeStatus(resultOps.prev,false);
      maxNumberOfExtensions = 0;
      setNumberOfExtensions(0,false);
    }
    // Each pair takes two table entries, so this is the pair count.
    resultOps.quality.setText(String.valueOf(matchingTable.length / 2));
    resultOps.resetZoom();
    carolP.goBackPanel.resetResultsAndEditChoice();
    carolP.mainPanel.menu.setMatchMode(true);
    carolP.mainPanel.menu.saveMatching.setEnabled(true);
    carolP.genInfo[0].showMode((byte) 0,false);
    carolP.genInfo[1].showMode((byte) 0,false);
    carolP.specialOps.resultOps.rankL.setText("extension:");
    // showAll is read only in the local-results branch of drawResults, so it is hidden here.
    carolP.specialOps.resultOps.showAll.setVisible(false);
    // GLOBALRESULTS switches drawResults to the global-matching branch.
    carolP.status |= CarolP.GLOBALRESULTS;
    // Canvas status GLOBALRESULTS is the global-match mode. The earlier status is saved only when
    // leaving another mode, so a second load does not overwrite it with GLOBALRESULTS.
    if (carolP.canvasP[0].status != GelCanvas.GLOBALRESULTS){
      carolP.lastCanvasStatus[0] = carolP.canvasP[0].status;
      carolP.canvasP[0].status = GelCanvas.GLOBALRESULTS;
    }
    if (carolP.canvasP[1].status != GelCanvas.GLOBALRESULTS){
      carolP.lastCanvasStatus[1] = carolP.canvasP[1].status;
      carolP.canvasP[1].status = GelCanvas.GLOBALRESULTS;
    }
    resultOps.zoomGlobal();
    carolP.goBackPanel.showGlobalMatchButtons();
    carolP.goBackPanel.cardLayout.show(carolP.goBackPanel,"backP");
    carolP.goBackPanel.isShowing = carolP.goBackPanel.backP;
    ((CardLayout) carolP.specialOps.getLayout()).show(carolP.specialOps,"resultOps");
  }
  
  /**
   * A click in local zoom on a RESULTS canvas highlights the nearest pattern spot and its
   * counterpart. On a GLOBALRESULTS canvas, selector index 0 highlights the nearest pair and any
   * other index edits pairs. A right click in the highlight modes only clears the highlight.
   */
  public void mousePressed(MouseEvent e,int x,int y,GelCanvas c){
    if (status == ZLOCAL && c.status == GelCanvas.RESULTS){
      hilighted[0] = Spots.EMPTYSPOT;
      hilighted[1] = Spots.EMPTYSPOT;
      if (!SwingUtilities.isRightMouseButton(e)){
        double dX=x/(c.zFactor * c.xFactor),
           dY=y/(c.zFactor * c.yFactor);
        // Search starts from element 0, so the pattern list must not be empty; the pattern and the
        // result's pattern spots are parallel, so index i marks the same spot on both canvases.
        int nearest = 0;
        Vector[] v = new Vector[2];
        v[0] = carolP.canvasP[0].queryElements.pattern;
        v[1] = current().patternSpots;
        double dNearest = 
          ((Spot) v[c.type].elementAt(0)).dist(dX,dY);
        for (int i = 1; i< v[c.type].size(); i++){
          if (((Spot) v[c.type].elementAt(i)).dist(dX,dY) < dNearest){
            nearest = i;
            dNearest = ((Spot) v[c.type].elementAt(i)).dist(dX,dY);
          }
        }
      if (dNearest != Integer.MAX_VALUE){
          hilighted[0] = (Spot) v[0].elementAt(nearest);
          hilighted[1] = (Spot) v[1].elementAt(nearest);
        }
      }
      carolP.canvasP[0].paintNew();
      carolP.canvasP[1].paintNew();
    }
    else if (c.status == GelCanvas.GLOBALRESULTS){
      if ((!(carolP.carolFrame.gelseriesMode) && carolP.goBackPanel.resultsAndEdit.getSelectedIndex() == 0)
          || (carolP.carolFrame.gelseriesMode && carolP.goBackPanel.gs_resultsAndEdit.getSelectedIndex() == 0)){
        hilighted[0] = Spots.EMPTYSPOT;
        hilighted[1] = Spots.EMPTYSPOT;
        if (!SwingUtilities.isRightMouseButton(e)){
          double dX=x/(c.zFactor * c.xFactor),
             dY=y/(c.zFactor * c.yFactor);
          int nearest = 0;
          boolean old = false;
          // Double.MAX_VALUE survives only when both lists are null or empty, and then nothing is
          // highlighted.
          double dNearest = Double.MAX_VALUE;
          if (globalMatches[c.type] != null){
            for (int i = 0; i< globalMatches[c.type].size(); i++){
              if (((Spot) globalMatches[c.type].elementAt(i)).dist(dX,dY) < dNearest){
                nearest = i;
                old = false;
                dNearest = ((Spot) globalMatches[c.type].elementAt(i)).dist(dX,dY);
              }
            }
          }
          if (oldGlobalMatches[c.type] != null){
            for (int i = 0; i< oldGlobalMatches[c.type].size(); i++){
              if (((Spot) oldGlobalMatches[c.type].elementAt(i)).dist(dX,dY) < dNearest){
                nearest = i;
                old = true;
                dNearest = ((Spot) oldGlobalMatches[c.type].elementAt(i)).dist(dX,dY);
              }
            }
          }
          // The old branch needs no sentinel check, since old is set only when a distance was
          // found.
          if (old){
            hilighted[0] = (Spot) oldGlobalMatches[0].elementAt(nearest);
            hilighted[1] = (Spot) oldGlobalMatches[1].elementAt(nearest);
          }
          else if (dNearest != Double.MAX_VALUE){
            hilighted[0] = (Spot) globalMatches[0].elementAt(nearest);
            hilighted[1] = (Spot) globalMatches[1].elementAt(nearest);
          }
        }
        carolP.canvasP[0].paintNew();
        carolP.canvasP[1].paintNew();
      }
      else{
        // A right click asks setHalfMatch to cancel or delete, a left click to pick a half.
        setHalfMatch(SwingUtilities.isRightMouseButton(e),x,y,c);
        // otherType is 1, so (c.type+otherType)%2 names the other canvas.
        int otherType = 1;
        // A pair is complete only once both canvases hold a pending half.
        if (newMatch[c.type] >=0 && newMatch[(c.type + otherType)%2] >= 0){
          GelCanvas gCO = carolP.canvasP[(otherType+c.type)%2];
          // carolP.io.setMatch gets the source index first and the target second, whichever canvas
          // was clicked last; the pair is added locally only if it returns true.
          boolean match = carolP.io.setMatch(newMatch[0],newMatch[1]);
          if (match){
            // The lists are created on the first new pair; setSizeGlobalMatches(1) makes both
            // vectors.
            if (globalMatches[0] == null)
              setSizeGlobalMatches(1);
            // Appending to both sides together keeps the two lists parallel.
            globalMatches[c.type].addElement(c.spots.elementAt(newMatch[c.type]));
            globalMatches[gCO.type].addElement(gCO.spots.elementAt(newMatch[gCO.type]));
            if (oldGlobalMatches[0] != null){
              resultOps.quality.setText(String.valueOf(
                  oldGlobalMatches[0].size() + globalMatches[0].size()));
            }
            else {
              resultOps.quality.setText(String.valueOf(globalMatches[0].size()));
            }
          }
          // Pending halves are cleared whether or not setMatch accepted the pair.
          newMatch[c.type] = -1; newMatch[(otherType + c.type)%2] = -1;
          carolP.canvasP[0].paintNew();
          carolP.canvasP[1].paintNew();
        }
      }
    }
  }
  
}
