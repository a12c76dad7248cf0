/*
 * Names five stages of a print check as plain enum constants with no data or transitions of their
 * own.
 */
package com.evreza.printerprotocol;

public enum CheckPrintStage {	
	Enter_Printing,
	Wait_Printing_Y,
	Wait_Printing_O,
	Wait_User_take_paper,
	Resin_Type_Not_Match
}
