package de.alvevik.inf.Carol.IO;

import de.alvevik.inf.Carol.LocalFiles.ImageLoc;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Class to read locals files and some simple local file operations.
 *
 */

public class LocalFiles{
    private static MediaTracker tracker;
    private static Toolkit tk = Toolkit.getDefaultToolkit();

    /**
     * Resource names are looked up relative to this class.
     */
    static Class imageLocClass = ImageLoc.class;

    public static URL getURL(String fileName){
	return imageLocClass.getResource(fileName);
    }

    public static Image getImage(String fileName, boolean preload, 
				 Container container){
	Image i = null;
	// The tracker is built with the first caller's container and reused for every later image.
	if (tracker == null) {
	    tracker = new MediaTracker(container);
	}

	if(preload){
	    // preload image in buffer
	    InputStream is = null;
	    try{
		is = imageLocClass.getResourceAsStream(fileName);
		// The buffer holds the whole stream, read to its end.
		byte[] buffer = is.readAllBytes();
		i = Toolkit.getDefaultToolkit().createImage(buffer);
		is.close();
	    }
	    catch(java.io.IOException ioe){
		System.err.println("Unable to read image. "+fileName);
		ioe.printStackTrace();
	    }
	    finally{
		try{
		    if(is != null) is.close();
		}
		catch(java.io.IOException ioe){
		}
	    }
	}
	else{
	    i = Toolkit.getDefaultToolkit().getImage(imageLocClass.getResource(fileName));
 	}
	// All images share id 0, and waitForAll blocks until every tracked image has loaded.
	tracker.addImage(i, 0);
	try {
	    tracker.waitForAll();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return i;
    }
}
