package com.evreza.ui.edmview;

/**
 * What EDMView tells its owner: the kind of item it is about to play, with the seconds it gives
 * the item, that it has nothing to play, and the play count.
 */
public abstract class EDMViewListener
{
	/**
	 * iTimeOut is in seconds: the start limit for a video, the display time for a photo.
	 */
	public abstract void PreparePlayVideo(String strPath, int iTimeOut);

	public abstract void PreparePlayPhoto(String strPath, int iTimeOut);

	public abstract void NoPlayItem();

	public abstract void PlayCountStatus(String strStatus);
}
