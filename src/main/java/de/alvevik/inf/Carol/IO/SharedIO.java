/*
 * Runs a fixed request and reply protocol over one Sockets connection: copying files in both
 * directions, exchanging detected spots and their regions, and asking the server to load or save
 * spot files. Several exchanges check a status byte, OK or NOTOK, and throw ServerException on any
 * other value. Calls must therefore run one after another on the same connection, or the two byte
 * streams fall out of step. Bulk arrays travel as a count followed by the values. The counts and
 * indexes received are checked by the three check helpers before use.
 */
package de.alvevik.inf.Carol.IO;

import de.alvevik.inf.Carol.Detection.DSpot;
import de.alvevik.inf.Carol.Detection.Region;
import de.alvevik.inf.Carol.Detection.Regions;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SharedIO {
    
    /**
     * Status byte values in the server's replies; any other byte is treated as an undefined
     * answer.
     */
    static final byte OK=126, NOTOK=127;

    Sockets sio;
    /**
     * Rectangle that each new Progress dialog is centred in.
     */
    Rectangle bounds;
    Component comp;
    byte answer=0;
    /**
     * Dialog of the transfer under way; each transfer replaces it with a new one.
     */
    Progress progress=null;

    public SharedIO( Sockets so, Component comp ) {
	sio = so;
	this.comp = comp;
    }
     
    /**
     * Sends the source path and requires OK back, then reads a byte count and that many bytes and
     * writes them to destination, replacing its content. Returns true whenever no exception is
     * thrown.
     */
    public boolean copyFileToClient( String source, String destination, 
				     String msg )
	throws IOException, ServerException {
	sio.send_string( source );
	answer=sio.recv_byte();
	if( answer != OK )
	    throw new ServerException( "Server could not open/find file " +
				       source + "\n" );
	// A negative length from the server is rejected before the array is allocated.
	int nlen=checkSize( sio.recv_int() );
	byte[] contents=new byte[nlen];
	progress = new Progress( comp, bounds, msg );
	sio.recv_bytes( contents, nlen, progress );
	File f=new File(destination);
	DataOutputStream dos=new DataOutputStream( new FileOutputStream(f) );
	try{
	    dos.write( contents );
	}
	finally{
	    // Runs even when the write fails, so the file handle is released.
	    dos.close();
	}
	progress.close();
	return true;
    }

    /**
     * Sends the destination path, the byte length and the file contents in that order, then
     * expects OK.
     */
    public void copyFileToServer( String destination, String source, 
				  String msg ) 
	throws IOException, ServerException {
	File f=new File(source);
	long l=f.length();
	// A file of 3,000,000,000 bytes changes when cast to int, so the comparison fails and the file
	// is refused before anything is sent.
	if( (int)l != l )
	    throw new ServerException( "File is too large.\n" );
	sio.send_string( destination );
	int nlen=(int)l;
	sio.send_int( nlen );
	FileInputStream fis=new FileInputStream(f);
	byte[] contents=new byte[nlen];
	try{
	    // The whole file must arrive from a single read; a shorter read is reported as an error.
	    if( fis.read(contents, 0, nlen) != nlen )
		throw new ServerException( "Error during loading file.\n" );
	    progress = new Progress( comp, bounds, msg );
	    sio.send_bytes( contents, nlen, null, progress );
	    progress.close();
	}
	finally{
	    fis.close();
	}
	// NOTOK and any other non-OK byte differ only in the exception message.
	answer=sio.recv_byte();
	if( answer == NOTOK )
	    throw new ServerException( "Server error.\n" );
	else if( answer != OK )
	    throw new ServerException( "Server answer undefined.\n" );
    }

    /**
     * Reads spots and regions from the server and returns a vector of newly built Region objects
     * that reference the spots.
     */
    public Vector sendRegionsToClient()   	
	throws IOException, ServerException {
    	Vector<Region> regions=new Vector<Region>(100,100);
	Vector<DSpot> spots=new Vector<DSpot>(100,100);

	/** receive spots and regions **************************************/
	byte answer=sio.recv_byte();
	if( answer != OK )
	    throw new ServerException( "Server answer undefined.\n" );
	int i,j;
	// nr_regions and nr_spots are not checked; a negative value just yields no regions or no
	// spots.
	int nr_spots=sio.recv_int();
	int nr_regions=sio.recv_int();
	System.out.println( "  nr_spots = "  + nr_spots +
			    " nr_regions = " + nr_regions );
	for( i=0; i<nr_regions; i++ ) {
	    regions.addElement(new Region());
	}
	
	// get ints for spots
	int nr_int=checkSize( sio.recv_int() );
	int[] nums=new int[nr_int];
	progress = new Progress( comp, bounds, "Receiving spots from server" );
	sio.recv_ints( nums, nr_int, progress );

	// get doubles for spots
	int nr_double=checkSize( sio.recv_int() );
	double[] double_nums=new double[nr_double];
	sio.recv_doubles( double_nums, nr_double );

	int ii=0;
	int jj=0;
	// Each spot takes 3 doubles (x, y, intensity) and 5 ints (elli_x, elli_y, region index, pixel
	// count, border count), followed by its pixels; a spot with 2 pixels uses 7 ints.
	for( i=0; i<nr_spots; i++ ) {
	    checkAvailable( 3, jj, double_nums.length );
	    checkAvailable( 5, ii, nums.length );
	    double x=double_nums[jj++];
	    double y=double_nums[jj++];
	    double intensity=double_nums[jj++];
	    int elli_x=nums[ii++];
	    int elli_y=nums[ii++];
	    int region_index=nums[ii++];
	    int nr_pixels=nums[ii++];
	    int nr_border=nums[ii++];
	    // Checked after nr_pixels is read, so a negative or oversized count is refused before the
	    // pixel array is made.
	    checkAvailable( nr_pixels, ii, nums.length );
	    int[] pix=new int[nr_pixels];
	    for( j=0; j<nr_pixels; j++ )
		pix[j]=nums[ii++];
	    spots.addElement(new DSpot(x,y,intensity,elli_x,elli_y,
				       regions.elementAt(checkIndex(region_index,
							       regions.size())),
				       nr_border, pix));
	}
	progress.close();
	// receive projections
	int nr_ints=checkSize( sio.recv_int() );
	nums=new int[nr_ints];
	progress = new Progress( comp, bounds, "Receiving regions from server" );
	sio.recv_ints( nums, nr_ints );
	ii=0;
	// Each region starts with 7 ints: pro, nr_pro, type, three spot counts and the first spot
	// index of projection 0. Spot indexes for projections 1 and 2 follow inline only when nr_pro
	// exceeds 1 or 2.
	for( i=0; i<nr_regions; i++ ) {
	    checkAvailable( 7, ii, nums.length );
	    int pro=nums[ii++];
	    int nr_pro=nums[ii++];
	    int type=nums[ii++];
	    int nr_pro0=nums[ii++];
	    int nr_pro1=nums[ii++];
	    int nr_pro2=nums[ii++];
	    int proj0_index=nums[ii++];


	    Region region=regions.elementAt(i);
	    region.setPro( pro );
	    region.setNrPro( nr_pro );
	    region.setType( type );
	    // The spots of projection 0 follow each other from proj0_index on.
	    for( j=0; j<nr_pro0; j++ )
		region.addProSpot( 0, spots.elementAt(
				       checkIndex( proj0_index+j, spots.size() )));
	    // For nr_pro=2, nr_pro0=3, proj0_index=10 and nr_pro1=2, projection 0 gets spots 10, 11
	    // and 12, then the next two ints name the spots of projection 1; nr_pro2 is read but
	    // ignored.
	    if( nr_pro > 1 ) { // 2d or 3d
		for( j=0; j<nr_pro1; j++ )
		    region.addProSpot( 1, spots.elementAt( checkIndex(
			nums[checkIndex( ii++, nums.length )], spots.size() )));
	    }
	    if( nr_pro > 2) { // 3d 
		for( j=0; j<nr_pro2; j++ )
		   region.addProSpot( 2, spots.elementAt( checkIndex(
			nums[checkIndex( ii++, nums.length )], spots.size() )));
	    }
	}
	progress.close();
	answer=sio.recv_byte();
	if( answer == NOTOK ) {
	    // The server's error text is read so the stream stays aligned, then dropped.
	    sio.recv_string();
	    throw new ServerException( "Server error.\n" );
	}
	else if( answer != OK )
	    throw new ServerException( "Server answer undefined.\n" );
	return regions;
    }


    /**
     * Makes two passes over the regions. The first counts the ints and doubles needed, the second
     * fills the arrays in the same order, and both counts go out before the arrays.
     */
    public void sendRegionsToServer( Regions regions ) 
	throws IOException, ServerException {
	int i,j,k,l;
	progress = new Progress( comp, bounds, "Packing regions" );
	progress.setMaximum( regions.size() );
	int nr_int=0;
	int nr_double=0;
		
	// calculate nr of ints and doubles
	for( i=0; i<regions.size(); i++ ) {
	    // Per region 3 ints, then per projection 1 count plus 4 ints and 3 doubles for each spot,
	    // plus its pixels. One region with one projection holding one 2-pixel spot needs
	    // 3+1+4+2=10 ints and 3 doubles.
	    nr_int+=3;
	    Region region = regions.elementAt(i);
	    int nr = region.getNrPro();
	    for( j=0; j<nr; j++ ) {
		DSpot[] s = region.getProSpots(j);
		nr_int+=s.length*4;
		nr_int++;
		nr_double+=s.length*3;
		for( k=0; k<s.length; k++ ) {
		    nr_int+=s[k].pixels.length;
		}
	    }
	}

	sio.send_int( nr_int );
	sio.send_int( nr_double );

	int[] nums=new int[nr_int];
	double[] double_nums = new double[nr_double];
	int ii=0;
	int jj=0;
	for( i=0; i<regions.size(); i++ ) {
	    Region region = regions.elementAt(i);
	    nums[ii++] = region.getPro();
	    nums[ii++] = region.getNrPro();
	    nums[ii++] = region.getType();
	    int nr = region.getNrPro();
	    for( j=0; j<nr; j++ ) {
		DSpot[] s = region.getProSpots(j);
		// Unlike the layout received, spots are written inline per projection, with no region
		// index.
		nums[ii++]=s.length;
		for( k=0; k<s.length; k++ ) {
		    double_nums[jj++]=s[k].x;
		    double_nums[jj++]=s[k].y;
		    double_nums[jj++]=s[k].intensity;
		    nums[ii++]=s[k].elli_x;
		    nums[ii++]=s[k].elli_y;
		    nums[ii++]=s[k].nr_border;
		    nums[ii++]=s[k].pixels.length;
		    for( l=0; l<s[k].pixels.length; l++ )
			nums[ii++]=s[k].pixels[l];
		}
	    }
	    progress.incProgress();
	}
	// A mismatch means the two passes disagree; the process exits instead of sending.
	if( ii != nr_int ) {
	    System.out.println( "index != count in SEND_REGIONS_TO_SERVER");
	    System.exit(1);
	}
	progress.close();
	progress = new Progress( comp, bounds, "Sending regions to server" );
	sio.send_ints( nums, nr_int, progress );
	sio.send_doubles( double_nums, nr_double );
	// The region count goes last, after both arrays.
	sio.send_int( regions.size() );
	progress.close();
	byte answer=sio.recv_byte();
	if( answer == NOTOK ) {
	    sio.recv_string();
	    throw new ServerException( "Server error.\n" );
	}
	else if( answer != OK )
	    throw new ServerException( "Server answer undefined.\n" );
    }

    /**
     * Sends only the path; no reply is read.
     */
    public void saveServerSpotFile( String source)
	throws IOException, ServerException {
	sio.send_string(source);
    }

    /**
     * Sends the path and returns the string the server replies with.
     */
    public String saveServerOldSpotFile( String source)
	throws IOException, ServerException {
	sio.send_string(source);
	return sio.recv_string();
    }

    /**
     * Rejects negative counts read from the server.
     */
    private static int checkSize( int size ) throws ServerException {
	if( size < 0 )
	    throw new ServerException( "Server data inconsistent.\n" );
	return size;
    }

    /**
     * Accepts 0 to size-1; index 5 with size 5 throws.
     */
    private static int checkIndex( int index, int size )
	throws ServerException {
	if( index < 0 || index >= size )
	    throw new ServerException( "Server data inconsistent.\n" );
	return index;
    }

    /**
     * Throws when fewer than needed values remain after pos; length 10, pos 8 and needed 3 leave
     * 2, so it throws. Comparing length - pos avoids the wraparound that pos + needed could hit
     * with a huge needed.
     */
    private static void checkAvailable( int needed, int pos, int length )
	throws ServerException {
	if( needed < 0 || length - pos < needed )
	    throw new ServerException( "Server data inconsistent.\n" );
    }

    /**
     * Sends a flag byte, 1 when rotate is true and 0 otherwise, then the path; no reply is read.
     */
    public void loadServerSpotFile( String source, boolean rotate )
	throws IOException, ServerException {
	if( rotate )
	    sio.send_byte( (byte)1 );
	else
	    sio.send_byte( (byte)0 );
	sio.send_string( source );
    }

}
