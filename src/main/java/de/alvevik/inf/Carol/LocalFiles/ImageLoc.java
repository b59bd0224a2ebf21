package de.alvevik.inf.Carol.LocalFiles;

/**
 * Declares no fields or methods; only the type exists.
 */
public class ImageLoc {
}
