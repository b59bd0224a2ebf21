/*
 * Client side of the matching server protocol: each public method runs one exchange over the
 * shared Sockets connection, reading and writing bytes, ints, doubles and strings in a fixed order
 * that the server must mirror. Many requests start by reading a status byte, where OK lets the
 * payload follow and NOTOK is followed by an error string that becomes a ServerException. Received
 * spot, pattern and region indices are turned into references into the two canvases' Spots, and
 * counts are checked against int overflow before arrays are sized. Matching results pass through
 * one helper that reads a matching table and history; callers then convert them and usually read
 * the unmatched-spot lists. Gel-series methods add progress dialogs and file transfers through
 * SharedIO.
 */
package de.alvevik.inf.Carol.IO;

import de.alvevik.inf.Carol.Detection.Regions;
import de.alvevik.inf.Carol.Matching.CarolP;
import de.alvevik.inf.Carol.Matching.DDimension;
import de.alvevik.inf.Carol.Matching.DPoint;
import de.alvevik.inf.Carol.Matching.GelCanvas;
import de.alvevik.inf.Carol.Matching.QueryElements;
import de.alvevik.inf.Carol.Matching.Result;
import de.alvevik.inf.Carol.Matching.ResultElements;
import de.alvevik.inf.Carol.Matching.Spots;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

public class CarolIO {

  /**
   * OK and NOTOK are the status bytes the server sends ahead of a payload or an error string, and
   * loadURL also sends them back as per-packet replies; any other status value is reported as an
   * undefined answer.
   */
  static final byte OK = 126;
  static final byte NOTOK = 127;

  /**
   * Every read and write goes through this connection, so each exchange must be read in full, or
   * the next one starts at the wrong position in the stream.
   */
  public Sockets sio;
  SharedIO shared;
  CarolP carolP;

  byte answer = 0;

  // implements the matching related socket I/O

  public Progress progress = null;
  /**
   * bounds and comp are passed to each Progress dialog created for gel-series operations.
   */
  Rectangle bounds;
  Component comp;

  public CarolIO(Sockets sio, CarolP carolP, SharedIO shared) {
    this.sio = sio;
    this.carolP = carolP;
    this.shared = shared;
  }

  /**
   * Rejects a count that is negative or whose product with factor would overflow int before an
   * array of count * factor is allocated; with factor 3 the limit is 715827882, so 715827883 is
   * refused.
   */
  private static int checkCount(int count, int factor) throws ServerException {
    if (count < 0 || count > Integer.MAX_VALUE / factor) {
      throw new ServerException("Invalid element count received.\n");
    }
    return count;
  }

  /**
   * Throws instead of clamping, so one bad spot index aborts the whole transfer rather than
   * inserting a placeholder.
   */
  private static int checkIndex(int index, int size) throws ServerException {
    if (index < 0 || index >= size) {
      throw new ServerException("Spot index out of range.\n");
    }
    return index;
  }

  /**
   * After OK the server sends seven ints and four doubles; they must be read in full so later
   * reads stay aligned, and the local parameter set is then reset to its defaults.
   */
  public void getParameters() throws IOException, ServerException {

    byte answer = sio.recv_byte();

    if (answer == OK) {

      int[] tempi = new int[7];
      double temp[] = new double[4];

      sio.recv_ints(tempi, 7);
      sio.recv_doubles(temp, 4);

      // the received values are overwritten; parameters are reset to defaults
      tempi[0] = carolP.mainPanel.parameters.STANDARD_PATTERN_SIZE_DEF;
      tempi[1] = carolP.mainPanel.parameters.SCALE_STEPS_DEF;
      tempi[2] = carolP.mainPanel.parameters.NUMBER_OF_LOCAL_MATCHES_DEF;
      tempi[3] = carolP.mainPanel.parameters.NEIGHBOR_PREFERENCE_DEF;
      tempi[4] = carolP.mainPanel.parameters.SKEW_DEGREE_DEF;
      tempi[5] = carolP.mainPanel.parameters.CANDIDATE_WINDOW_SIZE_DEF;
      tempi[6] = carolP.mainPanel.parameters.CANDIDATE_EDGE_SIMILARITY_DEF;

      temp[0] = carolP.mainPanel.parameters.SCALE_FACTOR_DEF;
      temp[1] = carolP.mainPanel.parameters.LENGTH_TOLERANCE_DEF;
      temp[2] = carolP.mainPanel.parameters.SLOPE_TOLERANCE_DEF;
      temp[3] = carolP.mainPanel.parameters.FORCE_NEIGHBOR_FACTOR_DEF;

      carolP.mainPanel.parameters.STANDARD_PATTERN_SIZE =
          carolP.mainPanel.parameters.STANDARD_PATTERN_SIZE_DEF;
      carolP.mainPanel.parameters.SCALE_STEPS =
          carolP.mainPanel.parameters.SCALE_STEPS_DEF;
      carolP.mainPanel.parameters.NUMBER_OF_LOCAL_MATCHES =
          carolP.mainPanel.parameters.NUMBER_OF_LOCAL_MATCHES_DEF;
      carolP.mainPanel.parameters.NEIGHBOR_PREFERENCE =
          carolP.mainPanel.parameters.NEIGHBOR_PREFERENCE_DEF;
      carolP.mainPanel.parameters.SKEW_DEGREE =
          carolP.mainPanel.parameters.SKEW_DEGREE_DEF;
      carolP.mainPanel.parameters.CANDIDATE_WINDOW_SIZE =
          carolP.mainPanel.parameters.CANDIDATE_WINDOW_SIZE_DEF;
      carolP.mainPanel.parameters.CANDIDATE_EDGE_SIMILARITY =
          carolP.mainPanel.parameters.CANDIDATE_EDGE_SIMILARITY_DEF;
      carolP.mainPanel.parameters.SCALE_FACTOR =
          carolP.mainPanel.parameters.SCALE_FACTOR_DEF;
      carolP.mainPanel.parameters.LENGTH_TOLERANCE =
          carolP.mainPanel.parameters.LENGTH_TOLERANCE_DEF;
      carolP.mainPanel.parameters.SLOPE_TOLERANCE =
          carolP.mainPanel.parameters.SLOPE_TOLERANCE_DEF;
      carolP.mainPanel.parameters.FORCE_NEIGHBOR_FACTOR =
          carolP.mainPanel.parameters.FORCE_NEIGHBOR_FACTOR_DEF;

    } else if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n");
    } else {
      throw new ServerException("Server answer undefined.\n");
    }

  }

  /**
   * After OK the current parameters go out as seven ints followed by four doubles, in the same
   * slot order getParameters reads them, so reordering either array changes what each value means
   * to the server.
   */
  public void setParameters() throws IOException, ServerException {
    byte answer = sio.recv_byte();

    if (answer == OK) {
      int[] tempi = new int[7];

      double temp[] = new double[4];

      tempi[0] = carolP.mainPanel.parameters.STANDARD_PATTERN_SIZE;
      tempi[1] = carolP.mainPanel.parameters.SCALE_STEPS;
      tempi[2] = carolP.mainPanel.parameters.NUMBER_OF_LOCAL_MATCHES;
      tempi[3] = carolP.mainPanel.parameters.NEIGHBOR_PREFERENCE;
      tempi[4] = carolP.mainPanel.parameters.SKEW_DEGREE;
      tempi[5] = carolP.mainPanel.parameters.CANDIDATE_WINDOW_SIZE;
      tempi[6] = carolP.mainPanel.parameters.CANDIDATE_EDGE_SIMILARITY;

      temp[0] = carolP.mainPanel.parameters.SCALE_FACTOR;
      temp[1] = carolP.mainPanel.parameters.LENGTH_TOLERANCE;
      temp[2] = carolP.mainPanel.parameters.SLOPE_TOLERANCE;
      temp[3] = carolP.mainPanel.parameters.FORCE_NEIGHBOR_FACTOR;

      sio.send_ints(tempi, 7);
      sio.send_doubles(temp, 4);
    } else if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n");
    } else {
      throw new ServerException("Server answer undefined.\n");
    }
  }

  /**
   * Scratch buffers shared by several receive methods; each call replaces them, so their contents
   * hold only until the next exchange.
   */
  int[] tempi;
  double[] tempd;
  int ind;

  /**
   * After OK the stream carries a count, then 3 * count doubles, then count ids, and finally the
   * bounding box as x_min, y_min, width and height.
   */
  public void initSource(GelCanvas canvas) throws IOException, ServerException {

    byte answer = sio.recv_byte();

    if (answer == OK) {

      int size;

      size = checkCount(sio.recv_int(), 3);
      tempd = new double[3 * size];
      tempi = new int[size];

      sio.recv_doubles(tempd, 3 * size);
      sio.recv_ints(tempi, size);

      int j = 0;

      // With a count of 2 the doubles arrive as x0, y0, sd0, x1, y1, sd1, so j advances by three
      // per spot while i indexes the ids.
      for (int i = 0; i < size; i++) {
        double x = tempd[j++];
        double y = tempd[j++];
        double sd = tempd[j++];
        int id = tempi[i];
        canvas.spots.addSpot(x, y, sd, id);
      }

      double x_min = sio.recv_double();
      double y_min = sio.recv_double();
      double w = sio.recv_double();
      double h = sio.recv_double();

      canvas.spots.setBoundingBox(x_min, y_min, w, h);
    } else if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n");
    } else {
      throw new ServerException("Server answer undefined.\n");
    }

  }

  /**
   * Uses the same wire format as initSource.
   */
  public void initTarget(GelCanvas canvas) throws IOException, ServerException {

    byte answer = sio.recv_byte();

    if (answer == OK) {
      int size;

      size = checkCount(sio.recv_int(), 3);
      tempd = new double[3 * size];
      tempi = new int[size];

      sio.recv_doubles(tempd, 3 * size);
      sio.recv_ints(tempi, size);

      int j = 0;

      for (int i = 0; i < size; i++) {
        double x = tempd[j++];
        double y = tempd[j++];
        double sd = tempd[j++];
        int id = tempi[i];
        canvas.spots.addSpot(x, y, sd, id);
      }

      double x_min = sio.recv_double();
      double y_min = sio.recv_double();
      double w = sio.recv_double();
      double h = sio.recv_double();

      canvas.spots.setBoundingBox(x_min, y_min, w, h);
    } else if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n");
    } else {
      throw new ServerException("Server answer undefined.\n");
    }

  }

  /**
   * After OK the matching table and history are read and converted, and the quality field shows
   * the number of matched pairs, which is half the table length; a 10-int table shows 5.
   */
  public void globalMatch(ResultElements resultElements) throws IOException,
      ServerException {

    byte answer = sio.recv_byte();

    if (answer == OK) {
      sendMatchingHistoryToClient(resultElements);
      resultElements.convertMatchingHistory();
      resultElements.resultOps.quality.setText(String
          .valueOf(resultElements.matchingTable.length / 2));

    } else if (answer == NOTOK) {
      String message = sio.recv_string();
      throw new ServerException("Server error: \n" + message + "\n");
    } else {
      throw new ServerException("Server answer undefined.\n");
    }
  }

  /**
   * The initialize flag goes out as one byte, 1 or 0, after OK; the server then answers with the
   * table and history followed by the four unmatched-spot lists, which must be read in this order.
   */
  public void extendMatch(ResultElements resultElements, boolean initialize)
      throws IOException, ServerException {

    byte answer = sio.recv_byte();

    if (answer == OK) {
      if (initialize == true)
        sio.send_byte((byte) 1);
      else
        sio.send_byte((byte) 0);

      sendMatchingHistoryToClient(resultElements);
      resultElements.convertMatchingHistory();
      sendUnmatchedSpotsToClient(resultElements);
      resultElements.resultOps.quality.setText(String
          .valueOf(resultElements.matchingTable.length / 2));
    } else if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n");
    } else {
      throw new ServerException("Server answer undefined.\n");
    }

  }

  /**
   * Here the region is sent before the status byte is read: top-left x and y, then bottom-right x
   * and y, taken as the draw origin plus width and height.
   */
  public void setQueryRegion(QueryElements q) throws IOException,
      ServerException {

    DPoint ptDraw = new DPoint(0., 0.);
    DDimension dim = new DDimension(0., 0.);
    q.computeDrawRegion(ptDraw, dim, false);

    sio.send_double(ptDraw.x);
    sio.send_double(ptDraw.y);
    sio.send_double(ptDraw.x + dim.width);
    sio.send_double(ptDraw.y + dim.height);

    byte answer = sio.recv_byte();

    if (answer == OK) {

    } else if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n");

    } else {
      throw new ServerException("Server answer undefined.\n");
    }

  }

  /**
   * Only a status byte is exchanged; OK needs no further reads.
   */
  public void deleteQueryRegion() throws IOException, ServerException {

    byte answer = sio.recv_byte();

    if (answer == OK) {

    } else if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n");

    } else {
      throw new ServerException("Server answer undefined.\n");
    }

  }

  /**
   * Each received index must address a spot on the query's own canvas; on the first bad index the
   * partly built pattern is set to null before the exception, so callers never keep a truncated
   * pattern.
   */
  public void getPattern(QueryElements query) throws IOException,
      ServerException {

    byte answer = sio.recv_byte();
    int index;

    if (answer == OK) {

      int size = checkCount(sio.recv_int(), 1);

      query.pattern = new Vector<>(size, size);

      tempi = new int[size];
      sio.recv_ints(tempi, size);

      for (int i = 0; i < size; i++) {
        index = tempi[i];
        if (index < 0 || index >= query.canvas.spots.size()) {
          query.pattern = null;
          throw new ServerException("Pattern index out of range.\n");
        } else {
          query.pattern.addElement(query.canvas.spots.elementAt(index));
        }
      }
    } else if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n");

    } else {
      throw new ServerException("Server answer undefined.\n");
    }

  }

  /**
   * Returns false, with matches set to null, when the server reports no matches, and true after
   * filling matches. A pattern size of zero or less is an error. Each match carries a quality
   * double and patternSize target spot indices, then, for each of the two gels, two corner points
   * and regionSize spot indices.
   */
  public boolean localMatch(ResultElements elements) throws IOException,
      ServerException {

    byte answer = sio.recv_byte();

    if (answer == OK) {

      QueryElements queryElements = carolP.canvasP[0].queryElements;
      Spots spots[] = new Spots[2];
      spots[0] = carolP.canvasP[0].spots;
      spots[1] = carolP.canvasP[1].spots;

      int index;
      Result tempResult;
      elements.patternSize = sio.recv_int();

      if (elements.patternSize <= 0) {
        throw new ServerException("PatternSize <=0.\n");
      }

      int regionSize = checkCount(sio.recv_int(), 1);

      int nrMatches = sio.recv_int();

      if (nrMatches <= 0) {
        elements.matches = null;
        System.err
            .println("No matches found. Returning from IO.localMatch.");
        return false;
      } else
        elements.matches = new Vector<Result>(nrMatches);

      for (int k = 0; k < nrMatches; k++) {
        tempResult = new Result(elements.patternSize, regionSize);
        // The quality is sent as a double and truncated to int, so 87.9 becomes 87.
        tempResult.quality = (int) sio.recv_double();

        for (int i = 0; i < elements.patternSize; i++) {
          index = sio.recv_int();
          // Pattern indices refer to the target gel's spots; -1 and any out-of-range value both
          // become EMPTYSPOT, so the list keeps exactly one entry per pattern position.
          if (index >= 0 && index < spots[1].size()) {
            tempResult.patternSpots.addElement(spots[1].elementAt(index));
          } else if (index == -1) {
            tempResult.patternSpots.addElement(Spots.EMPTYSPOT);
          } else {
            tempResult.patternSpots.addElement(Spots.EMPTYSPOT);
          }
        }

        double x, y;

        // c selects the gel: 0 resolves indices against the source spots and 1 against the target
        // spots, each with its own pair of region corners.
        for (int c = 0; c < 2; c++) {
          x = sio.recv_double();
          y = sio.recv_double();
          tempResult.regionPt1[c] = new DPoint(x, y);
          x = sio.recv_double();
          y = sio.recv_double();
          tempResult.regionPt2[c] = new DPoint(x, y);

          // The region indices are read inside the loop over c, so the wire order is gel 0's
          // corners and indices, then gel 1's corners and indices.
          if (regionSize > 0) {
            for (int i = 0; i < regionSize; i++) {
              index = sio.recv_int();
              if (index >= 0 && index < spots[c].size()) {
                tempResult.regionSpots[c].addElement(spots[c]
                    .elementAt(index));
              } else if (index == -1) {
                tempResult.regionSpots[c].addElement(Spots.EMPTYSPOT);
              } else {
                tempResult.regionSpots[c].addElement(Spots.EMPTYSPOT);
              }
            }
          }
        }

        elements.matches.addElement(tempResult);
      }

      // Match 0 of carolP.resultElements is selected only after all matches are stored.
      carolP.resultElements.setMatchIndex(0, false);
      return true;

    } else if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n");
    } else {
      throw new ServerException("Server answer undefined.\n");
    }

  }

  /**
   * setQueryP, delQueryP and nearest each send the coordinates as two doubles and return the int
   * the server answers with, without a status byte.
   */
  public int setQueryP(double x, double y) throws IOException, ServerException {
    sio.send_double(x);
    sio.send_double(y);
    return sio.recv_int();
  }

  public int delQueryP(double x, double y) throws IOException, ServerException {
    sio.send_double(x);
    sio.send_double(y);
    return sio.recv_int();
  }

  public int nearest(byte mode, double x, double y) throws IOException,
      ServerException {
    sio.send_double(x);
    sio.send_double(y);
    return sio.recv_int();
  }

  /**
   * The source index is sent before the target index, and no reply is read.
   */
  public void setLandmark(int sourceIndex, int targetIndex)
      throws IOException, ServerException {
    sio.send_int(sourceIndex);
    sio.send_int(targetIndex);
  }

  /**
   * The type is narrowed to a byte, so only its low eight bits reach the server.
   */
  public void deleteLandmark(int type, int index) throws IOException,
      ServerException {
    sio.send_byte((byte) type);
    sio.send_int(index);
  }

  /**
   * Sends the region in the same layout as setQueryRegion but reads no status byte afterwards.
   */
  public void setSearchRegion(QueryElements q) throws IOException,
      ServerException {

    DPoint ptDraw = new DPoint(0., 0.);
    DDimension dim = new DDimension(0., 0.);
    q.computeDrawRegion(ptDraw, dim, false);

    sio.send_double(ptDraw.x);
    sio.send_double(ptDraw.y);
    sio.send_double(ptDraw.x + dim.width);
    sio.send_double(ptDraw.y + dim.height);

  }

  public void deleteSearchRegion() throws IOException, ServerException {

  }

  /**
   * After OK the minimum intensity is sent and the server replies with spot indices; the draw list
   * is reset for that many entries, and indices outside the canvas's spot range are skipped
   * without an error.
   */
  public void getMinIntensitySpots(GelCanvas c, int minIntensity)
      throws IOException, ServerException {

    byte answer = sio.recv_byte();

    if (answer == OK) {
      sio.send_int(minIntensity);
      int size = checkCount(sio.recv_int(), 1);
      tempi = new int[size];
      sio.recv_ints(tempi, size);
      c.spots.newDrawSpots(size, 100);

      for (int i = 0; i < size; i++) {
        if (tempi[i] >= 0 && tempi[i] < c.spots.size()) {
          c.spots.addDrawSpot(tempi[i]);
        }
      }

    } else if (answer == NOTOK) {
      String message = sio.recv_string();
      throw new ServerException("Server error: \n" + message + "\n");
    } else {
      throw new ServerException("Server answer undefined.\n");
    }

  }

  /**
   * Returns the name of the image file the server produced, or null on abort. The handshake reads
   * a support byte (NOTOK means unsupported), sends the URL, then reads a status, a packet count,
   * one byte per packet (each answered with OK), a final status and the file name.
   */
  public String loadURL(String gifURL, GelCanvas canvas) throws IOException,
      ServerException {
    String errorString = "Image from URL not correctly loaded.";
    boolean abort = false;

    carolP.differences.showStatus("Connecting to server.");

    if (sio.recv_byte() == NOTOK)
      throw new ServerException("Not supported by server.");

    sio.send_string(gifURL);

    byte answer = sio.recv_byte();

    if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n"
          + errorString);

    } else if (answer != OK) {
      throw new ServerException("Server answer undefined.\n" + errorString);
    }

    // The packet count arrives as a single byte; a value read as negative runs no iterations.
    int packets = sio.recv_byte();

    for (byte i = 0; i < packets; i++) {

      // Progress is shown before each packet, so with 4 packets the status reads 0, 25, 50 and 75
      // percent.
      int percent = (int) (((double) i / (double) packets) * 100);
      carolP.differences.showStatus(percent + "% loaded.");

      // The packet byte itself is discarded; the server waits for the reply byte sent after it.
      sio.recv_byte();

      if (abort == true) {
        System.err.println("Aborting URL-load.");
        carolP.differences.showStatus("Aborting URL-load.");
        sio.send_byte(NOTOK);
        carolP.waitMessageCount = 1;
        carolP.lastMessage();
        return null;
      }
      sio.send_byte(OK);
    }
    answer = sio.recv_byte();

    String gifname = null;

    if (answer == NOTOK) {
      String message = sio.recv_string();

      throw new ServerException("Server error: \n" + message + "\n"
          + errorString);

    } else if (answer != OK) {
      throw new ServerException("Server answer undefined.\n" + errorString);
    }

    System.out.println("Reading gifname");
    gifname = sio.recv_string();
    System.out.println("gifname=" + gifname);

    return gifname;
  }

  /**
   * The two spot indices are sent in argument order, and no reply is read.
   */
  public void setMatch(int spot1, int spot2) throws IOException,
      ServerException {
    sio.send_int(spot1);
    sio.send_int(spot2);
  }

  /**
   * As in deleteLandmark, the type goes out as a single byte ahead of the index.
   */
  public void deleteMatch(int type, int index) throws IOException,
      ServerException {
    sio.send_byte((byte) type);
    sio.send_int(index);
  }

  /**
   * Sends the number of extensions, then reads the same sequence as extendMatch without a leading
   * status byte: table and history, conversion, and the four unmatched lists.
   */
  public void getMatchFromHistory(ResultElements elements) throws IOException,
      ServerException {

    sio.send_int(elements.numberOfExtensions);
    sendMatchingHistoryToClient(elements);
    elements.convertMatchingHistory();
    sendUnmatchedSpotsToClient(elements);
    elements.resultOps.quality.setText(String
        .valueOf(elements.matchingTable.length / 2));

  }

  /**
   * Reads from the server: n pairs as 2 * n ints into matchingTable, then a history length and
   * that many ints; a factor of 2 in checkCount keeps 2 * n from overflowing.
   */
  public void sendMatchingHistoryToClient(ResultElements element)
      throws IOException, ServerException {

    int n = checkCount(sio.recv_int(), 2);
    element.matchingTable = new int[2 * n];
    sio.recv_ints(element.matchingTable, 2 * n);

    int length = checkCount(sio.recv_int(), 1);
    element.history = new int[length];
    sio.recv_ints(element.history, length);

  }

  /**
   * Writes the layout that sendMatchingHistoryToClient reads: a pair count, the table ints, then
   * the history length and history ints; with a 7-int table, 3 pairs and 6 ints are sent.
   */
  public void sendMatchingHistoryToServer(ResultElements element)
      throws IOException, ServerException {
    int nMatchings = element.matchingTable.length / 2;

    sio.send_int(nMatchings);
    sio.send_ints(element.matchingTable, nMatchings * 2);

    int historyLength = element.history.length;

    sio.send_int(historyLength);
    sio.send_ints(element.history, historyLength);
  }

  /**
   * Reads four index lists in a fixed order: unmatched source lists 0 and 1, both resolved against
   * the source canvas spots, then unmatched target lists 0 and 1, resolved against the target
   * spots. Each list's size is applied before its indices are read; a size of zero or less reads
   * no indices, and an out-of-range index throws through checkIndex.
   */
  public void sendUnmatchedSpotsToClient(ResultElements element)
      throws IOException, ServerException {
    Spots spots[] = new Spots[2];
    spots[0] = carolP.canvasP[0].spots;
    spots[1] = carolP.canvasP[1].spots;

    int size = sio.recv_int();

    element.setSizeUnmatchedSource(size, 0);

    if (size > 0) {
      tempi = new int[size];
      // ind moves in step with i and is reset for each list, because the field is shared.
      ind = 0;
      sio.recv_ints(tempi, size);

      for (int i = 0; i < size; i++)
        element.unmatchedSourceSpots[0].addElement(spots[0]
            .elementAt(checkIndex(tempi[ind++], spots[0].size())));
    }

    size = sio.recv_int();

    element.setSizeUnmatchedSource(size, 1);

    if (size > 0) {
      tempi = new int[size];
      ind = 0;
      sio.recv_ints(tempi, size);

      for (int i = 0; i < size; i++)
        element.unmatchedSourceSpots[1].addElement(spots[0]
            .elementAt(checkIndex(tempi[ind++], spots[0].size())));
    }

    size = sio.recv_int();
    element.setSizeUnmatchedTarget(size, 0);

    if (size > 0) {
      tempi = new int[size];
      ind = 0;
      sio.recv_ints(tempi, size);

      for (int i = 0; i < size; i++)
        element.unmatchedTargetSpots[0].addElement(spots[1]
            .elementAt(checkIndex(tempi[ind++], spots[1].size())));
    }

    size = sio.recv_int();
    element.setSizeUnmatchedTarget(size, 1);

    if (size > 0) {
      tempi = new int[size];
      ind = 0;
      sio.recv_ints(tempi, size);

      for (int i = 0; i < size; i++)
        element.unmatchedTargetSpots[1].addElement(spots[1]
            .elementAt(checkIndex(tempi[ind++], spots[1].size())));
    }

  }

  /**
   * The gel number goes out before the regions, which SharedIO writes in its own format.
   */
  public void sendGelSeriesRegionsToServer(int gel, Regions regions)
      throws IOException, ServerException {
    sio.send_int(gel);
    shared.sendRegionsToServer(regions);
  }

  /**
   * The gel number goes out before the matching table and history.
   */
  public void sendGelSeriesMatchingToServer(int gel, ResultElements resultElem)
      throws IOException, ServerException {
    sio.send_int(gel);
    sendMatchingHistoryToServer(resultElem);
  }

  /**
   * After the gel count is sent, each byte from the server advances the progress bar by one; the
   * loop stops when that byte, read as unsigned, equals nrgels, so byte -56 counts as 200.
   */
  public void initGelSeries(int nrgels) throws IOException, ServerException {

    byte answer;

    sio.send_int(nrgels);

    progress = new Progress(comp, bounds, "Server load gel series");
    progress.setMaximum(nrgels);

    // the server reports each loaded gel until the count reaches nrgels
    do {

      answer = sio.recv_byte();
      progress.incProgress();
    } while ((answer & 0xff) != nrgels);

    progress.close();

  }

  /**
   * Uses the same spot format as initSource, but the gel is requested by number and no leading
   * status byte is read.
   */
  public void loadGelSeriesSpots(GelCanvas c, int gel) throws IOException,
      ServerException {

    sio.send_int(gel);

    int size = checkCount(sio.recv_int(), 3);
    tempd = new double[3 * size];
    tempi = new int[size];

    sio.recv_doubles(tempd, 3 * size);
    sio.recv_ints(tempi, size);

    int j = 0;

    for (int i = 0; i < size; i++) {
      double x = tempd[j++];
      double y = tempd[j++];
      double sd = tempd[j++];

      int id = tempi[i];

      c.spots.addSpot(x, y, sd, id);
    }

    double x_min = sio.recv_double();
    double y_min = sio.recv_double();
    double w = sio.recv_double();
    double h = sio.recv_double();

    c.spots.setBoundingBox(x_min, y_min, w, h);
  }

  /**
   * A zero byte from the server means the gel has no stored matching, so both global match lists
   * are sized to zero and false is returned; otherwise the matching and unmatched lists are read
   * as in extendMatch.
   */
  public boolean loadGelSeriesMatch(ResultElements element, int remote_gel)
      throws IOException, ServerException {

    sio.send_int(remote_gel);
    byte matchingExists = sio.recv_byte();

    if (matchingExists == 0) {
      element.setSizeGlobalMatches(0);
      element.setSizeOldGlobalMatches(0);
      return false;
    }

    sendMatchingHistoryToClient(element);
    element.convertMatchingHistory();
    sendUnmatchedSpotsToClient(element);
    element.resultOps.quality.setText(String
        .valueOf(element.matchingTable.length / 2));

    return true;
  }

  /**
   * After the server finishes the automatic matching, it sends one matching per non-master gel.
   * Gel 0's file names stay on canvas 0, and each gel i from 1 up is set on canvas 1 before its
   * matching is read and saved to matchFileName[i - 1].
   */
  public void GelSeriesAutoMatch(ResultElements resultElements, int nrGels)
      throws IOException, ServerException {
    byte answer;

    int i;

    sio.send_int(nrGels);

    progress = new Progress(comp, bounds, "Server automatic matching");
    // Maximum is 7 * (nrGels - 1); for 4 gels that is 21. The server reports absolute progress
    // values as unsigned bytes, and the loop ends when it reports this maximum.
    progress.setMaximum((nrGels - 1) * 2 + (nrGels - 1) * 5);

    do {
      answer = sio.recv_byte();
      // The server reports absolute progress values, so the bar is set to each value rather than
      // incremented.
      progress.setProgress(answer & 0xff);
    } while ((answer & 0xff) != (nrGels - 1) * 2 + (nrGels - 1) * 5);
    progress.close();

    progress = new Progress(comp, bounds, "Getting matchings");
    progress.setMaximum(nrGels - 1);

    String prefix = carolP.mainPanel.menu.gelseries.seriesdir;

    resultElements.carolP.canvasP[0].gifname = prefix
        + carolP.mainPanel.menu.gelseries.gifFileName[0];
    resultElements.carolP.canvasP[0].spotfilename = prefix
        + carolP.mainPanel.menu.gelseries.spotFileName[0];

    for (i = 1; i < nrGels; i++) {
      resultElements.carolP.canvasP[1].gifname = prefix
          + carolP.mainPanel.menu.gelseries.gifFileName[i];
      resultElements.carolP.canvasP[1].spotfilename = prefix
          + carolP.mainPanel.menu.gelseries.spotFileName[i];
      progress.incProgress();

      sendMatchingHistoryToClient(resultElements);
      resultElements.SaveGlobalMatch(prefix
          + carolP.mainPanel.menu.gelseries.matchFileName[i - 1]);
    }
    progress.close();
  }

  /**
   * Sends the gel count and the master image's width and height, then copies the master image and
   * the master spot file to the client under fixed remote names, each with its own status text.
   */
  public void GelSeriesMasterGelStart(int nrgels) throws IOException,
      ServerException {

    sio.send_int(nrgels);

    sio.send_int(carolP.canvasP[0].gifImage.getWidth(null));
    sio.send_int(carolP.canvasP[0].gifImage.getHeight(null));

    String localfn = carolP.carolFrame.menu.gelseries.seriesdir
        + carolP.carolFrame.menu.gelseries.masterGifFileName;
    String remotefn = "master.gif";
    String status = "Copy master gel to client";

    shared.copyFileToClient(remotefn, localfn, status);

    localfn = carolP.carolFrame.menu.gelseries.seriesdir
        + carolP.carolFrame.menu.gelseries.masterSpotFileName;
    remotefn = "master.spot";
    status = "Copy master spots to client";

    shared.copyFileToClient(remotefn, localfn, status);

  }

  public void GelSeriesMasterGelExit() throws IOException, ServerException {
  }

  /**
   * The gel number is sent, then that gel's matching is read into carolP.resultElements.
   */
  public void sendMasterMatchToClient(int gel) throws IOException,
      ServerException {

    sio.send_int(gel);
    sendMatchingHistoryToClient(carolP.resultElements);
  }

  /**
   * The master regions, loaded from the master spot file, are sent first. Then nrgels - 1
   * matchings follow, each loaded from its file into carolP.resultElements and sent at once, so
   * the result elements end up holding the last file's matching.
   */
  public void sendMasterMatchToServer() throws IOException, ServerException {

    Regions regions = new Regions();
    regions.load(carolP.mainPanel.menu.gelseries.seriesdir
        + carolP.mainPanel.menu.gelseries.masterSpotFileName);
    shared.sendRegionsToServer(regions);

    // A series of 5 gels sends 4 matchings.
    int nmaster = carolP.mainPanel.menu.gelseries.nrgels - 1;

    sio.send_int(nmaster);

    for (int i = 0; i < nmaster; i++) {

      LocalIO.loadMatchingHistory(carolP.mainPanel.menu.gelseries.seriesdir
          + carolP.mainPanel.menu.gelseries.masterMatchFileName[i],
          carolP.resultElements);
      sendMatchingHistoryToServer(carolP.resultElements);
    }
  }

}
