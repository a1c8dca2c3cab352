/*
 * Presents a non-modal AWT dialog for editing the settings of one S7 applet. The constructor
 * records the applet type, the value vector and the caller. show() then runs init() to read the
 * vector into fields and build the widgets for that type. makeGUI() lays the widgets out in
 * grid-bag panels, and show() centres the dialog. Field events update the fields as the user
 * works. The OK button runs apply(), which rereads every field, packs the results into a new
 * vector for the caller and calls terminate(). Cancel or closing the window calls terminate()
 * alone, which disposes the two helper dialogs (colour editor and anypointer editor) and clears
 * every reference.
 */
package de.allevel.simaticnet.itcp.applets;

import de.allevel.simaticnet.itcp.api.CPSymbolTable;
import de.allevel.simaticnet.itcp.api.S7Anypointer;
import de.allevel.simaticnet.itcp.api.S7AnypointerEditor;
import de.allevel.simaticnet.itcp.api.S7Symboltable;
import de.allevel.simaticnet.itcp.net.S7NetAddress;

import gjt.Box;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Components for Parametering of the generic S7 Applets
 */
public class CLParametering extends Dialog 
implements ActionListener, ItemListener, MouseListener, WindowListener
{
  private static final boolean debug = false;

  /**
   * Applet type codes passed to the constructor; init() and makeGUI() compare currentType with
   * them to decide which widgets exist. Zero means no type, and then no widgets are built at all.
   */
  private static final int NoValidAppletType = 0;
  public  static final int S7GETAPPLET     = 1;
  public  static final int S7PUTAPPLET     = 2;
  public  static final int S7STATUSAPPLET  = 3;
  public  static final int S7IDENTAPPLET   = 4;
    
  /**
   * Output modes stored as an Integer at index 6 of the value vector; makeGUI() compares outType
   * with them to preselect one checkbox.
   */
  public static final  int TEXT_OUTPUT       = 1;
  public static final  int GRAPHIC_OUTPUT    = 2;

  /* Internationalization */
  private String language = new String("en");
  private String country = new String("GB");
  private String basename = new String("applets");
  /**
   * Supplies every label and button text; it is loaded in the constructor and read by init() when
   * show() runs, so a setInternationalization call only affects the labels if it comes before
   * show().
   */
  private ResourceBundle international;

  private Color bgColor;
  private Color fgColor;
    
  private Label headerLabel;
  private Label appletNameLabel;
  private Label rackLabel;
  private Label slotLabel;
  private Label cycletimeLabel;
  private Label formatLabel;
  private String symbolString;
  private String anyPointerString;
  private String textString;
  private String grafikString;
  private Label outGraphicNameLabel;
  private Label outGraphicMinLabel;
  private Label outGraphicMaxLabel;
  private Label dimensionStringLabel;
  private Label generalLabel;
  private Label addressLabel;
  private Label outLabel;
  private TextField appletNameTextField;
  private TextField cycletimeTextField;
  private TextField formatTextField;
  private TextField outGraphicNameTextField;
  private TextField outGraphicMinTextField;
  private TextField outGraphicMaxTextField;
  private TextField dimensionStringTextField;
  private Choice rackChoser;
  private Choice slotChoser;
  private Choice cycletimeDimChoser;
  private Button colorButton;
  private Button okButton;
  private Button cancelButton;
  private CheckboxGroup outputCheckboxGroup;
  private Checkbox textCheckBox;
  private Checkbox graphicCheckBox;
    
  /**
   * Working copies of the applet settings, filled by init() from the value vector, changed by
   * event handlers and sent back by apply().
   */
  private String appletName;
  private Integer rack;
  private Integer slot;
  private Integer cycletime;
  private String format;
  private Color appletBgColor;
  private String currentSymbol;
  /**
   * Rack and slot are edited separately in rack and slot and only written back into this address
   * object by apply().
   */
  private S7NetAddress aS7NetAddress;
  private S7Anypointer anyPointer;
  private int outType;
  private String outGraphicName;
  private Double outGraphicMin;
  private Double outGraphicMax;
  private String dimensionString;
    
  private Frame mainFrame;
  /**
   * Receives the new settings through setParameter when OK is pressed; it is null for the
   * one-argument constructor.
   */
  private CLParameterizable caller;
  private int currentType;
  /**
   * Positional input, read by init(): 0 name, 1 cycle time Integer, 2 format, 3 background Color,
   * 4 S7NetAddress, 5 S7Anypointer, 6 output type Integer, 7 graphic name, 8 min Double, 9 max
   * Double, 10 dimension text.
   */
  private Vector currentAppletValues;

  /**
   * Set by getSymbolChoser(): false when no current symbol was known and the first list entry was
   * preselected.
   */
  private boolean isSymbolActive = true;
    
  /**
   * Looked up by host name in getSymbolChoser(); each entry is cast to CPSymbolTable.
   */
  private S7Symboltable theS7Symboltable;
  /* Help objects */
  private Box generalBox;
  private Box addressBox;
  private Box outputBox;

  private Panel generalPanel;
  private Panel addressPanel;
  private Panel outputPanel;
  private Panel buttonPanel;

  /* Layout managers */
  private GridBagLayout gblMaster;
  private GridBagConstraints gbcMaster;
  private GridBagLayout gblGeneral;
  private GridBagConstraints gbcGeneral;
  private GridBagLayout gblAddress;
  private GridBagConstraints gbcAddress;
  private GridBagLayout gblOutput;
  private GridBagConstraints gbcOutput;
  private GridBagLayout gblButtons;
  private GridBagConstraints gbcButtons;
    
  /* Help objects for color selection */
  private Frame colorEditFrame;
  /**
   * The colour editor dialog gets its own hidden Frame as owner; both are disposed in terminate().
   */
  private Dialog colorEditDialog;
  private CLColorEditor colorEdit;
  private Panel ok;
  private Button setColorButton;
    
  /* Help objects for anypointer editor */
  private Frame anyEditFrame;
  /**
   * Same arrangement as the colour editor: a private owner Frame, a Dialog, and a panel holding
   * the Set button that copies the edited anypointer back.
   */
  private Dialog anyEditDialog;
  private S7AnypointerEditor anyEdit;
  private Panel anyOK;
  private Button setAnyButton;
  private TextField anyTextField;

  
  /**
   * Builds a dialog with no applet type, no caller and no values; show() then builds no widgets
   * and displays an empty dialog.
   */
  public CLParametering(Frame f)
  {
    this(f, NoValidAppletType, null, null);
  }
    
  /**
   * Takes the dialog title from the owner frame and loads the en_GB bundle of base name "applets".
   * The dialog is non-modal, so show() returns at once and results only reach the caller later,
   * through setParameter in apply().
   */
  public CLParametering(Frame f, int type, 
    CLParameterizable cl, Vector values)
  {
    super (f, f.getTitle());
    international = ResourceBundle.getBundle
      (basename, new Locale(language, country));
    setFont(new Font("sansserif", Font.PLAIN, 12));
    addWindowListener(this);
        
    currentType = type;
    currentAppletValues = values;
    caller = cl;
        
    setModal(false);
    setResizable(false);
  }

  /**
   * Overrides Dialog.show() so that building the widgets is deferred until display. Both colours
   * are reset here, then init() and makeGUI() build the content, pack() sizes it and the window is
   * centred.
   */
  public void show()
  {
    bgColor = new Color(0xc0c0c0);
    fgColor = new Color(0x000000);
    init();
    // Without an applet type init() built no widgets, and the dialog stays empty.
    if (currentType!=NoValidAppletType)
      makeGUI();
    pack();
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension ds = getSize();
    Point pos = new Point(getLocation());
    // Centres on the screen; for a 1024x768 screen and a 400x300 dialog the position is (312,
    // 234).
    pos.x = (d.width-ds.width)/2;
    pos.y = (d.height-ds.height)/2;
    setLocation(pos);
    super.show();
    // These sizes are set after pack() and show(), when the laid-out sizes are known. The format
    // and cycle time fields exist only for some applet types, and no field for no type, hence
    // the null checks.
    if (colorButton!=null)
      colorButton.setSize(
	colorButton.getSize().width, 
	appletNameTextField.getSize().height);
    if (formatTextField!=null)
      formatTextField.setSize(
	colorButton.getSize().width, 
	formatTextField.getSize().height);
    if (cycletimeTextField!=null)
      cycletimeTextField.setSize(
	colorButton.getSize().width, 
	cycletimeTextField.getSize().height);
  }

  /**
   * Reads the value vector and creates the widgets for the current type; layout happens later in
   * makeGUI(). Every type gets the name field, rack and slot choices, colour, OK and Cancel
   * buttons; GET adds output fields, GET and PUT add format and anypointer fields, GET and STATUS
   * add cycle time.
   */
  private void init()
  {
    if (currentType!=NoValidAppletType)
    {
      // A short vector or a wrong element type is only printed here; construction continues with
      // the fields already assigned, and later steps such as rack.toString() rely on them.
      try
      {
	appletName = (String)currentAppletValues.elementAt(0);
	cycletime = (Integer)currentAppletValues.elementAt(1);
	format = (String)currentAppletValues.elementAt(2);
	appletBgColor = (Color)currentAppletValues.elementAt(3);
	aS7NetAddress = (S7NetAddress)currentAppletValues.elementAt(4);
	anyPointer = (S7Anypointer)currentAppletValues.elementAt(5);
	outType = ((Integer)currentAppletValues.elementAt(6)).intValue();
	outGraphicName = (String)currentAppletValues.elementAt(7);
	outGraphicMin = (Double)currentAppletValues.elementAt(8);
	outGraphicMax = (Double)currentAppletValues.elementAt(9);
	dimensionString = (String)currentAppletValues.elementAt(10);
	// Rack and slot are copied out of the address so the choices can change them without touching
	// the address until apply().
	rack = new Integer(aS7NetAddress.getRack());
	slot = new Integer(aS7NetAddress.getSlot());
	currentSymbol = anyPointer.getSymbolName();
      }
      catch (NumberFormatException nfe)
      {
	System.out.println
	  ("CLParametering: "+nfe);
      }
      catch (Exception e)
      {
	System.out.println
	  ("CLParametering: "+e);
      }
      colorEditFrame = new Frame();
      colorEditDialog = new Dialog(colorEditFrame);
      colorEditDialog.addWindowListener(this);
      colorEdit = new CLColorEditor(international);
      ok = new Panel();
      setColorButton = new Button(international.getString("SetButton"));
      setColorButton.setFont(getFont());
            
      generalLabel = new Label(international.getString("GeneralLabel"), 
	Label.CENTER);
      appletNameLabel = new Label(international.getString("AppletLabel"),
	Label.LEFT);
      appletNameTextField = new TextField(appletName,
	15);
      appletNameTextField.setEditable(false);
      rackLabel = new Label(international.getString("RackLabel"), 
	Label.LEFT);
      rackChoser = new Choice();
      // One item per rack number from MIN_RACK to MAX_RACK inclusive; select() then matches the
      // current rack by its decimal text, so a rack outside that range leaves the default
      // selection.
      for (int i=S7NetAddress.MIN_RACK; i<=S7NetAddress.MAX_RACK; i++)
	rackChoser.addItem(Integer.toString(i));
      rackChoser.select(rack.toString());
      rackChoser.addItemListener(this);
      slotLabel = new Label(international.getString("SlotLabel"), 
	Label.LEFT);
      slotChoser = new Choice();
      for (int i=S7NetAddress.MIN_SLOT; i<=S7NetAddress.MAX_SLOT; i++)
	slotChoser.addItem(Integer.toString(i));
      slotChoser.select(slot.toString());
      slotChoser.addItemListener(this);
      colorButton = new Button(international.getString("ColorButtonLabel"));
      colorButton.addActionListener(this);
      okButton = new Button(international.getString("OkButtonLabel"));
      okButton.addActionListener(this);
      cancelButton = new Button(international.getString("CancelButtonLabel"));
      cancelButton.addActionListener(this);
      
      if (currentType==S7GETAPPLET)
      {
	headerLabel = new Label(international.getString("HeaderGetApplet"), 
	  Label.CENTER);
	headerLabel.setFont(
	  new Font("sansserif", Font.BOLD, 14));
	  
	outLabel = 
	  new Label(international.getString("OutLabel"), Label.CENTER);
	
	textString = new String(
	  international.getString("TextLabel"));
	grafikString = new String(
	  international.getString("GrafikLabel"));
              
	outGraphicNameLabel = new Label(
	  international.getString("OutGraphicNameLabel"), Label.LEFT);
	outGraphicNameTextField = new TextField(
	  outGraphicName,
	  8);
	outGraphicNameTextField.setEditable(false);
	outGraphicMinLabel = new Label(
	  international.getString("OutGraphicMinLabel"), Label.LEFT);
	outGraphicMinTextField = new TextField(
	  outGraphicMin.toString(),
	  8);
	outGraphicMinTextField.addActionListener(this);
	outGraphicMaxLabel = new Label(
	  international.getString("OutGraphicMaxLabel"), Label.LEFT);
	outGraphicMaxTextField = new TextField(
	  outGraphicMax.toString(),
	  8);
	outGraphicMaxTextField.addActionListener(this); 
	dimensionStringLabel = new Label(
	  international.getString("DimensionLabel"), Label.LEFT);
	dimensionStringTextField = new TextField(
	    dimensionString, 8);
	dimensionStringTextField.addActionListener(this); 
	// Outside graphic mode the graphic fields start empty; apply() still rereads min and max, and
	// an empty text fails to parse, so the previous Double values are put back.
	if (outType != GRAPHIC_OUTPUT)
	{
	  outGraphicNameTextField.setText("");
	  outGraphicMinTextField.setText("");
	  outGraphicMaxTextField.setText("");
	  dimensionStringTextField.setText("");
	}
      }
      if (currentType==S7PUTAPPLET)
      {
	headerLabel = new Label(international.getString("HeaderPutApplet"), 
	  Label.CENTER);
	headerLabel.setFont(
	  new Font("sansserif", Font.BOLD, 14));
      }
      if (currentType==S7GETAPPLET || currentType==S7PUTAPPLET)
      {
	formatLabel = new Label(international.getString("FormatLabel"),
	  Label.LEFT);
	formatTextField = new TextField(
	  format,
	  10);
	formatTextField.addActionListener(this);
	addressLabel = new Label(international.getString("AddressLabel"), 
	  Label.CENTER);
		  
	// The anypointer editor starts with the current pointer, and the read-only text field shows
	// its text form; clicking that field opens the editor through mouseClicked().
	anyEditFrame = new Frame();
	anyEditDialog = new Dialog(anyEditFrame);
	anyEditDialog.addWindowListener(this);
	anyEdit = new S7AnypointerEditor();
	anyEdit.setValue(anyPointer);
	anyOK = new Panel();
	setAnyButton = new Button(international.getString("SetButton"));
	setAnyButton.setFont(getFont());
            
	anyPointerString = new String(
	  international.getString("AnyPointerLabel"));
	anyTextField = new TextField(anyEdit.getAsText(), 15 );
	anyTextField.setEditable(false);
	anyTextField.addMouseListener(this);
      }
      if (currentType==S7STATUSAPPLET)
      {
	headerLabel = new Label(international.getString("HeaderStatusApplet"), 
	  Label.CENTER);
	headerLabel.setFont(
	  new Font("sansserif", Font.BOLD, 14));
      }
      if (currentType==S7GETAPPLET || currentType==S7STATUSAPPLET)
      {
	cycletimeLabel = new Label(international.getString("CycletimeLabel"),
	  Label.LEFT);
	cycletimeTextField = new TextField(
	  cycletime.toString(),
	  10);
	cycletimeTextField.addActionListener(this);
	// The seconds, minutes and hours choice is built and given a listener, but itemStateChanged()
	// does not act on its events and makeGUI() does not add it to a panel.
	cycletimeDimChoser = new Choice();
	cycletimeDimChoser.addItem
	  (international.getString("SecondsDimension"));
	cycletimeDimChoser.addItem
	  (international.getString("MinutsDimension"));
	cycletimeDimChoser.addItem
	  (international.getString("HoursDimension"));
	cycletimeDimChoser.addItemListener(this);
      }
      if (currentType==S7IDENTAPPLET)
      {
	headerLabel = new Label(international.getString("HeaderIdentApplet"), 
	  Label.CENTER);
	headerLabel.setFont(
	  new Font("sansserif", Font.BOLD, 14));
      }
    }
  }
    
  /**
   * Builds a choice of the symbol names known for the address: the host name selects a
   * CPSymbolTable and that table lists the symbols for the address. An empty list gets one blank
   * item so select(0) has something to pick; a null current symbol picks the first item and clears
   * isSymbolActive.
   */
  private Choice getSymbolChoser(S7NetAddress theS7NetAddress)
  {
    Choice symbolChoser = new Choice();
    Enumeration e = ((CPSymbolTable)theS7Symboltable
	.get(theS7NetAddress.getHost()))
      .getSymbolList(theS7NetAddress).elements();
    while (e.hasMoreElements())
      symbolChoser.addItem((String)e.nextElement());
    if (symbolChoser.getItemCount()==0) symbolChoser.add(" ");
    if (currentSymbol == null)
    {
      symbolChoser.select(0);
      isSymbolActive = false;
    }
    else
    {
      symbolChoser.select(currentSymbol);
      isSymbolActive = true;
    }
    return symbolChoser;
  }
    
  /**
   *	Create the GUI
   */
  private void makeGUI()
  {
    generalPanel = new Panel();
    outputPanel = new Panel();
    buttonPanel = new Panel();

    gblGeneral = new GridBagLayout();
    gbcGeneral = new GridBagConstraints();
    gblButtons = new GridBagLayout();
    gbcButtons = new GridBagConstraints();
    outputCheckboxGroup = new CheckboxGroup();
    // Both checkboxes share one group, so at most one is on; the initial state follows outType.
    textCheckBox = new Checkbox(
	textString, 
	outputCheckboxGroup, 
	outType==TEXT_OUTPUT);
    graphicCheckBox = new Checkbox(
	grafikString, 
	outputCheckboxGroup, 
	outType==GRAPHIC_OUTPUT);
    textCheckBox.addItemListener(this);
    graphicCheckBox.addItemListener(this);
        
    generalPanel.setLayout(gblGeneral);
    gbcGeneral.anchor = GridBagConstraints.WEST;
    gbcGeneral.gridwidth = 1;
    gbcGeneral.weightx = 1.0;
    gbcGeneral.weighty = 1.0;
    gbcGeneral.insets = new Insets(2,2,2,2);
    // In the general panel a REMAINDER width ends the row: name label (1 cell), name field (2
    // cells), colour button (rest) form the first row.
    gblGeneral.setConstraints(appletNameLabel,gbcGeneral);
    generalPanel.add(appletNameLabel);
    gbcGeneral.gridwidth = 2;
    gblGeneral.setConstraints(appletNameTextField,gbcGeneral);
    generalPanel.add(appletNameTextField);
    gbcGeneral.gridwidth = GridBagConstraints.REMAINDER;
    gblGeneral.setConstraints(colorButton,gbcGeneral);
    generalPanel.add(colorButton);
        
    buttonPanel.setLayout(gblButtons);
    gbcButtons.anchor = GridBagConstraints.CENTER;
    gbcButtons.gridwidth = 1;
    gbcButtons.weightx = 1.0;
    gbcButtons.weighty = 1.0;
    gbcButtons.insets = new Insets(2,2,2,2);
    gblButtons.setConstraints(okButton,gbcButtons);
    buttonPanel.add(okButton);
    gbcButtons.gridwidth = GridBagConstraints.REMAINDER;
    gblButtons.setConstraints(cancelButton,gbcButtons);
    buttonPanel.add(cancelButton);
        
    if (currentType==S7GETAPPLET)
    {
      gblOutput = new GridBagLayout();
      gbcOutput = new GridBagConstraints();

      // GET arranges two more rows of four cells each: rack label, rack, cycle label, cycle field;
      // then slot label, slot, format label, format field.
      gbcGeneral.gridwidth = 1;
      gblGeneral.setConstraints(rackLabel,gbcGeneral);
      generalPanel.add(rackLabel);
      gblGeneral.setConstraints(rackChoser,gbcGeneral);
      generalPanel.add(rackChoser);
      gblGeneral.setConstraints(cycletimeLabel,gbcGeneral);
      generalPanel.add(cycletimeLabel);
      gbcGeneral.gridwidth = GridBagConstraints.REMAINDER;
      gblGeneral.setConstraints(cycletimeTextField,gbcGeneral);
      generalPanel.add(cycletimeTextField);
      gbcGeneral.gridwidth = 1;
      gblGeneral.setConstraints(slotLabel,gbcGeneral);
      generalPanel.add(slotLabel);
      gblGeneral.setConstraints(slotChoser,gbcGeneral);
      generalPanel.add(slotChoser);
      gblGeneral.setConstraints(formatLabel,gbcGeneral);
      generalPanel.add(formatLabel);
      gbcGeneral.gridwidth = GridBagConstraints.REMAINDER;
      gblGeneral.setConstraints(formatTextField,gbcGeneral);
      generalPanel.add(formatTextField);

      
      // Output panel rows: text checkbox on the first row, graphic checkbox at gridy 2, then name
      // label and field with dimension label and field, then min and max labels and fields.
      // gridx/gridy go back to RELATIVE after the name label so later cells follow on.
      outputPanel.setLayout(gblOutput);
      gbcOutput.anchor = GridBagConstraints.WEST;
      gbcOutput.gridwidth = GridBagConstraints.REMAINDER;
      gbcOutput.weightx = 1.0;
      gbcOutput.weighty = 1.0;
      gbcOutput.insets = new Insets(2,2,2,2);
      gblOutput.setConstraints(textCheckBox,gbcOutput);
      outputPanel.add(textCheckBox);
      gbcOutput.gridx = 0;
      gbcOutput.gridy = 2;
      gblOutput.setConstraints(graphicCheckBox,gbcOutput);
      outputPanel.add(graphicCheckBox);

      gbcOutput.gridx = 0;
      gbcOutput.gridy = 3;
      gbcOutput.gridwidth = 1;
      gbcOutput.anchor = GridBagConstraints.WEST;
      gblOutput.setConstraints(outGraphicNameLabel,gbcOutput);
      outputPanel.add(outGraphicNameLabel);
      gbcOutput.gridx = GridBagConstraints.RELATIVE;
      gbcOutput.gridy = GridBagConstraints.RELATIVE;
      gbcOutput.anchor = GridBagConstraints.WEST;
      gblOutput.setConstraints(outGraphicNameTextField,gbcOutput);
      outputPanel.add(outGraphicNameTextField);
      gbcOutput.anchor = GridBagConstraints.WEST;
      gblOutput.setConstraints(dimensionStringLabel,gbcOutput);
      outputPanel.add(dimensionStringLabel);
      gbcOutput.anchor = GridBagConstraints.WEST;
      gbcOutput.gridwidth = GridBagConstraints.REMAINDER;
      gblOutput.setConstraints(dimensionStringTextField,gbcOutput);
      outputPanel.add(dimensionStringTextField);
      
      gbcOutput.gridwidth = 1;
      gbcOutput.anchor = GridBagConstraints.WEST;
      gblOutput.setConstraints(outGraphicMinLabel,gbcOutput);
      outputPanel.add(outGraphicMinLabel);
      gbcOutput.anchor = GridBagConstraints.WEST;
      gblOutput.setConstraints(outGraphicMinTextField,gbcOutput);
      outputPanel.add(outGraphicMinTextField);
      gbcOutput.anchor = GridBagConstraints.WEST;
      gblOutput.setConstraints(outGraphicMaxLabel,gbcOutput);
      outputPanel.add(outGraphicMaxLabel);
      gbcOutput.anchor = GridBagConstraints.WEST;
      gbcOutput.gridwidth = GridBagConstraints.REMAINDER;
      gblOutput.setConstraints(outGraphicMaxTextField,gbcOutput);
      outputPanel.add(outGraphicMaxTextField);
      // Only the checkbox that matches the initial output type is enabled, so the user cannot
      // switch the output mode in this dialog.
      if (outType == TEXT_OUTPUT)
      {
	textCheckBox.setEnabled(true);
	graphicCheckBox.setEnabled(false);
      } 
      else 
      {
	textCheckBox.setEnabled(false);
	graphicCheckBox.setEnabled(true);
      }
      // In text mode min, max and dimension fields are read-only; in graphic mode they are
      // editable.
      if (textCheckBox.getState())
      {
	outGraphicMinTextField.setEnabled(false);
	outGraphicMaxTextField.setEnabled(false);
	outGraphicMinTextField.setEditable(false);
	outGraphicMaxTextField.setEditable(false);
	dimensionStringTextField.setEditable(false);
      }
      else
      {
	outGraphicMinTextField.setEnabled(true);
	outGraphicMaxTextField.setEnabled(true);
	outGraphicMinTextField.setEditable(true);
	outGraphicMaxTextField.setEditable(true);
	dimensionStringTextField.setEditable(true);
      }
    }
    // PUT has no cycle time, so rack gets a row of its own and slot shares a row with format.
    if (currentType==S7PUTAPPLET)
    {
      gbcGeneral.gridwidth = 1;
      gblGeneral.setConstraints(rackLabel,gbcGeneral);
      generalPanel.add(rackLabel);
      gbcGeneral.gridwidth = GridBagConstraints.REMAINDER;
      gblGeneral.setConstraints(rackChoser,gbcGeneral);
      generalPanel.add(rackChoser);
      gbcGeneral.gridwidth = 1;
      gblGeneral.setConstraints(slotLabel,gbcGeneral);
      generalPanel.add(slotLabel);
      gblGeneral.setConstraints(slotChoser,gbcGeneral);
      generalPanel.add(slotChoser);
      gblGeneral.setConstraints(formatLabel,gbcGeneral);
      generalPanel.add(formatLabel);
      gbcGeneral.gridwidth = GridBagConstraints.REMAINDER;
      gblGeneral.setConstraints(formatTextField,gbcGeneral);
      generalPanel.add(formatTextField);
    }
    // STATUS has a rack, cycle time row and a slot row, but no format, address or output section.
    if (currentType==S7STATUSAPPLET)
    {
      gbcGeneral.gridwidth = 1;
      gblGeneral.setConstraints(rackLabel,gbcGeneral);
      generalPanel.add(rackLabel);
      gblGeneral.setConstraints(rackChoser,gbcGeneral);
      generalPanel.add(rackChoser);
      gblGeneral.setConstraints(cycletimeLabel,gbcGeneral);
      generalPanel.add(cycletimeLabel);
      gbcGeneral.gridwidth = GridBagConstraints.REMAINDER;
      gblGeneral.setConstraints(cycletimeTextField,gbcGeneral);
      generalPanel.add(cycletimeTextField);
      gbcGeneral.gridwidth = 1;
      gblGeneral.setConstraints(slotLabel,gbcGeneral);
      generalPanel.add(slotLabel);
      gbcGeneral.gridwidth = GridBagConstraints.REMAINDER;
      gblGeneral.setConstraints(slotChoser,gbcGeneral);
      generalPanel.add(slotChoser);
    }
    if (currentType==S7IDENTAPPLET)
    {
      gbcGeneral.gridwidth = 1;
      gblGeneral.setConstraints(rackLabel,gbcGeneral);
      generalPanel.add(rackLabel);
      gbcGeneral.gridwidth = GridBagConstraints.REMAINDER;
      gblGeneral.setConstraints(rackChoser,gbcGeneral);
      generalPanel.add(rackChoser);
      gbcGeneral.gridwidth = 1;
      gblGeneral.setConstraints(slotLabel,gbcGeneral);
      generalPanel.add(slotLabel);
      gbcGeneral.gridwidth = GridBagConstraints.REMAINDER;
      gblGeneral.setConstraints(slotChoser,gbcGeneral);
      generalPanel.add(slotChoser);
    }
        
    // The dialog itself uses one column; each REMAINDER-width section stretches horizontally, with
    // larger outer insets at the top of the header and the bottom of the button row.
    gblMaster = new GridBagLayout();
    gbcMaster = new GridBagConstraints();
      
    setLayout(gblMaster);
    gbcMaster.anchor = GridBagConstraints.CENTER;
    gbcMaster.gridwidth = GridBagConstraints.REMAINDER;
    gbcMaster.weightx = 1.0;
    gbcMaster.weighty = 1.0;
    gbcMaster.fill = GridBagConstraints.HORIZONTAL;
    gbcMaster.insets = new Insets(6,6,3,6);
    gblMaster.setConstraints(headerLabel,gbcMaster);
    add(headerLabel);
    generalBox = new Box(generalPanel,generalLabel);
    gbcMaster.insets = new Insets(3,6,3,6);
    gblMaster.setConstraints(generalBox,gbcMaster);
    add(generalBox);
    if (currentType==S7GETAPPLET || currentType==S7PUTAPPLET)
    {
      constructAddressPanel();
      addressBox = new Box(addressPanel,addressLabel);
      gbcMaster.insets = new Insets(3,6,3,6);
      gblMaster.setConstraints(addressBox,gbcMaster);
      add(addressBox);
    }
    if (currentType==S7GETAPPLET)
    {
      outputBox = new Box(outputPanel,outLabel);
      gbcMaster.insets = new Insets(3,6,3,6);
      gblMaster.setConstraints(outputBox,gbcMaster);
      add(outputBox);
    }
    gbcMaster.insets = new Insets(3,6,6,6);
    gblMaster.setConstraints(buttonPanel,gbcMaster);
    add(buttonPanel);
  }
    
  /**
   * Builds the panel for the address box, holding only the anypointer text field; it relies on
   * anyTextField from init(), so it is only called for GET and PUT.
   */
  private void constructAddressPanel()
  {
    addressPanel = new Panel();
    gblAddress = new GridBagLayout();
    gbcAddress = new GridBagConstraints();
        
    addressPanel.setLayout(gblAddress);
    gbcAddress.anchor = GridBagConstraints.CENTER;
    gbcAddress.gridwidth = 1;
    gbcAddress.weightx = 1.0;
    gbcAddress.weighty = 1.0;
    gbcAddress.insets = new Insets(2,2,4,2);
    gbcAddress.gridwidth = GridBagConstraints.REMAINDER;
    gblAddress.setConstraints(anyTextField,gbcAddress);
    addressPanel.add(anyTextField);
  }
    
  /**
   *	Set internationalization of labels
   */
  public void setInternationalization(ResourceBundle i)
  {
    // Replaces the bundle; labels already built keep their texts, so this only counts before
    // show().
    international = i;
  }
    
  /**
   *	Set internationalization of labels
   */
  public void setInternationalization(String basename, Locale locale)
  {
    // Loads a bundle for the given base name and locale, with the same timing rule as the other
    // overload.
    international = ResourceBundle.getBundle(basename,locale);
  }
    
  /**
   *	Control the foreground color
   */
  public void setForeground(Color c)
  {
    fgColor = c;
  }
    
  /**
   *	Control the foreground color
   */
  public Color getForeground()
  {
    return fgColor;
  }
        
  /**
   *	Control the background color
   */
  public void setBackground(Color c)
  {
    bgColor = c;
  }
    
  /**
   *	Control the background color
   */
  public Color getBackground()
  {
    return bgColor;
  }

  /**
   * Dispatches by event source; several checks may run for one event, but each compares against a
   * different widget. apply() also calls this with synthetic events to commit field texts. For the
   * number fields a parse failure puts back the last good value: typing "abc" over a cycle time of
   * 10 leaves the field showing "10".
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == cycletimeTextField)
    {
      try
      {
	cycletime = Integer.valueOf
	  (cycletimeTextField.getText());
      }
      catch (NumberFormatException nfe)
      {
	cycletimeTextField.setText(
	  cycletime.toString());
      }
    }

    if (e.getSource() == formatTextField)
    {
      format = formatTextField.getText();
    }

    // Opens the colour editor on the current background colour. The Set button listener is added
    // on each opening and removed by the Set handler, so one click of Set is handled once.
    if (e.getSource() == colorButton)
    {
      colorEdit.setValue(appletBgColor);
      colorEdit.setVisible(true);
      setColorButton.addActionListener(this);
      ok.add(setColorButton);
      colorEditDialog.add("North",colorEdit);
      colorEditDialog.add("South",ok);
      colorEditDialog.pack();
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension ds = colorEditDialog.getSize();
      Point pos = new Point(colorEditDialog.getLocation());
      pos.x = (d.width-ds.width)/2;
      pos.y = (d.height-ds.height)/2;
      colorEditDialog.setLocation(pos);
      colorEditDialog.setVisible(true);
    }
    // Takes the colour chosen in the editor and hides the editor and its dialog.
    if (e.getSource() == setColorButton)
    {
      appletBgColor = (Color)colorEdit.getValue();
      setColorButton.removeActionListener(this);
      colorEdit.setVisible(false);
      colorEditDialog.setVisible(false);
    }
    // Copies the edited anypointer back and refreshes the text field with its text form.
    if (e.getSource() == setAnyButton)
    {
      anyPointer = (S7Anypointer)anyEdit.getValue();
      anyTextField.setText(anyEdit.getAsText());
      setAnyButton.removeActionListener(this);
      anyEdit.setVisible(false);
      anyEditDialog.setVisible(false);
    }
    if (e.getSource() == outGraphicMinTextField)
    {
      try
      {
	// Double.valueOf accepts forms such as "1.5" or "-3e2"; anything else brings back the previous
	// value.
	outGraphicMin = Double.valueOf
	  (outGraphicMinTextField.getText());
      }
      catch (NumberFormatException nfe)
      {
	outGraphicMinTextField.setText(
	  outGraphicMin.toString());
      }
    }
    if (e.getSource() == outGraphicMaxTextField)
    {
      try
      {
	outGraphicMax = Double.valueOf
	  (outGraphicMaxTextField.getText());
      }
      catch (NumberFormatException nfe)
      {
	outGraphicMaxTextField.setText(
	  outGraphicMax.toString());
      }
    }
    if (e.getSource() == dimensionStringTextField)
      dimensionString = dimensionStringTextField.getText();
    if (e.getSource() == okButton) apply();
    if (e.getSource() == cancelButton) terminate();
  }

  /**
   * Rack and slot are reparsed from the selected item text, which init() built from integers. The
   * checkboxes only switch min and max fields; the dimension field keeps the editability makeGUI()
   * gave it.
   */
  public void itemStateChanged(ItemEvent e)
  {
    if (e.getSource() == rackChoser)
      rack = new Integer(rackChoser.getSelectedItem());
    if (e.getSource() == slotChoser)
      slot = new Integer(slotChoser.getSelectedItem());
    if (e.getSource() == textCheckBox)
    {
	outGraphicMinTextField.setEnabled(false);
	outGraphicMaxTextField.setEnabled(false);
	outGraphicMinTextField.setEditable(false);
	outGraphicMaxTextField.setEditable(false);
    }
    if (e.getSource() == graphicCheckBox)
    {
	outGraphicMinTextField.setEnabled(true);
	outGraphicMaxTextField.setEnabled(true);
	outGraphicMinTextField.setEditable(true);
	outGraphicMaxTextField.setEditable(true);
    }
  }

  /**
   *	Open the anypointer editor when the address field is clicked.
   *
   *	@param event the mouse event to handle
   */
  public void mouseClicked(MouseEvent event)
  {
    if (event.getSource() == anyTextField)
    {
      anyEdit.setValue (anyPointer);
      anyEdit.setVisible (true);
      setAnyButton.addActionListener (this);
      anyOK.add (setAnyButton);
      anyEditDialog.add ("North", anyEdit);
      anyEditDialog.add ("South", anyOK);
      anyEditDialog.pack();
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension ds = anyEditDialog.getSize();
      Point pos = new Point (anyEditDialog.getLocation());
      pos.x = (d.width-ds.width)/2;
      pos.y = (d.height-ds.height)/2;
      anyEditDialog.setLocation (pos);
      anyEditDialog.setVisible (true);
    }
  }

  /**
   *	Handle mouse events. Do nothing.
   *
   *	@param event the mouse event to handle
   */
  public void mousePressed(MouseEvent event)
  {
  }
  
  /**
   *	Handle mouse events. Do nothing.
   *
   *	@param event the mouse event to handle
   */
  public void mouseReleased(MouseEvent event)
  {
  }
  
  /**
   *	Handle mouse events. Do nothing.
   *
   *	@param event the mouse event to handle
   */
  public void mouseEntered(MouseEvent event)
  {
  }

  /**
   *	Handle mouse events. Do nothing.
   *
   *	@param event the mouse event to handle
   */
  public void mouseExited(MouseEvent event)
  {
  }
  
  public void windowActivated (WindowEvent event)
  {
  }
  
  public void windowClosed (WindowEvent event)
  {
  }
  
  /**
   * Closing the main dialog acts like Cancel; closing a helper dialog only hides it, dropping its
   * edits.
   */
  public void windowClosing (WindowEvent event)
  {
    if (event.getSource() == this)
      terminate();
    if (event.getSource() == colorEditDialog)
      colorEditDialog.setVisible (false);
    if (event.getSource() == anyEditDialog)
      anyEditDialog.setVisible (false);
  }
  
  public void windowDeactivated (WindowEvent event)
  {
  }
  
  public void windowDeiconified (WindowEvent event)
  {
  }
  
  public void windowIconified (WindowEvent event)
  {
  }
  
  public void windowOpened (WindowEvent event)
  {
  }
  
  /**
   * Commits any typed text that was not confirmed with Enter by sending each existing field a
   * synthetic action event, then writes rack and slot into the address. The vector sent to the
   * caller has eight elements, in this order: cycle time, format, colour, address, anypointer,
   * min, max, dimension. Name, output type and graphic name are not included.
   */
  private void apply()
  {
    Vector aVector = new Vector();
    if (cycletimeTextField != null)
      actionPerformed(new ActionEvent(
	cycletimeTextField, 
	ActionEvent.ACTION_PERFORMED, 
	"cycletimeTextField"));
    if (formatTextField != null)
      actionPerformed(new ActionEvent(
	formatTextField, 
	ActionEvent.ACTION_PERFORMED, 
	"formatTextField"));
    if (outGraphicMinTextField != null)
      actionPerformed(new ActionEvent(
	outGraphicMinTextField, 
	ActionEvent.ACTION_PERFORMED, 
	"outGraphicMinTextField"));
    if (outGraphicMaxTextField != null)
      actionPerformed(new ActionEvent(
	outGraphicMaxTextField, 
	ActionEvent.ACTION_PERFORMED, 
	"outGraphicMaxTextField"));
    // The dimension field is blanked and read-only for text output; its value then stays.
    if (dimensionStringTextField != null && dimensionStringTextField.isEditable())
      actionPerformed(new ActionEvent(
	dimensionStringTextField, 
	ActionEvent.ACTION_PERFORMED, 
	"dimensionStringTextField"));
    aS7NetAddress.setRack(rack);
    aS7NetAddress.setSlot(slot);
    aVector.addElement(cycletime);
    aVector.addElement(format);
    aVector.addElement(appletBgColor);
    aVector.addElement(aS7NetAddress);
    aVector.addElement(anyPointer);
    aVector.addElement(outGraphicMin);
    aVector.addElement(outGraphicMax);
    aVector.addElement(dimensionString);
    caller.setParameter(aVector);
    terminate();
  }

  /**
   * Empties the dialog, disposes both helper dialogs with their owner frames, drops every
   * reference and hides the window. Since the bundle and the value vector are cleared, a later
   * show() would run init() without them.
   */
  private void terminate()
  {
    removeAll();
    
    language = null;
    country = null;
    basename = null;
    international = null;
    bgColor = null;
    fgColor = null;
    headerLabel = null;
    appletNameLabel = null;
    rackLabel = null;
    slotLabel = null;
    cycletime = null;
    formatLabel = null;
    symbolString = null;
    anyPointerString = null;
    textString = null;
    grafikString = null;
    outGraphicNameLabel = null;
    outGraphicMinLabel = null;
    outGraphicMaxLabel = null;
    generalLabel = null;
    addressLabel = null;
    outLabel = null;
    appletNameTextField = null;
    cycletimeTextField = null;
    formatTextField = null;
    outGraphicNameTextField = null;
    outGraphicMinTextField = null;
    outGraphicMaxTextField = null;
    dimensionStringTextField = null;
    rackChoser = null;
    slotChoser = null;
    cycletimeDimChoser = null;
    colorButton = null;
    okButton = null;
    cancelButton = null;
    outputCheckboxGroup = null;
    textCheckBox = null;
    graphicCheckBox = null;
    appletName = null;
    rack = null;
    slot = null;
    cycletime = null;
    format = null;
    appletBgColor = null;
    currentSymbol = null;
    aS7NetAddress = null;
    anyPointer = null;
    outGraphicName = null;
    outGraphicMin = null;
    outGraphicMax = null;
    caller = null;
    currentAppletValues = null;
    theS7Symboltable = null;
    generalBox = null;
    addressBox = null;
    outputBox = null;
    generalPanel = null;
    addressPanel = null;
    outputPanel = null;
    buttonPanel = null;
    gblMaster = null;
    gbcMaster = null;
    gblGeneral = null;
    gbcGeneral = null;
    gblAddress = null;
    gbcAddress = null;
    gblOutput = null;
    gbcOutput = null;
    gblButtons = null;
    gbcButtons = null;

    // The window listener is removed before dispose so the closing dialog sends no further events
    // to this object.
    if (colorEditDialog!=null)
    {
      colorEditDialog.removeWindowListener(this);
      colorEditDialog.setVisible(false);
      colorEditDialog.dispose();
      colorEditDialog = null;
    }
    if (colorEditFrame!=null)
    {
      colorEditFrame.dispose();
      colorEditFrame = null;
    }
    colorEdit = null;
    ok = null;
    setColorButton = null;

    if (anyEditDialog!=null)
    {
      anyEditDialog.removeWindowListener(this);
      anyEditDialog.setVisible(false);
      anyEditDialog.dispose();
      anyEditDialog = null;
    }
    if (anyEditFrame!=null)
    {
      anyEditFrame.dispose();
      anyEditFrame = null;
    }
    anyEdit = null;
    anyOK = null;
    setAnyButton = null;
    anyTextField = null;
    
    if (mainFrame!=null)
      mainFrame.removeWindowListener(this);
    setVisible(false);
  }
}
