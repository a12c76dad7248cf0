package com.evreza.utility.Install;

/**
 * Define the errors of installing a downloaded zip pack into the app folder.
 */
public enum ZIP_AND_COPY_INSTALLER_ERROR
{
	/**
	 * Renaming a constant changes the text its name() and toString() give.
	 */
	ERROR_UNZIP,
	ERROR_COPY_FILE_CONFIG_XML_NOT_FOUND_PATH,
	ERROR_COPY_FILE_CONFIG_XML_PARSE_FAIL,
	ERROR_COPY_FILE_RESPONSE_BACK_FAIL,
	ERROR_USER_INVALID,
	ERROR_COPY_FILE_RESPONSE_SERVER_REJECT
}
