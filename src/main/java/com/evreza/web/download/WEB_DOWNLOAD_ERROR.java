package com.evreza.web.download;

/**
 * Define web download error.
 */
public enum WEB_DOWNLOAD_ERROR
{
	/**
	 * First constant, so its ordinal() is 0. Reordering changes every ordinal.
	 */
	NON,
	ERROR_OPEN_CONNECTION,
	ERROR_SOCKET_CONNECTTION,
	ERROR_GET_FILE,
	ERROR_SAVE_FILE,
	ERROR_UNKNOWN
}
