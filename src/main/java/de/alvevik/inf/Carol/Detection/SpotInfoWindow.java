/*
 * Shows the x, y and intensity of one DSpot in a small frame: fixed captions in one panel and
 * value labels in a second panel placed beside it by a FlowLayout. The frame is placed 150 pixels
 * left of the edit frame's position when it is built. setSpot fills in the values and resizes the
 * frame to fit. Closing the window only hides it, so the same instance can be shown again for the
 * next spot.
 */
package de.alvevik.inf.Carol.Detection;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SpotInfoWindow extends JFrame implements WindowListener {

    /**
     * Value labels, empty until setSpot is first called.
     */
    JLabel xL,yL,intensityL;
    EditFrame editFrame;
    
    public SpotInfoWindow(EditFrame editFrame) {

        super("Spot Info");
        addWindowListener(this);
        this.editFrame = editFrame;
        
        Rectangle r = editFrame.getBounds();
        // The position is computed once from the edit frame's bounds at construction and does not
        // follow later moves.
        Point p = new Point(r.x-150,r.y);
        setLocation(p);
        
        GridBagLayout gb1 = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        // REMAINDER ends the row after each label, so labels stack one per row, left-aligned. The
        // same constraints object serves both layouts because setConstraints stores a copy.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.WEST;

        JPanel panel0 = new JPanel();
        panel0.setLayout(gb1);

        JLabel x = new JLabel("x: ");
        gb1.setConstraints(x, gc);
        panel0.add(x);
        JLabel y = new JLabel("y: ");
        gb1.setConstraints(y, gc);
        panel0.add(y);
        JLabel intensity = new JLabel("intensity: ");
        gb1.setConstraints(intensity, gc);
        panel0.add(intensity);


        // Values are added in the same order as panel0's captions so each value sits level with
        // its caption.
        JPanel panel1 = new JPanel();
        GridBagLayout gb2 = new GridBagLayout();
        panel1.setLayout(gb2);
        xL = new JLabel();
        gb2.setConstraints(xL, gc);
        panel1.add(xL);
        yL = new JLabel();
        gb2.setConstraints(yL, gc);
        panel1.add(yL);
        intensityL = new JLabel();
        gb2.setConstraints(intensityL, gc);
        panel1.add(intensityL);

        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(panel0);
        getContentPane().add(panel1);

        pack();        
    }

    public void setSpot(DSpot s) {
        // Values are shown via Double.toString, so a whole value 12 reads as 12.0.
        xL.setText(Double.toString(s.x));
        yL.setText(Double.toString(s.y));
        intensityL.setText(Double.toString(s.intensity));
        // Repacks because longer text changes the labels' preferred widths.
        this.pack();
    }


    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    /**
     * Hides rather than disposes, keeping the labels for reuse.
     */
    public void windowClosing(WindowEvent e) {
        setVisible(false);
    }

}
