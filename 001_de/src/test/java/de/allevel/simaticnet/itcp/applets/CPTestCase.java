package de.allevel.simaticnet.itcp.applets;

import de.allevel.simaticnet.itcp.api.S7Api;
import de.allevel.simaticnet.itcp.api.S7Rights;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stubs.CPStandIn;

/**
 * Starts the CP stand-in before each test and cleans up after it; plays the applet host and
 * the user at the password dialog.
 */
public abstract class CPTestCase
{
  private static final PrintStream STANDARD_OUT = System.out;

  protected CPStandIn cp;
  protected AppletHost host;

  @Before
  public void startCP() throws Exception
  {
    cp = new CPStandIn(new File("stubs"));
    cp.start();
  }

  @After
  public void tearDown()
  {
    System.setOut(STANDARD_OUT);
    if (host != null)
      host.close();
    S7Api.terminate();
    // The rights tables of the hosts outlive terminate(); a new test reads them anew.
    S7Rights.getInstance().resetPasswordCache();
    cp.stop();
  }

  /** Until the test ends, what is printed goes to the returned buffer. */
  public static ByteArrayOutputStream capturePrinted()
  {
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    return printed;
  }

  /** The objects written to a stream and read back, as a bean builder saves and loads beans. */
  public static Object[] serialCopy(Object... objects) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    for (Object o : objects)
      out.writeObject(o);
    out.close();
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    Object[] copies = new Object[objects.length];
    for (int i = 0; i < copies.length; i++)
      copies[i] = in.readObject();
    return copies;
  }

  public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(20);
    }
  }

  /** Waits for the password dialog, types user and password and presses OK or Cancel. */
  public static void answerPasswordDialog(String user, String password, boolean ok) throws InterruptedException
  {
    Dialog[] dialog = new Dialog[1];
    waitFor("the password dialog", () -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && "Password".equals(((Dialog)w).getTitle()))
          dialog[0] = (Dialog)w;
      return dialog[0] != null;
    });
    // Closed before show() waits in its event loop, a modal dialog never lets show() return.
    waitFor("the dialog to wait for the user", () -> {
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        for (StackTraceElement call : stack)
          if (call.getClassName().equals("java.awt.WaitDispatchSupport") && call.getMethodName().equals("enter"))
            return true;
      return false;
    });
    TextField[] fields = new TextField[2];
    Button[] buttons = new Button[2];
    int f = 0, b = 0;
    for (Component c : dialog[0].getComponents()) {
      if (c instanceof TextField)
        fields[f++] = (TextField)c;
      if (c instanceof Button)
        buttons[b++] = (Button)c;
    }
    fields[0].setText(user);
    fields[1].setText(password);
    Button pressed = buttons[ok ? 0 : 1];
    pressed.dispatchEvent(new ActionEvent(pressed, ActionEvent.ACTION_PERFORMED, pressed.getLabel()));
    waitFor("the dialog to close", () -> !dialog[0].isShowing());
  }
}
