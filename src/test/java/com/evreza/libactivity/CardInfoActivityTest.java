/*
 * Checks in Robolectric that the greeting card form will not go on when its three text fields are
 * empty. Start builds the activity from an intent that carries the photo path and id extras. Type
 * fills an EditText by its id. After the Next button is clicked, the activity must still be open
 * and an alert must show the error_empty_qr_message string.
 */
package com.evreza.libactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.evreza.pringo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The card forms, started as CollageActivity starts them, with the collage PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class CardInfoActivityTest
{
	/**
	 * This path is only passed along in the extras. The test never writes a file there.
	 */
	private static final String COLLAGE = "/temp/PRINGO_COLLAGE_FILE.png";

	private final Context context = RuntimeEnvironment.getApplication();

	private static <T extends Activity> T Start(Class<T> activityClass)
	{
		Bundle extras = new Bundle();
		extras.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", COLLAGE);
		extras.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", -1);
		// setup() takes the activity through create, start and resume, so its views exist before
		// Type fills them.
		return Robolectric.buildActivity(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtras(extras))
				.setup().get();
	}

	private static void Type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aCardWithEveryFieldEmptyIsRefusedWithAWarning()
	{
		GreetingCardInfoActivity activity = Start(GreetingCardInfoActivity.class);
		Type(activity, R.id.m_GCIToSomeoneEditText, "");
		Type(activity, R.id.m_GCIContentTypeEditText, "");
		Type(activity, R.id.m_GCIFromSomeoneEditText, "");
		// All three fields are blank at this point, so this click is the case that must be
		// refused.
		activity.findViewById(R.id.m_NextButton).performClick();

		assertFalse(activity.isFinishing());
		// The same latest alert dialog is read twice: once to check that it is showing, and once
		// through its shadow for the message text.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(context.getString(R.string.error_empty_qr_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
