package de.alvevik.inf.Carol.IO;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and files with the extension Utils.match in a file chooser.
 */
public class MatchFileFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || Utils.match.equals(Utils.getExtension(f));
    }

    public String getDescription() {
        return "Matching files (*." + Utils.match + ")";
    }
}
