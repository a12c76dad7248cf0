/*
 * Defines a flat set of public string constants that other classes use as keys when they store
 * values under a name and read them back on the receiving side, so both ends agree on the
 * spelling. The class has no methods and no instance state. Each field is a compile-time constant,
 * so Java copies its literal into every class that references it, and a changed value only reaches
 * callers once they are recompiled too. Most values repeat their field name exactly, but several
 * do not, so a key must be taken from the field rather than retyped from its name.
 */
package com.evreza.jumpinfo;

/*
 * Description: app jump bundle content names <br>
 */
public class JumpBundleMessage 
{
//////////////////////////////////////////////Global Used///////////////////////////////////////////////////
	////////Print
	public static final String BUNDLE_MSG_SELECT_PHOTO_PATH								="BUNDLE_MSG_SELECT_PHOTO_PATH";
	/**
	 * This pairs with the path key just above, and the two field names differ only in PATH versus
	 * ID. A sender that stores under one while the receiver reads the other would not find the
	 * value, because keys match on the exact string.
	 */
	public static final String BUNDLE_MSG_SELECT_PHOTO_ID								="BUNDLE_MSG_SELECT_PHOTO_ID";
	
	////////Print List
	public static final String BUNDLE_MSG_PHOTO_ID_LIST									="BUNDLE_MSG_SELECT_PHOTO_ID_LIST";
	/**
	 * This key and the id-list key above have values that include SELECT even though their field
	 * names do not; for example, BUNDLE_MSG_PHOTO_PATH_LIST holds
	 * "BUNDLE_MSG_SELECT_PHOTO_PATH_LIST". Both still differ from the single-item keys
	 * BUNDLE_MSG_SELECT_PHOTO_ID and BUNDLE_MSG_SELECT_PHOTO_PATH, whose values lack the _LIST
	 * suffix, so a single item and a list can be carried together without one overwriting the
	 * other.
	 */
	public static final String BUNDLE_MSG_PHOTO_PATH_LIST								="BUNDLE_MSG_SELECT_PHOTO_PATH_LIST";
	
	////////result
	public static final String BUNDLE_MSG_UPLOADER										="BUNDLE_MSG_UPLOADER";
	
	////////Print Mask Photo path
	public static final String BUNDLE_MSG_PRINT_MASK_PATH								="BUNDLE_MSG_PRINT_MASK_PATH";
	
	////////Image Name
	public static final String BUNDLE_MSG_THUMBNAIL_NAME								="BUNDLE_MSG_THUMBNAIL_NAME";
	
	////////Index photo path and name
	public static final String BUNDLE_MSG_INDEX_PHOTO_PATH								="BUNDLE_MSG_INDEX_PHOTO_PATH";
	/**
	 * Index photo path and name are two separate keys, and neither is the same string as
	 * BUNDLE_MSG_SELECT_PHOTO_PATH, so index values and selected-photo values can be stored side
	 * by side.
	 */
	public static final String BUNDLE_MSG_INDEX_PHOTO_NAME								="BUNDLE_MSG_INDEX_PHOTO_NAME";
	
	////////Size
	public static final String BUNDLE_MSG_INDEX_SIZE									="BUNDLE_MSG_INDEX_SIZE";
	
	////////Indexing
	public static final String BUNDLE_MSG_INDEX_FORMAT									="BUNDLE_MSG_INDEX_FORMAT";
	/**
	 * Format, page and tag each have their own key beside BUNDLE_MSG_INDEX_SIZE above, so each one
	 * can be set or left out independently of the others.
	 */
	public static final String BUNDLE_MSG_INDEX_PAGE									="BUNDLE_MSG_INDEX_PAGE";
	public static final String BUNDLE_MSG_INDEX_TAG										="BUNDLE_MSG_INDEX_TAG";
	
	////////Verify
	public static final String BUNDLE_MSG_VERIFY_PROCESS								="BUNDLE_MSG_VERIFY_PROCESS";
	/**
	 * These verify keys are different strings from BUNDLE_MSG_VERIFY near the end of the class, so
	 * a value stored under one is never found under the others.
	 */
	public static final String BUNDLE_MSG_VERIFY_TRIGGER_BUTTON							="BUNDLE_MSG_VERIFY_TRIGGER_BUTTON";
	
	////////Cloud
	public static final String BUNDLE_MSG_ALBUM_ID										="BUNDLE_MSG_ALBUM_ID";
	/**
	 * Cloud album id and name are distinct from BUNDLE_MSG_USB_SEL_ALBUM_ID,
	 * BUNDLE_MSG_ALBUM_STORAGE_ID and BUNDLE_MSG_CLOUD_ALBUM_PID declared later, so each of these
	 * album values needs its own matching key on both sides.
	 */
	public static final String BUNDLE_MSG_ALBUM_NAME									="BUNDLE_MSG_ALBUM_NAME";
	
	////////Print Mode
	public static final String BUNDLE_MSG_PRINT_MODE									="BUNDLE_MSG_PRINT_MODE";
	
	////////Edit image position
	public static final String BUNDLE_MSG_EDIT_IMG_POS									="BUNDLE_MSG_EDIT_IMG_POS";
	
	////////Picture mode
	public static final String BUNDLE_MSG_PRINT_PICTURE_MODE							="BUNDLE_MSG_PRINT_PICTURE_MODE";
	
	////////Animation
	public static final String BUNDLE_MSG_BEGINNING_OF_ANIMATION 						="BUNDLE_MSG_BEGINNING_OF_ANIMATION";
	
	////////Collage
	public static final String BUNDLE_MSG_PRINT_PHOTO_PATH 								="BUNDLE_MSG_PRINT_PHOTO_PATH"; 
	/**
	 * BUNDLE_MSG_COLLAGE_FILE_VERTICAL here, BUNDLE_MSG_COLLAGE_EDIT_VERTICAL and
	 * BUNDLE_MSG_IS_VERTICAL later are three different strings, so code must use the same one its
	 * counterpart uses.
	 */
	public static final String BUNDLE_MSG_COLLAGE_FILE_VERTICAL							="BUNDLE_MSG_COLLAGE_FILE_VERTICAL"; 
	public static final String BUNDLE_MSG_COLLAGE_EDIT_PATH								="BUNDLE_MSG_COLLAGE_EDIT_PATH"; 
	public static final String BUNDLE_MSG_COLLAGE_EDIT_NUMBER							="BUNDLE_MSG_COLLAGE_EDIT_NUMBER"; 
	/**
	 * This singular XML key is a different string from BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS and
	 * BUNDLE_MSG_EDIT_XML_META further down.
	 */
	public static final String BUNDLE_MSG_COLLAGE_EDIT_XML								="BUNDLE_MSG_COLLAGE_EDIT_XML"; 
	/**
	 * The plural PHOTO_PATHS key is a different string from BUNDLE_MSG_COLLAGE_EDIT_PATH three
	 * lines above. Mixing the two still compiles, but the reader then finds no value under the key
	 * it asked for.
	 */
	public static final String BUNDLE_MSG_COLLAGE_EDIT_PHOTO_PATHS						="BUNDLE_MSG_COLLAGE_EDIT_PHOTO_PATHS"; 
	public static final String BUNDLE_MSG_COLLAGE_EDIT_TMP								="BUNDLE_MSG_COLLAGE_EDIT_TMP"; 
	public static final String BUNDLE_MSG_PARTICLE_GS_PATH								="BUNDLE_MSG_PARTICLE_GS_PATH"; 
	public static final String BUNDLE_MSG_PARTICLE_COLOR_PATH 							="BUNDLE_MSG_PARTICLE_COLOR_PATH"; 
	/**
	 * BUNDLE_MSG_LAST_BORDER_CATALOG starts with the whole value of BUNDLE_MSG_LAST_BORDER.
	 * Lookups must compare whole strings, because a prefix or startsWith match would treat both
	 * keys as the same.
	 */
	public static final String BUNDLE_MSG_LAST_BORDER									="BUNDLE_MSG_LAST_BORDER"; 
	public static final String BUNDLE_MSG_LAST_BORDER_CATALOG							="BUNDLE_MSG_LAST_BORDER_CATALOG"; 
	
	////////Ad video
	public static final String BUNDLE_MSG_AD_VIDEO_COUNTRY								="BUNDLE_MSG_AD_VIDEO_COUNTRY";
	/**
	 * Each ad-video key shares the BUNDLE_MSG_AD_VIDEO_ prefix with the country key above, and
	 * each value equals its own field name.
	 */
	public static final String BUNDLE_MSG_AD_VIDEO_ID									="BUNDLE_MSG_AD_VIDEO_ID";
	public static final String BUNDLE_MSG_AD_VIDEO_PATH									="BUNDLE_MSG_AD_VIDEO_PATH";
	public static final String BUNDLE_MSG_AD_VIDEO_WATCH_POINT							="BUNDLE_MSG_AD_VIDEO_WATCH_POINT";
//////////////////////////////////End of Global Used////////////////////////////////////////////////////////
	
///////////////////////////////////////BCI Util/////////////////////////////////////////////////////////////
	public static final String BUNDLE_MSG_BCI_TITLE										="BUNDLE_MSG_BCI_TITLE";
	/**
	 * Each BCI text item from here on uses a six-key pattern: the text key plus its base value
	 * with _FONT_COLOR, _FONT_SIZE, _LEFT, _TOP and _ALIGN appended. For example, the title's size
	 * key is "BUNDLE_MSG_BCI_TITLE" followed by "_FONT_SIZE".
	 */
	public static final String BUNDLE_MSG_BCI_TITLE_FONT_COLOR							="BUNDLE_MSG_BCI_TITLE_FONT_COLOR";
	public static final String BUNDLE_MSG_BCI_TITLE_FONT_SIZE							="BUNDLE_MSG_BCI_TITLE_FONT_SIZE";
	public static final String BUNDLE_MSG_BCI_TITLE_LEFT								="BUNDLE_MSG_BCI_TITLE_LEFT";	
	public static final String BUNDLE_MSG_BCI_TITLE_TOP									="BUNDLE_MSG_BCI_TITLE_TOP";
	public static final String BUNDLE_MSG_BCI_TITLE_ALIGN								="BUNDLE_MSG_BCI_TITLE_ALIGN";
	
	/**
	 * The name block mirrors the title block key for key, with NAME as the base in place of TITLE.
	 */
	public static final String BUNDLE_MSG_BCI_NAME										="BUNDLE_MSG_BCI_NAME";
	public static final String BUNDLE_MSG_BCI_NAME_FONT_COLOR							="BUNDLE_MSG_BCI_NAME_FONT_COLOR";
	public static final String BUNDLE_MSG_BCI_NAME_FONT_SIZE							="BUNDLE_MSG_BCI_NAME_FONT_SIZE";
	public static final String BUNDLE_MSG_BCI_NAME_LEFT									="BUNDLE_MSG_BCI_NAME_LEFT";	
	public static final String BUNDLE_MSG_BCI_NAME_TOP									="BUNDLE_MSG_BCI_NAME_TOP";
	public static final String BUNDLE_MSG_BCI_NAME_ALIGN								="BUNDLE_MSG_BCI_NAME_ALIGN";
	
	public static final String BUNDLE_MSG_BCI_TELEPHONE									="BUNDLE_MSG_BCI_TELEPHONE";
	public static final String BUNDLE_MSG_BCI_TELEPHONE_FONT_COLOR						="BUNDLE_MSG_BCI_TELEPHONE_FONT_COLOR";
	public static final String BUNDLE_MSG_BCI_TELEPHONE_FONT_SIZE						="BUNDLE_MSG_BCI_TELEPHONE_FONT_SIZE";
	public static final String BUNDLE_MSG_BCI_TELEPHONE_LEFT							="BUNDLE_MSG_BCI_TELEPHONE_LEFT";
	public static final String BUNDLE_MSG_BCI_TELEPHONE_TOP								="BUNDLE_MSG_BCI_TELEPHONE_TOP";
	public static final String BUNDLE_MSG_BCI_TELEPHONE_ALIGN							="BUNDLE_MSG_BCI_TELEPHONE_ALIGN";
	
	/**
	 * The mobile phone block uses MOBILE_PHONE as its base, so its six keys stay distinct from the
	 * TELEPHONE block above.
	 */
	public static final String BUNDLE_MSG_BCI_MOBILE_PHONE								="BUNDLE_MSG_BCI_MOBILE_PHONE";
	public static final String BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_COLOR					="BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_COLOR";
	public static final String BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_SIZE					="BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_SIZE";
	public static final String BUNDLE_MSG_BCI_MOBILE_PHONE_LEFT							="BUNDLE_MSG_BCI_MOBILE_PHONE_LEFT";	
	public static final String BUNDLE_MSG_BCI_MOBILE_PHONE_TOP							="BUNDLE_MSG_BCI_MOBILE_PHONE_TOP";	
	public static final String BUNDLE_MSG_BCI_MOBILE_PHONE_ALIGN						="BUNDLE_MSG_BCI_MOBILE_PHONE_ALIGN";
	
	/**
	 * The email block follows the same six suffixes, with EMAIL as the base.
	 */
	public static final String BUNDLE_MSG_BCI_EMAIL										="BUNDLE_MSG_BCI_EMAIL";
	public static final String BUNDLE_MSG_BCI_EMAIL_FONT_COLOR							="BUNDLE_MSG_BCI_EMAIL_FONT_COLOR";
	public static final String BUNDLE_MSG_BCI_EMAIL_FONT_SIZE							="BUNDLE_MSG_BCI_EMAIL_FONT_SIZE";
	public static final String BUNDLE_MSG_BCI_EMAIL_LEFT								="BUNDLE_MSG_BCI_EMAIL_LEFT";	
	public static final String BUNDLE_MSG_BCI_EMAIL_TOP									="BUNDLE_MSG_BCI_EMAIL_TOP";
	public static final String BUNDLE_MSG_BCI_EMAIL_ALIGN								="BUNDLE_MSG_BCI_EMAIL_ALIGN";
	
	public static final String BUNDLE_MSG_BCI_WEBSITE									="BUNDLE_MSG_BCI_WEBSITE";
	public static final String BUNDLE_MSG_BCI_WEBSITE_FONT_COLOR						="BUNDLE_MSG_BCI_WEBSITE_FONT_COLOR";
	public static final String BUNDLE_MSG_BCI_WEBSITE_FONT_SIZE							="BUNDLE_MSG_BCI_WEBSITE_FONT_SIZE";
	public static final String BUNDLE_MSG_BCI_WEBSITE_LEFT								="BUNDLE_MSG_BCI_WEBSITE_LEFT";	
	public static final String BUNDLE_MSG_BCI_WEBSITE_TOP								="BUNDLE_MSG_BCI_WEBSITE_TOP";
	public static final String BUNDLE_MSG_BCI_WEBSITE_ALIGN								="BUNDLE_MSG_BCI_WEBSITE_ALIGN";
	
	public static final String BUNDLE_MSG_BCI_COMPANY									="BUNDLE_MSG_BCI_COMPANY";
	public static final String BUNDLE_MSG_BCI_COMPANY_FONT_COLOR						="BUNDLE_MSG_BCI_COMPANY_FONT_COLOR";
	public static final String BUNDLE_MSG_BCI_COMPANY_FONT_SIZE							="BUNDLE_MSG_BCI_COMPANY_FONT_SIZE";
	public static final String BUNDLE_MSG_BCI_COMPANY_LEFT								="BUNDLE_MSG_BCI_COMPANY_LEFT";	
	public static final String BUNDLE_MSG_BCI_COMPANY_TOP								="BUNDLE_MSG_BCI_COMPANY_TOP";
	public static final String BUNDLE_MSG_BCI_COMPANY_ALIGN								="BUNDLE_MSG_BCI_COMPANY_ALIGN";
	
	/**
	 * The MISC block is the last BCI text item and keeps the same six suffixes.
	 */
	public static final String BUNDLE_MSG_BCI_MISC										="BUNDLE_MSG_BCI_MISC";
	public static final String BUNDLE_MSG_BCI_MISC_FONT_COLOR							="BUNDLE_MSG_BCI_MISC_FONT_COLOR";
	public static final String BUNDLE_MSG_BCI_MISC_FONT_SIZE							="BUNDLE_MSG_BCI_MISC_FONT_SIZE";
	public static final String BUNDLE_MSG_BCI_MISC_LEFT									="BUNDLE_MSG_BCI_MISC_LEFT";	
	public static final String BUNDLE_MSG_BCI_MISC_TOP									="BUNDLE_MSG_BCI_MISC_TOP";
	public static final String BUNDLE_MSG_BCI_MISC_ALIGN								="BUNDLE_MSG_BCI_MISC_ALIGN";
	
	/**
	 * The QR code block breaks the text pattern: it has no content key and no font keys. Instead
	 * it has five keys, adding _WIDTH and _HEIGHT to _LEFT, _TOP and _ALIGN.
	 */
	public static final String BUNDLE_MSG_BCI_QRCODE_LEFT								="BUNDLE_MSG_BCI_QRCODE_LEFT";
	public static final String BUNDLE_MSG_BCI_QRCODE_TOP								="BUNDLE_MSG_BCI_QRCODE_TOP";
	public static final String BUNDLE_MSG_BCI_QRCODE_WIDTH								="BUNDLE_MSG_BCI_QRCODE_WIDTH";
	public static final String BUNDLE_MSG_BCI_QRCODE_HEIGHT								="BUNDLE_MSG_BCI_QRCODE_HEIGHT";
	public static final String BUNDLE_MSG_BCI_QRCODE_ALIGN								="BUNDLE_MSG_BCI_QRCODE_ALIGN";
///////////////////////////////////End of BCI Util/////////////////////////////////////////////////////////////
	
///////////////////////////////////////GCI Util////////////////////////////////////////////////////////////////
	public static final String BUNDLE_MSG_GCI_FROMSOMEONE								="BUNDLE_MSG_GCI_FROMSOMEONE";
	/**
	 * The GCI items reuse the BCI suffix pattern with a GCI base. FROMSOMEONE, TOSOMEONE and
	 * CONTENTTYPE each get a text key plus _FONT_COLOR, _FONT_SIZE, _LEFT, _TOP and _ALIGN, which
	 * makes eighteen GCI keys in all.
	 */
	public static final String BUNDLE_MSG_GCI_FROMSOMEONE_FONT_COLOR					="BUNDLE_MSG_GCI_FROMSOMEONE_FONT_COLOR";
	public static final String BUNDLE_MSG_GCI_FROMSOMEONE_FONT_SIZE						="BUNDLE_MSG_GCI_FROMSOMEONE_FONT_SIZE";
	public static final String BUNDLE_MSG_GCI_FROMSOMEONE_LEFT							="BUNDLE_MSG_GCI_FROMSOMEONE_LEFT";	
	public static final String BUNDLE_MSG_GCI_FROMSOMEONE_TOP							="BUNDLE_MSG_GCI_FROMSOMEONE_TOP";
	public static final String BUNDLE_MSG_GCI_FROMSOMEONE_ALIGN							="BUNDLE_MSG_GCI_FROMSOMEONE_ALIGN";
	
	public static final String BUNDLE_MSG_GCI_TOSOMEONE									="BUNDLE_MSG_GCI_TOSOMEONE";
	public static final String BUNDLE_MSG_GCI_TOSOMEONE_FONT_COLOR						="BUNDLE_MSG_GCI_TOSOMEONE_FONT_COLOR";
	public static final String BUNDLE_MSG_GCI_TOSOMEONE_FONT_SIZE						="BUNDLE_MSG_GCI_TOSOMEONE_FONT_SIZE";
	public static final String BUNDLE_MSG_GCI_TOSOMEONE_LEFT							="BUNDLE_MSG_GCI_TOSOMEONE_LEFT";	
	public static final String BUNDLE_MSG_GCI_TOSOMEONE_TOP								="BUNDLE_MSG_GCI_TOSOMEONE_TOP";
	public static final String BUNDLE_MSG_GCI_TOSOMEONE_ALIGN							="BUNDLE_MSG_GCI_TOSOMEONE_ALIGN";
	
	public static final String BUNDLE_MSG_GCI_CONTENTTYPE								="BUNDLE_MSG_GCI_CONTENTTYPE";
	public static final String BUNDLE_MSG_GCI_CONTENTTYPE_FONT_COLOR					="BUNDLE_MSG_GCI_CONTENTTYPE_FONT_COLOR";
	public static final String BUNDLE_MSG_GCI_CONTENTTYPE_FONT_SIZE						="BUNDLE_MSG_GCI_CONTENTTYPE_FONT_SIZE";
	public static final String BUNDLE_MSG_GCI_CONTENTTYPE_LEFT							="BUNDLE_MSG_GCI_CONTENTTYPE_LEFT";	
	public static final String BUNDLE_MSG_GCI_CONTENTTYPE_TOP							="BUNDLE_MSG_GCI_CONTENTTYPE_TOP";
	public static final String BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN							="BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN";
///////////////////////////////////End of GCI Util/////////////////////////////////////////////////////////////
	
	
///////////////////////////////////////DownloadCenter Util/////////////////////////////////////////////////////
	public static final String BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE					="BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE";
	/**
	 * BUNDLE_MSG_CHANGE_PAGE sits in the download-center group but, unlike the key above it,
	 * carries no DOWNLOAD_CENTER prefix in either its name or its value.
	 */
	public static final String BUNDLE_MSG_CHANGE_PAGE									="BUNDLE_MSG_CHANGE_PAGE";
///////////////////////////////////End of DownloadCenter Util//////////////////////////////////////////////////
	
//////////////////////////////////////ID Photo//////////////////////////////////////////////////////////////////	
	public static final String BUNDLE_MSG_IDPHOTO_COPIES								="BUNDLE_MSG_IDPHOTO_COPIES";							
///////////////////////////////////End of ID Photo///////////////////////////////////////////////////////////
	
//////////////////////////////////Print queue///////////////////////////////////////////////////////////////
	public static final String BUNDLE_MSG_PRINT_COUNT									="BUNDLE_MSG_PRINT_COUNT";
	/**
	 * The copies-list key is a different string from BUNDLE_MSG_IDPHOTO_COPIES above, and the
	 * queued and printed job-id lists have two separate keys, so both lists can be carried at
	 * once.
	 */
	public static final String BUNDLE_MSG_COPIES_LIST									="BUNDLE_MSG_COPIES_LIST";
	public static final String BUNDLE_MSG_QUEUE_JOB_ID_LIST								="BUNDLE_MSG_QUEUE_JOB_ID_LIST";
	public static final String BUNDLE_MSG_PRINTED_JOB_ID_LIST							="BUNDLE_MSG_PRINTED_JOB_ID_LIST";
//////////////////////////////End of Print queue//////////////////////////////////////////////////////////
	
//////////////////////////////////Connect type///////////////////////////////////////////////////////////
	public static final String BUNDLE_CONNECT_TYPE										="BUNDLE_CONNECT_TYPE";
//////////////////////////////////End of Connect type///////////////////////////////////////////////////////////
	
///////////////////////////////Snap print///////////////////////////////////////////////////////////////////
	public static final String BUNDLE_NSG_SEL_ROUTE						="BUNDLE_NSG_SEL_ROUTE";
	public static final String BUNDLE_MSG_FIRST_POSITION				="BUNDLE_MSG_FIRST_POSITION";
	public static final String BUNDLE_MSG_FROM_PRINT_PAGE					="BUNDLE_MSG_FROM_PRINT_PAGE";
	/**
	 * The snap-print SSID and password keys differ from BUNDLE_MSG_SSID,
	 * BUNDLE_MSG_WIFI_PRINTER_SSID and BUNDLE_MSG_PASSWORD declared later. That gives three SSID
	 * keys and two password keys, and each has to be read back under the key it was stored with.
	 */
	public static final String BUNDLE_MSG_SNAP_PRINT_NFC_SSID			="BUNDLE_MSG_SNAP_PRINT_NFC_SSID";
	public static final String BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD		="BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD";
	public static final String BUNDLE_MSG_SNAP_PRINT_PICTURE_ID			="BUNDLE_MSG_SNAP_PRINT_PICTURE_ID";
	public static final String BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH		="BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH";
////////////////////////////////End of Snap print///////////////////////////////////////////////////////////////
	
////////////////////////////////USB Print///////////////////////////////////////////////////////////////////////
	public static final String  BUNDLE_MSG_ID_ROUTE_FROM							="BUNDLE_MSG_ID_ROUTE_FROM";
	public static final String  BUNDLE_MSG_WIRELESS_TYPE							="BUNDLE_MSG_WIRELESS_TYPE";
	
	/**
	 * BUNDLE_MSG_USB_SEL_PHOTO_ID_LIST is not the same string as BUNDLE_MSG_SEL_PHOTO_ID_LIST or
	 * BUNDLE_MSG_PHOTO_ID_LIST, so there are three independent photo-id-list keys.
	 */
	public static final String BUNDLE_MSG_USB_SEL_PHOTO_ID_LIST						="BUNDLE_MSG_USB_SEL_PHOTO_ID_LIST";
	public static final String BUNDLE_MSG_USB_SEL_PHOTO_PATH							="BUNDLE_MSG_USB_SEL_PHOTO_PATH";
	public static final String BUNDLE_MSG_USB_SEL_ALBUM_ID							="BUNDLE_MSG_USB_SEL_ALBUM_ID";
	public static final String BUNDLE_MSG_USB_SEL_ITEM_ID							="BUNDLE_MSG_USB_SEL_ITEM_ID";
	/**
	 * The now-loaded id and path form their own pair, separate from the USB selected photo keys
	 * above.
	 */
	public static final String BUNDLE_MSG_USB_NOW_LOADED_ID						="BUNDLE_MSG_USB_NOW_LOADED_ID";
	public static final String BUNDLE_MSG_USB_NOW_LOADED_PATH						="BUNDLE_MSG_USB_NOW_LOADED_PATH";
	public static final String BUNDLE_MSG_SEL_THUMB_PATH							="BUNDLE_MSG_SEL_THUMB_PATH";
	public static final String BUNDLE_MSG_TOTAL_THUMBNAILS							="BUNDLE_MSG_TOTAL_THUMBNAILS";
	
	/**
	 * BUNDLE_MSG_IS_EDIT is a different key from BUNDLE_MSG_COLLAGE_IS_EDIT further down, so
	 * setting one leaves the other unset.
	 */
	public static final String BUNDLE_MSG_IS_EDIT									="BUNDLE_MSG_IS_EDIT";
	public static final String BUNDLE_MSG_SEL_EDIT_INDEX							="BUNDLE_MSG_SEL_EDIT_INDEX";
	public static final String BUNDLE_MSG_SEL_EDIT_PATH							="BUNDLE_MSG_SEL_EDIT_PATH";
	public static final String BUNDLE_MSG_SEL_EDIT_NAME							="BUNDLE_MSG_SEL_EDIT_NAME";
	public static final String BUNDLE_MSG_SEL_ALL									="BUNDLE_MSG_SEL_ALL";
	
	public static final String BUNDLE_MSG_EDIT_XML_META							="BUNDLE_MSG_EDIT_XML_META";
	public static final String BUNDLE_MSG_AUTO_SECONDS								="BUNDLE_MSG_AUTO_SECONDS";		
	/**
	 * This value reorders the words to "BUNDLE_SEL_MSG_PHOTO_ID_LIST", so it does not match the
	 * field name. A literal retyped from the name would not find what was stored through this
	 * constant. The path-list key on the next line has the same reordering.
	 */
	public static final String BUNDLE_MSG_SEL_PHOTO_ID_LIST						="BUNDLE_SEL_MSG_PHOTO_ID_LIST";
	public static final String BUNDLE_MSG_SEL_PHOTO_PATH_LIST						="BUNDLE_SEL_MSG_PHOTO_PATH_LIST";
	public static final String BUNDLE_MSG_SEL_PHOTO_ID								="BUNDLE_MSG_SEL_PHOTO_ID";
	public static final String BUNDLE_MSG_SEL_PHOTO_PATH							="BUNDLE_MSG_SEL_PHOTO_PATH";
	/**
	 * BUNDLE_MSG_SEL_STORAGE_ID is a different string from BUNDLE_MSG_ALBUM_STORAGE_ID declared
	 * later.
	 */
	public static final String BUNDLE_MSG_SEL_STORAGE_ID							="BUNDLE_MSG_SEL_STORAGE_ID";
	public static final String BUNDLE_MSG_SEL_PHOTO_SIZE							="BUNDLE_MSG_SEL_PHOTO_SIZE";
	public static final String BUNDLE_MSG_NEW_PHOTO_PATH							="BUNDLE_MSG_NEW_PHOTO_PATH";
	public static final String BUNDLE_MSG_CAMERRA_PHOTO_ID							="BUNDLE_MSG_CAMERRA_PHOTO_ID";
	public static final String BUNDLE_MSG_CAMERRA_PHOTO_PATH						="BUNDLE_MSG_CAMERRA_PHOTO_PATH";
	public static final String BUNDLE_MSG_LAWQTY_PHOTO_ID							="BUNDLE_MSG_LAWQTY_PHOTO_ID";
	
	/**
	 * The filter group gives each colour or tone adjustment its own key, plus a list key and two
	 * length keys, so each value can be read back on its own.
	 */
	public static final String BUNDLE_MSG_FILTER_VALUE_BLUE						="BUNDLE_MSG_FILTER_VALUE_BLUE";
	/**
	 * This value ends in CONTRAS rather than CONTRAST, so it differs from the field name; read and
	 * write it only through this constant.
	 */
	public static final String BUNDLE_MSG_FILTER_VALUE_CONTRAST					="BUNDLE_MSG_FILTER_VALUE_CONTRAS";
	public static final String BUNDLE_MSG_FILTER_VALUE_GREEN						="BUNDLE_MSG_FILTER_VALUE_GREEN";
	public static final String BUNDLE_MSG_FILTER_VALUE_HUE							="BUNDLE_MSG_FILTER_VALUE_HUE";
	public static final String BUNDLE_MSG_FILTER_VALUE_LEN							="BUNDLE_MSG_FILTER_VALUE_LEN";
	public static final String BUNDLE_MSG_FILTER_VALUE_LIGHT						="BUNDLE_MSG_FILTER_VALUE_LIGHT";
	/**
	 * BUNDLE_MSG_FILTER_VALUE_LIST is a prefix of BUNDLE_MSG_FILTER_VALUE_LIST_LEN, and
	 * BUNDLE_MSG_FILTER_VALUE_LEN is a third string, so only an exact match tells the three apart.
	 */
	public static final String BUNDLE_MSG_FILTER_VALUE_LIST						="BUNDLE_MSG_FILTER_VALUE_LIST";
	public static final String BUNDLE_MSG_FILTER_VALUE_LIST_LEN					="BUNDLE_MSG_FILTER_VALUE_LIST_LEN";
	public static final String BUNDLE_MSG_FILTER_VALUE_RED							="BUNDLE_MSG_FILTER_VALUE_RED";
	public static final String BUNDLE_MSG_FILTER_VALUE_SATURATION					="BUNDLE_MSG_FILTER_VALUE_SATURATION";
	
	/**
	 * These collage keys are separate from the first collage group near the top; for instance,
	 * BUNDLE_MSG_COLLAGE_NUMBER differs from BUNDLE_MSG_COLLAGE_EDIT_NUMBER.
	 */
	public static final String BUNDLE_MSG_COLLAGE_BIOMETRIC_LINE_PATH				="BUNDLE_MSG_COLLAGE_BIOMETRIC_LINE_PATH";
	public static final String BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH			="BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH";
	public static final String BUNDLE_MSG_COLLAGE_EDIT_HEIGHT						="BUNDLE_MSG_COLLAGE_EDIT_HEIGHT";
	public static final String BUNDLE_MSG_COLLAGE_EDIT_VERTICAL					="BUNDLE_MSG_COLLAGE_EDIT_VERTICAL";
	/**
	 * Edit width, height and vertical are three separate keys, so a receiver that needs the full
	 * edit-area geometry must read all three.
	 */
	public static final String BUNDLE_MSG_COLLAGE_EDIT_WIDTH						="BUNDLE_MSG_COLLAGE_EDIT_WIDTH";
	public static final String BUNDLE_MSG_COLLAGE_FOLLOW							="BUNDLE_MSG_COLLAGE_FOLLOW";
	public static final String BUNDLE_MSG_COLLAGE_MODE								="BUNDLE_MSG_COLLAGE_MODE";
	public static final String BUNDLE_MSG_COLLAGE_NO_UNSHARPEN						="BUNDLE_MSG_COLLAGE_NO_UNSHARPEN";
	public static final String BUNDLE_MSG_COLLAGE_NUMBER							="BUNDLE_MSG_COLLAGE_NUMBER";
	public static final String BUNDLE_MSG_COLLAGE_SELECT_COLLAGE_FILE				="BUNDLE_MSG_COLLAGE_SELECT_COLLAGE_FILE";
	public static final String BUNDLE_MSG_COLLAGE_SELECT_VIEW_INDEX				="BUNDLE_MSG_COLLAGE_SELECT_VIEW_INDEX";
	public static final String BUNDLE_MSG_COLLAGE_STATE							="BUNDLE_MSG_COLLAGE_STATE";
	/**
	 * This plural XMLS key holds a different string from the singular BUNDLE_MSG_COLLAGE_EDIT_XML
	 * in the first collage group.
	 */
	public static final String BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS				="BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS";
	public static final String BUNDLE_MSG_COLLAGE_IS_EDIT							="BUNDLE_MSG_COLLAGE_IS_EDIT";
	
	/**
	 * BUNDLE_MSG_LAST_ROLLER is a prefix of BUNDLE_MSG_LAST_ROLLER_CATALOG, like the border pair
	 * earlier, so an exact string match is needed here as well.
	 */
	public static final String BUNDLE_MSG_LAST_EDIT									="BUNDLE_MSG_LAST_EDIT";
	public static final String BUNDLE_MSG_LAST_FILTER_ID							="BUNDLE_MSG_LAST_FILTER_ID";
	public static final String BUNDLE_MSG_LAST_ROLLER								="BUNDLE_MSG_LAST_ROLLER";
	public static final String BUNDLE_MSG_LAST_ROLLER_CATALOG						="BUNDLE_MSG_LAST_ROLLER_CATALOG";
	public static final String BUNDLE_MSG_LAST_ROTATE								="BUNDLE_MSG_LAST_ROTATE";			

	public static final String BUNDLE_MSG_IS_VERTICAL								="BUNDLE_MSG_IS_VERTICAL";
	
	public static final String BUNDLE_MSG_SSID									="BUNDLE_MSG_SSID";
	
	/**
	 * BUNDLE_MSG_JUMP_INFO is a prefix of BUNDLE_MSG_JUMP_INFO_UPLOADER, and BUNDLE_MSG_UPLOADER
	 * near the top is a third, distinct key.
	 */
	public static final String BUNDLE_MSG_JUMP_INFO									="BUNDLE_MSG_JUMP_INFO";
	public static final String BUNDLE_MSG_JUMP_INFO_UPLOADER						="BUNDLE_MSG_JUMP_INFO_UPLOADER";
	
	public static final String BUNDLE_MSG_ALBUM_BUNDLE								="BUNDLE_MSG_ALBUM_BUNDLE";
	
	//Cloud print
	public static final String BUNDLE_MSG_CLOUD_MESSAGE_TYPE							="BUNDLE_MSG_CLOUD_MESSAGE_TYPE";
	/**
	 * The cloud album PID key differs from BUNDLE_MSG_ALBUM_ID, so the two values are stored under
	 * separate keys.
	 */
	public static final String BUNDLE_MSG_CLOUD_ALBUM_PID								="BUNDLE_MSG_CLOUD_ALBUM_PID";
	
	public static final String BUNDLE_MSG_PERMISSIN_CHECK  = "BUNDLE_MSG_PERMISSIN_CHECK";
	public static final String BUNDLE_MSG_FIRST_OUTPUTPHOTO  = "BUNDLE_MSG_FIRST_OUTPUTPHOTO";
	
	/**
	 *  GCM
	 */
	
	public final static String BUNDLE_MSG_GCM_APP_MODE   				   = "BUNDLE_MSG_GCM_APP_MODE";
	/**
	 * From here on the declarations write public final static rather than public static final.
	 * Java treats both orders the same, so these fields are also inlined compile-time constants.
	 */
	public final static String BUNDLE_MSG_NFC_PRINTER_MODEL 			   = "BUNDLE_MSG_NFC_PRINTER_MODEL";
	/**
	 * BUNDLE_MSG_TO_WHERE is a different string from BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE, so a
	 * value stored under one cannot be read through the other.
	 */
	public final static String BUNDLE_MSG_TO_WHERE                         = "BUNDLE_MSG_TO_WHERE";
	public final static String BUNDLE_MSG_GCM_NOTIFICATIO_CLICKED 		   = "BUNDLE_MSG_GCM_NOTIFICATIO_CLICKED";
	public final static String BUNDLE_MSG_NFC_APPNAME                      = "BUNDLE_MSG_NFC_APPNAME";
	public final static String BUNDLE_MSG_PASSWORD                         = "BUNDLE_MSG_PASSWORD";
	/**
	 * Printer IP, port and SSID are three separate keys; a value sent under one of them has to be
	 * read back under that same key.
	 */
	public final static String BUNDLE_MSG_WIFI_PRINTER_IP           = "BUNDLE_MSG_WIFI_PRINTER_IP";
	public final static String BUNDLE_MSG_WIFI_PRINTER_PORT         = "BUNDLE_MSG_WIFI_PRINTER_PORT";
	public final static String BUNDLE_MSG_WIFI_PRINTER_SSID         = "BUNDLE_MSG_WIFI_PRINTER_SSID";
	public final static String BUNDLE_MSG_WIFI_CONN_MODE            = "BUNDLE_MSG_WIFI_CONN_MODE";
	public final static String BUNDLE_MSG_IS_TAWAN_RIGION           = "BUNDLE_MSG_IS_TAWAN_RIGION";
	public final static String BUNDLE_MSG_ALBUM_STORAGE_ID          = "BUNDLE_MSG_ALBUM_STORAGE_ID";
	/**
	 * The temp file path and id are a pair of keys, separate from every photo path and id key
	 * above.
	 */
	public final static String BUNDLE_MSG_TEMP_FILE_PATH            = "BUNDLE_MSG_TEMP_FILE_PATH";
	public final static String BUNDLE_MSG_TEMP_FILE_ID              = "BUNDLE_MSG_TEMP_FILE_ID";
	public final static String BUNDLE_MSG_FW_VERSION            = "BUNDLE_MSG_FW_VERSION";
	public final static String BUNDLE_MSG_SWITCH_MODEL          = "BUNDLE_MSG_SWITCH_MODEL";
	
	/**
	 * Media size and product id each have their own key, so either one can be sent without the
	 * other.
	 */
	public final static String BUNDLE_MSG_PRINTER_MEDIA_SIZE 	= "BUNDLE_MSG_PRINTER_MEDIA_SIZE";
	public final static String BUNDLE_MSG_PRINTER_PRODUCT_ID 	= "BUNDLE_MSG_PRINTER_PRODUCT_ID";     

	public final static String BUNDLE_MSG_SHOW_EDM                         = "BUNDLE_MSG_SHOW_EDM";
	
	/** Verify */
	public final static String BUNDLE_MSG_VERIFY                           = "BUNDLE_MSG_VERIFY";
	
	/** Show Photo Content */
	public final static String BUNDLE_MSG_FETCH_IMG                        = "BUNDLE_MSG_FETCH_IMG";

}
