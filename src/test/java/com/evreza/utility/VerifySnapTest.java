/*
 * Exercises VerifySnap's login and hint dialogs on a Robolectric activity. The shared listener
 * records each HaveVerified argument and each intent given to GoToVerifyPage in calls, so a test
 * can tell whether the user went straight on or was sent to the verify page. The hint test expects
 * a ticked "not ask again" box to silence only that hint type.
 */
package com.evreza.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.evreza.pringo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerifySnapTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Holds VerifyToWhere values and Intents in call order; the casts in the tests depend on which
	 * kind each entry is.
	 */
	private final List<Object> calls = new ArrayList<Object>();

	private final VerifySnap.VerifyListener listener = new VerifySnap.VerifyListener()
	{
		@Override
		public void HaveVerified(Verify.VerifyToWhere iFromButton)
		{
			calls.add(iFromButton);
		}

		@Override
		public Intent SetVerifyPage()
		{
			// The action string is only a marker that the register test checks for.
			return new Intent("VERIFY_PAGE");
		}

		@Override
		public void GoToVerifyPage(Intent intent)
		{
			calls.add(intent);
		}
	};

	@Test
	public void verifiedUserGoesStraightOn()
	{
		UserInfo.UserLogin(activity, "member", "pw");

		new VerifySnap(activity).ShowVerifyLoginDialog(Verify.VerifyToWhere.CloudAlbum, listener);

		assertEquals(1, calls.size());
		assertEquals(Verify.VerifyToWhere.CloudAlbum, calls.get(0));
		// A null here means no dialog was built at all on the logged-in path.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void unverifiedUserIsAskedAndRegisterOpensTheVerifyPageWithWhereToGoBack()
	{
		// This test makes no UserLogin call, so the dialog is expected; that relies on Robolectric
		// giving each test fresh app data.
		new VerifySnap(activity).ShowVerifyLoginDialog(Verify.VerifyToWhere.SampleAlbum, listener);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(calls.isEmpty());

		dialog.findViewById(R.id.m_VerifyLoginRegisterButton).performClick();

		Intent intent = (Intent) calls.get(0);
		assertEquals("VERIFY_PAGE", intent.getAction());
		// The extras carry enum names, so valueOf recovers them; an unknown name would throw
		// IllegalArgumentException.
		assertEquals(VerifySnap.VERIFY_PROCESS.REGISTER, VerifySnap.VERIFY_PROCESS.valueOf(intent.getStringExtra("BUNDLE_MSG_VERIFY_PROCESS")));
		assertEquals(Verify.VerifyToWhere.SampleAlbum, Verify.VerifyToWhere.valueOf(intent.getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON")));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void printHintTurnedOffGoesOnWithoutDialog()
	{
		// One-element array so the anonymous listener can change the count.
		final int[] continued = {0};
		VerifySnap.VerifyHintListener hintListener = new VerifySnap.VerifyHintListener()
		{
			@Override
			public void ContinueProcess()
			{
				continued[0]++;
			}
		};
		VerifySnap verifySnap = new VerifySnap(activity);

		verifySnap.ShowVerifyHintDialog(Verify.HintType.SnapPrint, hintListener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.m_VerifyHintNotAskAgainCheckBox)).setChecked(true);
		dialog.findViewById(R.id.m_VerifyHintOKButton).performClick();
		// Runs anything the click posted to the main thread before the count is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, continued[0]);

		// Clears Robolectric's record of the last dialog, so a later null shows the next call
		// opened none.
		ShadowDialog.reset();
		verifySnap.ShowVerifyHintDialog(Verify.HintType.SnapPrint, hintListener);
		assertEquals(2, continued[0]);
		assertNull(ShadowDialog.getLatestDialog());

		// GeneralPrint still asks, and the count stays at 2 because no button is pressed.
		verifySnap.ShowVerifyHintDialog(Verify.HintType.GeneralPrint, hintListener);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, continued[0]);
	}
}
