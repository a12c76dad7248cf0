package com.evreza.ui.advideoview;

/**
 * What ADVideoView tells its screen: the video's loading, a playing error, and the report of the
 * watched video to the server. Every call comes on the main thread.
 */
public abstract class ADVideoViewListener
{
	/**
	 * StartLoading opens each video. StopLoading follows preparing and each buffering end, and
	 * Loading follows each buffering start.
	 */
	public abstract void StartLoading();
	public abstract void Loading();
	public abstract void StopLoading();
	/**
	 * error is the MediaPlayer's MEDIA_ERROR_* code.
	 */
	public abstract void Error(int error);
	public abstract void StartNotifyServer();
	/**
	 * strPoint is the points the server credited for the video.
	 */
	public abstract void NotifyServerSuccess(String strPoint);
	public abstract void NotifyServerFail();
}
