/*
 * Extracts lower-case file name extensions and names three extension strings.
 */
package de.alvevik.inf.Carol.IO;

import java.io.File;

public class Utils
{
    public static final String gif = "gif";
    public static final String spot = "spot";
    public static final String match = "match";

    //Get the extension of a file.
    public static String getExtension(File f) { 
        String ext = null; 
        String s = f.getName(); 
        // Requiring i > 0 and a char after the dot gives null for ".spot" and "a."; "Map.GIF"
        // yields "gif".
        int i = s.lastIndexOf('.'); 
        
        if (i > 0 && i < s.length() - 1) { 
          ext = s.substring(i+1).toLowerCase(); 
        } 
        return ext; 
    } 
}
