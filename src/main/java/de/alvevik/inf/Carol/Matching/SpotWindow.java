/*
 * Opens a small frame listing one spot's x, y, intensity and discrete intensity, placed beside its
 * gel canvas. While the frame is open it keeps the spot in s, and printMarkedSpot draws a diamond
 * for it in MARKCOLOR. setSpot swaps the spot and the labels, and closing the window clears s and
 * repaints so the mark goes away.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SpotWindow extends JFrame implements WindowListener {

  Spot s;
  GelCanvas canvas;
  JLabel xL, yL, intensityL, dintensL;

  public SpotWindow(Spot s, String title, GelCanvas canvas) {
    super(title);
    this.s = s;
    this.canvas = canvas;
    addWindowListener(this);

    // Two panels, each with its own GridBagLayout, form a names column and a values column side by
    // side under FlowLayout. Both share c, so each label fills its own row.
    GridBagLayout g = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth=c.REMAINDER;
    c.anchor=c.WEST;
    JPanel p1 = new JPanel();
    p1.setLayout(g);
    JLabel l = new JLabel("x: ");
    g.setConstraints(l,c);
    p1.add(l);
    l = new JLabel("y: ");
    g.setConstraints(l,c);
    p1.add(l);
    l = new JLabel("intensity: ");
    g.setConstraints(l,c);
    p1.add(l);
    l = new JLabel("discrete intensity: ");
    g.setConstraints(l,c);
    p1.add(l);
    JPanel p2 = new JPanel();
    g = new GridBagLayout();
    p2.setLayout(g);
    xL = new JLabel(Double.toString(s.x));
    g.setConstraints(xL,c);
    p2.add(xL);
    yL = new JLabel(Double.toString(s.y));
    g.setConstraints(yL,c);
    p2.add(yL);
    intensityL = new JLabel(Double.toString(s.intensity));
    g.setConstraints(intensityL,c);
    p2.add(intensityL);
    dintensL = new JLabel(Integer.toString(s.dintens));
    g.setConstraints(dintensL,c);
    p2.add(dintensL);

    getContentPane().setLayout(new FlowLayout());
    getContentPane().add(p1);
    getContentPane().add(p2);

    // The mark is drawn at once into the canvas's off-screen graphics.
    printMarkedSpot(canvas.offGraphics);
    pack();

    // absolute position of the canvas' parent on screen
    Point heading = new Point(0,0);
    Point q;
    Container p = canvas.getParent();
    while(p!=null) {
      q=p.getLocation();
      heading.x+=q.x;
      heading.y+=q.y;
      p = p.getParent();
    }
    int x;
    // For a type 0 canvas the window goes to its left: heading.x 300 and window width 200 give x
    // 100, clamped to 0. Otherwise it goes right of the parent: heading.x 500, parent width 400,
    // window width 200 and screen width 1024 give min(1100,1024)-200 = 824.
    if(canvas.type==0) {
      x = Math.max(heading.x-getSize().width,0);
    } else {
      x = Math.min(heading.x+canvas.getParent().getSize().width+getSize().width,Toolkit.getDefaultToolkit().getScreenSize().width)-getSize().width;
    }
    setLocation(x,heading.y);
    setVisible(true);

  }

  public void setSpot(Spot s) {
    this.s = s;
    xL.setText(Double.toString(s.x));
    yL.setText(Double.toString(s.y));
    intensityL.setText(Double.toString(s.intensity));
    dintensL.setText(Integer.toString(s.dintens));
    // pack resizes the window for the new number text before the canvas repaints.
    pack();
    canvas.paintNew();
  }
  
  public void printMarkedSpot(Graphics g) {   
    g.setColor(GelCanvas.MARKCOLOR);
    if(s!=null) {
      s.printMarkedSpot(g,canvas,false);
    }
  }

  public void windowClosing(WindowEvent e) {
    // s is cleared before the repaint so printMarkedSpot draws nothing; the frame is then hidden
    // rather than disposed.
    s=null;
    canvas.paintNew();
    setVisible(false);
  }
  public void windowClosed(WindowEvent e) {
  }
  public void windowOpened(WindowEvent e) {
  }
  public void windowIconified(WindowEvent e) {
  }
  public void windowDeiconified(WindowEvent e) {
  }
  public void windowActivated(WindowEvent e) {
  }
  public void windowDeactivated(WindowEvent e) {
  }

}
