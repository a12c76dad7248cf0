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
import com.evreza.ui.collageview.BusinessCardInfo;
import com.evreza.ui.collageview.CollageParser;
import com.evreza.ui.collageview.GreetingCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The card forms, started as CollageActivity starts them: with the collage PNG and where the
 * template puts each text, which come back with the texts typed for the editor to lay them.
 */
@RunWith(RobolectricTestRunner.class)
public class CardInfoActivityTest
{
	private static final String COLLAGE = "/temp/PRINGO_COLLAGE_FILE.png";

	private final Context context = RuntimeEnvironment.getApplication();

	private static <T extends Activity> T Start(Class<T> activityClass, Bundle extras)
	{
		extras.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", COLLAGE);
		extras.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", -1);
		return Robolectric.buildActivity(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtras(extras))
				.setup().get();
	}

	private static void Type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Bundle Next(Activity activity, int resultCode)
	{
		activity.findViewById(R.id.m_NextButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(resultCode, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getExtras();
	}

	@Test
	public void aBusinessCardTypedIsSavedAndGoesBackWithTheTemplatesPlaces()
	{
		BusinessCardInfo bci = CollageParser.GetCollageInfoGroup(context, "IMG_PRINGO/vbusinesscard/vbusinesscard1/vbusinesscard1.xml").GetBusinessCardInfo();
		Bundle extras = new Bundle();
		extras.putInt("BUNDLE_MSG_BCI_QRCODE_ALIGN", bci.GetQRCodeAlign());
		extras.putFloat("BUNDLE_MSG_BCI_QRCODE_LEFT", bci.GetQRCodeLeft());
		extras.putFloat("BUNDLE_MSG_BCI_NAME_TOP", bci.GetNameTop());
		extras.putInt("BUNDLE_MSG_BCI_NAME_FONT_SIZE", bci.GetNameFontSize());
		extras.putInt("BUNDLE_MSG_BCI_MISC_FONT_COLOR", bci.GetMISCFontColor());

		BusinessCardInfoActivity activity = Start(BusinessCardInfoActivity.class, extras);
		Type(activity, R.id.m_BCINameEditText, "Ada Lovelace");
		Type(activity, R.id.m_BCIEmailEditText, "ada@example.com");
		Type(activity, R.id.m_BCIMISCEditText, "Engine 1");
		Bundle result = Next(activity, 36);
		assertEquals("Ada Lovelace", result.getString("BUNDLE_MSG_BCI_NAME"));
		assertEquals("ada@example.com", result.getString("BUNDLE_MSG_BCI_EMAIL"));
		assertEquals("Engine 1", result.getString("BUNDLE_MSG_BCI_MISC"));
		assertEquals("", result.getString("BUNDLE_MSG_BCI_TELEPHONE"));
		assertEquals(840f, result.getFloat("BUNDLE_MSG_BCI_QRCODE_LEFT"), 0);
		assertEquals(990f, result.getFloat("BUNDLE_MSG_BCI_NAME_TOP"), 0);
		assertEquals(80, result.getInt("BUNDLE_MSG_BCI_NAME_FONT_SIZE"));
		assertEquals(0xFF212121, result.getInt("BUNDLE_MSG_BCI_MISC_FONT_COLOR"));
		assertEquals(COLLAGE, result.getString("BUNDLE_MSG_SELECT_PHOTO_PATH"));

		// the next card starts from what was typed
		BusinessCardInfoActivity again = Start(BusinessCardInfoActivity.class, new Bundle());
		assertEquals("Ada Lovelace", ((EditText) again.findViewById(R.id.m_BCINameEditText)).getText().toString());
		assertEquals("Engine 1", ((EditText) again.findViewById(R.id.m_BCIMISCEditText)).getText().toString());
	}

	@Test
	public void aGreetingCardTypedIsSavedAndGoesBackWithTheTemplatesPlaces()
	{
		GreetingCardInfo gci = CollageParser.GetCollageInfoGroup(context, "IMG_PRINGO/vgreetingcard/vgreetingcard1/vgreetingcard1.xml").GetGreetingCardInfo();
		Bundle extras = new Bundle();
		extras.putInt("BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN", gci.GetContentTypeAlign());

		GreetingCardInfoActivity activity = Start(GreetingCardInfoActivity.class, extras);
		Type(activity, R.id.m_GCIToSomeoneEditText, "Grace");
		Type(activity, R.id.m_GCIContentTypeEditText, "Happy birthday");
		Type(activity, R.id.m_GCIFromSomeoneEditText, "Alan");
		Bundle result = Next(activity, 37);
		assertEquals("Grace", result.getString("BUNDLE_MSG_GCI_TOSOMEONE"));
		assertEquals("Happy birthday", result.getString("BUNDLE_MSG_GCI_CONTENTTYPE"));
		assertEquals("Alan", result.getString("BUNDLE_MSG_GCI_FROMSOMEONE"));
		assertEquals(1, result.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN"));

		GreetingCardInfoActivity again = Start(GreetingCardInfoActivity.class, new Bundle());
		assertEquals("Alan", ((EditText) again.findViewById(R.id.m_GCIFromSomeoneEditText)).getText().toString());
	}

	@Test
	public void aCardWithEveryFieldEmptyIsRefusedWithAWarning()
	{
		GreetingCardInfoActivity activity = Start(GreetingCardInfoActivity.class, new Bundle());
		Type(activity, R.id.m_GCIToSomeoneEditText, "");
		Type(activity, R.id.m_GCIContentTypeEditText, "");
		Type(activity, R.id.m_GCIFromSomeoneEditText, "");
		activity.findViewById(R.id.m_NextButton).performClick();

		assertFalse(activity.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(context.getString(R.string.error_empty_qr_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
