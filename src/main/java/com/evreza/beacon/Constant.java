/*
 * Holds the proximity UUID strings of four beacon models, in the hyphenated hex form that
 * UUID.fromString accepts.
 */
package com.evreza.beacon;

public class Constant {

    // Beacon data
    public static final String Uuid_P231 = "0D160504-6ECB-11D5-A52D-000102970E1D";
    public static final String Uuid_P232 = "0D160507-6ECB-11D5-A52D-000102970E1D";
	public static final String Uuid_P310W = "0D16050A-6ECB-11D5-A52D-000102970E1D";
	public static final String Uuid_P461 = "0D160509-6ECB-11D5-A52D-000102970E1D";
}
