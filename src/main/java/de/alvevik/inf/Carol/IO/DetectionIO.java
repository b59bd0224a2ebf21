/*
 * Runs the spot-detection exchanges over a Sockets connection that is already open. Each method
 * writes or reads a fixed sequence of values, and every method except calcSpotProperties ends by
 * reading one byte that must be OK, otherwise it throws ServerException. Nothing on the wire marks
 * which exchange a value belongs to, so the calls must follow the order the server expects.
 * spotDetection uses status and bounds, which the constructor leaves unset, so they must be
 * assigned before that call.
 */
package de.alvevik.inf.Carol.IO;

import de.alvevik.inf.Carol.Detection.DSpot;
import de.alvevik.inf.Carol.Detection.DetectionStatus;
import de.alvevik.inf.Carol.Detection.ParameterPanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/**
 *  Class for spot detection IO.
 *
 */

public class DetectionIO{
    static final byte  OK = 126,      // answers
        NOTOK = 127;

    Sockets sio;
    java.awt.Rectangle bounds;
    DetectionStatus status;
    java.awt.Component comp;
    byte answer = 0;
    Progress progress = null;
  
    public DetectionIO(Sockets sio,  java.awt.Component comp){
	this.sio = sio;
	this.comp = comp;
    }

    public void initDetection (String filename) throws IOException,
						       ServerException{
	sio.send_string(filename);
	if(sio.recv_byte() != OK){
	    throw new ServerException("Server answer undefined.\n");
	}
    }

    public boolean spotDetection() throws IOException,
					  ServerException{
	int i;
	int steps = 0;
	byte done;
	
	// The server first sends the step count as one byte; 0 means there is no detection work, and
	// the closing OK follows directly.
	steps = sio.recv_byte();
	if(steps == 0){
	    status.newText("No changes.");
	    answer = sio.recv_byte();
	    if(answer != OK){
		throw new ServerException("Server answer undefined.\n");
	    }
	    return false;
	}
	progress = new Progress(comp, 
				bounds, 
				"Detecting spots");
	progress.setMaximum(steps);
	// Reads step numbers until one equals the count and advances the progress bar once per byte;
	// with steps 3 and replies 1, 2, 3 the bar advances three times.
	do{
	    done = sio.recv_byte();
	    status.newText("Step "+done+" of "+steps);
	    progress.incProgress();
	} while(done != steps);
	progress.close();
	answer = sio.recv_byte();
	if(answer != OK){
	    throw new ServerException("Server answer undefined.\n");
	}
	return true;
    }

    public void getDefaultParameters(ParameterPanel params) 
	throws IOException, ServerException{
	// The four parameters arrive in the order smoothrad, background, neighbourdiff, centerdiff and
	// are stored straight into the panel's fields.
	int smoothrad = sio.recv_int();
	int background = sio.recv_int();
	int neighbourdiff = sio.recv_int();
	int centerdiff = sio.recv_int();
	params.SMOOTHRAD = smoothrad;
	params.BACKGROUND = background;
	params.NEIGHBOURDIFF = neighbourdiff;
	params.CENTERDIFF = centerdiff;

	if(sio.recv_byte() != OK){
	    throw new ServerException("Server answer undefined.\n");
	}
    }

    public void getParameters(ParameterPanel params) 
	throws IOException, ServerException{
	int smoothrad = sio.recv_int();
	int background = sio.recv_int();
	int neighbourdiff = sio.recv_int();
	int centerdiff = sio.recv_int();
	params.SMOOTHRAD = smoothrad;
	params.BACKGROUND = background;
	params.NEIGHBOURDIFF = neighbourdiff;
	params.CENTERDIFF = centerdiff;

	answer = sio.recv_byte();
	if(answer != OK){
	    throw new ServerException("Server answer undefined.\n");
	}
    }

    public void sendParameters(int smoothrad, int background, 
			       int nbdiff, int centerdiff) 
	throws IOException, ServerException{
	// Sent in the same order that getParameters reads them.
	sio.send_int(smoothrad);
	sio.send_int(background);
	sio.send_int(nbdiff);
	sio.send_int(centerdiff);

	if(sio.recv_byte() != OK){
	    throw new ServerException("Server answer undefined.\n");
	}
    }

    public DSpot calcSpotProperties(Vector pixels) throws IOException,
							  ServerException{
	DSpot s = null;
	int i;
	int xx;
	int yy;
	int border;
	int intensity;
	int elli_x;
	int elli_y;

	int[] buffer = new int[6];
	int[] px = null;

	// Sends the pixel count, then the pixels as ints; every element of the vector must be an
	// Integer or the cast throws ClassCastException.
	sio.send_int(pixels.size());
	px = new int[pixels.size()];
	for(i=0;i<pixels.size();i++){
	    px[i] = ((Integer)(pixels.elementAt(i))).intValue();
	}
	sio.send_ints(px, pixels.size());
	// The reply is six ints (x, y, intensity, ellipse x, ellipse y, border), then as many ints as
	// were sent; these overwrite px, which becomes the spot's pixel array.
	sio.recv_ints(buffer, 6);
	xx = buffer[0];
	yy = buffer[1];
	intensity = buffer[2];
	elli_x = buffer[3];
	elli_y = buffer[4];
	border = buffer[5];
	sio.recv_ints(px, pixels.size());
	s = new DSpot(xx, yy, intensity, elli_x, elli_y, border, px);
	return s;
    }
}
