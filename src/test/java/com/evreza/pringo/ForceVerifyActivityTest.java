/*
 * Tests the verify web screen without a printer or web server. Start aims the given intent at
 * ForceVerifyActivity and runs it through setup. Client returns the WebViewClient the activity set
 * on its HitiWebView, so the test can call page callbacks by hand. One test checks which page the
 * process extra loads and that back ends with RESULT_CANCELED. The other feeds two kinds of load
 * error and checks which of the web view, text view and image view are shown.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.evreza.ui.hitiwebview.HitiWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForceVerifyActivityTest
{
	private ForceVerifyActivity Start(Intent intent)
	{
		// setClass is needed because callers pass intents that carry only extras and no component.
		return Robolectric.buildActivity(ForceVerifyActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), ForceVerifyActivity.class)).setup().get();
	}

	private static WebViewClient Client(HitiWebView web)
	{
		return shadowOf(web).getWebViewClient();
	}

	@Test
	public void theRegisterPageIsLoadedAndBackCancels()
	{
		ForceVerifyActivity activity = Start(new Intent().putExtra("BUNDLE_MSG_VERIFY_PROCESS", "REGISTER"));
		HitiWebView web = activity.findViewById(R.id.m_HitiWebView);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mobile/user/register"));

		activity.findViewById(R.id.m_BackButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void aServerThatIsDownShowsTheMessageAndAPageErrorTheMaintenanceImage()
	{
		ForceVerifyActivity activity = Start(new Intent());
		HitiWebView web = activity.findViewById(R.id.m_HitiWebView);
		// onPageStarted comes before the error, as in a real load, so the error applies to a page
		// already in progress.
		Client(web).onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		Client(web).onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", shadowOf(web).getLastLoadedUrl());

		// The latest dialog must exist and no longer be showing after the error; if no dialog had
		// ever been shown this line would fail with a NullPointerException, not with the
		// assertion.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_HitiWebViewLoadTextView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.m_HitiWebViewLoadImageView).getVisibility());

		// A connect error shows the text view, while an SSL handshake error switches to the image
		// view; neither one finishes the activity.
		Client(web).onReceivedError(web, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "handshake", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.m_HitiWebViewLoadTextView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_HitiWebViewLoadImageView).getVisibility());
		assertFalse(activity.isFinishing());
	}
}
