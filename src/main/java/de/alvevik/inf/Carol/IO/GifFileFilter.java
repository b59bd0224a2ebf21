package de.alvevik.inf.Carol.IO;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and files with the extension Utils.gif in a file chooser.
 */
public class GifFileFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || Utils.gif.equals(Utils.getExtension(f));
    }

    public String getDescription() {
        return "GIF images (*." + Utils.gif + ")";
    }
}
