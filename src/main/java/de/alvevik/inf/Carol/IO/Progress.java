/*
 * Shows a small titled dialog with a message line above a percentage progress bar, centred in a
 * rectangle the caller supplies. setMaximum sets the bar's range and makes the dialog visible.
 * incProgress and setProgress then move a counter that is kept in step with the bar, and close
 * resets the bar and disposes the window.
 */
package de.alvevik.inf.Carol.IO;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class Progress extends JDialog {

    private JProgressBar progressBar = new JProgressBar();
    private JLabel message;
    private int current;

    public Progress( Component parent, Rectangle bounds, String text) {
	// The parent must be a Frame or null, or the cast throws ClassCastException; bounds must not
	// be null.
	super( (Frame)parent, "Progress" );
	progressBar.setMinimum(0);
	progressBar.setValue(0);
	progressBar.setStringPainted(true);
	JPanel p=new JPanel();
	p.add( progressBar );
	p.setAlignmentX(0.5f);
	message = new JLabel(text);
	message.setFont(new Font("Dialog", Font.PLAIN, 14));
	message.setAlignmentX(0.5f);
        JPanel phlp = new JPanel();
        phlp.setLayout( new BoxLayout(phlp, BoxLayout.Y_AXIS) );
	phlp.add(message);
	phlp.add(p);
	phlp.setBorder( BorderFactory.createEmptyBorder(20,20,20,20) );
	getContentPane().add( phlp );
	current=0;
	pack();
	// center the dialog within the given bounds
	Rectangle b = getBounds();
	// For bounds x=100 and width=800 and a packed width of 200, the left edge lands at
	// 100+400-100=400.
	setLocation( bounds.x + bounds.width/2 - b.width/2,
		     bounds.y + bounds.height/2 - b.height/2 );
    }

    /**
     * Restarts the counter at zero, so a dialog can be reused for a new run after its range
     * changes.
     */
    public void setMaximum( int max ) {
	progressBar.setMaximum(max);
	current=0;
	progressBar.setValue(0);
	show();
    }
    
    public void incProgress() {
	current++;
	progressBar.setValue(current);
    }

    public void setProgress( int value ) {
	current = value;
	progressBar.setValue(current);
    }
    
    public void close() {
	progressBar.setValue( progressBar.getMinimum() );
	dispose();
    }

}
