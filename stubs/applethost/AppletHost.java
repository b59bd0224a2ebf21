// Stand-in for the web browser that hosted CarolApplet: parameters, code base, images, status.
package applethost;

import de.alvevik.inf.Carol.CarolApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Usage: AppletHost port host; the code base is the system property carol.codebase, else the
 * current folder.
 */
public class AppletHost implements AppletStub, AppletContext {
    private final Map<String, String> parameters;
    private final URL codeBase;
    private final Applet applet;
    final Frame frame = new Frame("CarolApplet");
    final Label status = new Label();

    public AppletHost(Applet applet, String port, String host) throws MalformedURLException {
        this.applet = applet;
        this.parameters = Map.of("portnumber", port, "hostname", host);
        this.codeBase = new URL(System.getProperty("carol.codebase",
                                                   new File(".").toURI().toString()));
    }

    /** Shows the applet in a frame, then init() and start() as a browser does. */
    public AppletHost show() {
        applet.setStub(this);
        frame.add(applet, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        frame.setSize(400, 120);
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate();
        return this;
    }

    public static void main(String[] args) throws MalformedURLException {
        new AppletHost(new CarolApplet(), args[0], args.length >= 2 ? args[1] : "localhost").show();
    }

    // AppletStub

    public boolean isActive() {
        // Always true here, even before start(), unlike a browser, which reports an applet active
        // only from just before start() until stop().
        return true;
    }

    public URL getDocumentBase() {
        // The document base is the code base here, where a browser gives the URL of the page
        // holding the applet.
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        frame.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        // Every clip is null here, where a browser loads one.
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
    }

    public void showDocument(URL url, String target) {
    }

    public void showStatus(String text) {
        status.setText(text);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
