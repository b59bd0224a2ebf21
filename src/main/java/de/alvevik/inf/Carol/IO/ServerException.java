/*
 * IOException for failed or inconsistent server exchanges, keeping its message in s.
 */
package de.alvevik.inf.Carol.IO;

import java.io.IOException;

public class ServerException extends IOException {
    public String s;
    public ServerException( String msg ) {
	super(msg);
	s = msg;
    }
}
