/*
 * Shows a settings screen that loads printer options and other app options from two settings
 * stores into check boxes and radio buttons, and writes them back when OK is pressed. onCreate
 * fills the widgets from each store after calling its RestoreGlobalVariable. onOKButtonClicked
 * reads the widgets, saves both stores, shows a toast, and restarts the beacon service when BLE is
 * applied. The back button and the system back key both finish with RESULT_CANCELED and save
 * nothing. NFC foreground dispatch is turned on in onResume and off in onPause, through the
 * NFCInfo instance that the onResume callback stores in mNFCInfo.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evreza.beacon.Utils;
import com.evreza.beacon.service.BeaconReciver;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.utility.LogManager;

public class OtherSettingActivity extends Activity{

	private GlobalVariable_PrinterInfo m_GVPrinterInfo = null;
	private GlobalVariable_OtherSetting m_GVOtherSetting = null;
	
	Button		m_OKButton = null;
	CheckBox	m_ApplyGCMCheckBox = null;
	CheckBox	m_ApplyBLECheckBox = null;
	CheckBox	m_MirrorCheckBox = null;
	CheckBox	m_DisableMetalCheckBox = null;
	RelativeLayout	m_ApplyBLERelativeLayout = null;
	RelativeLayout	m_MaskColorRelativeLayout = null;
	RadioButton	m_SilverRadioButton = null;
	RadioButton	m_GoldRadioButton = null;
	RadioButton	m_StandardButton = null;
	RadioButton	m_RefineRadioButton = null;
	RadioButton	m_WifiLoadADRadioButton = null;
	RadioButton	m_NetworkLoadADRadioButton = null;
	
	ImageView m_TitleImageView = null;
	ImageButton m_BackButton = null;
	TextView m_TitleTextView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_other_setting);
	    // LOG must be created before any lifecycle method logs, because onStart, onPause and the
	    // rest use this field directly.
	    LOG = new LogManager(0);
        LOG.i("onCreate", "OtherActivity");
	    
        m_GVPrinterInfo = new GlobalVariable_PrinterInfo(this);
        m_GVOtherSetting = new GlobalVariable_OtherSetting(this);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_TitleImageView = (ImageView) findViewById(R.id.m_TitleImageView);

        m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);        
        String strTitle = (String) getResources().getText(R.string.OtherActivity_m_TitleTextView);
        m_TitleTextView.setText(strTitle);
        
        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v) {
			onBackButtonClicked(v);
			}
        });
        
        m_OKButton = (Button) findViewById(R.id.m_OKButton);
        m_OKButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v) {
			onOKButtonClicked(v);
			}
        });
        
        m_MirrorCheckBox = (CheckBox) findViewById(R.id.m_MirrorCheckBox);
        m_ApplyGCMCheckBox = (CheckBox) findViewById(R.id.m_ApplyGCMCheckBox);
        m_DisableMetalCheckBox = (CheckBox) findViewById(R.id.m_DisableMetalCheckBox);
        // The listener uses m_MaskColorRelativeLayout, which is only assigned further down. It
        // works because the first setChecked on this box comes after that assignment, so keep that
        // order.
        m_DisableMetalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking "disable metal" hides the mask colour choice, and unchecking shows it
				// again.
				if (isChecked) {
					m_MaskColorRelativeLayout.setVisibility(View.GONE);
				}
				else {
					m_MaskColorRelativeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
        
        m_MaskColorRelativeLayout = (RelativeLayout) findViewById(R.id.m_MaskColorRelativeLayout);
        m_SilverRadioButton = (RadioButton) findViewById(R.id.m_SilverRadioButton);
        m_GoldRadioButton = (RadioButton) findViewById(R.id.m_GoldRadioButton);
        m_StandardButton= (RadioButton) findViewById(R.id.m_StandardButton);
        m_RefineRadioButton= (RadioButton) findViewById(R.id.m_RefineRadioButton);
        m_WifiLoadADRadioButton= (RadioButton) findViewById(R.id.m_WifiLoadADRadioButton);
        m_NetworkLoadADRadioButton= (RadioButton) findViewById(R.id.m_NetworkLoadADRadioButton);
                
        m_GVOtherSetting.RestoreGlobalVariable();
        if (m_GVOtherSetting.GetApplyGCM() == 1)
        	m_ApplyGCMCheckBox.setChecked(true);
        
        // Wifi is the default. Only a stored method of 1 switches the selection to network, so any
        // other value shows Wifi.
        m_WifiLoadADRadioButton.setChecked(true);
    	m_NetworkLoadADRadioButton.setChecked(false);
        if (m_GVOtherSetting.GetLoadADMethod() == 1)
        {
        	m_WifiLoadADRadioButton.setChecked(false);
        	m_NetworkLoadADRadioButton.setChecked(true);
        }
        
        m_GVPrinterInfo.RestoreGlobalVariable();
        if (m_GVPrinterInfo.GetMirror())
        	m_MirrorCheckBox.setChecked(true);
        
        // The box means metal is disabled, so it is checked when the stored metal-enable flag is
        // false.
        if (!m_GVPrinterInfo.GetMetalEnable())
        	m_DisableMetalCheckBox.setChecked(true);

        // The change listener fires only when the state actually changes, so this hides the row
        // even when the box was already checked before the call above.
        if (m_DisableMetalCheckBox.isChecked())
		{
			m_MaskColorRelativeLayout.setVisibility(View.GONE);
		}
        
        // Only 0 and 1 select a button. Any other stored value leaves both buttons as the layout
        // sets them, and saving then writes 1 unless silver is checked.
        if (m_GVPrinterInfo.GetMaskColor() == 0)
        	m_SilverRadioButton.setChecked(true);
        else if (m_GVPrinterInfo.GetMaskColor() == 1)
        	m_GoldRadioButton.setChecked(true);
        
        if (m_GVPrinterInfo.GetPrintMethod() == 0)
        	m_StandardButton.setChecked(true);
        else if (m_GVPrinterInfo.GetPrintMethod() == 1)
        	m_RefineRadioButton.setChecked(true);
        
        // The BLE row and check box are looked up only on devices with BLE. On other devices
        // m_ApplyBLECheckBox stays null, which is why the OK handler repeats this check.
        if (IsBLESupport()==true)
        {
	        m_ApplyBLERelativeLayout = (RelativeLayout) findViewById(R.id.m_ApplyBLERelativeLayout);
	        m_ApplyBLECheckBox = (CheckBox) findViewById(R.id.m_ApplyBLECheckBox);
	        if (m_GVOtherSetting.GetApplyBLE() == 1)
	        	m_ApplyBLECheckBox.setChecked(true);
	        
	        m_ApplyBLERelativeLayout.setVisibility(View.VISIBLE);
        }
      
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LOG.i("onStart()", "OtherActivity");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that getIntent returns the newest one delivered to this
		// running activity.
		setIntent(intent);
		
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		LOG.i ("onResure()", "OtherActivity");
		super.onResume();

		// NFC
		NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {

			@Override
			public boolean IsStop() {
				return false;
			}

			@Override
			public void GetNfcData(NFCInfo nfcInfo) {
				mNFCInfo = nfcInfo;
			}
		});
	}
	
	@Override
	protected void onPause()
	{
		// Must unregister from foreground dispatch!
		// 毋忘從前台調度系統移除註冊
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		
		super.onPause();
		LOG.i("onPause()", "OtherActivity");
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        LOG.i("onStop()", "OtherActivity");
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        LOG.i("onDestroy", "OtherActivity");
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackButtonClicked(View v)
	{
		// The result intent carries no data. The caller only sees the cancel code, and nothing on
		// screen is written to the stores.
		Intent returnIntent = new Intent();
		this.setResult(RESULT_CANCELED, returnIntent);
		this.finish();
		return;
	}

	@Override
    public void onBackPressed()
    {
		// Routes the system back key through the same cancel path as the on-screen back button.
		onBackButtonClicked(null);
		LOG.i("onBackPressed", "OtherActivity");
    }
	
	
	public void onOKButtonClicked(View v)
	{
		// The store is reloaded first, then only the fields this screen controls are overwritten
		// before saving.
		m_GVPrinterInfo.RestoreGlobalVariable();
        if (m_MirrorCheckBox.isChecked())
        	m_GVPrinterInfo.SetMirror(true);
        else
        	m_GVPrinterInfo.SetMirror(false);
        
        // This is the inverse of the load step: a checked "disable metal" box saves the metal flag
        // as false.
        if (m_DisableMetalCheckBox.isChecked())
        	m_GVPrinterInfo.SetMetalEnable(false);
        else
        	m_GVPrinterInfo.SetMetalEnable(true);
        
        // Any state other than silver saves mask colour 1, including when neither button is
        // checked. The same rule maps print method: standard saves 0, anything else saves 1.
        if (m_SilverRadioButton.isChecked())
        	m_GVPrinterInfo.SetMaskColor(0);
        else
        	m_GVPrinterInfo.SetMaskColor(1);
        
        if (m_StandardButton.isChecked())
        	m_GVPrinterInfo.SetPrintMethod(0);
        else
        	m_GVPrinterInfo.SetPrintMethod(1);
        
        m_GVPrinterInfo.SaveGlobalVariableForever();
        
        m_GVOtherSetting.RestoreGlobalVariable();
        if (m_ApplyGCMCheckBox.isChecked())
        	m_GVOtherSetting.SetApplyGCM(1);
        else
        	m_GVOtherSetting.SetApplyGCM(0);
        
        // Without BLE support the check box was never looked up, so ApplyBLE is left at whatever
        // value the store already held.
        if (IsBLESupport()==true)
        {
        	if (m_ApplyBLECheckBox.isChecked())
        	m_GVOtherSetting.SetApplyBLE(1);
        else
        	m_GVOtherSetting.SetApplyBLE(0);
        }
        
        // Wifi saves 0 and network saves 1, matching the mapping used when loading.
        if (m_WifiLoadADRadioButton.isChecked())
        	m_GVOtherSetting.SetLoadADMethod(0);
        else
        	m_GVOtherSetting.SetLoadADMethod(1);
        
        m_GVOtherSetting.SaveGlobalVariable();
           
        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.SETTING_COMPLETE), Toast.LENGTH_SHORT);
		toast.show();
		
		//restart beacon service
		m_GVOtherSetting.RestoreGlobalVariable();
		// The flag is read back from the store after saving. On a device without BLE it is the
		// previously stored value, so a stored 1 still restarts the service.
		if (m_GVOtherSetting.GetApplyBLE() == 1)
			BeaconReciver.RestartService(this, true);
		
		return;
	}
	
	/**
	 * Used both in onCreate and in onOKButtonClicked, so the BLE row's visibility and whether its
	 * value is saved follow the same test.
	 */
	boolean IsBLESupport()
	{
		//check BLE is supported?
		return Utils.isBleSupport(this);
	}
	/**
	 * Created in onCreate and used for lifecycle logging throughout the activity.
	 */
	LogManager LOG = null; 
	/**
	 * Set by the NFC callback in onResume and read in onPause. It stays null until that callback
	 * runs.
	 */
	NFCInfo mNFCInfo = null;
}
