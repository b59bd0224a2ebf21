/*
 * Turns the query menu's check items into modes for the two gel canvases and its two plain items
 * into bulk deletes. itemStateChanged keeps modes exclusive, updates the mode display in genInfo
 * and sets canvas status through GelCanvas.setStatus, while the show pattern item goes to the left
 * canvas's QueryElements.patternSwitch. actionPerformed first removes each query spot or landmark
 * through carolP.io, then empties the vector QueryElements holds, disables the item and repaints.
 * The two delete items are enabled and disabled by QueryElements as the first element is added or
 * the last one is removed.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class QueryOptions extends JMenu implements ActionListener, ItemListener {
    CarolP carolP;
    JCheckBoxMenuItem queryPoint;
    JCheckBoxMenuItem landmark;
    JCheckBoxMenuItem queryRegion;
    JCheckBoxMenuItem searchRegion;
    JCheckBoxMenuItem showPattern;
    JMenuItem delQuerySpots;
    JMenuItem delLandmarks;
    //booleans for enabling/disabling query spots and landmarks
    boolean delQuerySpotsEnabled, delLandmarksEnabled;

    public QueryOptions(String s, CarolP cp){
        super(s, true);
        carolP = cp;
        // Each selection is set before the listener is added, so building the menu fires no
        // itemStateChanged and changes no canvas status.
        queryPoint = new JCheckBoxMenuItem("Set query points");
        queryPoint.setSelected(false);
        queryPoint.addItemListener(this);
        add(queryPoint);

        landmark = new JCheckBoxMenuItem("Set landmarks");
        landmark.setSelected(false);
        landmark.addItemListener(this);
        add(landmark);

        queryRegion = new JCheckBoxMenuItem("Set query region");
        queryRegion.setSelected(true);
        queryRegion.addItemListener(this);
        add(queryRegion);

        searchRegion = new JCheckBoxMenuItem("Set search region");
        searchRegion.setSelected(true);
        searchRegion.addItemListener(this);
        add(searchRegion);

        addSeparator();

        showPattern = new JCheckBoxMenuItem("Show pattern");
        showPattern.setSelected(true);
        showPattern.addItemListener(this);
        add(showPattern);

        delQuerySpots = new JMenuItem("Delete ALL query spots");
        // Starts disabled because there are no query spots yet; QueryElements enables it once its
        // first query spot is set.
        delQuerySpots.setEnabled(false);
        delQuerySpots.addActionListener(this);
        add(delQuerySpots);
        delLandmarks = new JMenuItem("Delete ALL landmarks");
        delLandmarks.setEnabled(false);
        delLandmarks.addActionListener(this);
        add(delLandmarks);
    }//QueryOptions

    public void actionPerformed(ActionEvent e){
        // The cast holds because only delQuerySpots and delLandmarks register this listener.
        JMenuItem source = (JMenuItem) e.getSource();
        if (source == delQuerySpots){
            // Query spots exist only on the left canvas. Each one is removed through io using its
            // own coordinates, and the vector is cleared only after the loop so the indices stay
            // valid while it runs.
            Vector qSpots = carolP.canvasP[0].queryElements.querySpots;
            for (int i = 0; i < qSpots.size(); i++)
                carolP.io.delQueryP(((Spot) qSpots.elementAt(i)).x, ((Spot) qSpots.elementAt(i)).y);
            qSpots.removeAllElements();
            delQuerySpots.setEnabled(false);
            carolP.canvasP[0].paintNew();
        } else if (source == delLandmarks){
            // The right canvas shares this same landmarks vector, so clearing it once empties both
            // sides, which is why both canvases repaint. Each landmark is deleted through io by
            // its left spot's index in canvasP[0].spots.
            Vector lmarks = carolP.canvasP[0].queryElements.landmarks;
            Spot[] lm;
            for (int i = 0; i < lmarks.size(); i++){
                lm = (Spot[]) lmarks.elementAt(i);
                carolP.io.deleteLandmark(0,
                        carolP.canvasP[0].spots.indexOf(lm[0]));
            }//for
            lmarks.removeAllElements();
            delLandmarks.setEnabled(false);
            carolP.canvasP[0].paintNew();
            carolP.canvasP[1].paintNew();
        }//if
    }//actionPerfomed

    /**
     * Modes are exclusive per canvas. The left canvas has query points (SPOTS), landmarks
     * (LANDMARKS) or query region (FREE_QUERY_REGION); the right canvas has search region
     * (SEARCH_REGION) or landmarks. Landmark mode spans both canvases, so selecting it clears every
     * other mode. setSelected on another item fires this listener again for that item, so
     * deselections cascade. A canvas left with no mode gets status START.
     */
    public void itemStateChanged(ItemEvent e) {
        JMenuItem source = (JMenuItem) e.getSource();
        if (source == queryPoint) {
            carolP.genInfo[0].showMode(GelCanvas.SPOTS, queryPoint.isSelected());
            if (queryPoint.isSelected()) {
                //disable other exclusive states
                if (landmark.isSelected()) {
                    // Deselecting landmark fires this listener again for it. Since queryPoint is
                    // already selected, the left canvas keeps its status, and the right canvas
                    // drops to START unless searchRegion is selected.
                    landmark.setSelected(false);
                    carolP.genInfo[1].showMode(GelCanvas.LANDMARKS, false);
                }//if
                queryRegion.setSelected(false);
                GelCanvas.setStatus(carolP, GelCanvas.SPOTS, true);
            } else { //queryPoint.isSelected() == false
                // The left canvas returns to START only when none of its three modes is still
                // selected.
                if (!landmark.isSelected() && !queryRegion.isSelected())
                    carolP.canvasP[0].status = GelCanvas.START;
            }//if
        } else if (source == landmark) {
            carolP.genInfo[0].showMode(GelCanvas.LANDMARKS, landmark.isSelected());
            carolP.genInfo[1].showMode(GelCanvas.LANDMARKS, landmark.isSelected());
            if (landmark.isSelected()){
                //disable other exclusive states
                queryPoint.setSelected(false);
                queryRegion.setSelected(false);
                // Landmark mode uses both canvases, so the right canvas's search region is cleared
                // as well, unlike in the other branches.
                searchRegion.setSelected(false);
                GelCanvas.setStatus(carolP, GelCanvas.LANDMARKS, true);
            } else { //landmark.isSelected() == false
                if (!queryPoint.isSelected() && !queryRegion.isSelected())
                    carolP.canvasP[0].status = GelCanvas.START;
                // Only searchRegion and landmark give the right canvas a mode, so only those two
                // are checked here.
                if (!searchRegion.isSelected() && !landmark.isSelected())
                    carolP.canvasP[1].status = GelCanvas.START;
            }//if
        } else if (source == searchRegion) {
            carolP.genInfo[1].showMode(GelCanvas.SEARCH_REGION, searchRegion.isSelected());
            if (searchRegion.isSelected()) {
                //disable other exclusive states
                if (landmark.isSelected()) {
                    landmark.setSelected(false);
                    carolP.genInfo[0].showMode(GelCanvas.LANDMARKS, false);
                }//if
                // Selecting the search region leaves queryPoint and queryRegion as they are,
                // because they belong to the left canvas.
                GelCanvas.setStatus(carolP, GelCanvas.SEARCH_REGION, false);
            } else {
                if (!searchRegion.isSelected() && !landmark.isSelected())
                    carolP.canvasP[1].status = GelCanvas.START;
            }//if
        } else if (source == queryRegion) {
            carolP.genInfo[0].showMode(GelCanvas.FREE_QUERY_REGION, queryRegion.isSelected());
            if (queryRegion.isSelected()) {
                //disable other exclusive states
                if (landmark.isSelected()) {
                    landmark.setSelected(false);
                    carolP.genInfo[1].showMode(GelCanvas.LANDMARKS, false);
                }//if
                queryPoint.setSelected(false);
                GelCanvas.setStatus(carolP, GelCanvas.FREE_QUERY_REGION, false);
            } else { //queryRegion.isSelected() == false
                if (!queryPoint.isSelected() && !landmark.isSelected())
                    carolP.canvasP[0].status = GelCanvas.START;
            }//if
        } else if (source == showPattern)
            carolP.canvasP[0].queryElements.patternSwitch(showPattern.isSelected());
    }//itemStateChanged

}//QueryOptions
