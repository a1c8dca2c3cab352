/*
 * Example of the bean library: a CP, its CPU and one variable, shown in display beans.
 * The state LEDs and the identification follow the CPU, the tacho shows the word MW10 once a
 * second, and a value typed into the input bean is written to MW10.
 *
 * Run against the CP stand-in (see the README):  java -cp target/classes example/BeanExample.java [host]
 */
import de.allevel.simaticnet.itcp.api.CLTimer;
import de.allevel.simaticnet.itcp.api.S7Anypointer;
import de.allevel.simaticnet.itcp.api.S7Api;
import de.allevel.simaticnet.itcp.api.S7CP;
import de.allevel.simaticnet.itcp.api.S7Device;
import de.allevel.simaticnet.itcp.api.S7Variable;
import de.allevel.simaticnet.itcp.gui.CLIdentOut;
import de.allevel.simaticnet.itcp.gui.CLState3LED;
import de.allevel.simaticnet.itcp.gui.CLTacho;
import de.allevel.simaticnet.itcp.gui.CLTextIn;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class BeanExample
{
  public static void main(String[] args)
  {
    // The CP at rack 0 slot 0 of the host, the CPU at rack 0 slot 2 behind it.
    S7CP cp = new S7CP(args.length > 0 ? args[0] : "localhost", "CP", 0, 0);
    S7Device cpu = new S7Device("CPU");
    cpu.setRack(0);
    cpu.setSlot(2);
    cpu.setS7CP(cp);

    // The word MW10 of the CPU.
    S7Variable speed = new S7Variable(new S7Anypointer(S7Anypointer.S7_WORD, 1, S7Anypointer.MEM_AREA_M, 0, 10, 0));
    speed.setS7Device(cpu);

    CLState3LED leds = new CLState3LED();
    CLIdentOut ident = new CLIdentOut();
    CLTacho tacho = new CLTacho();
    CLTextIn input = new CLTextIn();
    cpu.addPropertyChangeListener(leds);
    ident.setLabel("CPU");
    cpu.addPropertyChangeListener(ident);
    tacho.setHighBound(3000);
    tacho.setUnit("rpm");
    speed.addPropertyChangeListener(tacho);
    input.setLabel("MW10");
    input.setUnit("rpm");
    input.addPropertyChangeListener(speed);

    // Every second the CPU's state and the variable are read.
    CLTimer timer = new CLTimer();
    timer.addActionListener(cpu);
    timer.addActionListener(speed);
    timer.setDelay(1000);
    cpu.processIdent();

    Frame frame = new Frame("S7 beans");
    frame.setLayout(new FlowLayout());
    frame.add(leds);
    frame.add(ident);
    frame.add(tacho);
    frame.add(input);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        S7Api.terminate();
        System.exit(0);
      }
    });
    frame.pack();
    frame.setVisible(true);
  }
}
