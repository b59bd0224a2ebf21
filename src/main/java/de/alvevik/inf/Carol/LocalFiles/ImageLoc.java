package de.alvevik.inf.Carol.LocalFiles;

/**
 * The tool bar images and the help page of this package are looked up relative to this class.
 */
public class ImageLoc {
}
