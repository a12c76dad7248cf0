package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.RadioButton;

import com.evreza.trace.GlobalVariable_UploadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingActivityTest
{
	@Test
	public void cloudSettingsAreSavedAndShownAgain()
	{
		CloudSettingActivity activity = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.m_WifiUploadRadioButton)).isChecked());
		((CheckBox) activity.findViewById(R.id.m_CloudBackupApplyUploadCheckBox)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.m_NetworkUploadRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_OKButton).performClick();
		assertEquals(activity.getString(R.string.SETTING_COMPLETE), ShadowToast.getTextOfLatestToast());

		GlobalVariable_UploadInfo info = new GlobalVariable_UploadInfo(activity);
		info.RestoreGlobalVariable();
		assertEquals(1, info.GetUpload());
		assertEquals(1, info.GetUploadMethod());

		CloudSettingActivity again = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.m_CloudBackupApplyUploadCheckBox)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.m_NetworkUploadRadioButton)).isChecked());
		assertFalse(((RadioButton) again.findViewById(R.id.m_WifiUploadRadioButton)).isChecked());
	}
}
