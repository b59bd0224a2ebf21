/*
 * Holds a one-line status label; newText swaps in a fresh label with the given text and validates
 * the panel so it shows.
 */
package de.alvevik.inf.Carol.Detection;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DetectionStatus extends JPanel {
    private JLabel text;

public DetectionStatus() {
  super();
  setLayout(new BorderLayout());
  text=new JLabel("Ready.");
  add("Center",text);
}

public void newText(String str) {
  removeAll();
  text=new JLabel(str);
  add("Center",text);
  validate();
}
}
