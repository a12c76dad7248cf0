/*
 * Runs MultiUpload over one saved photo, once after a UserInfo login and once with no login. Each
 * run must end in UploadFail, an alert showing the UPLOAD_INTERNET_FAIL string, and the photo
 * still in the stored list. UploadFails writes a 20 x 20 JPEG and stores its path with
 * MultiSelectInfo. It passes an interface whose progress view is a LinearLayout holding one
 * Button. The loop then polls the failure flag while idling the main looper, so work the upload
 * posts to it can run.
 */
package com.evreza.multiupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evreza.errorstring.HitiErrorString;
import com.evreza.pringo.R;
import com.evreza.utility.FileUtility;
import com.evreza.utility.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiUploadTest
{
	/** Without HelloJni there is no key for the credential: the upload stops and the user sees the error. */
	@Test
	public void uploadStopsWithoutTheKeyAndShowsTheError() throws Exception
	{
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserInfo.UserLogin(activity, "amy", "secret");
		UploadFails(activity);
	}

	@Test
	public void uploadWithNoOneLoggedInShowsTheError() throws Exception
	{
		UploadFails(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** One photo is sent, and the upload stops with the error shown and the photo still listed. */
	private static void UploadFails(final Activity activity) throws Exception
	{
		String photo = FileUtility.GetSDAppRootPath(activity) + File.separator + "photo.jpg";
		FileUtility.SaveBitmap(photo, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG);
		new MultiSelectInfo(activity).SavePhotoList(new ArrayList<>(Collections.singletonList(photo)));

		// A one-element array lets the anonymous listener set a flag that the polling loop below
		// can read.
		final boolean[] failed = {false};
		MultiUpload upload = new MultiUpload(activity, new MultiUpload.MultiUploadInterface()
		{
			// Takes the first child of the LinearLayout, which SetProgressDialogView fills with a
			// single Button.
			@Override public Button SetDialogButton(View view) { return (Button) ((LinearLayout) view).getChildAt(0); }
			@Override public View SetProgressDialogView(int total)
			{
				LinearLayout layout = new LinearLayout(activity);
				layout.addView(new Button(activity));
				return layout;
			}
			@Override public void SetProgressTextView(View view, int total) { }
			@Override public void onProgress(int left, String path) { }
			@Override public void UploadComplete() { }
			@Override public void UploadCancel() { }
			@Override public void UploadFail() { failed[0] = true; }
			// The error text comes from HitiErrorString, so the alert message can be compared with
			// a resource string.
			@Override public String SetErrorAlertMessage(WEB_UPLOAD_ERROR error) { return HitiErrorString.WebUploadErrorToString(activity, error); }
			@Override public String SetErrorAlertBtn() { return activity.getString(R.string.OK); }
		}, "A1");
		upload.StartUpload();
		// The loop runs at most 500 rounds of 10 ms, about five seconds, and stops as soon as
		// UploadFail has run.
		for(int i = 0; i < 500 && !failed[0]; i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}

		assertTrue(failed[0]);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.UPLOAD_INTERNET_FAIL), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		MultiSelectInfo left = new MultiSelectInfo(activity);
		left.RestorePhotoList();
		// After the failure, the one photo is still in the stored list.
		assertEquals(1, left.GetListSize());
	}
}
