package de.alvevik.inf.Carol.IO;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and files with the extension Utils.spot in a file chooser.
 */
public class SpotFileFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || Utils.spot.equals(Utils.getExtension(f));
    }

    public String getDescription() {
        return "Spot files (*." + Utils.spot + ")";
    }
}
