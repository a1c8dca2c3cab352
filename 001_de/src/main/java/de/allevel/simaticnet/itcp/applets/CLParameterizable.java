package de.allevel.simaticnet.itcp.applets;

import java.util.Vector;

/*=====================================================================

 Purpose: Interface for all applets that can be configurated with
			the aid of the CLParametering dialogue window.
			The class which contains this interface implements a
			method setParameter to get the values from the
			CLParametering window

                CLParameterizable.java
 Class stereotype: Interface
 Prerequisite: none
 Notes:
 ======================================================================*/

public interface CLParameterizable
{
	/* ================================================================
	 * Methode setParameter(Vector pars)
	 * Description :	Routine for managing data between an applet and
	 *					the dialogue window CLParametering
	 *                  This function has to be released at the end of the
	 *					CLParametering window.
	 * Prerequisite :   none
	 * Parameter:		In: pars -  Vector A vector containing:

	 *					1. Element	String Name
	 *						Corresponds to the parameter NAME of the applet
	 *					2. Element	Integer Debuglevel
	 *						Corresponds to the parameter DEBUGLEVEL of the applet
	 *					3. Element	String Language
	 *						Corresponds to the parameter LANGUAGE of the applet
	 *					4. Element	Color Backgroundcolor
	 *						Corresponds to the parameter BACKGROUNDCOLOR of the applet
	 *					5. Element  S7NetAddress S7NetAddress
	 *					6. Element  S7Anypointer S7Anypointer
	 *					7. Element	Integer Direction
	 *						Corresponds to ACTIVE or IND && RESS in the CLIndicator applet
	 *					8. Element	String AreaType
	 *						Corresponds to the parameter AREATYPE of the applet
	 *					9. Element	Double Amplitude
	 *						Corresponds to the parameter AMPLITUDE of the applet
	 *					10. Element	Double Offset
	 *						Corresponds to the parameter OFFSET of the applet
	 *					11. Element	Double Value
	 * 						Corresponds to the parameter VALUE of the applet
	 * ==============================================================*/
	void setParameter(Vector pars);
}
