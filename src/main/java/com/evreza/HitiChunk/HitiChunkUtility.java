/*
 * Rewrites a PNG so it carries its mask as a private chunk, and reads that mask back. AddHiTiChunk
 * copies the file's chunks into memory, drops any old mask chunk, puts the new one just before
 * IEND and then overwrites the file. GetMaskFromFile walks the chunks until it meets the mask or
 * IEND. Both start from OpenPng, which checks the signature.
 */
package com.evreza.HitiChunk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evreza.utility.FileUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Keeps the GS (mask) layer of a saved photo inside the photo's own PNG file, as a HitiChunk
 * before IEND, so the photo and its mask travel as one file.
 */
public class HitiChunkUtility
{
	/**
	 * The fixed eight bytes every PNG starts with: OpenPng compares the file's first bytes with
	 * them, and AddHiTiChunk writes them first.
	 */
	private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

	/**
	 * Adds the mask to the PNG at strPngPath, and to the album's copy of it, replacing a mask
	 * added before.
	 */
	public static boolean AddHiTiChunk(String strPngPath, Bitmap mask, HitiChunk.ChunkType type)
	{
		try
		{
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			// The type byte goes first (PNG is ordinal 0), and GetMaskFromFile checks it before it
			// decodes the rest from offset 1.
			payload.write(type.ordinal());
			mask.compress(Bitmap.CompressFormat.PNG, 100, payload);

			// The whole new file is built in memory, so a read failure returns false before the
			// file is opened for writing, which leaves it unchanged.
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(PNG_SIGNATURE);

			DataInputStream in = OpenPng(strPngPath);
			try
			{
				while(true)
				{
					// If the file ends without an IEND chunk, readInt throws, the catch runs and
					// the method returns false.
					int iLength = in.readInt();
					byte[] chunkType = new byte[4];
					in.readFully(chunkType);
					byte[] data = new byte[iLength];
					in.readFully(data);
					int iCrc = in.readInt();

					String strType = new String(chunkType, StandardCharsets.US_ASCII);
					// IEND must stay the last chunk, so the mask chunk is written here and IEND is
					// copied by the next step.
					if(strType.equals("IEND"))
					{
						WriteChunk(out, HitiChunk.TYPE.getBytes(StandardCharsets.US_ASCII), payload.toByteArray());
					}
					// An old mask chunk is not copied, so calling this twice still leaves a single
					// mask.
					if(!strType.equals(HitiChunk.TYPE))
					{
						out.writeInt(iLength);
						out.write(chunkType);
						out.write(data);
						out.writeInt(iCrc);
					}
					if(strType.equals("IEND"))
					{
						break;
					}
				}
			}
			finally
			{
				in.close();
			}

			try(FileOutputStream file = new FileOutputStream(strPngPath))
			{
				png.writeTo(file);
			}
			FileUtility.UpdateAlbumCopy(strPngPath);
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Draws the mask kept in the PNG into outMask (mutable, scaled to its size when needed): each
	 * pixel in gsColor with the mask's alpha.
	 *
	 * @return false when the file holds no mask
	 */
	public static boolean GetMaskFromFile(String strPngPath, Bitmap outMask, int gsColor)
	{
		byte[] payload = null;

		try(DataInputStream in = OpenPng(strPngPath))
		{
			while(payload == null)
			{
				int iLength = in.readInt();
				byte[] chunkType = new byte[4];
				in.readFully(chunkType);
				byte[] data = new byte[iLength];
				in.readFully(data);
				in.readInt();

				String strType = new String(chunkType, StandardCharsets.US_ASCII);
				if(strType.equals(HitiChunk.TYPE))
				{
					payload = data;
				}
				else if(strType.equals("IEND"))
				{
					return false;
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}

		// An empty chunk, or one with a different type byte, counts as no mask.
		if(payload.length == 0 || payload[0] != HitiChunk.ChunkType.PNG.ordinal())
		{
			return false;
		}

		Bitmap mask = BitmapFactory.decodeByteArray(payload, 1, payload.length - 1);
		if(mask == null)
		{
			return false;
		}

		int iWidth = outMask.getWidth();
		int iHeight = outMask.getHeight();
		if(mask.getWidth() != iWidth || mask.getHeight() != iHeight)
		{
			mask = Bitmap.createScaledBitmap(mask, iWidth, iHeight, true);
		}

		int[] pixels = new int[iWidth * iHeight];
		mask.getPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);
		for(int i = 0; i < pixels.length; i++)
		{
			// Keeps only the mask's alpha and takes the colour from gsColor, e.g. 0x80FFFFFF with
			// gsColor 0xFF00FF00 gives 0x8000FF00.
			pixels[i] = (pixels[i] & 0xFF000000) | (gsColor & 0x00FFFFFF);
		}
		outMask.setPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);
		mask.recycle();
		return true;
	}

	private static DataInputStream OpenPng(String strPngPath) throws IOException
	{
		DataInputStream in = new DataInputStream(new FileInputStream(new File(strPngPath)));
		byte[] signature = new byte[PNG_SIGNATURE.length];
		in.readFully(signature);
		if(!Arrays.equals(signature, PNG_SIGNATURE))
		{
			// The stream is closed before throwing, so a file that is not a PNG leaves no stream
			// open.
			in.close();
			throw new IOException("not a PNG: " + strPngPath);
		}
		return in;
	}

	private static void WriteChunk(DataOutputStream out, byte[] chunkType, byte[] data) throws IOException
	{
		CRC32 crc = new CRC32();
		crc.update(chunkType);
		crc.update(data);

		// The length counts only the data, while the CRC covers both the type and the data, as PNG
		// requires.
		out.writeInt(data.length);
		out.write(chunkType);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
