/*
 * Reports negative insets, so laid-out children reach 6 pixels past the top and bottom edges and 5
 * past the right.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.Insets;

import javax.swing.JPanel;

public class NoInsetPanel extends JPanel {
public Insets getInsets() {
    return new Insets(-6,0,-6,-5);
}
}
