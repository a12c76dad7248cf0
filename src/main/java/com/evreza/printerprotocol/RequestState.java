/*
 * Defines integer request codes from 300 to 343, grouped by request. Most groups pair a base code
 * with _ERROR variants, and some add progress or _DUETO_PRINTER variants. No two names share a
 * value.
 */
package com.evreza.printerprotocol;

public class RequestState {

	/**
	 * Print-completion check codes run from 300 to 302, followed by two error codes.
	 */
	public final static int REQUEST_CHECK_PRINT_COMPLETE = 300;
	public final static int REQUEST_CHECK_PRINT_COMPLETE_SAVE_COUNTER = 301;
	public final static int REQUEST_CHECK_PRINT_COMPLETE_SET_PRINTER_STATUS = 302;
		
	public final static int REQUEST_CHECK_PRINT_COMPLETE_ERROR_DUETO_PRINTER = 303;
	public final static int REQUEST_CHECK_PRINT_COMPLETE_ERROR = 304;
	
	/**
	 * Printer recovery uses 305, and its error code is 306.
	 */
	public final static int REQUEST_RECOVERY_PRINTER = 305;
	public final static int REQUEST_RECOVERY_PRINTER_ERROR = 306;
	
	/**
	 * Photo sending, printer info, timeout and the two completion reasons take 307 to 314 in one
	 * unbroken run.
	 */
	public final static int REQUEST_SEND_PHOTO = 307;
	public final static int REQUEST_SEND_PHOTO_ERROR = 308;
	public final static int REQUEST_SEND_PHOTO_ERROR_DUETO_PRINTER = 309;
	public final static int REQUEST_GET_PRINTER_INFO = 310;
	public final static int REQUEST_GET_PRINTER_INFO_ERROR = 311;
	public final static int REQUEST_TIMEOUT_ERROR = 312;
	public final static int REQUEST_COMPLETE_DUETO_SAME_VERSION = 313;
	public final static int REQUEST_COMPLETE_DUETO_CHECK_SUM_ERROR = 314;
	
	/**
	 * Firmware burning ends the first run at 317.
	 */
	public final static int REQUEST_BURN_FIRMWARE = 315;
	public final static int REQUEST_BURN_FIRMWARE_PROGRESS = 316;
	public final static int REQUEST_BURN_FIRMWARE_ERROR = 317;
	
	/**
	 * The numbering jumps from 317 to 325, so a check that treats all codes as one contiguous
	 * range would accept 318 to 324, which no constant uses.
	 */
	public final static int REQUEST_GET_WIFI_SETTING = 325;
	public final static int REQUEST_GET_WIFI_SETTING_ERROR = 326;
	public final static int REQUEST_SET_WIFI_SETTING = 327;
	public final static int REQUEST_SET_WIFI_SETTING_ERROR = 328;
	
	/**
	 * Print status has two progress codes, 330 and 331, before its error codes.
	 */
	public final static int REQUEST_GET_PRINT_STATUS = 329;
	public final static int REQUEST_GET_PRINT_STATUS_PROGRESS = 330;
	public final static int REQUEST_GET_PRINT_STATUS_PROGRESS_AGAIN = 331;
	public final static int REQUEST_GET_PRINT_STATUS_ERROR = 332;
	public final static int REQUEST_GET_PRINT_STATUS_ERROR_DUETO_PRINTER = 333;
	
	public final static int REQUEST_GET_FRAME_COUNT = 334;
	public final static int REQUEST_GET_FRAME_COUNT_ERROR = 335;
	public final static int REQUEST_GET_FRAME_COUNT_ERROR_DUETO_PRINTER = 336;
	public final static int REQUEST_SET_PRINT_COUNT = 337;
	
	public final static int REQUEST_SETTING_ITEM_ALL = 338;
	public final static int REQUEST_SETTING_ITEM_ALL_ERROR = 339;
	public final static int REQUEST_AUTO_POWER_OFF = 340;
	public final static int REQUEST_AUTO_POWER_OFF_ERROR = 341;
	
	/**
	 * At 343, this pair holds the highest code in the class.
	 */
	public final static int REQUEST_CHECK_TOTAL_PRINTED_COUNT = 342;
	public final static int REQUEST_CHECK_TOTAL_PRINTED_COUNT_ERROR = 343;
}
