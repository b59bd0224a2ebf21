package de.alvevik.inf.Carol.Matching;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

/**
 * Interface for all differences between an 
 * application or an applet to the families.
 **/
public interface Differences {

  /**
   * Implemented differently for application and applet,
   * so we need this method to be defined here.
   **/
  public void quit(boolean exitjvm);
  /**
   * Overload without the exitjvm flag; which behaviour it picks is up to each implementation.
   */
  public void quit();

  /**
   * Implemented differently for application and applet,
   * so we need this method to be defined here.
   **/
  public URL getCodeBase();

  /**
   * Implemented differently for application and applet,
   * so we need this method to be defined here.
   **/
  public Image getImage(URL u);

  /**
   * Implemented differently for application and applet,
   * so we need this method to be defined here.
   **/
  public Image getImage(URL u,String s);

  /**
   * Implemented differently for application and applet,
   * so we need this method to be defined here.
   **/
  public void showStatus(String s); 

  /**
   * Implemented differently for application and applet,
   * so we need this method to be defined here.
   **/
  public void showDocument(URL url);
 
  /**
   * Exec a program.
   **/
  public Process exec(String command) throws IOException;

  /**
   * restart the carol-application or applet:
   **/
  public void restart();
  /**
   * Overload with a local flag; restart() without it leaves the choice to the implementation.
   */
  public void restart(boolean local);
}
