/*
 * Outcome codes an upload hands to IUpload, which the listener turns into alert text.
 */
package com.evreza.multiupload;

/**
 * Define web upload error.
 */
public enum WEB_UPLOAD_ERROR
{
	UPLOAD_SUCCESS,
	UPLOAD_INTERNET_FAIL,
	UPLOAD_FILE_NOT_FOUND,
	UPLOAD_FILE_FORMAT_WRONG,
	UPLOAD_VERIFY_UNVALID,
	UPLOAD_CANCEL,
	UPLOAD_PHOTO_REPEAT_ON_SERVER
}
