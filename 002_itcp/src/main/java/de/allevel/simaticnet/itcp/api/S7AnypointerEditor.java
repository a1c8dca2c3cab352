package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;

/**
 * Property editor for an S7Anypointer that is also its own custom editor panel. It has two modes:
 * symbolic, where only a symbol name is edited and the address widgets are disabled, and ANY mode,
 * where type, count, area, subarea, byte offset and bit offset are edited. ANY mode is on exactly
 * when the symbol name is empty.
 */
public class S7AnypointerEditor extends Panel
	implements PropertyEditor, ItemListener, FocusListener, KeyListener {

	private static final boolean debug = false;
	
	/** The object handling the international resources. */
	private static CLMessage international = CLMessage.getInstance();
	
	/** Reference to the S7Anypointer parameter which should be shown by this gui. */
	private S7Anypointer aS7AnyPointer;
	
	/** Copy of the symbolname used in non ANY mode, whenever the value of the symbol editor field
	 * is changed. <p>
	 * I.e. the variable contains the output of {@link TextField#getText() SymbolTextField.getText()}
	 * as soon as there may be a new one, as long as {@link #ANYActive ANYActive == false}. */
	private String symbolName;
	
	/** String representation of the current S7Anypointer, as built by
	 * <code>changeAnyPointer(...)</code>. <p>
	 * We need that here, because <code>paintValue()</code> and <code>getAsText()</code>
	 * use it in ANY mode. */
	private String text;
	
	/** Is the ANY active, i.e. do we currently use it for the parameter to be set? */
	private boolean ANYActive;
	
	/** Just some definitions, so we can work with variable types instead binary values. */
	private static final byte S7_NIL	=	(byte) 0x00;
	private static final byte S7_BOOL	=	(byte) 0x01;
	private static final byte S7_BYTE	=	(byte) 0x02;
	private static final byte S7_CHAR	=	(byte) 0x03;
	private static final byte S7_WORD	=	(byte) 0x04;
	private static final byte S7_INT 	= 	(byte) 0x05;
	private static final byte S7_DWORD	=	(byte) 0x06;
	private static final byte S7_DINT	=	(byte) 0x07;
	private static final byte S7_REAL	=	(byte) 0x08;
	private static final byte S7_DATE	=	(byte) 0x09;
	private static final byte S7_TOD	=	(byte) 0x0A;
	private static final byte S7_TIME	=	(byte) 0x0B;
	private static final byte S7_S5TIME	=	(byte) 0x0C;
	private static final byte S7_DT 	=	(byte) 0x0E; 
	private static final byte S7_STRING =	(byte) 0x13;
	private static final byte S7_COUNTER	=	(byte) 0x1C;
	private static final byte S7_TIMER	=	(byte) 0x1D;
	
	/** Define the different memory areas of the S7-Controllers as constants. */
	private static final int AREA_NIL	= 0;
	/**
	 * Area codes are ints, while the type codes above are bytes. Both sets of codes are stored in
	 * int tables and compared as ints.
	 */
	private static final int AREA_E 	= 0x81;
	private static final int AREA_A		= 0x82;
	private static final int AREA_M		= 0x83;
	private static final int AREA_DB	= 0x84;
	/**
	 * The counter and timer areas reuse the type codes 0x1C and 0x1D. Choosing the COUNTER type
	 * therefore pairs naturally with the COUNTER area, and the same holds for the timer.
	 */
	private static final int AREA_S7_COUNTER	= (int) S7_COUNTER;
	private static final int AREA_S7_TIMER		= (int) S7_TIMER;
	/**
	 * This has the same code as AREA_DB. Every reverse lookup by code finds the DB entry at index
	 * 4 before the VM entry at index 8, so a pointer never shows VM as its area.
	 */
	private static final int AREA_VM	= 0x84;
	private static final int AREA_SM	= 0x05;
	
	/** Names of the several areas of the S7 memory, to be presented as entries in
	 * the choice list. <p>
	 * They should be shown up in the same order as the respective values are defined in
	 * {@link #varAreaHexcode varAreaHexcode}. */
	private String varAreaNames[];
	/** Hexcodes defining all the possible areas of the S7 memory entries in the
	 * choice list. <p>
	 * They should be in the same order as the respective strings are defined in
	 * {@link #varAreaNames varAreaNames}. */
	private int varAreaHexcode[];
	
	/** Names of the data types for the referenced S7 data, to be presented as
	 * entries in the choice list. */
	private String varTypeNames[];
	/** Hexcodes defining all the possible data types for the S7 controllers, in the
	 * same order as the respective strings are defined. */
	private int varTypeHexcode[] = {
		S7_NIL, S7_BOOL, S7_BYTE, S7_CHAR, S7_WORD, S7_INT, S7_DWORD, S7_DINT, S7_REAL, 
		S7_NIL, S7_DATE, S7_TOD, S7_TIME, S7_S5TIME, S7_DT, S7_STRING, S7_COUNTER, S7_TIMER
	};
	
	/** The names of the {@link #bitOffsetChoser bitOffsetChoser} choice list entries. */
	private String bitOffsetNames[] = {
		"0", "1", "2", "3", "4", "5", "6", "7"
	};
	/** The hexcodes of the {@link #bitOffsetChoser bitOffsetChoser} choice list entries. <br>
	 * The have to be exactly in the same order as the respective <code>String</code>s
	 * are defined in {@link #bitOffsetNames bitOffsetNames}. */
	private int bitOffsetHexcode[] = {
		0, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07
	};
	
	/** The currently selected S7 data type. */
	private int varType;
	/** The currently selected number of repeating data records. */
	private int varCnt;
	/** The area (of the S7 RAM) where the STEP7 data is stored, which is referenced
	 * by this S7Anypointer. <br>
	 * There must be the respective string representation in the array
	 * {@link #varAreaNames varAreaNames}. */
	private int varArea;
	/** Subarea of the storage area, defined in {@link #varArea varArea}. <p>
	 * Mainly needed for the DB, where this value holds the corresponding DB number. */
	private int varSubarea;
	/** Byte offset address of the S7 data. */
	private int varOffset;
	/** Address of the respective bit within the byte addressed by
	 * {@link #varOffset varOffset}. */
	private int bitOffset;
	
	/** Object which shows the GUI entry field for the number
	 * of repeating data records. */
	private TextField varCntTextField;
	/** Object which shows the GUI entry field for the data subarea
	 * parameter. <br>
	 * Mainly needed for the DB, where this parameter holds the
	 * corresponding DB-No. */
	private TextField varSubareaTextField;
	/** Object which shows the GUI entry field for the data address of the variable. */
	private TextField varOffsetTextField;
	/** Object which shows the GUI entry field for the symbolname of the variable. */
	private TextField symbolTextField;
	
	/** The label for the data type choice. */
	private Label varTypeLabel;
	/** The label for the variable count entry field. */
	private Label varCntLabel;
	/** The label for the hardware area in the S7 RAM. */
	private Label varAreaLabel;
	/** The label for the subarea. */
	private Label varSubareaLabel;
	/** The label for the byte address of the variable in the S7 RAM. */
	private Label varOffsetLabel;
	/** The label for the bit address of a boolean variable. */
	private Label bitOffsetLabel;
	/** The label for the symbolname of this parameter editor. */
	private Label symbolLabel;

	/** The choice for the data type class. */
	private Choice typeChoser;
	/** The choice for the S7 RAM data area. */
	private Choice areaChoser;
	/** The choice for the bit offset in the address of a boolean variable. */
	private Choice bitOffsetChoser;
	
	/** Notifies the registered listeners about changes of the edited value. */
	private PropertyChangeSupport support;
	
	public S7AnypointerEditor() {
		
		// Must stay parallel to varTypeHexcode. Index 9 is a separator label whose code is S7_NIL,
		// so a lookup of S7_NIL lands on the blank entry at index 0.
		varTypeNames = new String[] {
			" ",
			international.getString("VARTYPE_BOOL"),
			international.getString("VARTYPE_BYTE"),
			international.getString("VARTYPE_CHAR"),
			international.getString("VARTYPE_WORD"),
			international.getString("VARTYPE_INT"),
			international.getString("VARTYPE_DWORD"),
			international.getString("VARTYPE_DINT"),
			international.getString("VARTYPE_REAL"),
			international.getString("VARTYPE_SEP1"),
			international.getString("VARTYPE_DATE"),
			international.getString("VARTYPE_TOD"),
			international.getString("VARTYPE_TIME"),
			international.getString("VARTYPE_S5TIME"),
			international.getString("VARTYPE_DT"),
			international.getString("VARTYPE_STRING"),
			international.getString("VARTYPE_COUNTER"),
			international.getString("VARTYPE_TIMER")		
		};
	
		varAreaNames = new String[] {
			international.getString("VARAREA_E"),
			international.getString("VARAREA_A"),
			international.getString("VARAREA_M"),
			international.getString("VARAREA_SEP1"),
			international.getString("VARAREA_DB"),
			international.getString("VARAREA_S7_COUNTER"),
			international.getString("VARAREA_S7_TIMER"),
			international.getString("VARAREA_SEP2"),
			international.getString("VARAREA_VM"),
			international.getString("VARAREA_SM")
		};
		// Must stay parallel to varAreaNames. Indices 3 and 7 are separators with AREA_NIL, and a
		// lookup of area 0 finds index 3.
		varAreaHexcode = new int[] {
			AREA_E, AREA_A, AREA_M, AREA_NIL,
			AREA_DB, AREA_S7_COUNTER, AREA_S7_TIMER, AREA_NIL, AREA_VM, AREA_SM
		};

		// Must exist before any call to changeAnyPointer, which fires its change event through
		// this object.
		support = new PropertyChangeSupport(this);
		
		// Child components without a font of their own inherit this one.
		this.setFont(new Font("sansserif", Font.PLAIN, 12));

		GridBagLayout gblayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		// These texts are only displayed. The int fields stay at their Java defaults until a focus
		// loss or changeAnyPointer copies values into them.
		varCntTextField = new TextField(6);
		varCntTextField.setText("1");
		varSubareaTextField = new TextField(6);
		varSubareaTextField.setText("0");
		varOffsetTextField = new TextField(6);
		
		// initialize the Labels
		varTypeLabel = new Label(international.getString("VARTYPE"), Label.LEFT);
		varCntLabel = new Label(international.getString("VARCNT"), Label.LEFT);
		varAreaLabel = new Label(international.getString("VARAREA"), Label.LEFT);
		varSubareaLabel = new Label(international.getString("VARSUBAREA"), Label.LEFT);
		varOffsetLabel = new Label(international.getString("VAROFFSET"), Label.LEFT);
		bitOffsetLabel = new Label(international.getString("VARBITOFFSET"), Label.LEFT);
		
		// and the choice fields:
		typeChoser = new Choice();
		// Items are added in array order, so a choice index is also the index into the matching
		// hexcode table.
		for (int i = 0; i < varTypeNames.length; i++)
			typeChoser.addItem(varTypeNames[i]);
		areaChoser = new Choice();
		for (int i = 0; i < varAreaNames.length; i++)
			areaChoser.addItem(varAreaNames[i]);
		// Index 2 is the M area.
		areaChoser.select(2);
		bitOffsetChoser = new Choice();
		for (int i = 0; i < bitOffsetNames.length; i++)
			bitOffsetChoser.addItem(bitOffsetNames[i]);
		bitOffsetChoser.select(0);

		// We are initialized in the non ANY mode. So we need a reasonable symbolname.
		symbolName = new String("");
		// And create the symbolTextField with it:
		symbolTextField = new TextField(10);
		// Every component must exist before setANYActive below, because it enables or disables all
		// of them.
		symbolTextField.setText(symbolName);
		// As well as the symbolLabel:
		symbolLabel = new Label(international.getString("SYMBOLNAME"), Label.LEFT);
				
		// First set up the ANY structure:
		setANYActive(false);
		
		// Layout Managment:
		this.setLayout(gblayout);

		// General constraints:
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		// Each row is a label with gridwidth 1, followed by its field with REMAINDER, which ends
		// the row. This gives a two-column form.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridwidth = 1;
		
		// the symbolname property:
		gblayout.setConstraints(symbolLabel, gbc);
		this.add(symbolLabel);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gblayout.setConstraints(symbolTextField, gbc);
		this.add(symbolTextField);
		
		//the other properties:
		gbc.gridwidth = 1;
		gblayout.setConstraints(varTypeLabel, gbc);
		this.add(varTypeLabel);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gblayout.setConstraints(typeChoser, gbc);
		this.add(typeChoser);
		
		gbc.gridwidth = 1;
		gblayout.setConstraints(varCntLabel, gbc);
		this.add(varCntLabel);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gblayout.setConstraints(varCntTextField, gbc);
		this.add(varCntTextField);
		
		gbc.gridwidth = 1;
		gblayout.setConstraints(varAreaLabel, gbc);
		this.add(varAreaLabel);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gblayout.setConstraints(areaChoser, gbc);
		this.add(areaChoser);

		gbc.gridwidth = 1;
		gblayout.setConstraints(varSubareaLabel, gbc);
		this.add(varSubareaLabel);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gblayout.setConstraints(varSubareaTextField, gbc);
		this.add(varSubareaTextField);

		gbc.gridwidth = 1;
		gblayout.setConstraints(varOffsetLabel, gbc);
		this.add(varOffsetLabel);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gblayout.setConstraints(varOffsetTextField, gbc);
		this.add(varOffsetTextField);
		
		gbc.gridwidth = 1;
		gblayout.setConstraints(bitOffsetLabel, gbc);
		this.add(bitOffsetLabel);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gblayout.setConstraints(bitOffsetChoser, gbc);
		this.add(bitOffsetChoser);		

		// To get the boxes all having the same sizes:
		varCntTextField.setSize(typeChoser.getPreferredSize());
		varSubareaTextField.setSize(typeChoser.getPreferredSize());
		varOffsetTextField.setSize(typeChoser.getPreferredSize());
	
		// And register all the fieldes to the selection- and focus-listener:
		symbolTextField.addFocusListener(this);
		// Only the symbol field gets a key listener, so the mode switches while typing. The
		// numeric fields are committed on focus loss only.
		symbolTextField.addKeyListener(this);
		varCntTextField.addFocusListener(this);
		varSubareaTextField.addFocusListener(this);
		varOffsetTextField.addFocusListener(this);
		typeChoser.addItemListener(this);
		areaChoser.addItemListener(this);
		bitOffsetChoser.addItemListener(this);
	}
	
	///////////////////////////////////////////////
	// methods to comply with the PE interface:
	///////////////////////////////////////////////
	
	/** Returns the Java initialization string for this variable.
	 */
	public String getJavaInitializationString() {
		
		/** The literal which should be used to initialize the current S7Anypointer. */
		String initString = new String();
		// Example in ANY mode: new de.allevel.simaticnet.itcp.api.S7Anypointer((int)5, (int)1,
		// (int)132, (int)1, (int)0, (int)0). In symbolic mode the argument is the quoted symbol
		// name.
		if (ANYActive)
			initString = new StringBuffer().append("(int)").append(varType).
				append(", (int)").append(varCnt).append(", (int)").append(varArea).
				append(", (int)").append(varSubarea).append(", (int)").append(varOffset).
				append(", (int)").append(bitOffset).toString();
		else
			initString = new StringBuffer().append('"').append(symbolName.replace("\\", "\\\\").replace("\"", "\\\"")).append('"').toString();
		
		// Return the literal for the initialization:
		return new StringBuffer().append("new de.allevel.simaticnet.itcp.api.S7Anypointer(").
			append(initString).append(")").toString();
	}
	
	/**
	 * Set this object to context specified in the parameter string.
	 *
	 * @throws	IllegalArgumentException if <code>text</code>
	 *				cannot represent a valid state of the object.
	 *
	 * @see		#getAsText
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		
		/** The association as it should be set. Is instantiated below. */
		S7Anypointer any;
		
		/** For investigating the <code>String</code> we have to transform. */
		int firstSeparatorIndex		= text.indexOf(',');
		// A missing comma gives -1, and the next search then starts again at index 0 and can find
		// the first comma. Later indices can therefore be non-negative even when an earlier one is
		// missing, which is why every index is tested below. For example, "1,2" gives second = -1
		// but third = 1.
		int secondSeparatorIndex	= text.indexOf(',', firstSeparatorIndex + 1);
		int thirdSeparatorIndex		= text.indexOf(',', secondSeparatorIndex + 1);
		int fourthSeparatorIndex	= text.indexOf(',', thirdSeparatorIndex + 1);
		int fifthSeparatorIndex		= text.indexOf(',', fourthSeparatorIndex + 1);
		
		// No comma means the whole text is a symbol name. The mode is set first so that
		// changeAnyPointer copies the name into the symbol field.
		if (firstSeparatorIndex < 0) {
			// The text does only contain one String => ANY turned off.
			
			setANYActive(false);
			
			// Initialize the ANY accordingly:
			any = new S7Anypointer(text);
			changeAnyPointer(any);		

		} else if (secondSeparatorIndex >= 0 && thirdSeparatorIndex >= 0 &&
			fourthSeparatorIndex >= 0 && fifthSeparatorIndex >= 0) {
			// OK, six integers separated by five commas.
			
			try {
				// The fields are decimal only, for example "5,1,132,1,0,0" for type INT, count 1,
				// area 0x84, DB 1, offset 0, bit 0. A sixth comma leaves a comma in the last
				// substring, so parseInt fails. A failure part way through leaves the fields
				// parsed before it already overwritten.
				varType		= Integer.parseInt(text.substring(0, firstSeparatorIndex));
				varCnt		= Integer.parseInt(text.substring(firstSeparatorIndex + 1, secondSeparatorIndex));
				varArea		= Integer.parseInt(text.substring(secondSeparatorIndex + 1, thirdSeparatorIndex));
				varSubarea	= Integer.parseInt(text.substring(thirdSeparatorIndex + 1, fourthSeparatorIndex));
				varOffset	= Integer.parseInt(text.substring(fourthSeparatorIndex + 1, fifthSeparatorIndex));
				bitOffset	= Integer.parseInt(text.substring(fifthSeparatorIndex + 1));

				// Set ANY activated:
				setANYActive(true);
				
				// Initialize the ANY accordingly:
				any = new S7Anypointer(varType, varCnt, varArea, varSubarea, varOffset, bitOffset);
				// varType is already set at this point, so setANYActive above enabled the bit
				// choice according to the parsed type.
				changeAnyPointer(any);		
				
			} catch (Exception ex) {
				
				// Any failure, including one from the S7Anypointer constructor or from
				// changeAnyPointer, is reported with the offending text as the message.
				throw new IllegalArgumentException(text);
			}
		} else
			throw new IllegalArgumentException(text);
	}
	
	/**
	 * If the property value must be one of a set of known tagged values,
	 * then this method should return an array of the tag values.  This can
	 * be used to represent (for example) enum values.  If a PropertyEditor
	 * supports tags, then it should support the use of setAsText with
	 * a tag value as a way of setting the value.
	 *
	 * @return The tag values for this property.  May be null if this 
	 *   property cannot be represented as a tagged value.
	 *
	 */
	public String[] getTags() {
		// No tags: the value can only be set as text or through the custom editor.
		return null;   
	}
	
	/**
	 * Sets (or changes) the object that is to be edited.  Primitive
	 * types such as "int" must be wrapped as the corresponding object
	 * type such as "java.lang.Integer".
	 *
	 * @param value The new target object to be edited.  Note that this
	 *  object should not be modified by the PropertyEditor, rather
	 *  the PropertyEditor should create a new object to hold any
	 *  modified value.
	 */
	public void setValue(Object value) {

		// Cast the current value of the property to the right type:
		aS7AnyPointer = (S7Anypointer) value;
		
		// We can decide which mode we have to use according to 
		// the mode the transferred S7Anypointer is configured for:
		if ((aS7AnyPointer.getSymbolName() == null) ||
			aS7AnyPointer.getSymbolName().equalsIgnoreCase(""))
			
			setANYActive(true);
		else
			setANYActive(false);
		
		// Change the current value of aS7AnyPointer:
		changeAnyPointer(aS7AnyPointer);
	}
	
	/** Creates a string representation for the current S7Anypointer configuration depending
	 * on the choosen mode: <br>
	 * <br>
	 * <b>NON ANY mode:</b> <br>
	 * Only the symbol name will be returned. <br>
	 * <br>
	 * <b>ANY mode:</b> <br>
	 * The string representation of the current S7Anypointer is returned.
	 * @return String
	 */
	public String getAsText() {
		
		// text is the any2String form last built by changeAnyPointer.
		if (ANYActive)
			return text;
		else
			return symbolName;
	}

	///////////////////////////////////////////////
	// Methods to interact with the GUI elements (like ItemListener, FocusListener):
	///////////////////////////////////////////////

	public void itemStateChanged(ItemEvent event) {

		// If the data type choice is selected, we need to react in a special way:
		if (event.getSource() == typeChoser) {

			/** The association as it should be set. Is instantiated below. */
			S7Anypointer any;

			// First we have to get the corresponding varType hexcode:
			varType = varTypeHexcode[typeChoser.getSelectedIndex()];
			// For Counters and Timers we have to select the appropriate
			// memory area as well:
			if (varType == S7_COUNTER)
				areaChoser.select(international.getString("VARAREA_S7_COUNTER"));
			else if (varType == S7_TIMER)
				areaChoser.select(international.getString("VARAREA_S7_TIMER"));
			
			// And keep the other parameters:
			varArea = varAreaHexcode[areaChoser.getSelectedIndex()];
			// The subarea is kept only for the DB code, which is also the VM code. Every other
			// area resets it to 0.
			if (varArea == AREA_DB || varArea == AREA_VM)
				;
			else
				varSubarea = 0;
			
			// Apply to the GUI and the S7Anypointer:
			any = new S7Anypointer(varType, varCnt, varArea, varSubarea, varOffset, bitOffset);
			// Choice.select does not fire an ItemEvent, so the programmatic selections here and in
			// changeAnyPointer do not re-enter this method.
			changeAnyPointer(any);	
		}

		// The same, if we selected a different memory area:
		if (event.getSource() == areaChoser) {

			/** The association as it should be set. Is instantiated below. */
			S7Anypointer any;

			// First we have to get the corresponding varArea hexcode:
			varArea = varAreaHexcode[areaChoser.getSelectedIndex()];
			// For Counters and Timers we have to select the appropriate
			// data type as well:
			if (varArea == AREA_S7_COUNTER)
				typeChoser.select(international.getString("VARTYPE_COUNTER"));
			else if (varArea == AREA_S7_TIMER)
				typeChoser.select(international.getString("VARTYPE_TIMER"));
			else if (areaChoser.getSelectedItem().equals(international.getString("VARAREA_VM"))) {
				// The VM entry acts as a shortcut for DB number 1. changeAnyPointer then shows it
				// as the DB entry, because both share code 0x84; hence the entry, not the code,
				// tells them apart.
				varArea = AREA_DB;
				varSubarea = 1;
			}
				
			// And keep the other parameters:
			varType = varTypeHexcode[typeChoser.getSelectedIndex()];
			if (varArea == AREA_DB)
				;
			else
				varSubarea = 0;
			
			// Apply to the GUI and the S7Anypointer:
			any = new S7Anypointer(varType, varCnt, varArea, varSubarea, varOffset, bitOffset);
			changeAnyPointer(any);
		}
		
		// We also must handle changes on the bitOffset choice list:
		if (event.getSource() == bitOffsetChoser) {
			/** The association as it should be set. Is instantiated below. */
			S7Anypointer any;

			// First we have to get the corresponding bitOffset hexcode:
			bitOffset = bitOffsetHexcode[bitOffsetChoser.getSelectedIndex()];
			
			// Apply to the GUI and the S7Anypointer:
			any = new S7Anypointer(varType, varCnt, varArea, varSubarea, varOffset, bitOffset);
			// Only the bit offset changes. All other parameters come from the current fields.
			changeAnyPointer(any);
		}
	}
	
	public void keyPressed(KeyEvent e) {
	}
	
	public void keyTyped(KeyEvent e) {
	}

	/** Checks, if the released key left the symbol textfield empty.
	 * If so it turns the ANY mode on, otherwise off. */
	public void keyReleased(KeyEvent e) {
		
		S7Anypointer any = null;
		
		// Only the enabled state changes here. symbolName, the pointer and the listeners are
		// updated on focus loss.
		if (e.getSource() == symbolTextField) { 
			// A name of only whitespace counts as empty and switches to ANY mode.
			if (new String(symbolTextField.getText()).trim().length() == 0) {

				// Set the GUI to ANY-Mode:
				setANYActive(true);
			} else {
			
				// If there is something in the symbolTextField, set ANY off:
				setANYActive(false);
			}
		}
	}

	public void focusGained(FocusEvent event) {
	}

	/** If the focus is lost of one of the entry fields for the integer values, we store the
	 * decoded values for these parameters and initialize a new S7Anypointer with these values. */
	public void focusLost(FocusEvent event) {
		
		/** The association as it should be set. Is instantiated below. */
		S7Anypointer any = null;

		/** Just for remembering the previous text-components position of insertion. */
		String fieldName = null;
		// fieldValue is set before decoding, so it is never null when the caret is moved at the
		// end.
		String fieldValue = null;
		
		/** The respective TextField with the caret, for which we need to set the new
		 * position after the setting of text. <br>
		 * We set currentTextField to <code>null</code> here initially. */
		TextComponent currentTextField	= null;
		// On a NumberFormatException the affected field keeps its previous value. The pointer is
		// still rebuilt below, and changeAnyPointer writes that old value back into the text
		// field.
		try {

			if (event.getSource() == symbolTextField) {
				currentTextField = symbolTextField;
				fieldName = new String("SYMBOLNAME");

				// Pick up the value from the textfield:
				fieldValue = new String(symbolTextField.getText());
				// Use it for the symbolName-variable:
				symbolName = fieldValue;
			}
			
			if (event.getSource() == varCntTextField) {
				currentTextField = varCntTextField;
				fieldName = new String("VARCNT");

				// Pick up the value from the textfield, and "decode()" it,
				// because it could be present in octal, decimal or hexadecimal format:
				fieldValue = new String(varCntTextField.getText());
				// Integer.decode accepts decimal, "0x", "0X" or "#" for hex, and a leading 0 for
				// octal. For example, "0x10" and "020" both give 16. An empty field throws.
				varCnt = Integer.decode(fieldValue.toLowerCase()).intValue();
			}
			if (event.getSource() == varSubareaTextField) {
				currentTextField = varSubareaTextField;
				fieldName = new String("VARSUBAREA");

				// Pick up the value from the textfield, and "decode()" it,
				// because it could be present in octal, decimal or hexadecimal format:
				fieldValue = new String(varSubareaTextField.getText());
				varSubarea = Integer.decode(varSubareaTextField.getText().toLowerCase()).intValue();
			}
			if (event.getSource() == varOffsetTextField) {
				currentTextField = varOffsetTextField;
				fieldName = new String("VAROFFSET");

				// Pick up the value from the textfield, and "decode()" it,
				// because it could be present in octal, decimal or hexadecimal format:
				fieldValue = new String(varOffsetTextField.getText());
				varOffset = Integer.decode(varOffsetTextField.getText().toLowerCase()).intValue();
			}
		} catch (NumberFormatException e) {
			
			// fieldName doubles as the resource key for the field's label.
			String exceptionString = new String(international.getString("FATAL") + ": \n" +
				international.getString("AP_PARAM_NOT_VALID") +
				" (" + international.getString(fieldName) + ")");
				
			System.out.println(exceptionString);
		}
		
		// Initialize a new S7Anypointer:
		any = new S7Anypointer(varType, varCnt, varArea, varSubarea, varOffset, bitOffset);
		// The symbol name is attached only in symbolic mode. In ANY mode the pointer is purely an
		// address.
		if (!ANYActive) any.setSymbolName(symbolName);
			
		// and set it:
		changeAnyPointer(any);
		
		// changeAnyPointer may have rewritten the text, for example "0x10" becomes "16". An AWT
		// caret position beyond the text length is placed at the end.
		if (currentTextField != null) {
				
			// Set the cursor back to the end of the text:
			currentTextField.setCaretPosition(fieldValue.length());
		}
	}

	///////////////////////////////////////////////
	// Internal routines to do our job:
	///////////////////////////////////////////////
	
	/** Updates the GUI elements with the values of the <b>TAG</b> given in the parameter. <p>
	 * All the methods, that need to change some of the fields, should be granted to use
	 * this function, so we can keep the consistency between the entries and manage
	 * those entities that should be changed in respect of the current instance of the
	 * GUI.
	 * @param	aS7AnyPointer	The S7Anypointer which should be used to update the GUI. <br>
	 */
	private void changeAnyPointer(S7Anypointer aS7AnyPointer) {

		// First check, if we are in the ANY mode. If so, we have no symbolic address here:
		if (!ANYActive) {
			// In ANY mode the symbol field is left untouched, so it stays empty.
			symbolName = aS7AnyPointer.getSymbolName();
			symbolTextField.setText(symbolName);
		}
		
		/** Counter for the position in the current selection list. */
		int i;
		
		/** Index of currently selected entity in the current selection list. */
		int choiceIndex;
		
		// Loop through the list, until the right entry is found:
		choiceIndex = 0;
		// Reverse lookup: the first match wins, and an unknown code falls back to index 0.
		// Example: type 0x0D is not in the table and becomes the blank S7_NIL entry.
		for (i = 0; i < varTypeNames.length; i++) {

			if (aS7AnyPointer.getDataType() == varTypeHexcode[i]) {
				choiceIndex = i;
				break;
			}
		}
		typeChoser.select(choiceIndex);
		
		choiceIndex = 0;
		for (i = 0; i < varAreaNames.length; i++) {

			if (aS7AnyPointer.getMemArea() == varAreaHexcode[i]) {
				choiceIndex = i;
				break;
			}
		}
		areaChoser.select(choiceIndex);
		
		choiceIndex = 0;
		for (i = 0; i < bitOffsetNames.length; i++) {

			if (aS7AnyPointer.getBitAddress() == bitOffsetHexcode[i]) {
				choiceIndex = i;
				break;
			}
		}
		bitOffsetChoser.select(choiceIndex);
		
		// Get the right hexcodes for the current choice-field entries:
		varType = varTypeHexcode[typeChoser.getSelectedIndex()];
		varArea = varAreaHexcode[areaChoser.getSelectedIndex()];
		bitOffset = bitOffsetHexcode[bitOffsetChoser.getSelectedIndex()];
		
		// Set the actual value of the respective text entry fields:
		varCnt 	= aS7AnyPointer.getRepFactor();
		varSubarea = aS7AnyPointer.getSubArea();
		varOffset = aS7AnyPointer.getByteAddress();
		
		varCntTextField.setText(String.valueOf(varCnt));
		varSubareaTextField.setText(String.valueOf(varSubarea));
		varOffsetTextField.setText(String.valueOf(varOffset));

		// Depending on the area entry we have to enable the subarea box (not in symbolic mode):
		if (varArea == AREA_DB)
			varSubareaTextField.setEnabled(ANYActive);
		else {
			// The pointer's subarea is zeroed only after varSubarea and its field were filled
			// above. text below reflects the zeroed value.
			aS7AnyPointer.setSubArea(0);
			varSubareaTextField.setEnabled(false);
		}
		
		// We also have to enable the different entities depending on the currently
		// selected data type:
		if (varType == S7_BOOL) {
			bitOffsetChoser.setEnabled(ANYActive);
			// For BOOL the repetition factor is forced to 1, in the pointer and for getValue.
			aS7AnyPointer.setRepFactor(1);
			varCnt = 1;
			varCntTextField.setText(String.valueOf(varCnt));
			varCntTextField.setEnabled(false);
		} else {
			bitOffsetChoser.setEnabled(false);
			// For non-BOOL types the bit address is forced to 0, in the pointer and for getValue.
			aS7AnyPointer.setBitAddress(0);
			bitOffset = 0;
			bitOffsetChoser.select(0);
			varCntTextField.setEnabled(ANYActive);
		}
		
		// Fill also the String variable "text":
		text = S7Anypointer. any2String(aS7AnyPointer);
		
		// PropertyChangeSupport suppresses an event only when the old and new values are equal and
		// non-null. With null and null it always fires, and listeners must call getValue to read
		// the new state.
		support.firePropertyChange("", null, null);
	}
	
	////////////////////////////////////////////
	// Methodes for using this GUI besides a PropertyInspector instance:
	////////////////////////////////////////////
	
	public Object getValue() {

		// Init. a new S7Anypointer suiting the current GUIs state:
		aS7AnyPointer = new S7Anypointer(varType, varCnt, varArea, varSubarea, varOffset, bitOffset);
		// See, if we have to addSymbolName to it:
		if (!ANYActive) aS7AnyPointer.setSymbolName(symbolName);
		
		// Return the new setting.
		return aS7AnyPointer;
	}

	public boolean isPaintable() {
		return true; 
	}
	
	/**
	 * Paint a representation of the value into a given area of
	 * graphics.  If the PropertyEditor  
	 * isPaintable() method returns "true" then it must implement this
	 * method.
	 *
	 * @param	gfx the graphics context to be used
	 * @param	box the enclosing area within which drawing may be done.
	 */
	public void paintValue(Graphics gfx, Rectangle box) {
		
		/** The string to be drawn on the property inspectors canvas. */
		String drawString;
		
		// Symbolic mode draws the symbol name; ANY mode draws the any2String text. The text is
		// left-aligned at box.x. Example of the baseline: top 0, height 20, font height 15 and
		// ascent 12 give 0 + (20 + 15 - 6) / 2 = 14.
		if (ANYActive)
			drawString = text;
		else
			drawString = symbolName;
		
		/** We put the generated string in the middle of the label/canvas. */
		FontMetrics fontMetrics = gfx.getFontMetrics();
		// Vertical position of the baseline, derived from the box height
		// and the font's height and ascent:
		int ySint = box.y + (box.height + fontMetrics.getHeight() - (fontMetrics.getAscent() / 2)) / 2;
		
		// Slightly gray as background color:
		gfx.setColor(Color.lightGray);
		// Fill a rectangle smaller than the actual size, so the borders may not be hidden:
		gfx.fillRect(box.x, box.y, box.width - 2, box.height - 2);
		// Set a black pen for the text over the gray background:
		gfx.setColor(Color.black);
			
		// Paint the name of the selected parameter onto the label/canvas:
		gfx.drawString(drawString, box.x, ySint);
	}

	/**
	 * A PropertyEditor may chose to make available a full custom Component
	 * that edits its property value.  It is the responsibility of the
	 * PropertyEditor to hook itself up to its editor Component itself and
	 * to report property value changes by firing a PropertyChange event.
	 * <P>
	 * The higher-level code that calls getCustomEditor may either embed
	 * the Component in some larger property sheet, or it may put it in
	 * its own individual dialog, or ...
	 *
	 * @return A java.awt.Component that will allow a human to directly
	 *      edit the current property value.
	 */
	public Component getCustomEditor() {
		// The same instance serves as both the PropertyEditor and its panel, so GUI events update
		// the edited value directly.
		return this;
	}
	
	/**
	 * Determines whether the propertyEditor can provide a custom editor.
	 *
	 * @return True if the propertyEditor can provide a custom editor.
	 */
	public boolean supportsCustomEditor() {
		return true;
	}   

	/**
	 * Adds an event listener to receive property value change events.
	 *
	 * @param listener the events will be forwarded to
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}
	
	/**
	 * Removes an event listener for receiving property value change events.
	 *
	 * @param listener the listener that shall not further listen
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/** Enables or disables the components for the ANY-parameters used for the
	 * S7 connections. This is done, if the respective symbol name for
	 * the S7Any pointer is set. In this case we will work in symbolic mode.
	 * @param ANYactive	The new status of activity for the ANY parameters.
	 */
	private void setANYActive(boolean ANYactive) {

		this.ANYActive = ANYactive;
		
		// The bit choice depends on the current varType, so callers must set varType before
		// calling this method if it is to count.
		if (this.ANYActive) {
			typeChoser.setEnabled(true);
			varCntTextField.setEnabled(true);
			areaChoser.setEnabled(true);
			varSubareaTextField.setEnabled(true);
			varOffsetTextField.setEnabled(true);
			// If the data type is known to be boolean, enable the bitOffsetChoser:
			if (varType == S7_BOOL)
				bitOffsetChoser.setEnabled(true);
			else
				bitOffsetChoser.setEnabled(false);
		} else {
			// changeAnyPointer later sets the enabled state of the subarea field, count field and
			// bit choice from area and type. After such a call those states follow its rules.
			typeChoser.setEnabled(false);
			varCntTextField.setEnabled(false);
			areaChoser.setEnabled(false);
			varSubareaTextField.setEnabled(false);
			varOffsetTextField.setEnabled(false);
			bitOffsetChoser.setEnabled(false);
		}
			
	}
	
	/** Is the S7 ANY currently in use?
	 * @return	Is used.
	 */
	private boolean isANYActive() {
		
		return ANYActive;
	}
	
}
