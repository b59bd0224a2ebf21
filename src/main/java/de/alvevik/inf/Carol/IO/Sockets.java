/*
 * Client end of a blocking socket protocol in which every value moves in lock-step with one-byte
 * acknowledgements. The constructor connects and writes one byte asking for reversed or normal
 * byte order. Each public send writes its payload, waits for the peer's ack, then sends its own;
 * each public receive does the same in the other order, sending its ack first. Arrays are cut into
 * rounds that fit the buffers held in fields, and every call shares those buffers. Ints and
 * doubles travel in the big-endian form of DataOutputStream and DataInputStream.
 */
package de.alvevik.inf.Carol.IO;

import de.alvevik.inf.Carol.Matching.CarolP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class Sockets
{
  /**
   * When true, each operation prints a trace of what it sends or receives to standard output.
   */
  boolean VERBOSE = false;
  /**
   * Serves both as the stream buffer size and as the byte budget of one round: a byte round
   * carries 16384 bytes, an int round 16384 / 4 = 4096 ints and a double round 16384 / 8 = 2048
   * doubles.
   */
  static int BUFFSIZE = 16384;
  static int SIZEOFINT = 4;
  static int SIZEOFDOUBLE = 8;
  /**
   * data receives raw socket reads and buff gathers a whole round before it is decoded or copied
   * out; each holds 8 * 16384 = 131072 bytes.
   */
  byte data[] ,buff[] ;
  int intBuff[];
  double doubleBuff[];

  int port;
  String host;
  Socket sock;
  /**
   * Per-round element limits, set in the constructor from BUFFSIZE and the element size.
   */
  int maxchar, maxint, maxdouble;
  BufferedInputStream input;
  BufferedOutputStream output;
  
  // constructor open client socket (request reversed bytes=1, normal=0)
  public Sockets(int port, String host,int reversebytes) throws IOException
  {
    this.port = port;
    this.host = host;

    try
    {
      // Connect failures print a message and end the JVM with status 1 instead of throwing to the
      // caller.
      sock = new Socket(InetAddress.getByName(this.host), this.port);
      input = new BufferedInputStream(sock.getInputStream(), BUFFSIZE);
      output = new BufferedOutputStream(sock.getOutputStream(), BUFFSIZE);
    }
    catch(IOException e)
    {
      System.out.println( "Could not find server!");
      System.exit(1);
    }
    buff = new byte[SIZEOFDOUBLE*BUFFSIZE];
    data = new byte[SIZEOFDOUBLE*BUFFSIZE];

    intBuff = new int[BUFFSIZE];
    doubleBuff = new double[BUFFSIZE];

    // With BUFFSIZE 16384 these give maxchar 16384, maxint 4096 and maxdouble 2048.
    maxchar = BUFFSIZE;
    maxint = BUFFSIZE / SIZEOFINT;
    maxdouble = BUFFSIZE / SIZEOFDOUBLE;

    if (VERBOSE) System.out.println( "Client: opening socket to " + host + " on port " + this.port);

    // Request byte reversal or no reversal
    output.write(reversebytes);
    // The flush pushes out the single order byte (write(int) keeps only its low eight bits) before
    // any other traffic; no ack pair follows this byte.
    output.flush();
    if (VERBOSE) if (reversebytes==1) System.out.println ("Client:  requested reversed bytes");
                 else                 System.out.println ("Client:  requested normal byte order");
  }

  //---------------------- PRIMATIVE TYPE FUNCTIONS ------------------------------

  // Sending 1 string
  public void send_string(String s) throws IOException
  {
    // Each char is cast to byte, which keeps only its low eight bits, so only chars up to 255
    // arrive unchanged; a zero byte marks the end of the string.
    ByteArrayOutputStream b = new ByteArrayOutputStream(s.length()+1);
    DataOutputStream d = new DataOutputStream(b);
    
    for (int i = 0; i < s.length(); i++) 
           d.write( (byte) s.charAt(i) );
    d.write(0);
    output.write(b.toByteArray(),0, b.size());
    output.flush();
    
    if (VERBOSE) System.out.println( "Client: sending '" + s + "'");
    // The sender waits for the peer's ack before sending its own; the receive methods use the
    // opposite order so the two sides pair up.
    recv_ack();
    send_ack();
  }

  // Sending 1 byte
  public void send_byte(byte b) throws IOException
  {
    if (VERBOSE) System.out.print( "Client: sending 1 byte: " + b);

    byte[] buff = new byte[1];
    buff[0] = b;

    output.write(buff,0, 1);
    output.flush();
    if (VERBOSE) System.out.println("");

    recv_ack();
    send_ack();
  }

  // Sending many bytes (maybe more than buffer size)
  public void send_bytes(byte[] p, int size2send, CarolP carol, Progress progress) throws IOException
  {
    int index = 0;
    // Rounds are size / BUFFSIZE + 1. For example, 40000 bytes give 2 + 1 = 3 rounds of 16384,
    // 16384 and 7232 bytes; 32768 give 3 rounds, the last of 0 bytes; 0 bytes give one empty
    // round.
    int totalRounds = (int) ((double) size2send / (double) BUFFSIZE) + 1;

    if (VERBOSE)
    {
      System.out.print( "Client: sending " + size2send + " bytes: ");
      for (int i = 0; i < size2send; i++)
      {
        System.out.print(p[i] + " ");
      }
    }
    if(carol != null)
      carol.differences.showStatus("0% sent.");
    if(progress != null)
      progress.setMaximum(totalRounds);

    //Send array in packets or whole array
    for (int i = 0; i < (totalRounds - 1); i++)
    {
      if (VERBOSE)
      {
        System.out.print( "Client: sending " + i + " round of bytes: ");
        for (int j = 0; j < BUFFSIZE; j++)
        {
          System.out.print(p[i * BUFFSIZE + j] + " ");
        }
        System.out.println("");
      }
      // Sends the full rounds straight from the caller's array at index, without copying them.
      output.write(p, index, BUFFSIZE);
      output.flush();
      
      if(progress != null)
         progress.incProgress();
      if(carol != null)
         carol.differences.showStatus((int)(100.0 * i / totalRounds) + "% sent.");

      index += BUFFSIZE;
    }

    if (VERBOSE)
    {
      System.out.print( "Client: sending last round of bytes: ");
      for (int i = 0; i < (size2send - ((totalRounds - 1) * BUFFSIZE)); i++)
      {
        System.out.print(p[(totalRounds - 1) * BUFFSIZE + i] + " ");
      }
      System.out.println("");
    }
    
    // The last round carries whatever remains after the full rounds and may be empty.
    output.write(p, index, size2send - ((totalRounds - 1) * BUFFSIZE));
    output.flush();
    if(progress != null)
       progress.incProgress();

    if(carol != null)
       carol.differences.showStatus("100% sent.");
    if (VERBOSE) System.out.println();
    // Only one ack pair is exchanged for the whole array, after the last round.
    recv_ack();
    send_ack();
  }

  // Sending 1 int
  public void send_int(int i) throws IOException
  {
    int[] buff = new int[1];
    buff[0] = i;
    // A single int goes out as four big-endian bytes, followed by one ack pair.
    send_sub_ints(buff, 1);
    recv_ack();
    send_ack();
  }

  // Sending many ints (maybe more than buffer size)
  public void send_ints(int[] p, int size2send) throws IOException
  {
      send_ints(p, size2send, null);
  }
  public void send_ints(int[] p, int size2send, Progress progress) throws IOException
  {
    int index = 0;
    // With maxint 4096, 10000 ints give 10000 / 4096 + 1 = 3 rounds: 4096, 4096 and 1808 ints.
    int totalRounds = (int) ((double) size2send / (double)maxint) + 1;
    if (progress != null)
        progress.setMaximum(totalRounds);

    //Send array in packets or whole array
    for (int i = 0; i < (totalRounds - 1); i++)
    {
      for (int j = 0; j < maxint; j++)
      {
        // Each round is copied into the shared intBuff because send_sub_ints encodes from the
        // start of its array.
        intBuff[j] = p[index++];
      }
      send_sub_ints(intBuff, maxint);
      if (progress != null)
          progress.incProgress();
    }

    // The remainder after the full rounds; 0 when the count is a multiple of maxint.
    int size = size2send - ((totalRounds - 1) * maxint);
    for (int i = 0; i < size; i++)
    {
      intBuff[i] = p[index++];
    }
    send_sub_ints(intBuff, size);
    if (progress != null)
        progress.incProgress();
    // One ack pair covers the whole array, not each round.
    recv_ack();
    send_ack();
  }

  // Sending 1 double
  public void send_double(double p) throws IOException
  {
      double[] buff = new double[1];
      buff[0] = p;
      send_sub_doubles(buff, 1);
      recv_ack();
      send_ack();
  }

  public void send_doubles(double[] p, int size2send) throws IOException
  {
    int index = 0;
    // Same rounding as send_ints but with maxdouble 2048, so 5000 doubles go as 2048, 2048 and
    // 904, and without progress reporting.
    int totalRounds = (int) ((double) size2send / (double)maxdouble) + 1;

    //Send array in packets or whole array
    for (int i = 0; i < (totalRounds - 1); i++)
    {
      for (int j = 0; j < maxdouble; j++)
      {
        doubleBuff[j] = p[index++];
      }
      send_sub_doubles(doubleBuff, maxdouble);
    }

    int size = size2send - ((totalRounds - 1) * maxdouble);
    for (int i = 0; i < size; i++)
    {
      doubleBuff[i] = p[index++];
    }
    send_sub_doubles(doubleBuff, size);

    recv_ack();
    send_ack();
  }



  // Recieving 1 string
  public String recv_string() throws IOException
  {
    // Characters are appended one by one until the zero terminator.
    String s = new String("");
    int c;

    // Reads single bytes up to a zero byte. Each byte becomes one char with no charset decoding.
    // A connection that ends before the zero byte throws EOFException.
    while ( (c = input.read()) != 0)
    {
      if (c < 0)
        throw new EOFException("Connection closed in the middle of a string.");
      s += String.valueOf((char) c);
    }
    if (VERBOSE) System.out.println( "Client: recv\'d '" + s + "'");
    send_ack();
    recv_ack();

    return s;
  }

  // Recieving 1 byte
  public byte recv_byte() throws IOException
  {
     // read fills data with whatever bytes are ready, up to its length; only data[0] is returned,
     // and n above 1 only prints a warning.
     int n = input.read(data);
     if (n < 0)
       throw new EOFException("Connection closed.");
     if (n > 1)
       System.out.println("Sending more then 1 byte!");

     if (VERBOSE)
     {
       System.out.print("Client: received 1 byte - " + data[0]);
       System.out.println("");
     }

    send_ack();
    recv_ack();
    return (data[0]);
  }

  /**
   * Gathers exactly size bytes into p, because one read may return fewer bytes than asked; a
   * closed stream throws EOFException.
   */
  private int recv_sub_bytes(byte[] p, int size) throws IOException
  {
    int read = 0;
    int needed_size2read = 0;

    if(size > BUFFSIZE)System.out.println("Recieving more bytes then will fit in buffer!");

    while (read < size)
    {
      // Each pass asks only for the bytes still missing, so it never reads past this round.
      needed_size2read = input.read(data, 0, size-read);
      if (needed_size2read < 0)
        throw new EOFException("Connection closed.");

      // The chunk landed at the start of data and is copied to offset read in p.
      for (int i = read; i < read + needed_size2read; i++)
        p[i] = data[i - read];

      read += needed_size2read;
    }

    if (VERBOSE)
    {
      System.out.print("Client: received " + size + " bytes - ");
      for (int i = 0; i < size; i++)
        System.out.print(p[i] + " ");

      System.out.println("");
    }
    return size;
  }

  // Recieving many bytes
  public void recv_bytes(byte[] p, int size2recieve, Progress progress) throws IOException
  {
    // Same rounding as send_bytes, with maxchar 16384 bytes per round.
    int totalRounds = (int) ((double) size2recieve / (double) maxchar) + 1;
    int pos = 0;
    if (progress != null)
        progress.setMaximum(totalRounds);
    for (int i = 0; i < (totalRounds - 1); i++)
    {
      // Each round lands in the shared buff and is then copied to p at pos.
      recv_sub_bytes(buff, maxchar);
      if(progress != null)
          progress.incProgress();
      for (int k = 0; k < maxchar; k++)
      {
        p[pos++] = buff[k];
      }
    }

    int size = size2recieve - ((totalRounds - 1) * maxchar);
    recv_sub_bytes(buff, size);

    if(progress != null)
        progress.incProgress();

    for (int i = 0; i < size; i++)
      p[pos++] = buff[i];

    // The receiver sends its ack first and then waits, mirroring the sender's order.
    send_ack();
    recv_ack();
  }

  // Recieving 1 int
  public int recv_int() throws IOException
  {
    int[] buff = new int[1];
    recv_sub_ints(buff, 1);
    send_ack();
    recv_ack();

    return buff[0];
  }

  // Recieve many ints
  public void recv_ints(int[] p, int size2recieve) throws IOException
  {
    recv_ints(p, size2recieve, null);
  }
  public void recv_ints(int[] p, int size2recieve, Progress progress) throws IOException
  {
    // With maxint 4096, 9000 ints come in as 4096, 4096 and 808.
    int totalRounds = (int) ((double) size2recieve / (double) maxint) + 1;
    int pos = 0;
    if (progress != null)
        progress.setMaximum(totalRounds);
    for (int i = 0; i < (totalRounds - 1); i++)
    {
      recv_sub_ints(intBuff, maxint);
      for (int k = 0; k < maxint; k++)
      {
        p[pos++] = intBuff[k];
      }
      if (progress != null)
          progress.incProgress();
    }

    int size = size2recieve - ((totalRounds - 1) * maxint);
    // The final, possibly empty, round is always read so that the ack pair that follows stays in
    // step with the sender.
    recv_sub_ints(intBuff, size);
    if (progress != null)
        progress.incProgress();
    for (int i = 0; i < size; i++)
      p[pos++] = intBuff[i];

    send_ack();
    recv_ack();
  }

  // Recieving 1 double
  public double recv_double() throws IOException
  {
    double[] buff = new double[1];
    recv_sub_doubles(buff, 1);
    send_ack();
    recv_ack();

    return buff[0];
  }

  // Recieving many doubles
  public void recv_doubles(double[] p, int size2recieve) throws IOException
  {
    // Same rounding as recv_ints with maxdouble 2048, and no progress reporting.
    int totalRounds = (int) ((double) size2recieve / (double) maxdouble) + 1;
    int pos = 0;

    for (int i = 0; i < (totalRounds - 1); i++)
    {
      recv_sub_doubles(doubleBuff, maxdouble);
      for (int k = 0; k < maxdouble; k++)
      {
        p[pos++] = doubleBuff[k];
      }
    }

    int size = size2recieve - ((totalRounds - 1) * maxdouble);
    recv_sub_doubles(doubleBuff, size);

    for (int i = 0; i < size; i++)
      p[pos++] = doubleBuff[i];

    send_ack();
    recv_ack();
  }

  // Close socket
  public void closesocket() throws IOException
  {
    // Closing the socket also closes its input and output streams.
    sock.close();
    if (VERBOSE) System.out.println( "Client: closing socket");
  }

  // Sending internal ints
  private void send_sub_ints(int[] p, int size2send) throws IOException
  {
    // Going over the round limit ends the JVM with status 0; the public array methods stay within
    // it by cutting data into rounds.
    if (size2send > maxint)
    {
      System.out.println("Send more ints then will fit in buffer !");
      System.exit(0);
    }

    if (VERBOSE) System.out.print( "Client: sending " + size2send + " ints: ");

    // writeInt emits four big-endian bytes, so 1 becomes 00 00 00 01.
    ByteArrayOutputStream bo = new ByteArrayOutputStream(size2send * SIZEOFINT);
    DataOutputStream d = new DataOutputStream(bo);

    for (int i = 0; i < size2send; i++)
    {
      d.writeInt(p[i]);
      if (VERBOSE) System.out.print(p[i] + " ");
    }
    // The encoded round goes out in one write and is flushed at once; no ack is exchanged here, so
    // the public callers do that.
    output.write(bo.toByteArray(), 0, bo.size());
    output.flush();

    if (VERBOSE) System.out.println( "");

  }

  // Sending internal doubles
  private void send_sub_doubles(double[] p, int size2send) throws IOException
  {
    // Same limit rule as send_sub_ints, using maxdouble.
    if (size2send > maxdouble)
    {
      System.out.println("Send more doubles then will fit in buffer !");
      System.exit(0);
    }

    if (VERBOSE) System.out.print( "Client: sending " + size2send + " doubles: ");

    // writeDouble emits the eight bytes of the IEEE 754 bit pattern, high byte first.
    ByteArrayOutputStream bo = new ByteArrayOutputStream(size2send * SIZEOFDOUBLE);
    DataOutputStream d = new DataOutputStream(bo);

    for (int i = 0; i < size2send ; i++)
    {
      d.writeDouble(p[i]);
      if (VERBOSE) System.out.print(p[i] + " ");
    }
    output.write(bo.toByteArray(), 0, bo.size());
    output.flush();

    if (VERBOSE) System.out.println( "");
  }

  // Recieving internal ints
  private int recv_sub_ints(int[] p, int size) throws IOException
  {
    /*
     Documentation:

       Encoding of data:
        1 int -> 4 bytes
        1 byte -> 1 char

       To send:
        1 String (+ '\0' as termination char)

       To recieve:
        1 String (terminated by '\0' char), each int will be send as 4 bytes

       */


    int read = 0;
    int needed_size2read = 0;



    if(size > maxint)System.out.println("Receiving more ints then will fit in buffer!");

    // Loops until size * 4 bytes are gathered into buff, since a read may return only part of a
    // round.
    while (read < (size * SIZEOFINT))
    {
      needed_size2read = input.read(data, 0, size * SIZEOFINT - read);
      if (needed_size2read < 0)
        throw new EOFException("Connection closed.");
      for (int i = read; i < read + needed_size2read; i++)
        buff[i] = data[i - read];

      read += needed_size2read;
    }

    // Decoding starts at buff[0] and uses only the first size * 4 bytes just filled.
    ByteArrayInputStream bi = new ByteArrayInputStream(buff);
    DataInputStream d = new DataInputStream(bi);

    for (int i = 0; i < size; i++)
    {
      p[i] = d.readInt();
    }

    if (VERBOSE)
    {
      System.out.print("Client: received " + size + " ints - ");
      for (int i = 0; i < size; i++)
        System.out.print(p[i] + " ");
      System.out.println("");
    }
    return size;
  }

  // Recieving internal doubles
  private int recv_sub_doubles(double[] p, int size) throws IOException
  {
    int read = 0;
    int needed_size2read = 0;

    if(size > maxdouble)System.out.println("Receiving more doubles then will fit in buffer!");

    // Same gathering loop as recv_sub_ints, with eight bytes per double.
    while (read < (size * SIZEOFDOUBLE))
    {
      needed_size2read = input.read(data, 0, size*SIZEOFDOUBLE - read);
      if (needed_size2read < 0)
        throw new EOFException("Connection closed.");

      for (int i = read; i < read + needed_size2read; i++)
        buff[i] = data[i - read];

      read += needed_size2read;
    }

    // Only the first size * 8 bytes of buff belong to this round.
    ByteArrayInputStream bi = new ByteArrayInputStream(buff);
    DataInputStream d = new DataInputStream(bi);

    for (int i = 0; i < size; i++)
    {
      p[i] = d.readDouble();
    }

    if (VERBOSE)
    {
      System.out.print("Client: received " + size + " doubles - ");
      for (int i = 0; i < size; i++)
        System.out.print(p[i] + " ");
      System.out.println("");
    }
    return size;
  }

  // Sending acknowledged = 0
  private void send_ack() throws IOException
  {
    // Every ack is a single zero byte.
    int ack=0;

    if (VERBOSE) System.out.println("Sending ack...");
    output.write(ack);
    output.flush();
  }

  // Recieving acknowledged
  private void recv_ack() throws IOException
  {
    if (VERBOSE) System.out.println("Waiting for ack...");
    // Blocks until the peer's ack byte arrives; its value is not checked.
    input.read();
    if (VERBOSE) System.out.println("Ack recieved.");
  }

}
