/*
 * Shows the state of an S7 module in an LED view and refreshes it on a timer. init reads the HTML
 * parameters and configures the CP coordinator and the device. It registers the LED view and the
 * applet as property listeners of the device, then creates an unstarted timer. start attaches the
 * device to that timer only if init succeeded, and stop detaches it. State events are cached in
 * value for getState. When editing is enabled, a double click opens a parameter dialog, and
 * setParameter applies new settings.
 */
package de.allevel.simaticnet.itcp.applets;

import de.allevel.simaticnet.itcp.api.CLTimer;
import de.allevel.simaticnet.itcp.api.S7Anypointer;
import de.allevel.simaticnet.itcp.api.S7ModuleState;
import de.allevel.simaticnet.itcp.err.CLParameterException;
import de.allevel.simaticnet.itcp.gui.CLState3LED;
import de.allevel.simaticnet.itcp.net.S7NetAddress;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class S7StatusApplet
    extends S7Applet
    implements PropertyChangeListener { 
    
    /**
     * Last state code taken from a device "state" event in propertyChange; it stays 0 until the
     * first such event arrives.
     */
    private int value;
    /**
     * Timer delay decoded from CYCLETIME; it is set to 0 when that parameter is absent.
     */
    private int cycletime;
    
    // LED view showing the module state
    private CLState3LED viewState;

    private CLTimer timer;
    /**
     * Set only by init when no rack or slot error occurred; start checks it and stop clears it.
     */
    protected boolean isInitOK = false;

    // Applet initialization
    public void init() {
        super.init();
        // True lets the connection setup below run; only rack or slot errors clear it.
        boolean exitOnInitProblems = true;
        // Set applet identification (Info)
        addInfo = new String("S7StatusApplet");
        isEditable = false;
    
        // the container for the view
        viewState = new CLState3LED();
        add(viewState);   

        // read the parameter from html file        
        try {
            // One exception carries one code, so at most one branch per check group below matches.
            appletParameter();
        }
        catch (CLParameterException e) { 
            if (e.getMessage().equals("CLPE_BGCOLOR"))
                printError("WARNING", e.getMessage());
            if (e.getMessage().equals("CLPE_DEBUGLEVELNVALID"))
                printError("WARNING", e.getMessage());
            // Rack and slot problems are fatal and block setup, while background, debug level and
            // cycle time problems are only reported.
            if (e.getMessage().equals("CLPE_RACKINVALID")) {
                exitOnInitProblems = false; 
                printError("FATAL", e.getMessage());
            }
            else if (e.getMessage().equals("CLPE_RACKMISSING")) {
                exitOnInitProblems = false; 
                printError("FATAL", e.getMessage());
            }
            if (e.getMessage().equals("CLPE_SLOTINVALID")) {
                exitOnInitProblems = false;
                printError("FATAL", e.getMessage());
            }
            else if (e.getMessage().equals("CLPE_SLOTMISSING")) {
                exitOnInitProblems = false; 
                printError("FATAL", e.getMessage());
            }
            // A missing CYCLETIME leaves cycletime at 0, and that value still reaches the timer
            // delay below.
            if (e.getMessage().equals("CLPE_CYCLETIMEINVALID"))
                printError("ERROR", e.getMessage());
            else if (e.getMessage().equals("CLPE_CYCLETIMEMISSING"))
                printError("WARNING", e.getMessage());            
        }
        viewState.setBackground(bgColor);
        if (exitOnInitProblems) {
            isInitOK = true;
            // The CP itself is addressed at rack 0, slot 0; the configured rack and slot go to the
            // device below.
            aS7CP.setRack(0);
            aS7CP.setSlot(0);
            
                    // set s7-cp parameter for connecting
                    String hostName;
                    // A non-empty staticHost overrides the host the applet was loaded from; an
                    // empty string counts as unset.
                    if ((staticHost != null) && (staticHost.length() > 0))
                        hostName = staticHost;
                    else
                        hostName = getCodeBase().getHost();
                    aS7CP.setHost(hostName);
                    // For host "plc1" the module name becomes "CP_plc1".
                    aS7CP.setModuleName(new StringBuffer("CP_").
                        append(hostName).toString());

            // set parameter for s7-device
            aS7Device.setRack(rack);
            aS7Device.setSlot(slot);
            // For rack 0 and slot 2 the module name becomes "Dev_0_2".
            aS7Device.setModuleName(new StringBuffer("Dev_").
                append(rack).append("_").append(slot).toString());
            
            // set reference to coordinator for s7-device
            aS7Device.setS7CP(aS7CP);

            // register listeners and create timer for cyclic processing
            aS7Device.addPropertyChangeListener(viewState);
            // The applet listens too so that it can cache the state code for getState.
            aS7Device.addPropertyChangeListener(this);
            timer = new CLTimer();
            // The timer is only configured here; start attaches the device as its action listener
            // and starts it.
            timer.setDelay(cycletime);
        }
        else
            isInitOK = false;
    } // endMethod init()
    
    // Returns information about the applet.
    public String getAppletInfo() {
        return international.getString("StateAppInfo");
    } // endMethod getAppletInfo()
    
    // Returns information about the parameter
    public String[][] getParameterInfo() {
        // Each row gives the parameter name, its type and a localized description.
        String info[][] = {
            {"BACKGROUNDCOLOR", "String", international.getString("AppParamBackGrnd")},
            {"NAME",            "String", international.getString("AppParamName")},
            {"WIDTH",           "int",    international.getString("AppParamWidth")},
            {"HEIGHT",          "int",    international.getString("AppParamHeight")},
            {"RACK",            "byte",   international.getString("AppParamRack")},
            {"SLOT",            "byte",   international.getString("AppParamSlot")},
            {"CYCLETIME",       "int",    international.getString("AppParamCycletime")},
            {"EDIT",            "boolean",international.getString("AppParamEdit")},
            {"DEBUGLEVEL",      "int",    international.getString("AppParamDebuglevel")},
            {"LANGUAGE",        "String", international.getString("AppParamLanguage")}
        };
        return info;
    } // endMethod getParameterInfo()
    
    /* Gets the applet parameter */
    protected void appletParameter()
        throws CLParameterException {
        super.appletParameter();
        String cycletimeParam = getParameter("CYCLETIME");
        if (cycletimeParam != null) {
            // a parameter cycletime is defined
            try {
                // Integer.decode accepts decimal, hex and octal forms, so "0x64" gives 100 and
                // "010" gives 8.
                cycletime = (Integer.decode(cycletimeParam.toLowerCase())).intValue();
            }
            catch (NumberFormatException e) { 
                throw new CLParameterException("CLPE_CYCLETIMEINVALID");
            }
        } // if cycletimeParam != null
        else {
            // a parameter cycletime is missing in html-file
            cycletime = 0;
            // cycletime is set before throwing, so init still has a defined delay after catching
            // this.
            throw new CLParameterException("CLPE_CYCLETIMEMISSING");
        }
    } // endMethod appletParameter()
    
    // Starts the applets main  
    public void start() {
        super.start();
        if (isInitOK) {
            // This listener is added here and removed in stop, so each start is paired with one
            // removal.
            timer.addActionListener(aS7Device);
            timer.start();
            addMouseListener(this);
            viewState.addMouseListener(this);
            // Queries the state once right away instead of waiting for the first timer tick.
            aS7Device.processState();
        }
        else { 
            printError("FATAL", "INITFALSE");
        }
    } // endMethod start()
    
    // Stops the timer and removes components and listeners
    public void stop() {
        // This removes every child component, including viewState, and clearing isInitOK makes a
        // later start report INITFALSE.
        removeAll();   
        isInitOK = false;
        // A failed init created no timer.
        if (timer != null) {
            timer.stop();
            timer.removeActionListener(aS7Device);
        }
        removeMouseListener(this);
        viewState.removeMouseListener(this);
        super.stop();
    } // endMethod stop()
    
    /* Free network, memory resources */
    protected void freeResources() {
        // free here all other resources
        viewState = null;
        // Dropped before super.freeResources so these references are cleared along with the
        // inherited resources.
        timer = null;
        super.freeResources();
    } // endMethod freeResources()
    
    // Paint routine which draws the current state of the applet
    public void paint(Graphics g) {
        g.setColor(getBackground());
        super.paint(g);
    } // endMethod paint()

    // Sets the applet parameter 
    public void setParameter(Vector parameter) { 
        // Reads index 0 as cycle time, index 2 as colour and index 3 as net address. The timer is
        // dereferenced, so this needs an init that succeeded.
        cycletime  = ((Integer)parameter.elementAt(0)).intValue();
        bgColor    = (Color) parameter.elementAt(2);
        timer.setDelay(cycletime);
        setBackground(bgColor);
        viewState.setBackground(bgColor);
        S7NetAddress netAddress = (S7NetAddress) parameter.elementAt(3);
        aS7Device.setS7NetAddress(netAddress);
        // rack and slot are copied back from the address so that later code sees the new target.
        rack = netAddress.getRack();
        slot = netAddress.getSlot();
    } // endMethod setParameter()

    // Handle mouse event
    public void mouseClicked(MouseEvent event) {
        // start dialog only if editable id is set
        if (isEditable && (event.getClickCount() > 1)) {
            // A dialog left open from an earlier double click is disposed first, so only one is
            // shown at a time.
            if (frameParametering != null) {
                dlgParametering.dispose();
                frameParametering.dispose();
            }
            // Eleven entries in fixed order: name, cycle time, colour and net address, with the
            // unused slots filled with empty strings, zeros and a fresh pointer.
            Vector parameter = new Vector();
            parameter.addElement(name);
            parameter.addElement(new Integer(cycletime));
            parameter.addElement(new String(""));
            parameter.addElement(bgColor);
            parameter.addElement(aS7Device.getS7NetAddress());
            parameter.addElement(new S7Anypointer());
            parameter.addElement(new Integer(0));
            parameter.addElement(new String(""));
            parameter.addElement(new Double(0));
            parameter.addElement(new Double(0));
            parameter.addElement(new String(""));
            frameParametering = new Frame(international.getString("HeaderApplet"));
            dlgParametering = new CLParametering(frameParametering, CLParametering.S7STATUSAPPLET, this, parameter);
            dlgParametering.setInternationalization(international);
            dlgParametering.show();
        }
    } // endMethod mouseClicked()
    
    public void propertyChange(PropertyChangeEvent event) {
        // Only "state" changes from this applet's own device are taken, and the name is compared
        // case-insensitively.
        if ((event.getSource() == aS7Device) &&
            event.getPropertyName().equalsIgnoreCase("state")) {
            value = ((S7ModuleState)event.getNewValue()).getState();
        }
    } // endMethod propertyChange()
    
    public String getState() {
        // Turns the cached code into text; before any event this is the text for code 0.
        return S7ModuleState.stateToString(value);
    } // endMethod getState()
} // endClass S7StatusApplet
