/*
 * Client-side dispatcher for a remote server that does gel matching and spot detection. Each
 * public method writes one command byte on a shared socket stream, then hands the rest of the
 * exchange to a helper: CarolIO for matching, DetectionIO for detection, and SharedIO for files,
 * regions and spot files. A connect overload must run first, because it opens the connection
 * through ConnectIO and builds all three helpers on that one stream. Failures arrive as
 * ServerException or IOException; matching methods pass them to carolP.error, while detection and
 * shared methods only print them to standard error. A method returns only after its whole exchange
 * has finished, so calls made from one thread reach the stream in call order, and failures come
 * back as false, -1 or null.
 */
package de.alvevik.inf.Carol.IO;

import de.alvevik.inf.Carol.Detection.DSpot;
import de.alvevik.inf.Carol.Detection.DetectionStatus;
import de.alvevik.inf.Carol.Detection.ParameterPanel;
import de.alvevik.inf.Carol.Detection.Regions;
import de.alvevik.inf.Carol.Matching.CarolP;
import de.alvevik.inf.Carol.Matching.GelCanvas;
import de.alvevik.inf.Carol.Matching.QueryElements;
import de.alvevik.inf.Carol.Matching.ResultElements;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/**
 * Every operation method follows one pattern: log a start line, send the command byte, call the
 * helper, and turn a caught exception into a log line plus a sentinel return. The command codes
 * fall into groups: 0 to 36 for matching, 60 to 65 for detection, 100 to 106 for shared file and
 * region work, and 125 to 127 for connection control. Every code lies within 0 to 127, so each one
 * fits a signed Java byte as send_byte expects.
 */
public class ServerIO{
  // Server-Kommandos
  // carol
  static final byte GET_CAROL_PARAMETERS=0,
                    SET_CAROL_PARAMETERS=1,
                    INIT_SOURCE=2,
                    INIT_TARGET=3,
                    GLOBAL_MATCH=4,
                    EXTEND_MATCH=5,
                    SET_SOURCE_WINDOW=6,
                    DEL_SOURCE_WINDOW=7,
                    SHOW_PATTERN=8,
                    LOCAL_MATCH=9,
                    SET_QUERYP=10,
                    DEL_QUERYP=11,
                    NN_SOURCE=12,
                    NN_TARGET=13,
                    SET_LANDMARK=14,
                    DEL_LANDMARK=15,
                    SET_SEARCH_RANGE=16,
                    DEL_SEARCH_RANGE=17,
                    SHOW_SOURCE_SPOTS=18,
                    SHOW_TARGET_SPOTS=19,
                    LOAD_URL=20,
                    ADD_TO_CURRENT_MATCH=21,
                    DEL_FROM_CURRENT_MATCH=22,
                    GET_MATCH_FROM_HISTORY=23,
                    SEND_MATCHING_HISTORY_TO_CLIENT=24,
                    SEND_MATCHING_HISTORY_TO_SERVER=25,
                    SEND_UNMATCHED_SPOTS_TO_CLIENT=26,
                    GEL_SERIES_SEND_REGIONS_TO_SERVER=27,
                    GEL_SERIES_SEND_MATCHING_TO_SERVER=28,
                    GEL_SERIES_INIT=29,
                    GEL_SERIES_LOAD_SPOTS=30,
                    GEL_SERIES_LOAD_MATCH=31,
                    GEL_SERIES_AUTO_MATCH=32,
                    GEL_SERIES_MASTER_GEL_START=33,
                    GEL_SERIES_MASTER_GEL_EXIT=34,
                    SEND_MASTER_MATCH_TO_CLIENT=35,
                    SEND_MASTER_MATCH_TO_SERVER=36,
                    // detection
                    INIT_DETECTION=60,
                    SPOTDETECTION=61,
                    GET_DETECTION_DEFAULT_PARAMETERS=62,
                    GET_DETECTION_PARAMETERS=63,
                    SEND_DETECTION_PARAMETERS=64,
                    CALCSPOTPROPERTIES=65,
                    // shared
                    COPY_FILE_TO_CLIENT=100,
                    COPY_FILE_TO_SERVER=101,
                    SEND_REGIONS_TO_CLIENT=102,
                    SEND_REGIONS_TO_SERVER=103,
                    SAVE_SPOT_FILE=104,
                    SAVE_OLD_SPOT_FILE=105,
                    LOAD_SPOT_FILE=106,
                    // misc
                    CLOSE_CONNECTION=125,
                    OK=126,
                    NOTOK=127;
  /**
   * Opens and closes the socket; it is created once in the constructor, and both connect overloads
   * reuse it.
   */
  ConnectIO server;
  /**
   * Stays null until a connect overload runs, so every matching method needs a prior connect call.
   */
  CarolIO carol;
  /**
   * Also null before connect; the detection methods below call it without any check.
   */
  DetectionIO detect;
  /**
   * Built before carol in both connect overloads, because CarolIO takes this instance as a
   * constructor argument.
   */
  SharedIO shared;
  /**
   * Copied from server.sio only after server.connect has run; the three helpers are built on that
   * same stream, so every command byte and payload shares one connection.
   */
  Sockets sio;
  /**
   * Only a connect overload sets this to true, and both close methods reset it, so server.close
   * runs at most once per open connection.
   */
  boolean connected=false;
  /**
   * Set only by the CarolP overload of connect. The matching methods, close(boolean) and
   * restoreBounds all dereference it, so they need that overload to have been used.
   */
  CarolP carolP;
  byte answer=0;

  /**
   * Exposed so callers can observe progress; it is taken from carol.progress only in the CarolP
   * overload, and the Component overload leaves it unchanged.
   */
  public Progress progress;


  /**
   * Opens no connection; every operation method needs a later connect call to set up sio and the
   * helpers.
   */
  public ServerIO(){
    server=new ConnectIO();
  }
  
  public void connect(String host,int port,CarolP carolP){
    // Must be stored before the first showStatus call, because that call goes through this same
    // CarolP instance.
    this.carolP=carolP;
    carolP.differences.showStatus("Connecting to server.");
    // Runs before sio and the helpers are set up, so they all see the connection this call opened.
    server.connect(host,port);
    sio=server.sio;
    connected=true;
    shared=new SharedIO(server.sio,carolP);
    // The shared helper is passed in, so matching exchanges can reuse the file and region routines
    // on the same stream.
    carol=new CarolIO(server.sio,carolP,shared);
    detect=new DetectionIO(server.sio,carolP);
    // Exposes the matching helper's progress object directly; it is the same reference, not a
    // copy.
    progress=carol.progress;
    carolP.differences.showStatus("Connection established to "+host+" at port "+port+".");
  }

  /**
   * Connects for a caller that has no CarolP: the helpers get comp as their component, and CarolIO
   * gets null where a CarolP would go. The carolP field and progress stay untouched, so of the
   * methods here only the detection and shared ones avoid dereferencing carolP.
   */
  public void connect(String host,int port,Component comp){
    server.connect(host,port);
    connected=true;
    sio=server.sio;
    shared=new SharedIO(server.sio,comp);
    carol=new CarolIO(server.sio,null,shared);
    detect=new DetectionIO(server.sio,comp);
  }
  
  public void close(){
    // Skips server.close when no connection was opened, so a second close call only logs; the end
    // line is printed either way.
    if(connected){
      System.out.println("CLOSE_CONNECTION start");
      server.close();
    }
    connected=false;
    System.out.println("CLOSE_CONNECTION end");
  }
  
  /**
   * Does the same as close() but reports "disconnected" in the status line, so it needs carolP to
   * have been set by the CarolP overload of connect.
   */
  public void close(boolean b){
    if(connected){
      server.close();
      carolP.differences.showStatus("disconnected");
    }
    connected=false;
  }
  
  /**
   * Points all three helpers at the same component and the same Rectangle object; the reference is
   * assigned, not cloned, so a later change to bounds is seen by all three.
   */
  public void setBounds(Component comp,Rectangle bounds){
    carol.comp=comp;
    detect.comp=comp;
    shared.comp=comp;
    carol.bounds=bounds;
    detect.bounds=bounds;
    shared.bounds=bounds;
  }

  // wenn nicht mehr disconnected, auf carolP.carolFrame zurücksetzen
  public void restoreBounds(){
    // Reads the frame bounds once and hands that single Rectangle to all three helpers, undoing an
    // earlier setBounds.
    Rectangle bounds=carolP.carolFrame.getBounds();
    carol.comp=carolP.carolFrame;
    detect.comp=carolP.carolFrame;
    shared.comp=carolP.carolFrame;
    carol.bounds=bounds;
    detect.bounds=bounds;
    shared.bounds=bounds;
  }
  
  public void setDetectionStatus(DetectionStatus status){
    // Only the detection helper gets a status object; the matching and shared helpers have no
    // status field set here.
    detect.status=status;
  }

  // carol-Methoden
  public void getCarolParameters(){
    // Parameter exchange: the command byte goes out first, and the helper then carries out the
    // rest of the transfer on the same stream.
    System.out.println("GET_CAROL_PARAMETERS start");
    try{
      sio.send_byte(GET_CAROL_PARAMETERS);
      carol.getParameters();
    }catch(ServerException e){
      // The message carried by ServerException is both logged and shown through carolP.error; the
      // early return then skips the end log line.
      System.err.println(e.s);
      carolP.error(e.s);
      return;
    }catch(IOException e){
      // Any stream failure ends up here; the caller gets no result, and the end line is not
      // printed.
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return;
    }
    System.out.println("GET_CAROL_PARAMETERS end");
  }
  
  public void setCarolParameters(){
    // Same shape as getCarolParameters, but the helper sends the client's parameters to the server
    // instead of reading them back.
    System.out.println("SET_CAROL_PARAMETERS start");
    try{
      sio.send_byte(SET_CAROL_PARAMETERS);
      carol.setParameters();
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return;
    }
    System.out.println("SET_CAROL_PARAMETERS end");
  }
  
  public void initSource(GelCanvas g){
    // Neither catch block returns, so the end line below is printed even after a failure, and the
    // caller cannot tell whether initialisation succeeded.
    try{
      System.out.println("INIT_SOURCE start");
      sio.send_byte(INIT_SOURCE);
      carol.initSource(g);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
    }
    System.out.println("INIT_SOURCE end");
  }
  
  public void initTarget(GelCanvas g){
    // Mirrors initSource for the target gel, with the same always-printed end line.
    try{
      System.out.println("INIT_TARGET start");
      sio.send_byte(INIT_TARGET);
      carol.initTarget(g);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
    }
    System.out.println("INIT_TARGET end");
  }
  
  public void globalMatch(ResultElements resultElements){
    try{
      // The byte is sent before the start line is logged, so a failing send shows no start line;
      // the closing end line goes to standard error, not standard output.
      sio.send_byte(GLOBAL_MATCH);
      System.out.println("GLOBAL_MATCH start");
      carol.globalMatch(resultElements);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.globalMatch.");
      return;
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.globalMatch.");
      return;
    }
    System.err.println("GLOBAL_MATCH end");
  }
  
  public void extendMatch(ResultElements resultElements,boolean recalc){
    try{
      sio.send_byte(EXTEND_MATCH);
      System.out.println("EXTEND_MATCH start");
      // recalc is passed through unchanged; what it changes is decided inside CarolIO.extendMatch.
      carol.extendMatch(resultElements,recalc);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.globalMatch.");
      return;
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.globalMatch.");
      return;
    }
    System.err.println("EXTEND_MATCH end");
  }
  
  /**
   * Returns true only when the command byte and the helper's exchange both finish without an
   * exception; false means an error has already been reported through carolP.error.
   */
  public boolean setQueryRegion(QueryElements queryElements){
    System.out.println("SET_SOURCE_WINDOW start");
    try{
      sio.send_byte(SET_SOURCE_WINDOW);
      carol.setQueryRegion(queryElements);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return false;
    }
    System.out.println("SET_SOURCE_WINDOW end");
    return true;
  }
  
  /**
   * Uses the same true/false convention as setQueryRegion, with no payload from the caller.
   */
  public boolean deleteQueryRegion(){
    System.out.println("DEL_SOURCE_WINDOW start");
    try{
      sio.send_byte(DEL_SOURCE_WINDOW);
      carol.deleteQueryRegion();
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return false;
    }
    System.out.println("DEL_SOURCE_WINDOW end");
    return true;
  }
  
  /**
   * queryElements is handed to the helper, which fills it or reads from it; false means the
   * exchange failed part way.
   */
  public boolean getPattern(QueryElements queryElements){
    System.out.println("SHOW_PATTERN start");
    try{
      sio.send_byte(SHOW_PATTERN);

      carol.getPattern(queryElements);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return false;
    }
    System.out.println("SHOW_PATTERN end");
    return true;
  }

  public boolean localMatch(ResultElements resultElements){
    // Starts as false and is replaced by the helper's answer, so a false return can mean either no
    // match or a failed exchange that was already reported.
    boolean match=false;
    System.out.println("LOCAL_MATCH start");
    try{
      sio.send_byte(LOCAL_MATCH);
      match=carol.localMatch(resultElements);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.localMatch.");
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.localMatch.");
      return false;
    }
    System.out.println("LOCAL_MATCH end");
    return match;
  }
  
  public int setQueryP(double x,double y){
    // -1 is the failure value: it is returned from both catch blocks, and it also stays the result
    // if the helper never assigns one.
    int nn=-1;
    System.out.println("SET_QUERYP start");
    try{
      sio.send_byte(SET_QUERYP);
      nn=carol.setQueryP(x,y);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return -1;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return -1;
    }
    System.out.println("SET_QUERYP end");
    return nn;
  }
  
  /**
   * Same convention as setQueryP: the helper's int result on success, -1 after any exception.
   */
  public int delQueryP(double x,double y){
    int nn=-1;
    System.out.println("DEL_QUERYP start");
    try{
      sio.send_byte(DEL_QUERYP);
      nn=carol.delQueryP(x,y);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return -1;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return -1;
    }
    System.out.println("DEL_QUERYP end");
    return nn;
  }
  
  public int nearest(byte type,double x,double y){
    int nn=-1;
    try{
      // type 0 selects NN_SOURCE (code 12), and every other value selects NN_TARGET (code 13); for
      // example, type 1 sends 13. The same type is forwarded to the helper, so both sides of the
      // exchange use one selector.
      if(type==0){
        System.out.println("NN_SOURCE start");
        sio.send_byte(NN_SOURCE);
      }else{
        System.out.println("NN_TARGET start");
        sio.send_byte(NN_TARGET);
      }
      nn=carol.nearest(type,x,y);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return -1;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return -1;
    }
    System.out.println("NN_SOURCE/TARGET end");
    return nn;
  }

  /**
   * The two indices are forwarded as given; true means the server accepted the exchange without a
   * ServerException.
   */
  public boolean setLandmark(int sourceIndex,int targetIndex){
    System.out.println("SET_LANDMARK start");
    try{
      sio.send_byte(SET_LANDMARK);
      carol.setLandmark(sourceIndex,targetIndex);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return false;
    }
    System.out.println("SET_LANDMARK end");
    return true;
  }
  
  /**
   * type and index are passed straight to the helper; false after any caught exception.
   */
  public boolean deleteLandmark(int type,int index){
    System.out.println("DEL_LANDMARK start");
    try{
      sio.send_byte(DEL_LANDMARK);
      carol.deleteLandmark(type,index);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return false;
    }
    System.out.println("DEL_LANDMARK end");
    return true;
  }
  
  /**
   * Same true/false convention as setQueryRegion, here for the search area.
   */
  public boolean setSearchRegion(QueryElements queryElements){
    System.out.println("SET_SEARCH_RANGE start");
    try{
      sio.send_byte(SET_SEARCH_RANGE);
      carol.setSearchRegion(queryElements);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return false;
    }
    System.out.println("SET_SEARCH_RANGE end");
    return true;
  }

  /**
   * The end log text differs from the start text, but the flow matches deleteQueryRegion.
   */
  public boolean deleteSearchRegion(){
    System.out.println("DEL_SEARCH_RANGE start");
    try{
      sio.send_byte(DEL_SEARCH_RANGE);
      carol.deleteSearchRegion();
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return false;
    }
    System.out.println("DEL_SEARCH_REGION end");
    return true;
  }
  
  public void getMinIntensitySpots(GelCanvas g,int minIntensity){
    try{
      // g.type picks the code: 0 sends SHOW_SOURCE_SPOTS (18), and any other value sends
      // SHOW_TARGET_SPOTS (19). The byte goes out before the start line is logged, and since the
      // catches do not return, the end line always prints.
      if(g.type==0){
        sio.send_byte(SHOW_SOURCE_SPOTS);
        System.out.println("SHOW_SOURCE_SPOTS start");
      }else{
        sio.send_byte(SHOW_TARGET_SPOTS);
        System.out.println("SHOW_TARGET_SPOTS start");
      }
      carol.getMinIntensitySpots(g,minIntensity);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
    }
    System.out.println("SHOW_SOURCE/TARGET_SPOTS end");
  }

  public String loadURL(String fName,GelCanvas g){
    // Holds the name returned by carol.loadURL; null is returned after any exception, so callers
    // should treat null as failure.
    String gifname=null;
    System.out.println("LOAD_URL start");
    try{
      sio.send_byte(LOAD_URL);
      gifname=carol.loadURL(fName,g);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return null;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return null;
    }
    System.out.println("LOAD_URL end");
    return gifname;
  }
  
  /**
   * Returns true once the helper has sent the node pair without error; the two numbers keep their
   * order on the way to the helper.
   */
  public boolean setMatch(int nodeNum1,int nodeNum2){
    System.out.println("ADD_TO_CURRENT_MATCH start");
    try{
      sio.send_byte(ADD_TO_CURRENT_MATCH);
      carol.setMatch(nodeNum1,nodeNum2);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
      return false;
    }
    System.out.println("ADD_TO_CURRENT_MATCH end");
    return true;
  }
  
  public void deleteMatch(int type,int index){
    // void with no return in the catches: a failure shows only through carolP.error, and the end
    // line still prints.
    System.out.println("DEL_FROM_CURRENT_MATCH start");
    try{
      sio.send_byte(DEL_FROM_CURRENT_MATCH);
      carol.deleteMatch(type,index);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      carolP.error("IO to server failed.");
    }
    System.out.println("DEL_FROM_CURRENT_MATCH end");
  }

  public void getMatchFromHistory(ResultElements resultElements){
    System.out.println("GET_MATCH_FROM_HISTORY start");
    // The helper fills resultElements in place. The catch messages say "Returning", but control
    // continues to the end line, and the caller gets no failure signal.
    try{
      sio.send_byte(GET_MATCH_FROM_HISTORY);
      carol.getMatchFromHistory(resultElements);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.getMatchFromHistory.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.getMatchFromHistory.");
    }
    System.err.println("GET_MATCH_FROM_HISTORY end");
  }

  public void sendMatchingHistoryToClient(ResultElements results){
    // Results travel from server to client through the helper into the given ResultElements;
    // errors are reported but not returned.
    System.out.println("SEND_MATCHING_HISTORY_TO_CLIENT start");
    try{
      sio.send_byte(SEND_MATCHING_HISTORY_TO_CLIENT);
      carol.sendMatchingHistoryToClient(results);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.sendMatchingHistoryToClient.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.sendMatchingHistoryToClient.");
    }
    System.out.println("SEND_MATCHING_HISTORY_TO_CLIENT end");
  }

  public void sendMatchingHistoryToServer(ResultElements results){
    // Opposite direction to sendMatchingHistoryToClient: the helper writes results to the server
    // after the command byte.
    System.out.println("SEND_MATCHING_HISTORY_TO_SERVER start");
    try{
      sio.send_byte(SEND_MATCHING_HISTORY_TO_SERVER);
      carol.sendMatchingHistoryToServer(results);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.sendMatchingHistoryToServer.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.sendMatchingHistoryToServer.");
    }
    System.out.println("SEND_MATCHING_HISTORY_TO_SERVER end");
  }

  public void sendUnmatchedSpotsToClient(ResultElements results){
    // Same error handling as the history transfers; the helper decides which spots count as
    // unmatched.
    System.out.println("SEND_UNMATCHED_SPOTS_TO_CLIENT start");
    try{
      sio.send_byte(SEND_UNMATCHED_SPOTS_TO_CLIENT);
      carol.sendUnmatchedSpotsToClient(results);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.sendUnmatchesSpotsToClient.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.sendUnmatchedSpotsToClient.");
    }
    System.out.println("SEND_UNMATCHED_SPOTS_TO_CLIENT end");
  }

  public void sendGelSeriesRegionsToServer(int gel,Regions regions){
    // gel identifies the series member; the helper sends it together with the regions after the
    // command byte.
    System.out.println("GEL_SERIES_SEND_REGIONS_TO_SERVER start");
    try{
      sio.send_byte(GEL_SERIES_SEND_REGIONS_TO_SERVER);
      carol.sendGelSeriesRegionsToServer(gel,regions);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.sendGelSeriesRegionsToServer.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.sendGelSeriesRegionsToServer.");
    }
    System.out.println("GEL_SERIES_SEND_REGIONS_TO_SERVER end");
  }
  
  public void sendGelSeriesMatchingToServer(int gel,ResultElements results){
    // Like sendGelSeriesRegionsToServer, but the payload is match results for the gel index.
    System.out.println("GEL_SERIES_SEND_MATCHING_TO_SERVER start");
    try{
      sio.send_byte(GEL_SERIES_SEND_MATCHING_TO_SERVER);
      carol.sendGelSeriesMatchingToServer(gel,results);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.sendGelSeriesMatchingToServer.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.sendGelSeriesMatchingToServer.");
    }
    System.out.println("GEL_SERIES_SEND_MATCHING_TO_SERVER end");
  }
  
  public void initGelSeries(int gel){
    // Only the gel index is passed; any failure is reported, and the end line prints regardless.
    System.out.println("GEL_SERIES_INIT start");
    try{
      sio.send_byte(GEL_SERIES_INIT);
      carol.initGelSeries(gel);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.initGelSeries.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.initGelSeries.");
    }
    System.out.println("GEL_SERIES_INIT end");
  }
  
  public void loadGelSeriesSpots(GelCanvas g,int sourceIndex){
    // sourceIndex and the canvas are forwarded; the helper loads the spot data for that series
    // member into g.
    System.out.println("GEL_SERIES_LOAD_SPOTS start");
    try{
      sio.send_byte(GEL_SERIES_LOAD_SPOTS);
      carol.loadGelSeriesSpots(g,sourceIndex);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.loadGelSeriesSpots.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.loadGelSeriesSpots.");
    }
    System.out.println("GEL_SERIES_LOAD_SPOTS end");
  }

  public boolean loadGelSeriesMatch(ResultElements resultElements,int sourceIndex){
    // The initial true is always replaced, either by the helper's answer on success or by an
    // explicit false in each catch block.
    boolean match=true;
    System.out.println("GEL_SERIES_LOAD_MATCH start");
    try{
      sio.send_byte(GEL_SERIES_LOAD_MATCH);
      match=carol.loadGelSeriesMatch(resultElements,sourceIndex);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.loadGelSeriesMatch.");
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.loadGelSeriesMatch.");
      return false;
    }
    System.out.println("GEL_SERIES_LOAD_MATCH end");
    return match;
  }

  public void GelSeriesAutoMatch(ResultElements resultElements,int gel){
    // The helper runs the automatic match for the gel and writes the results into resultElements;
    // callers get no failure signal.
    System.out.println("GEL_SERIES_AUTO_MATCH start");
    try{
      sio.send_byte(GEL_SERIES_AUTO_MATCH);
      carol.GelSeriesAutoMatch(resultElements,gel);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.GelSeriesAutoMatch.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.GelSeriesAutoMatch.");
    }
    System.out.println("GEL_SERIES_AUTO_MATCH end");
  }

  public void GelSeriesMasterGelStart(int gel){
    // Sends only the gel index after the command byte; errors are reported through carolP.error
    // and the method returns normally.
    System.out.println("GEL_SERIES_MASTER_GEL_START start");
    try{
      sio.send_byte(GEL_SERIES_MASTER_GEL_START);
      carol.GelSeriesMasterGelStart(gel);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.GelSeriesMasterGelStart.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.GelSeriesMasterGelStart.");
    }
    System.out.println("GEL_SERIES_MASTER_GEL_START end");
  }

  public void GelSeriesMasterGelExit(){
    // Carries no payload beyond what the helper sends itself; same reporting as the other gel
    // series calls.
    System.out.println("GEL_SERIES_MASTER_GEL_EXIT start");
    try{
      sio.send_byte(GEL_SERIES_MASTER_GEL_EXIT);
      carol.GelSeriesMasterGelExit();
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.GelSeriesMasterGelExit.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.GelSeriesMasterGelExit.");
    }
    System.out.println("GEL_SERIES_MASTER_GEL_EXIT end");
  }

  public void sendMasterMatchToClient(int gel){
    // gel selects which master match the server sends back; the helper reads it from the stream.
    System.out.println("SEND_MASTER_MATCH_TO_CLIENT start");
    try{
      sio.send_byte(SEND_MASTER_MATCH_TO_CLIENT);
      carol.sendMasterMatchToClient(gel);
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.sendMasterMatchToClient.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.sendMasterMatchToClient.");
    }
    System.out.println("SEND_MASTER_MATCH_TO_CLIENT end");
  }

  public void sendMasterMatchToServer(){
    // The helper decides what master match data goes to the server; this wrapper only adds the
    // command byte and error handling.
    System.out.println("SEND_MASTER_MATCH_TO_SERVER start");
    try{
      sio.send_byte(SEND_MASTER_MATCH_TO_SERVER);
      carol.sendMasterMatchToServer();
    }catch(ServerException e){
      System.err.println(e.s);
      carolP.error(e.s);
      System.err.println("ServerException. Returning from IO.sendMasterMatchToServer.");
    }catch(IOException e){
      System.err.println("IO to server failed.");
      e.printStackTrace();
      carolP.error("IO to server failed.");
      System.err.println("IOException. Returning from IO.sendMasterMatchToServer.");
    }
    System.out.println("SEND_MASTER_MATCH_TO_SERVER end");
  }

  
  
  // detection-Methoden
  public void initDetection(String fName){
    // Detection methods never touch carolP, so they also work after the Component overload of
    // connect; failures appear only on standard error, and this void method gives the caller no
    // sign of them.
    System.out.println("INIT_DETECTION start");
    try{
      sio.send_byte(INIT_DETECTION);
      detect.initDetection(fName);
    }catch(ServerException e){
      System.err.println(e.s);
      return;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return;
    }
    System.out.println("INIT_DETECTION end");
  }
  
  public boolean spotdetection(Component comp,DetectionStatus status){
    // Returns true once detect.spotDetection finishes without an exception. The comp and status
    // arguments are not passed on here; detect uses the values set through setBounds and
    // setDetectionStatus.
    System.out.println("SPOTDETECTION start");
    try{
      sio.send_byte(SPOTDETECTION);
      detect.spotDetection();
    }catch(ServerException e){
      System.err.println(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return false;
    }
    System.out.println("SPOTDETECTION end");
    return true;
  }

  public void getDetectionDefaultParameters(ParameterPanel p){
    // The helper fills the ParameterPanel with the server's default values; a failure leaves the
    // panel as it was and is only logged.
    System.out.println("GET_DETECTION_DEFAULT_PARAMETERS start");
    try{
      sio.send_byte(GET_DETECTION_DEFAULT_PARAMETERS);
      detect.getDefaultParameters(p);
    }catch(ServerException e){
      System.err.println(e.s);
      return;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return;
    }
    System.out.println("GET_DETECTION_DEFAULT_PARAMETERS end");
  }
  
  public void getDetectionParameters(ParameterPanel p){
    // Same flow as getDetectionDefaultParameters, but for the server's current detection
    // parameters.
    System.out.println("GET_DETECTION_PARAMETERS start");
    try{
      sio.send_byte(GET_DETECTION_PARAMETERS);
      detect.getParameters(p);
    }catch(ServerException e){
      System.err.println(e.s);
      return;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return;
    }
    System.out.println("GET_DETECTION_PARAMETERS end");
  }
  
  /**
   * The four widths and positions go to the helper in the order given; callers cannot tell whether
   * the send succeeded.
   */
  public void sendDetectionParameters(int meanHalfWidth,int meanHPos,int medianHalfWidth,int medianHPos){
    System.out.println("SEND_DETECTION_PARAMETERS start");
    try{
      sio.send_byte(SEND_DETECTION_PARAMETERS);
      detect.sendParameters(meanHalfWidth,meanHPos,medianHalfWidth,medianHPos);
    }catch(ServerException e){
      System.err.println(e.s);
      return;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return;
    }
    System.out.println("SEND_DETECTION_PARAMETERS end");
  }

  public DSpot calcSpotProperties(Vector vCoords){
    // null is the failure value, and it is returned from both catches; on success the result is
    // whatever DSpot the helper builds from vCoords.
    DSpot result=null;
    System.out.println("CALCSPOTPROPERTIES start");
    try{
      sio.send_byte(CALCSPOTPROPERTIES);
      result=detect.calcSpotProperties(vCoords);
    }catch(ServerException e){
      System.err.println(e.s);
      return null;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return null;
    }
    System.out.println("CALCSPOTPROPERTIES end");
    return result;
  }

  // shared-Mthoden
  public boolean copyFileToClient(String remotePath,String localPath,String type){
    // false on failure, as for copyFileToServer.
    System.out.println("COPY_FILE_TO_CLIENT start");
    try{
      sio.send_byte(COPY_FILE_TO_CLIENT);
      // Paths and type are forwarded unchanged; the helper carries out the transfer on the same
      // stream.
      shared.copyFileToClient(remotePath,localPath,type);
    }catch(ServerException e){
      System.err.println(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return false;
    }
    System.out.println("COPY_FILE_TO_CLIENT end");
    return true;
  }
  
  /**
   * true only if the byte and the whole upload finish without an exception; failures are only
   * printed.
   */
  public boolean copyFileToServer(String remotePath,String localPath,String type){
    System.out.println("COPY_FILE_TO_SERVER start");
    try{
      sio.send_byte(COPY_FILE_TO_SERVER);
      shared.copyFileToServer(remotePath,localPath,type);
    }catch(ServerException e){
      System.err.println(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return false;
    }
    System.out.println("COPY_FILE_TO_SERVER end");
    return true;
  }
  
  public Vector getRegions(Component comp /* really neccessary? */ ){
    // Returns the helper's Vector on success and null after any exception; comp plays no part in
    // the exchange.
    Vector result=null;
    System.out.println("SEND_REGIONS_TO_CLIENT start");
    try{
      sio.send_byte(SEND_REGIONS_TO_CLIENT);
      result=shared.sendRegionsToClient();
    }catch(ServerException e){
      System.err.println(e.s);
      return null;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return null;
    }
    System.out.println("SEND_REGIONS_TO_CLIENT end");
    return result;
  }
  
  /**
   * void: a failed upload of regions shows only on standard error.
   */
  public void sendRegions(Regions regions){
    System.out.println("SEND_REGIONS_TO_SERVER start");
    try{
      sio.send_byte(SEND_REGIONS_TO_SERVER);
      shared.sendRegionsToServer(regions);
    }catch(ServerException e){
      System.err.println(e.s);
      return;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return;
    }
    System.out.println("SEND_REGIONS_TO_SERVER end");
  }
  
  /**
   * true once the helper has finished the save request for fName; false after any caught
   * exception.
   */
  public boolean saveServerSpotFile(String fName){
    System.out.println("SAVE_SPOT_FILE start");
    try{
      sio.send_byte(SAVE_SPOT_FILE);
      shared.saveServerSpotFile(fName);
    }catch(ServerException e){
      System.err.println(e.s);
      return false;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return false;
    }
    System.out.println("SAVE_SPOT_FILE end");
    return true;
  }


  public String saveServerOldSpotFile(String type){
    // Returns the file name the helper reports, or null after any exception; type is passed
    // through unchanged.
    String fileName=null;
    System.out.println("SAVE_OLD_SPOT_FILE start");
    try{
      sio.send_byte(SAVE_OLD_SPOT_FILE);
      fileName=shared.saveServerOldSpotFile(type);
    }catch(ServerException e){
      System.err.println(e.s);
      return null;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return null;
    }
    System.out.println("SAVE_OLD_SPOT_FILE end");
    return fileName;
  }


  /**
   * fName and the rotate flag are forwarded in that order; success and failure both return
   * normally, and failure is only logged.
   */
  public void loadServerSpotFile(String fName,boolean rotate){
    System.out.println("LOAD_SPOT_FILE start");
    try{
      sio.send_byte(LOAD_SPOT_FILE);
      shared.loadServerSpotFile(fName,rotate);
    }catch(ServerException e){
      System.err.println(e.s);
      return;
    }catch(IOException e){
      System.err.println("IO to server failed."+e);
      return;
    }
    System.out.println("LOAD_SPOT_FILE end");
  }
}
