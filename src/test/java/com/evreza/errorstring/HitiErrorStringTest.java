package com.evreza.errorstring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evreza.multiupload.WEB_UPLOAD_ERROR;
import com.evreza.pringo.R;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HitiErrorStringTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void downloadErrorGivesItsMessage()
	{
		assertEquals(context.getString(R.string.WEB_DOWNLOAD_ERROR_GET_FILE),
				HitiErrorString.WebDownloadErrorToString(context, WEB_DOWNLOAD_ERROR.ERROR_GET_FILE));
		assertEquals(context.getString(R.string.WEB_DOWNLOAD_ERROR_PATH),
				HitiErrorString.WebDownloadErrorToString(context, WEB_DOWNLOAD_ERROR.NON));
	}

	@Test
	public void installErrorsGiveTheUnzipMessageOrACode()
	{
		assertEquals(context.getString(R.string.DOWNLOAD_FRAME_ERROR_401),
				HitiErrorString.DownloadFrameInstallErrorToString(context, ZIP_AND_COPY_INSTALLER_ERROR.ERROR_UNZIP));
		assertEquals("(code:405)",
				HitiErrorString.DownloadFrameInstallErrorToString(context, ZIP_AND_COPY_INSTALLER_ERROR.ERROR_USER_INVALID));
	}

	@Test
	public void onlyTheInternetUploadErrorHasAMessage()
	{
		assertEquals(context.getString(R.string.UPLOAD_INTERNET_FAIL),
				HitiErrorString.WebUploadErrorToString(context, WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL));
		assertEquals("", HitiErrorString.WebUploadErrorToString(context, WEB_UPLOAD_ERROR.UPLOAD_CANCEL));
	}
}
