package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.RollerViewHolder;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.DrawViewListener;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import java.io.IOException;
import java.util.ArrayList;

public class PictureEditActivity extends Activity
{
	ImageButton m_BackButton;
	
	private AlertDialog m_WaitingHintDialog;
	
	ImageButton m_SaveImageButton;
	
	RelativeLayout	m_RollerListRelativeLayout;		// Roller List Layout
	
	int m_iCurrentRollerCatalog = -1;			// 현재 選擇的Roller Catalog ID
	int m_iSelectRollerCatalog = -1;				// Selected State

	ArrayList<String> m_strRollerCatalogPathList;
	RollerCatalogAdapter m_RollerCatalogAdapter;	// Roller Catalog Adapter
	
	int m_RollerViewHorizontalSpacing;
	int m_iSelectBorder = -1;
	int m_iBorderCatalogItemSize;	
	
	ImageButton m_ColorGarnishImageButton;

	PictureEditHandler m_PictureEditHandler;

	AssetManager m_AssetManager;
	
	DrawView m_EditDrawView;
	
	int m_iLastDVLState = 2;
	int m_iLastDVLMode = 5;
	
	LogManager LOG;
	
	//防止DrawViewListener連續呼叫重複進入同一函數
	class OnDrawViewListener extends DrawViewListener
	{
		@Override
		public void OnZoomStart(float fCurrentScale)
		{
			// Zoom callbacks can arrive repeatedly; the last state is kept so buttons are only
			// toggled when the state actually changes.
			if(m_iLastDVLState != 1)
			{
				m_BackButton.setVisibility(View.GONE);
				m_SaveImageButton.setVisibility(View.GONE);
			}
			
			m_iLastDVLState = 1;
		}
	
		@Override
		public void OnZoomEnd(float fCurrentScale)
		{
			// The buttons come back after a zoom only in modes 3 and 4; in other modes they stay
			// hidden.
			if(m_iLastDVLState != 2 && (m_iLastDVLMode == 3 || m_iLastDVLMode == 4))
			{
				m_BackButton.setVisibility(View.VISIBLE);
				m_SaveImageButton.setVisibility(View.VISIBLE);
			}
			
			m_iLastDVLState = 2;
		}
		
		public void OnFocusGarnish()
		{
			OpenVHGarnishLayerButton();
		}
		
		public void OnMissFocusGarnish()
		{		
			CloseVHGarnishLayerButton();
		}

		@Override
		public void OnGSGarnishMode()
		{
			if(m_iLastDVLMode == 5 || m_iLastDVLMode == 8)
			{
				CreateGarnishCatalog("IMG_PRINGO/cgarnish");
				DecideEditButtonState(R.id.m_ColorGarnishImageButton);
			}
		}

		@Override
		public void OnColorGarnishMode()
		{
		}

		@Override
		public void OnBorderMode()
		{
			CreatePictureEditThumbnail();
		}

		@Override
		public void OnBrushMode()
		{
		}

		@Override
		public void OnRollerMode()
		{
		}

		@Override
		public void OnFilterMode()
		{
			CreatePictureEditThumbnail();
		}

		@Override
		public void OnIDPhotoMode(Matrix transMatrix)
		{
		}
	}

	public class RollerCatalogAdapter extends CacheAdapter
	{
		public RollerCatalogAdapter(Context context, AdapterView<?> AdapterView, int iPreCacheLeft, int iPreCacheRight)
		{
			super(context, AdapterView, iPreCacheLeft, iPreCacheRight);
		}

		@Override
		public View InitItem(int position, View convertView, ViewGroup parent)
		{
			RollerViewHolder holder = new RollerViewHolder();
	
	        if (convertView == null) 
	        {
	            convertView = m_Inflater.inflate(R.layout.item_border_catalog, parent, false);
	    	
	            holder.m_HolderImageView = (ImageView) convertView.findViewById(R.id.BorderCatalogImageView);
	            holder.m_CheckView = (ImageView)convertView.findViewById(R.id.BorderCatalogCheckImageView);
	            holder.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.BorderCatalogProgressBar);
	            
	            holder.m_HolderImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
	            holder.m_HolderImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_RollerViewHorizontalSpacing;
	            
	            holder.m_CheckView .getLayoutParams().height = m_iBorderCatalogItemSize;
	            holder.m_CheckView .getLayoutParams().width = m_iBorderCatalogItemSize + m_RollerViewHorizontalSpacing;
	            
	            convertView.setTag(holder);
	        }
	        else 
	            holder = (RollerViewHolder) convertView.getTag();

	        // The progress bar is shown again on every bind, including recycled rows, so an old
	        // thumbnail never looks finished while the new one loads; it is hidden once a bitmap
	        // arrives.
	        holder.m_ProgressBar.setVisibility(View.VISIBLE);

	        return convertView;
		}

		
		@Override
		public void GetCachePhoto(BaseViewHolder Holder, Bitmap bmp)
		{
			RollerViewHolder bVH = (RollerViewHolder) Holder;
			
			// A null bitmap keeps the progress bar spinning but still clears the image, so a
			// recycled row does not keep showing the previous item's picture.
			if (bmp != null)
                bVH.m_ProgressBar.setVisibility(View.GONE);
            bVH.m_HolderImageView.setImageBitmap(bmp);
		}

		@Override
		public BitmapMonitorResult LoadThumbnail(final int iID)
		{
			BitmapMonitorResult bmr = new BitmapMonitorResult();
			
			try
			{
				// A path from external storage is read as a file; any other path is opened as an
				// asset, which throws IOException if it does not exist.
				if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strRollerCatalogPathList.get(iID)) == true)
				{
					bmr = BitmapMonitor.CreateBitmap(m_strRollerCatalogPathList.get(iID), false);
					if(bmr.IsSuccess() == false)
					{

					}
				}
				else
				{
					bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strRollerCatalogPathList.get(iID)), false);
					if(bmr.IsSuccess() == false)
					{

					}
				}
			}
			catch (IOException e)
			{
				// An IOException from opening the asset is reported as result 97, so
				// LoadThumbnailFail can show an error instead of failing silently.
				bmr.SetResult(97);
				e.printStackTrace();
			}
			
			return bmr;
		}

		@Override
		public void OnClickItem(int ID)
		{
			LOG.i("SelectRoller", "SelectRoller");
			
			// The current catalog is updated before the roller is built, while the selected index
			// used for the check mark is left unchanged here.
			m_iCurrentRollerCatalog = ID;
			
			String strPath = m_strRollerCatalogPathList.get(m_iCurrentRollerCatalog);
			
			CreateRoller(m_strRollerCatalogPathList.get(ID));
			m_RollerListRelativeLayout.setVisibility(View.VISIBLE);
			m_RollerCatalogAdapter.notifyDataSetChanged();
		}

		@Override
		public void LoadThumbnailFail(int iResult)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
		}

		@Override
		public void LoadThumbnailSuccess(BaseViewHolder Holder, Bitmap bmp)
		{
			RollerViewHolder bVH = (RollerViewHolder) Holder;
			
			bVH.m_ProgressBar.setVisibility(View.GONE);
			
			// The old bitmap is read before the new one is set, so it can be recycled after the
			// view no longer draws it; recycling it first would make the view draw a recycled
			// bitmap.
			Bitmap recycleBmp = GetCurrentBmp(Holder);
			
			bVH.m_HolderImageView.setImageBitmap(bmp);

			// The same bitmap may come back for the same row; it must not be recycled then, or the
			// row would show a recycled bitmap.
			if (recycleBmp != null && recycleBmp != bmp)
			{
				if(recycleBmp.isRecycled() == false)
					recycleBmp.recycle();

				Log.e( "Get Current Bmp", "Recycle");
			}
		}

		@Override
		public void ReflashCheckState(BaseViewHolder SelectHolder)
		{
			RollerViewHolder rVH = (RollerViewHolder) SelectHolder;
			
			rVH.m_CheckView.setVisibility(View.INVISIBLE);
			// Every holder is hidden first and only the one whose ID matches the selected catalog
			// is shown, so recycled rows never keep a stale check mark.
			if(m_iSelectRollerCatalog == rVH.m_iID)
				rVH.m_CheckView.setVisibility(View.VISIBLE);
		}

		@Override
		public void ReflashBackground(BaseViewHolder SelectHolder)
		{
		}

		@Override
		public int GetListSize()
		{
			return m_strRollerCatalogPathList.size();
		}
	}

	class PictureEditHandler extends Handler
	{
		@Override
        public void  handleMessage(Message msg)
        {
            switch(msg.what)
            {
            	case 1:
            		onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
            		
            		// Adding card garnishes clears the border first, so the border selection is
            		// reset to -1 to match the view.
            		m_iSelectBorder = -1;
            		m_EditDrawView.RemoveBorder();
            		
            		// Message 1 always carries the list built in AddCardInfoThread; message 2
            		// carries an Integer result code.
            		ArrayList<GarnishItem> garnishItemList  = (ArrayList<GarnishItem>)msg.obj;
            		for (GarnishItem garnishItem : garnishItemList)
            		{
            			m_EditDrawView.AddGarnish(garnishItem);
            		}
            		
            		m_EditDrawView.invalidate();
            		
            		if(m_WaitingHintDialog != null)
                		m_WaitingHintDialog.dismiss();
                		
            		break;
            		
            	case 2:
            		int iResult = (Integer)msg.obj;
            		if(m_WaitingHintDialog != null)
                		m_WaitingHintDialog.dismiss();
            		
            		ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
            		break;
            }
        }
	}
	
	/**
	 * Builds the text and optional QR code garnishes off the UI thread and hands them back through
	 * the handler, since DrawView may only be changed on the UI thread.
	 */
	class AddCardInfoThread extends Thread
	{
		private Bundle m_Bundle;
		
		public AddCardInfoThread(Bundle bundle)
		{
			m_Bundle = bundle;
		}
		
		public void run() 
		{
			ArrayList<GarnishItem> garnishItemList = new ArrayList<GarnishItem>();
			
			int iResult = CreateTextGarnishItemList(m_Bundle, garnishItemList);
			// A non-zero result stops here and is sent as message 2 with no items, so a partly
			// built list is never added.
			if(iResult != 0)
			{
				Message msg = new Message();
				msg.what = 2;
				msg.obj = iResult;
				m_PictureEditHandler.sendMessage(msg);
			}
			else
			{
				if(NeedCreateQRCode(m_Bundle) == true)
				{
					GarnishItem garnishItem = new GarnishItem(PictureEditActivity.this, 4);
					iResult = CreateBCIQRCordGarnishItem(m_Bundle, garnishItem);
					if(iResult != 0)
					{
						Message msg = new Message();
						msg.what = 2;
						msg.obj = iResult;
						m_PictureEditHandler.sendMessage(msg);
						
						// Returns at once on QR failure so that only one message, the error, is
						// sent and the text items are dropped.
						return;
					}
					else
						garnishItemList.add(garnishItem);
				}
				
				if(garnishItemList != null)
				{
					Message msg = new Message();
					msg.what = 1;
					msg.obj = garnishItemList;
					m_PictureEditHandler.sendMessage(msg);
				}
			}	
		}
	}
}
