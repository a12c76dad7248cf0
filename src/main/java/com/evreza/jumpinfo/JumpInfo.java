/*
 * Holds integer codes named for screen requests and their results. Every value in the file is
 * distinct, and the numbers 47 to 49, 52, 72, 82 and 83 are unused. Values do not follow
 * declaration order, so check the whole list before adding one, because a handler comparing codes
 * by number could not tell two equal codes apart.
 */
package com.evreza.jumpinfo;

public class JumpInfo {
	/**
	 * Together with the out-of-order 16 and 17 declared below, codes 10 through 28 are all taken.
	 */
	public static final int REQUEST_OPEN_WIFI = 10;
	public static final int REQUEST_OPEN_CAMARA = 11;
	public static final int REQUEST_FORCE_VERIFY_ACTIVITY = 12;
	public static final int REQUEST_INFO_ACTIVITY = 13;
	public static final int REQUEST_MEMBER_ACTIVITY = 14;
	public static final int REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM = 15;
	public static final int REQUEST_COLLAGE_ACTIVITY = 18;
	public static final int REQUEST_PRINTER_ACTIVITY= 19;
	public static final int REQUEST_PRINTER_STATUS_ACTIVITY= 20;
	public static final int REQUEST_SELECT_SETTING_ACTIVITY = 21;
	public static final int REQUEST_CLOUD_SETTING_ACTIVITY   = 22;
	public static final int REQUEST_OTHER_SETTING_ACTIVITY   = 23;
	public static final int REQUEST_SETTING_ACTIVITY   = 24;
	public static final int REQUEST_TEXT_PLUGIN_ACTIVITY = 25;
	public static final int REQUEST_QRCODE_PLUGIN_ACTIVITY = 26;
	public static final int REQUEST_QRCODE_PLUGIN_ACTIVITY_ONLYPAGE = 27;
	public static final int REQUEST_SELECT_SOURCE_ALBUM_ACTIVITY = 28;

	/**
	 * Album, gallery and download-center requests use even numbers, and each matching result is
	 * the next odd number: 30/31, 32/33 and 34/35.
	 */
	public static final int REQUEST_ALBUM_ACTIVITY = 30;
	public static final int REQUEST_GALLERY_ACTIVITY = 32;
	public static final int REQUEST_DOWNLOAD_CENTER_ACTIVITY = 34;
	public static final int REQUEST_BUSINESS_CARD_INFO_ACTIVITY = 36;
	public static final int REQUEST_GREETING_CARD_INFO_ACTIVITY = 37;
	public static final int REQUEST_SNOW_GLOBE_ACTIVITY = 38;
	/**
	 * Its value of 17 fills the gap between 16 and 18 even though it is declared among the
	 * thirties.
	 */
	public static final int REQUEST_PICTURE_EDIT_ACTIVITY = 17;


	public static final int REQUEST_VENDING_ACTIVITY = 40;

	public static final int REQUEST_SNAP_PRINT = 45;

	/**
	 * Its matching RESULT_CLOUD_ALBUM is 46, so this pair has no numeric link.
	 */
	public static final int REQUEST_CLOUD_ALBUM = 75;

	public static final int REQUEST_CHECK_SETTINGS = 87;



	public static final int REQUEST_POOL_ACTIVITY = 81;
	
	public static final int REQUEST_VIDEO_VIEW_ACTIVITY =  39;

	public static final int REQUEST_GALLERY_FROM_PRINTER_ACTIVITY = 76;
	public static final int REQUEST_NOT_ID_PHOTO_COLLAGE = 68;

	public static final int REQUEST_SETTING_CLEAN_MODE = 74;

	public static final int REQUEST_NFC_SNAP_PRINT = 73;

	public static final int REQUEST_IGNORE_BATTERY_OPTIMIZATION = 79;

	/**
	 * Despite the RESULT prefix, it is declared among the request codes, and 85 clashes with no
	 * other code.
	 */
	public static final int RESULT_LOGOUT = 85;

	public static final int REQUEST_TO_GENERAL_EDIT = 69;

	public static final int REQUEST_TO_INDEX_PRINT = 78;

	public static final int REQUEST_WRITE_SETTING_CHECK = 86;

	public static final int REQUEST_MODEL_TO_MAIN = 77;
	
	public static final int REQUEST_NEW_PHOTO_DETECT = 84;
	
	
	/**
	 * Result codes start here and share one number space with the request codes above.
	 */
	public static final int RESULT_ALBUM_ACTIVITY = 31;
	public static final int RESULT_ALBUM_FROM_PRINTER_ACTIVITY = 54;
	
	public static final int RESULT_CAMERA_CATCH_ACTIVITY = 53;
	public static final int RESULT_GALLERY_ACTIVITY = 33;
	public static final int RESULT_DOWNLOAD_CENTER_ACTIVITY = 35;
	
	
	public static final int RESULT_CLOUD_ALBUM = 46;
	
	public static final int RESULT_SNAP_DONE = 44;
	public static final int RESULT_SNAP_PRINT = 43;

	/**
	 * Each of these two is one more than its request code: 15 gives 16, and 28 gives 29.
	 */
	public static final int RESULT_MEMBER_ACTIVITY_CLOUD_ALBUM = 16;
	public static final int RESULT_SELECT_SOURCE_ALBUM_ACTIVITY = 29;
	public static final int RESULT_FORCE_VERIFY_ACTIVITY = 42;
	public static final int RESULT_UPLOAD_PHOTO_BACK_GALLERY = 41;

	public static final int RESULT_PRINT_ACTIVITY = 80;
	public static final int RESULT_POOL_ACTIVITY = 57;
	
	public static final int RESULT_MAIN_ACTIVITY = 50;  
	public static final int RESULT_SOURCE_ACTIVITY = 51;  // 照片來源選擇
	public static final int RESULT_PHOTO_ACTIVITY = 55;
	
	public static final int RESULT_PHOTO_FROM_PRINTER_ACTIVITY = 56;
	
	public static final int RESULT_POOL_ID_ACTIVITY = 58;
	
	

	public static final int RESULT_EDIT_GENREAL_ACTIVITY = 59;
	public static final int RESULT_EDIT_ID_ACTIVITY = 60;
	/**
	 * It is not the highest result code, because values continue up to 71.
	 */
	public static final int RESULT_END = 61;

	public static final int RESULT_PRINT_VIEW_ACTIVITY = 62;
	public static final int RESULT_ID_SET_ACTIVITY = 63;
	public static final int RESULT_MODEL_ACTIVITY = 64;
	public static final int RESULT_SETTING_ACTIVITY = 65;
	public static final int RESULT_COLLAGE_ID_EDIT = 67;
	/**
	 * Its value of 66 comes before the 67 declared above it.
	 */
	public static final int RESULT_PRINT_VIEW_310w_ACTIVITY= 66;

	public static final int RESULT_SETTING_FROM_SOURCE_ACTIVITY = 70;

	public static final int RESULT_SETTING_BACKUP_ACTIVITY = 71;

}
