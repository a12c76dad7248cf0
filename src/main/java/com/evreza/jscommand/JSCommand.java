package com.evreza.jscommand;

/**
 * Separators of the fields the app sends to its server.
 */
public class JSCommand
{
	/**
	 * Ends each field of an encrypted user payload. The server's real separator is not part of
	 * this project; this is the placeholder the project's other payload (UploadPhotoNew) uses in
	 * its place.
	 */
	public static final String UP = "SEPARATOR_SECRET_PLACEHOLDER";
}
