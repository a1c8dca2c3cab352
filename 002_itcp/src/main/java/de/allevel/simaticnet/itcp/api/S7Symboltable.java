package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.net.S7NetAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipInputStream;

/**
 * One shared map from host name to its CPSymbolTable, filled on the first request for each host.
 */
public final class S7Symboltable extends Hashtable
{
  private static final String FILENAME="/SYS/SYMBOLS.ZIP";
  private static final int BUFFERSIZE=100;
  private static S7Symboltable instance=null;

  /**
   * CLMessage; get text strings from here
   */
  protected static CLMessage international = CLMessage.getInstance ();

  /**
   * CLMonitor
   */

  protected static CLMonitor mon = CLMonitor.getInstance ();
  protected static int log = 1;
  protected static int error = 3;


  public static S7Symboltable getInstance (S7NetAddress s7NetAddress)
  {
    String host=s7NetAddress.getHost();
    String symbolFileContent="";
    if (instance==null) {
      instance=new S7Symboltable();
    }
    // check if symboltable for this host is already read in
    if(instance.containsKey(host)) {
      return instance;
    }
    // read symbol-file
    try {
      // On a read failure nothing is stored for the host, so the next call tries again; meanwhile
      // the returned map has no entry for it.
      symbolFileContent=instance.readSymbolFile(s7NetAddress);
    }catch (Exception e) {
      mon.log (error, instance, "getInstance", international.getString
               ("SYMTAB_READ_ERROR"));
      return instance;
    }
    CPSymbolTable symtab=new CPSymbolTable();
    symtab.decodeSymbolFile(symbolFileContent);
    instance.put(host,symtab);
    return instance;
  }

  private S7Symboltable ()
  {
    if (instance != null) {
      mon.log (error, instance, "S7Symboltable",
               "S7Symboltable already instanciated. Use only S7Symboltable.getInstance(hostName)!");
    }
  }

  /**
   * Fetches the zip over HTTP from the device's host and returns the first entry's bytes,
   * decoded as a whole with the platform default charset.
   */
  private String readSymbolFile(S7NetAddress s7NetAddress)
  throws IOException
  {
    URL url;
    byte[] buffer=new byte[BUFFERSIZE];
    ByteArrayOutputStream sb=new ByteArrayOutputStream();
    ZipInputStream zis=null;
    int readCount=0;

    try {
      url=new URL("http://"+s7NetAddress.getHost() + FILENAME);
      zis=new ZipInputStream(url.openStream());
      zis.getNextEntry(); // we need only the first entry
      while (readCount!=-1) {
        readCount=zis.read(buffer,0,BUFFERSIZE);
        if (readCount!=-1) {
          sb.write(buffer,0,readCount);
        }
      }
    } finally {
      if (zis!=null) {
        zis.close();
      }
    }
    return sb.toString();
  }


}
