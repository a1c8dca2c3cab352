package de.allevel.simaticnet.itcp.applets;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.Frame;
import java.net.URL;
import java.util.Hashtable;

/**
 * Plays the applet container: answers the page's parameters and the code base, shows the
 * applet in a Frame and calls init().
 */
class AppletHost implements AppletStub
{
  private Hashtable params = new Hashtable();
  Frame frame = new Frame();

  /** Parameters as name, value, name, value ... */
  AppletHost(Applet applet, String... nameValues)
  {
    for (int i = 0; i < nameValues.length; i += 2)
      params.put(nameValues[i].toUpperCase(), nameValues[i+1]);
    applet.setStub(this);
    frame.add(applet);
    frame.setSize(300, 200);
    frame.setVisible(true);
    // As the applet container does, init() runs on the event thread of the shown applet.
    try {
      EventQueue.invokeAndWait(applet::init);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void close()
  {
    frame.dispose();
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return getCodeBase(); }
  public URL getCodeBase()
  {
    try { return new URL("http://localhost/"); }
    catch (Exception e) { throw new RuntimeException(e); }
  }
  public String getParameter(String name) { return (String)params.get(name.toUpperCase()); }
  public AppletContext getAppletContext() { return null; }
  public void appletResize(int width, int height) {}
}
