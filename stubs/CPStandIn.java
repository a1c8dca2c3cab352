/*
 * Stand-in for the IT communication processor (CP) and its S7 PLC, which this machine lacks.
 * A plain HTTP server that answers the requests of the project's code (see the README) from
 * its own memory, its settings (cp.properties), its user table (users.txt) and its symbol text
 * (symbols.txt), and serves the applet pages and the built jar.
 *
 * Run:  java -cp target/classes stubs/CPStandIn.java [folder]   (folder defaults to stubs)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.allevel.simaticnet.itcp.api.CLDEScrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CPStandIn
{
  /** The settings; a caller may change them before start(). */
  public final Properties settings = new Properties();
  /** The user table, one String[] { name, password, rights in hex } a user; a caller may change it. */
  public final Vector<String[]> users = new Vector<String[]>();

  private final File folder;
  private final Hashtable<String, byte[]> memory = new Hashtable<String, byte[]>();
  private HttpServer server;

  public CPStandIn(File folder) throws IOException
  {
    this.folder = folder;
    try (InputStream in = new FileInputStream(new File(folder, "cp.properties"))) {
      settings.load(in);
    }
    for (String line : lines("users.txt"))
      users.addElement(line.split("\t", -1));
  }

  public static void main(String[] args) throws IOException
  {
    CPStandIn cp = new CPStandIn(new File(args.length > 0 ? args[0] : "stubs"));
    cp.start();
    System.out.println("CP stand-in on port " + cp.settings.getProperty("port")
      + ", CPU at rack " + cp.settings.getProperty("rack") + " slot " + cp.settings.getProperty("slot"));
  }

  public void start() throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(Integer.parseInt(settings.getProperty("port"))), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  public void stop()
  {
    server.stop(0);
  }

  /** Bytes of the PLC memory: area code (0x81 I, 0x82 Q, 0x83 M, 0x84 DB, 0x1C C, 0x1D T), DB number. */
  public synchronized byte[] memory(int area, int db)
  {
    String key = area + "/" + db;
    if (memory.get(key) == null)
      memory.put(key, new byte[Integer.parseInt(settings.getProperty("memory"))]);
    return memory.get(key);
  }

  private Vector<String> lines(String name) throws IOException
  {
    Vector<String> lines = new Vector<String>();
    for (String line : Files.readAllLines(new File(folder, name).toPath(), java.nio.charset.StandardCharsets.ISO_8859_1))
      if (line.length() > 0 && !line.startsWith("#"))
        lines.addElement(line);
    return lines;
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath();
    byte[] request = exchange.getRequestBody().readAllBytes();
    byte[] reply = null;
    String[] part = path.split("/");
    if (path.equals("/__S7Sys/itsdb/bin"))
      reply = buildRightsTable();
    else if (path.startsWith("/__S7Sys/") && part.length == 8 && part[4].equals("rs")) {
      int rack = Integer.parseInt(part[5]), slot = Integer.parseInt(part[6]);
      boolean cpu = rack == Integer.parseInt(settings.getProperty("rack"))
        && slot == Integer.parseInt(settings.getProperty("slot"));
      if (cpu || (rack == 0 && slot == 0))
        reply = answer(request);
    }
    else if (path.equals("/SYS/SYMBOLS.ZIP"))
      reply = symbolsZip();
    else
      reply = staticFile(path);
    if (reply == null) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    exchange.sendResponseHeaders(200, reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }

  private byte[] staticFile(String path) throws IOException
  {
    for (String dir : settings.getProperty("files").split(",")) {
      File file = new File(new File(folder, dir.trim()), path);
      if (file.isFile())
        return Files.readAllBytes(file.toPath());
    }
    return null;
  }

  private byte[] symbolsZip() throws IOException
  {
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      out.putNextEntry(new ZipEntry("SYMBOLS.TXT"));
      for (String line : lines("symbols.txt"))
        out.write((line + "\r\n").getBytes("ISO-8859-1"));
    }
    return zip.toByteArray();
  }

  /**
   * The SDB image of the user table: H at 36, AC 88 at 38, 86 00 at 40, entries from 36+H.
   * An entry: 01, 00, length (little endian), name length, name, password length, password
   * (DES of password and rights bits, upper case), rights low byte, high byte.
   */
  private byte[] buildRightsTable() throws IOException
  {
    ByteArrayOutputStream sdb = new ByteArrayOutputStream();
    sdb.write(new byte[36]);
    sdb.write(new byte[] { 8, 0, (byte)0xAC, (byte)0x88, (byte)0x86, 0, 0, 0 });
    for (String[] user : users) {
      int rights = Integer.parseInt(user[2], 16);
      StringBuffer bits = new StringBuffer(user[1]);
      for (int i = 0; i < 16; i++)
        bits.append((rights & (1 << i)) != 0 ? '1' : '0');
      byte[] name = user[0].getBytes("ISO-8859-1");
      byte[] password = CLDEScrypt.encryptPassword(bits.toString()).toUpperCase().getBytes("ISO-8859-1");
      int length = 8 + name.length + password.length;
      sdb.write(new byte[] { 1, 0, (byte)length, (byte)(length >> 8), (byte)name.length });
      sdb.write(name);
      sdb.write(password.length);
      sdb.write(password);
      sdb.write(new byte[] { (byte)rights, (byte)(rights >> 8) });
    }
    return sdb.toByteArray();
  }

  /** Answers one request PDU: header 32 RT 00 00 RR RR PL PL DL DL, then param and data. */
  private byte[] answer(byte[] pdu) throws IOException
  {
    int paramLength = word(pdu, 6);
    byte[] param = slice(pdu, 10, paramLength);
    byte[] data = slice(pdu, 10 + paramLength, word(pdu, 8));
    ByteArrayOutputStream replyParam = new ByteArrayOutputStream();
    ByteArrayOutputStream replyData = new ByteArrayOutputStream();
    if (pdu[1] == 7) {
      replyParam.write(new byte[] { 0, 1, 0x12, 8, 0x12, (byte)0x84, 1, 1, 0, 0, 0, 0 });
      systemStatusList(word(data, 4), replyData);
      return pdu(7, pdu, replyParam.toByteArray(), replyData.toByteArray(), -1);
    }
    // Only read (4) and write (5) are served; any other function, block upload included, gets this
    // one refusal. A real S7 CPU also serves uploads and further functions.
    if (param[0] != 4 && param[0] != 5)
      // uploads and anything else: block not available
      return pdu(3, pdu, new byte[0], new byte[0], 0xD209);
    replyParam.write(param, 0, 2);
    int items = param[1] & 0xFF;
    int at = 0;
    for (int i = 0; i < items; i++) {
      byte[] item = slice(param, 2 + 12 * i, 12);
      int type = item[3] & 0xFF, count = word(item, 4), db = word(item, 6), area = item[8] & 0xFF;
      int address = ((item[9] & 0xFF) << 16) + ((item[10] & 0xFF) << 8) + (item[11] & 0xFF);
      int bits = type == 1 ? count : count * bitsOf(type);
      int bytes = (bits + 7) / 8;
      boolean timerOrCounter = area == 0x1C || area == 0x1D;
      int offset = timerOrCounter ? address * 2 : address / 8;
      byte[] mem = (area >= 0x81 && area <= 0x84 || timerOrCounter) && (area == 0x84) == (db > 0)
        ? memory(area, db) : null;
      int result = mem == null ? 0x0A : bitsOf(type) == 0 || offset + bytes > mem.length ? 0x05 : 0xFF;
      if (param[0] == 4) {
        if (result != 0xFF) {
          replyData.write(new byte[] { (byte)result, 0, 0, 0 });
          continue;
        }
        byte[] value = new byte[bytes];
        synchronized (this) {
          for (int b = 0; b < bits && type == 1; b++)
            if ((mem[(address + b) / 8] & (1 << ((address + b) % 8))) != 0)
              value[b / 8] |= 1 << (b % 8);
          if (type != 1)
            System.arraycopy(mem, offset, value, 0, bytes);
        }
        int transport = type == 1 ? 3 : type == 5 || type == 7 ? 5 : type == 8 ? 7 : type == 3 || timerOrCounter ? 9 : 4;
        int length = transport == 7 || transport == 9 ? bytes : bits;
        replyData.write(new byte[] { (byte)0xFF, (byte)transport, (byte)(length >> 8), (byte)length });
        replyData.write(value);
        if (bytes % 2 != 0 && i < items - 1)
          replyData.write(0);
      }
      else {
        int transport = data[at + 1] & 0xFF, length = word(data, at + 2);
        int size = transport == 3 || transport == 4 || transport == 5 ? (length + 7) / 8 : length;
        byte[] value = slice(data, at + 4, size);
        at += 4 + size + (length % 2);
        if (result == 0xFF && size != bytes)
          result = 0x07;
        if (result == 0xFF) {
          synchronized (this) {
            for (int b = 0; b < bits && type == 1; b++)
              if ((value[b / 8] & (1 << (b % 8))) != 0)
                mem[(address + b) / 8] |= 1 << ((address + b) % 8);
              else
                mem[(address + b) / 8] &= ~(1 << ((address + b) % 8));
            if (type != 1)
              System.arraycopy(value, 0, mem, offset, bytes);
          }
        }
        replyData.write(result);
      }
    }
    return pdu(3, pdu, replyParam.toByteArray(), replyData.toByteArray(), 0);
  }

  /** Bits of one element of a transfer type; 0 for a type this PLC does not know. */
  private static int bitsOf(int type)
  {
    switch (type) {
      case 1: return 1;
      case 2: case 3: return 8;
      case 4: case 5: case 0x1C: case 0x1D: return 16;
      case 6: case 7: case 8: return 32;
      default: return 0;
    }
  }

  /** SZL 0111 identification, 0424 state, 0019 LEDs; reply data FF 09 NN NN id index size count records. */
  private void systemStatusList(int id, ByteArrayOutputStream out) throws IOException
  {
    int state = state();
    ByteArrayOutputStream records = new ByteArrayOutputStream();
    int size;
    if (id == 0x0111) {
      size = 28;
      StringBuffer order = new StringBuffer(settings.getProperty("order"));
      while (order.length() < 20)
        order.append(' ');
      records.write(new byte[] { 0, 1 });
      records.write(order.substring(0, 20).getBytes("ISO-8859-1"));
      records.write(new byte[] { 0, 0, 0, 1, 0, 1 });
    }
    else if (id == 0x0424) {
      size = 20;
      byte[] record = new byte[20];
      record[3] = (byte)state;
      records.write(record);
    }
    else if (id == 0x0019) {
      size = 4;
      records.write(new byte[] { 0, 1, (byte)(state == 0x0D ? 1 : 0), 0 });
      records.write(new byte[] { 0, 4, (byte)(state == 8 ? 1 : 0), 0 });
      records.write(new byte[] { 0, 5, (byte)(state == 3 || state == 4 ? 1 : 0), 0 });
    }
    else {
      out.write(new byte[] { 0x0A, 0, 0, 0 });
      return;
    }
    int length = 8 + records.size();
    out.write(new byte[] { (byte)0xFF, 9, (byte)(length >> 8), (byte)length,
      (byte)(id >> 8), (byte)id, 0, (byte)(id == 0x0111 ? 1 : 0),
      0, (byte)size, 0, (byte)(records.size() / size) });
    records.writeTo(out);
  }

  /** The operating state setting: a name (RUN, STOP, ...) or a number. */
  private int state()
  {
    String[] names = { "STOP", "3", "STOP_INTERNAL", "4", "COLDSTART", "6", "WARMSTART", "7",
      "RUN", "8", "HALT", "10", "DEFECT", "13" };
    String state = settings.getProperty("state").trim();
    for (int i = 0; i < names.length; i += 2)
      if (names[i].equalsIgnoreCase(state))
        return Integer.parseInt(names[i + 1]);
    return Integer.decode(state);
  }

  /** A reply PDU with the request's reference; error -1 gives the 10 byte user data header. */
  private static byte[] pdu(int type, byte[] request, byte[] param, byte[] data, int error)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(0x32);
    out.write(type);
    out.write(0);
    out.write(0);
    out.write(request, 4, 2);
    out.write(param.length >> 8);
    out.write(param.length);
    out.write(data.length >> 8);
    out.write(data.length);
    if (error >= 0) {
      out.write(error >> 8);
      out.write(error);
    }
    out.write(param, 0, param.length);
    out.write(data, 0, data.length);
    return out.toByteArray();
  }

  private static int word(byte[] bytes, int at)
  {
    return ((bytes[at] & 0xFF) << 8) + (bytes[at + 1] & 0xFF);
  }

  private static byte[] slice(byte[] bytes, int at, int length)
  {
    byte[] part = new byte[length];
    System.arraycopy(bytes, at, part, 0, length);
    return part;
  }
}
