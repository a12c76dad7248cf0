package com.evreza.libactivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.gifwebview.GifWebView;

public class PictureEditActivity extends Activity
{
	RelativeLayout m_H1FineButtonGroupRelativeLayout = null;	
	ImageButton m_HFineSacleUpImageButton = null;
	ImageButton m_HFineSacleDownImageButton = null;	
	ImageButton m_HRecoveryImageButton = null;							//快速鍵 - 一鍵還原
	ImageButton m_HReflashImageButton = null;							//快速鍵 - 重置位置
	
	RelativeLayout m_H2FineButtonGroupRelativeLayout = null;
	ImageButton m_HFineUpImageButton = null;
	ImageButton m_HFineDownImageButton = null;	
	ImageButton m_HFineLeftImageButton = null;
	ImageButton m_HFineRightImageButton = null;
	
	RelativeLayout m_V1FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineSacleUpImageButton = null;
	ImageButton m_VFineSacleDownImageButton = null;
	ImageButton m_VRecoveryImageButton = null;							//快速鍵 - 一鍵還原
	ImageButton m_VReflashImageButton = null;							//快速鍵 - 重置位置
	
	RelativeLayout m_V2FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineUpImageButton = null;
	ImageButton m_VFineDownImageButton = null;	
	ImageButton m_VFineLeftImageButton = null;
	ImageButton m_VFineRightImageButton = null;
	

	RelativeLayout m_VGarnishMoveLayerRelativeLayout = null;	
	ImageButton m_GarnishLayerButton = null;							//黏檔層次按鈕
		

	RelativeLayout m_HGarnishMoveLayerRelativeLayout = null;	
	ImageButton m_VGarnishLayerUpButton = null;							//上移黏檔圖
	ImageButton m_VGarnishLayerDownButton = null;						//下移黏檔圖
	
	ImageButton m_HGarnishLayerUpButton = null;							//上移黏檔圖
	ImageButton m_HGarnishLayerDownButton = null;						//下移黏檔圖
	
	DrawView m_EditDrawView = null;	
	
	FrameLayout m_HintEditButtonGroupFrameLayout;
	GifWebView m_HintEditButtonGroupWebView;

	void CreateHint()
	{
		// Each call builds a fresh user-info object and reloads the stored values, so the flag
		// read here is always the persisted one.
		GlobalVariable_UserInfo GVUserInfo = new GlobalVariable_UserInfo(this);
		
		GVUserInfo.RestoreGlobalVariable();
		
		// The flag is set to 1 and saved before the hint is shown. The hint then appears only
		// once, even if the user leaves before dismissing it.
		if(0 == GVUserInfo.GetShowEditHint())
		{
			GVUserInfo.SetShowEditHint( 1 );		
			GVUserInfo.SaveGlobalVariable();
		    
	        m_HintEditButtonGroupFrameLayout = (FrameLayout)this.findViewById(R.id.m_HintEditButtonGroupFrameLayout);
	        // A tap anywhere on the overlay frame dismisses the hint.
	        m_HintEditButtonGroupFrameLayout.setOnClickListener( new android.view.View.OnClickListener()
	        	{								    	            	
					public void onClick( View v )
					{
						onHintEditButtonGroupRelativeLayoutClicked(v);
					}
				});        
	        
	        m_HintEditButtonGroupFrameLayout.setVisibility(View.VISIBLE);
	        
	        m_HintEditButtonGroupWebView = (GifWebView) findViewById(R.id.m_HintEditButtonGroupWebView);				    
			WebSettings websettings = m_HintEditButtonGroupWebView.getSettings();
			websettings.setSupportZoom(false);
			websettings.setBuiltInZoomControls(false);
			
			// The web view's height is switched to wrap content only on Lollipop (API 21) and
			// later. Older versions keep the height set in the layout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			{
				android.view.ViewGroup.LayoutParams params = m_HintEditButtonGroupWebView.getLayoutParams();
				params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
	         }
			// The web view needs both a transparent colour and a zero-alpha background so the edit
			// screen shows through around the animated hint.
			m_HintEditButtonGroupWebView.setBackgroundColor(Color.TRANSPARENT);
			m_HintEditButtonGroupWebView.getBackground().setAlpha(0);
			m_HintEditButtonGroupWebView.loadUrl("file:///android_asset/HINT_PRINGO/edit_button_group_hint.html");			
		}
	}
					
	/**
	 * Dismisses the first-run hint. It stops the load, hides the overlay and removes its children,
	 * including the web view, so the hint cannot be shown again in this activity instance. This
	 * must only be called after CreateHint has bound both fields.
	 */
	public void onHintEditButtonGroupRelativeLayoutClicked(View v)
	{
        m_HintEditButtonGroupWebView.stopLoading();
		m_HintEditButtonGroupFrameLayout.setVisibility(View.GONE);
		m_HintEditButtonGroupFrameLayout.removeAllViews();
	}
	
	/**
	 * Shows or hides the fine-adjust buttons for the current layout orientation. It needs
	 * m_EditDrawView to be set before the first call with boShow true, and before any button is
	 * clicked.
	 */
	void ShowFineButtonGroup( boolean boShow )
	{		
		// This is lazy one-time binding keyed on the first group layout. All sixteen views are
		// looked up and wired in this one pass, so the null check on
		// m_H1FineButtonGroupRelativeLayout stands for all of them.
		if( null == m_H1FineButtonGroupRelativeLayout )
		{
			m_H1FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_H1FineButtonGroupRelativeLayout);
			m_HFineSacleDownImageButton = (ImageButton)findViewById(R.id.m_HFineSacleDownImageButton);
			m_HFineSacleDownImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					// Each tap changes the focused garnish's scale by a fixed step of 0.1 (1/10).
					// Scale down sends -0.1 and scale up sends +0.1.
					m_EditDrawView.SetFocusGarnishScale( -( 1f / 10f ) );
	            }
			});
			
			m_HFineSacleUpImageButton = (ImageButton)findViewById(R.id.m_HFineSacleUpImageButton);
			m_HFineSacleUpImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishScale( 1f / 10f );
	            }
			});			
		
			m_HRecoveryImageButton = (ImageButton)findViewById(R.id.m_HRecoveryImageButton);
			m_HRecoveryImageButton.setOnClickListener( new android.view.View.OnClickListener()
			{								    	            	
				public void onClick( View v )
	            {					
					m_EditDrawView.Recovery();
	            }
			});
			
			m_HReflashImageButton = (ImageButton)findViewById(R.id.m_HReflashImageButton);
			m_HReflashImageButton.setOnClickListener( new android.view.View.OnClickListener()
			{								    	            	
				public void onClick( View v )
	            {					
					m_EditDrawView.Reflash();
	            }
			});	
			
			m_H2FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_H2FineButtonGroupRelativeLayout);
			
			m_HFineDownImageButton = (ImageButton)findViewById(R.id.m_HFineDownImageButton);
			m_HFineDownImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					// Moves use a fixed step of 3 units per tap. Down sends (0, +3), up sends (0,
					// -3), left sends (+3, 0) and right sends (-3, 0).
					m_EditDrawView.SetFocusGarnishTrans( 0f, 3f );
	            }
			});
		
			m_HFineUpImageButton = (ImageButton)findViewById(R.id.m_HFineUpImageButton);
			m_HFineUpImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 0f, -3f );
	            }
			});
		
			m_HFineLeftImageButton = (ImageButton)findViewById(R.id.m_HFineLeftImageButton);
			m_HFineLeftImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 3f, 0f );
	            }
			});
			
			m_HFineRightImageButton = (ImageButton)findViewById(R.id.m_HFineRightImageButton);
			m_HFineRightImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( -3f, 0f );
	            }
			});
					
			// The vertical groups repeat the horizontal handlers exactly, so both layouts give the
			// same step sizes.
			m_V1FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_V1FineButtonGroupRelativeLayout);			
			m_VFineSacleDownImageButton = (ImageButton)findViewById(R.id.m_VFineSacleDownImageButton);
			m_VFineSacleDownImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishScale( -( 1f / 10f ) );
	            }
			});
			
			m_VFineSacleUpImageButton = (ImageButton)findViewById(R.id.m_VFineSacleUpImageButton);
			m_VFineSacleUpImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishScale( 1f / 10f );
	            }
			});			
		
			m_VRecoveryImageButton = (ImageButton)findViewById(R.id.m_VRecoveryImageButton);
			m_VRecoveryImageButton.setOnClickListener( new android.view.View.OnClickListener()
			{								    	            	
				public void onClick( View v )
	            {					
					m_EditDrawView.Recovery();
	            }
			});
			
			m_VReflashImageButton = (ImageButton)findViewById(R.id.m_VReflashImageButton);
			m_VReflashImageButton.setOnClickListener( new android.view.View.OnClickListener()
			{								    	            	
				public void onClick( View v )
	            {					
					m_EditDrawView.Reflash();
	            }
			});	
			
			m_V2FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_V2FineButtonGroupRelativeLayout);
			
			m_VFineDownImageButton = (ImageButton)findViewById(R.id.m_VFineDownImageButton);
			m_VFineDownImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 0f, 3f );
	            }
			});
		
			m_VFineUpImageButton = (ImageButton)findViewById(R.id.m_VFineUpImageButton);
			m_VFineUpImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 0f, -3f );
	            }
			});
		
			m_VFineLeftImageButton = (ImageButton)findViewById(R.id.m_VFineLeftImageButton);
			m_VFineLeftImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 3f, 0f );
	            }
			});
			
			m_VFineRightImageButton = (ImageButton)findViewById(R.id.m_VFineRightImageButton);
			m_VFineRightImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( -3f, 0f );
	            }
			});
	
		}
					
		// At most one orientation's pair of groups is visible at a time. Hiding sets all four to
		// GONE.
		if( false == boShow )
		{
			m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
		}
		else
		{
			// The orientation is read from the draw view on every call, so calling this again
			// after the layout flips moves the buttons to the matching groups.
			if( m_EditDrawView.IsVertical() )
			{
				m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
				m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
				m_V1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
				m_V2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);			
			}
			else
			{
				m_H1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
				m_H2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
				m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
				m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);			
			}		
		}
	}

	//黏檔層次按鈕
	void ShowGarnishLayerButton( boolean boShow )
	{
		if( null == m_GarnishLayerButton )
		{		
			m_GarnishLayerButton = (ImageButton)findViewById(R.id.m_GarnishLayerButton);
			m_GarnishLayerButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					OnShowVHGarnishLayerButtonClicked();
	            }
			});						
		
			//垂直		
			m_VGarnishMoveLayerRelativeLayout = (RelativeLayout)findViewById(R.id.m_VGarnishMoveLayerRelativeLayout);
			m_VGarnishLayerUpButton = (ImageButton)findViewById(R.id.m_VGarnishLayerUpButton);
			m_VGarnishLayerUpButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {				
					// After a layer swap the panel is reopened so the up and down enabled states
					// reflect the garnish's new position.
					m_EditDrawView.SwapGarnishLayer(true);
					OpenVHGarnishLayerButton();
	            }
			});
						
			m_VGarnishLayerDownButton = (ImageButton)findViewById(R.id.m_VGarnishLayerDownButton);
			m_VGarnishLayerDownButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {					
					m_EditDrawView.SwapGarnishLayer(false);
					OpenVHGarnishLayerButton();
	            }
			});
			
			//水平
			m_HGarnishMoveLayerRelativeLayout = (RelativeLayout)findViewById(R.id.m_HGarnishMoveLayerRelativeLayout);
			m_HGarnishLayerUpButton = (ImageButton)findViewById(R.id.m_HGarnishLayerUpButton);
			m_HGarnishLayerUpButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {				
					m_EditDrawView.SwapGarnishLayer(true);
					OpenVHGarnishLayerButton();
	            }
			});
						
			m_HGarnishLayerDownButton = (ImageButton)findViewById(R.id.m_HGarnishLayerDownButton);
			m_HGarnishLayerDownButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {					
					m_EditDrawView.SwapGarnishLayer(false);
					OpenVHGarnishLayerButton();
	            }
			});
		}
		
		// Showing affects only the toggle button, and the layer panels stay closed until it is
		// tapped. Hiding also closes both panels so none is left open without its toggle.
		if( boShow == true )
		{
			m_GarnishLayerButton.setVisibility(View.VISIBLE);
		}
		else
		{
			m_GarnishLayerButton.setVisibility(View.GONE);
			m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
			m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * This toggles the layer panel. isShown also requires every ancestor to be visible, so a panel
	 * inside a hidden parent counts as closed, and tapping opens the panel for the current
	 * orientation.
	 */
	void OnShowVHGarnishLayerButtonClicked()
	{			
		if( ( true == m_VGarnishMoveLayerRelativeLayout.isShown() ) ||
			( true == m_HGarnishMoveLayerRelativeLayout.isShown() ) )
		{
			CloseVHGarnishLayerButton();
		}
		else if( ( false == m_VGarnishMoveLayerRelativeLayout.isShown() ) &&
			     ( false == m_HGarnishMoveLayerRelativeLayout.isShown() ) )
		{
			OpenVHGarnishLayerButton();
		}
	}
	
	void CloseVHGarnishLayerButton()
	{
		m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
		m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Both panels are hidden first so that only the one for the current orientation is visible
	 * afterwards, even if the orientation changed while a panel was open.
	 */
	void OpenVHGarnishLayerButton()
	{
		m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
		m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
			
		SetVHGarnishLayerButtonEnableState();			
	}
	
	/**
	 * Shows the panel for the current orientation and sets its buttons' enabled states. Each
	 * button is disabled first and enabled only when the draw view allows that move, so a garnish
	 * at the top or bottom layer leaves the matching button disabled.
	 */
	void SetVHGarnishLayerButtonEnableState()
	{		
		if( m_EditDrawView.IsVertical() )
		{
			m_VGarnishMoveLayerRelativeLayout.setVisibility(View.VISIBLE);
								
			m_VGarnishLayerUpButton.setEnabled(false);
			if( m_EditDrawView.CanGarnishMoveUpLayer() )
				m_VGarnishLayerUpButton.setEnabled(true);			
			
			m_VGarnishLayerDownButton.setEnabled(false);
			if( m_EditDrawView.CanGarnishMoveDownLayer() )
				m_VGarnishLayerDownButton.setEnabled(true);
		}
		else
		{
			m_HGarnishMoveLayerRelativeLayout.setVisibility(View.VISIBLE);
								
			m_HGarnishLayerUpButton.setEnabled(false);
			if( m_EditDrawView.CanGarnishMoveUpLayer() )
				m_HGarnishLayerUpButton.setEnabled(true);
			
			m_HGarnishLayerDownButton.setEnabled(false);
			if( m_EditDrawView.CanGarnishMoveDownLayer() )
				m_HGarnishLayerDownButton.setEnabled(true);
		}
	}
}
