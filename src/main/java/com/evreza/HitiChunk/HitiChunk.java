package com.evreza.HitiChunk;

/**
 * The app's private PNG chunk, "hiTi": ancillary, private and safe to copy, so viewers skip it
 * and the photo stays a plain PNG. Its data is one type byte followed by the payload.
 */
public class HitiChunk
{
	public static final String TYPE = "hiTi";

	/**
	 * How the payload is encoded: PNG = the mask as a PNG file.
	 */
	public enum ChunkType
	{
		/**
		 * Its ordinal is the stored type byte that GetMaskFromFile compares against, so new kinds
		 * must go after PNG.
		 */
		PNG
	}
}
