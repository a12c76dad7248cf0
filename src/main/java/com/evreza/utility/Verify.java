package com.evreza.utility;

/**
 * Where a verified user goes on, how a print was started and which hint to show; the names
 * travel as strings in the screens' extras.
 */
public class Verify
{
	public enum VerifyToWhere
	{
		/**
		 * Renaming a constant changes the extra string it travels as.
		 */
		BorderPage, CloudAlbum, DownLoadCenter, Member, RollerPage, SampleAlbum, StampPage
	}

	public enum PrintMode
	{
		Init, LocationPermissionDenied, NFC, NormalMain, NormalPrint, PassNFCData, Snap
	}

	public enum HintType
	{
		CloudBack, GeneralPrint, NFCRead, SnapPrint
	}
}
