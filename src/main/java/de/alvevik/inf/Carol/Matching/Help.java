/*
 * Shows Help.html, found through LocalFiles.getURL, in a read-only editor pane inside a scroll
 * pane sized to carolP's preferred size. Each activated link loads its page into the same pane.
 */
package de.alvevik.inf.Carol.Matching;

import de.alvevik.inf.Carol.IO.LocalFiles;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Help extends JPanel implements HyperlinkListener
{
  MainPanel mainPanel;
  JEditorPane htmlPane;

  
  public Help(MainPanel mainPanel) {
    this.mainPanel=mainPanel;
    try {
      // If the page can't be loaded, the error is printed and the panel stays empty.
      URL url=LocalFiles.getURL("Help.html");
      htmlPane=new JEditorPane(url);
      htmlPane.setEditable(false);
      htmlPane.addHyperlinkListener(this);
      JScrollPane htmlView=new JScrollPane(htmlPane);
      htmlView.setMinimumSize(mainPanel.carolP.getPreferredSize());
      htmlView.setPreferredSize(mainPanel.carolP.getPreferredSize());
      htmlView.setMaximumSize(mainPanel.carolP.getPreferredSize());
      add(htmlView,"Center");
    }catch(IOException ioe) {
      System.out.println("Can't build HTML"+ioe);
    }
  }
  
  
	public void hyperlinkUpdate(HyperlinkEvent e) {
    // Entered and exited link events are ignored; if a link fails to load, the current page stays
    // shown.
    if(e.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
      try {
        htmlPane.setPage(e.getURL());
      }catch(IOException ioe) {
        System.out.println("Can't follow link to "+
                           e.getDescription()+": "+ioe);
      }
    }
  }
}
