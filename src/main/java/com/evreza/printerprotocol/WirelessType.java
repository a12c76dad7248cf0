/*
 * Maps printer model names to four-hex-digit type strings, held in public static fields that are
 * not final.
 */
package com.evreza.printerprotocol;

public class WirelessType {

	public static String TYPE_UNKNOWN = "0000";
	public static String TYPE_P231 = "0504";
	public static String TYPE_P232 = "0507";
	public static String TYPE_P235 = "050B";
	public static String TYPE_P520L = "0502";
	/**
	 * Its letter is lowercase while TYPE_P235 uses uppercase, so String.equals matches only the
	 * exact case.
	 */
	public static String TYPE_P310W = "050a";
	public static String TYPE_P750L = "0501";
	public static String TYPE_P461 = "0509";
	public static String TYPE_P530D = "000F";
}
