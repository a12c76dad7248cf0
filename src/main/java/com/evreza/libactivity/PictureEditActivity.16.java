package com.evreza.libactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.plugins.common.OnFilterColorSelectChangedListener;
import com.evreza.pringo.R;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.FilterViewHolder;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.LogManager;
import java.util.ArrayList;

public class PictureEditActivity extends Activity
{
	//Filter
    int m_iW4x6 = 0;
    int m_iH4x6 = 0;
    FilterColorSelector m_FilterColorSelector = null;
    ArrayList<FilterColorValue> m_FilterColorValueList= null;
    FilterAdapter m_FilterAdapter = null;
    int m_iFilterCount = 0;
    int m_iSelectFilter = 0;
    int m_iFilterItemSizeWidth = 0;
    int m_iFilterItemSizeHeight = 0;
    int m_iFilterItemNameSizeHeight = 0;
    //Brush
    HorizontalListView m_BrushHorizontalListView = null;
	BrushAdapter m_BrushAdapter = null;
	ArrayList<Integer> m_iRecentBrushList = null;
	int m_iSelectBrush = -1;
	int m_iBrushItemSize = 0;
    //Edit DrawView
    Paint m_NormalPaint = new Paint();
	DrawView m_EditDrawView = null;
	//Filter thumbnail
	int DEFAULT_ORG_THUMBNAIL_VIEW_SCALE;
	Bitmap m_DefaultOrgThumbnailBmp;
	Matrix m_DefaultOrgThumbnailMatrix;
	ImageFilter m_ImageFilter;
	LogManager LOG;
	
	//Filter
	class FilterColorSelectorListener extends OnFilterColorSelectChangedListener
	{
		@Override
		public void onOKButtonClicked(View v)
		{
			m_FilterColorSelector.setVisibility(View.GONE);
		}

		@Override
		public void onResetButtonClicked(View v)
		{
			// Reset returns to the neutral state, so OK is disabled until a color change
			// re-enables it.
			m_FilterColorSelector.SetOKButtonStatus(false);
			//Reset EdigPhoto
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();
            garnishItem.ResetFilterViewScaleBitmap();
            m_EditDrawView.invalidate();
			//Reset Filter HSLC Position
			m_FilterColorSelector.SetHSLCAndPostion(0,
    				0,
    				0,
    				0);
			//Reset Filter Setting value
			SetFilterColorValue(m_iSelectFilter,
					0,
					0,
					0,
					0);
			
			//Reset Filter Cache Thumbnail
			if(m_FilterAdapter != null)
			{
				// Only the selected filter's cached thumbnail is dropped, so it is rebuilt with
				// the reset values. The others stay cached.
				m_FilterAdapter.ClearCache(m_iSelectFilter);
				m_FilterAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onColorChanged(float fHue, float fSaturation, float fLight, float fContrast)
		{
			m_FilterColorSelector.SetOKButtonStatus(true);
			//Init EdigPhoto
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();
			//Adjust Filter HSBC on EditPhoto
			SetFilterColorValue(m_iSelectFilter,
    				fHue,
    				fSaturation,
    				fLight,
    				fContrast);
			// Reads back the value just stored by SetFilterColorValue, so the edit photo and the
			// thumbnail use the same numbers.
			AdjustImageFilter(garnishItem, m_FilterColorValueList.get(m_iSelectFilter));
			
			if(m_FilterAdapter!=null)
			{
				// The cached thumbnail for this filter no longer matches its new HSLC values, so
				// it is cleared to force LoadThumbnail to run again.
				m_FilterAdapter.ClearCache(m_iSelectFilter);
				m_FilterAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public class FilterAdapter extends CacheAdapter
	{
		private Object m_ProtectedThumbnailBmp = new Object();
		private Bitmap m_ThumbnailBmp = null;
		
		public FilterAdapter(Context context, AdapterView<?> adapterView,int iCacheSize,int iPenddingSize)
		{
			super(context, adapterView, iCacheSize, iPenddingSize);
		}
		
		@Override
		public void ClearCache()
		{
			super.ClearCache();
			//Recycle ThumbnailBmp
			synchronized (m_ProtectedThumbnailBmp) 
			{
				if(m_ThumbnailBmp != null && !m_ThumbnailBmp.isRecycled())
				{
					m_ThumbnailBmp.recycle();
					m_ThumbnailBmp = null;
				}
			}
		}
		
		public void SetOrgThumbnail(Bitmap srcBmp)
		{
			synchronized (m_ProtectedThumbnailBmp) 
			{
				if(srcBmp == null)
					return;
				// Works on a copy, so the caller keeps ownership of srcBmp. If the copy fails, the
				// previous thumbnail is kept.
				BitmapMonitorResult bmr = BitmapMonitor.Copy(srcBmp, Bitmap.Config.ARGB_8888,true);
				if(bmr.IsSuccess())
				{
					// Recycles the old thumbnail only after the new copy has succeeded.
					if(m_ThumbnailBmp != null && !m_ThumbnailBmp.isRecycled())
					{
						m_ThumbnailBmp.recycle();
						m_ThumbnailBmp = null;
					}
					m_ThumbnailBmp = bmr.GetBitmap();
				}
			}
		}
		
		public BitmapMonitorResult GetOrgBmpThumbnail()
		{
			synchronized (m_ProtectedThumbnailBmp) 
			{
				BitmapMonitorResult Result = new BitmapMonitorResult();
				if(m_ThumbnailBmp == null)
				{
					// There is no original thumbnail yet, so an error result is returned instead
					// of a bitmap.
					Result.SetResult(97);
					return Result;
				}
				//Create Thumbnail
				Result = BitmapMonitor.Copy(m_ThumbnailBmp, Bitmap.Config.ARGB_8888,true);
				return Result;
			}
		}
		
		@Override
		public View InitItem(int position, View itemView, ViewGroup parent)
		{
			// Item views are recycled, so every size, text and image below is reapplied on each
			// call, not only when the view is inflated.
			FilterViewHolder holder = new FilterViewHolder();
			//init view and holder
			if(itemView == null)
			{
				//Load Items layout
				itemView = m_Inflater.inflate(R.layout.item_filter, parent, false);
				//Init views
				holder.m_DefaultImageView = (ImageView)itemView.findViewById(R.id.DefaultFilterImageView);
				holder.m_HolderImageView = (ImageView)itemView.findViewById(R.id.FilterImageView);
				holder.m_CheckView = (ImageView)itemView.findViewById(R.id.FilterCheckImageView);
				holder.m_ProgressBar = (ProgressBar)itemView.findViewById(R.id.FilterProgressBar);
				holder.m_TextView = (TextView)itemView.findViewById(R.id.m_FilterNameTextView);
				//item setTag
				itemView.setTag(holder);
			}
			else
			{
				holder = (FilterViewHolder) itemView.getTag();
			}
			
			//Set Layout
			holder.m_DefaultImageView.getLayoutParams().height = m_iFilterItemSizeHeight;
			holder.m_DefaultImageView.getLayoutParams().width = m_iFilterItemSizeWidth;
			holder.m_HolderImageView.getLayoutParams().height = m_iFilterItemSizeHeight;
			holder.m_HolderImageView.getLayoutParams().width = m_iFilterItemSizeWidth;
			holder.m_CheckView.getLayoutParams().height = m_iFilterItemSizeHeight;
			holder.m_CheckView.getLayoutParams().width = m_iFilterItemSizeWidth;
			holder.m_ProgressBar.setVisibility(View.VISIBLE);
			
			//Set FilterName TextView Layout
			holder.m_TextView.getLayoutParams().height = m_iFilterItemNameSizeHeight;
			holder.m_TextView.getLayoutParams().width = m_iFilterItemSizeWidth;
			holder.m_TextView.setTextColor(getResources().getColor(R.color.FILTER_TEXT_COLOR));
			// The text fills two thirds of the name row. For example, a 30px row gives 20px text.
			holder.m_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(m_iFilterItemNameSizeHeight/1.5));
			// Cleared first, so a recycled view shows no stale name when the position is past the
			// list or the name id is -1.
			holder.m_TextView.setText("");
			//Get FilterName
			if(position < m_FilterColorValueList.size())
			{
				int iResID = m_FilterColorValueList.get(position).m_iFilterName;
				if(iResID != -1)
				{
					String strFilterName = getResources().getString(iResID);
					LOG.e("strFilterName",strFilterName);
					holder.m_TextView.setText(strFilterName);
				}
			}
			
			//Set Check Image Src
			holder.m_CheckView.setImageResource(R.drawable.v_filter_select);
			// The check image follows the edit view's orientation: vertical by default, horizontal
			// otherwise.
			if(!m_EditDrawView.IsVertical())
			{
				holder.m_CheckView.setImageResource(R.drawable.h_filter_select);
			}
			
			return itemView;
		}

		@Override
		public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp)
		{
			FilterViewHolder fVH = (FilterViewHolder)holder;
			// The progress bar stays visible while no cached bitmap exists yet.
			if(bmp != null)
			{
				fVH.m_ProgressBar.setVisibility(View.GONE);
			}
			fVH.m_HolderImageView.setImageBitmap(bmp);
		}
		
		@Override
		public BitmapMonitorResult LoadThumbnail(int iID)
		{
			BitmapMonitorResult filterBmr;
			BitmapMonitorResult bmr;
			if(iID == 0)
			{
				//Org
				if(m_FilterColorValueList.get(iID).HaveModifyHSLCValue())
				{
					//Create the target thumbnail
					bmr = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
					if(bmr.IsSuccess())
					{
						//Get OrgBitmap
						filterBmr = GetOrgBmpThumbnail();
						if(filterBmr.IsSuccess())
						{
							//Apply HS, B & C to Org Thumbnail
							m_ImageFilter.ProcessImage_HSBC(filterBmr.GetBitmap(),
									ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new,
									0.0f,
									m_FilterColorValueList.get(iID).m_fSaturation,
									m_FilterColorValueList.get(iID).m_fLight,
									m_FilterColorValueList.get(iID).m_fContrast);
							//Create Android Canvas From Bitmap
							Canvas canvas = new Canvas(bmr.GetBitmap());
							// Maps the downscaled source into the target bitmap, whose size is the
							// 4x6 size divided by the scale. For example, 1800x1200 with a scale
							// of 6 gives 300x200.
							canvas.concat(m_DefaultOrgThumbnailMatrix);
							canvas.drawBitmap(filterBmr.GetBitmap(), 0, 0, m_NormalPaint);
							// Recycles only the working copy. The canvas has already drawn it into
							// bmr, which is what gets returned.
							filterBmr.GetBitmap().recycle();
						}
						else
						{
							return filterBmr;
						}
					}
				}
				else
				{
					bmr = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
					if(bmr.IsSuccess())
					{
						//Erase Transparent
						bmr.GetBitmap().eraseColor(0);
					}
				}
			}
			else
			{
				//other
				bmr = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
				if(!bmr.IsSuccess())
				{
					return bmr;
				}
				//Get OrgBitmap
				filterBmr = GetOrgBmpThumbnail();
				if(!filterBmr.IsSuccess())
				{
					return filterBmr;
				}
				//Apply EffectFilter to Org Thumbnail
				m_ImageFilter.ProcessImage(filterBmr.GetBitmap(), m_FilterColorValueList.get(iID).m_FilterType);
				//Apply HSBC to Org Thumbnail
				if(m_FilterColorValueList.get(iID).HaveModifyHSLCValue())
				{
					//Apply HS, B & C to Org Thumbnail
					m_ImageFilter.ProcessImage_HSBC(filterBmr.GetBitmap(),
							ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new,
							0.0f,
							m_FilterColorValueList.get(iID).m_fSaturation,
							m_FilterColorValueList.get(iID).m_fLight,
							m_FilterColorValueList.get(iID).m_fContrast);
				}
				//Create Android Canvas From Bitmap
				Canvas canvas = new Canvas(bmr.GetBitmap());
				canvas.concat(m_DefaultOrgThumbnailMatrix);
				canvas.drawBitmap(filterBmr.GetBitmap(), 0, 0, m_NormalPaint);
				// Frees the filtered copy once it has been drawn. The returned bmr is a separate
				// bitmap.
				filterBmr.GetBitmap().recycle();
			}
			
			return bmr;
		}
		
		@Override
		public int GetListSize()
		{
			// The list length comes from m_iFilterCount, not from m_FilterColorValueList, which
			// InitItem bounds-checks separately.
			return m_iFilterCount;
		}
		
		@Override
		public void ReflashCheckState(BaseViewHolder SelectHolder)
		{
			FilterViewHolder fVH = (FilterViewHolder)SelectHolder;
			// Hidden first so a recycled holder never keeps an old check mark. Only the selected
			// id shows one.
			fVH.m_CheckView.setVisibility(View.INVISIBLE);
			if(m_iSelectFilter == fVH.m_iID)
			{
				LOG.e("ReflashCheckState",String.valueOf(m_iSelectFilter));
				fVH.m_CheckView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void ReflashBackground(BaseViewHolder SelectHolder)
		{
			FilterViewHolder fVH = (FilterViewHolder)SelectHolder;
			LOG.e("ReflashBackground",String.valueOf(SelectHolder.m_iID));
			fVH.m_DefaultImageView.setImageBitmap(m_DefaultOrgThumbnailBmp);
		}
		
		@Override
		public void OnClickItem(int iID)
		{
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();
			// Takes a backup before any filter is applied, so the reset branch below has a state
			// to return to.
			garnishItem.SetBackUpViewScaleBitmap();

			// Picking the original, or tapping the already selected filter again, falls through to
			// the reset branch and deselects back to 0.
			if(m_iSelectFilter != iID && iID != 0)
			{
				//Set current filter
				m_iSelectFilter = iID;
				//Apply Filter Image On EditPhoto
				ImageFilter.IMAGE_FILTER_TYPE filterType = m_FilterColorValueList.get(iID).m_FilterType;
				SetImageFilter(garnishItem,filterType);
			}
			else
			{	//Org
				m_iSelectFilter = 0;
				//Reset EdigPhoto
				garnishItem.ResetViewScaleBitmap();
			}
			//For ResetFilterViewScaleBitmap
			garnishItem.RemoveFilterViewScaleBitmap();
			garnishItem.SetBackUpFilterViewScaleBitmap();
			//Adjust Filter HS ,B &  C On EditPhoto
			AdjustImageFilter(garnishItem,m_FilterColorValueList.get(m_iSelectFilter));
			//Enable Or Disable Filter ColorButton
			DecideFilterColorButtonState();
			//Init Filter Color HSLC Position
			InitFilterColorHSLCPosition(m_iSelectFilter);
			//Update Garnish View
			m_EditDrawView.invalidate();
		}

		@Override
		public void LoadThumbnailFail(int iResult)
		{
			//Bitmap Error
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
		}

		@Override
		public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp)
		{
			FilterViewHolder fVH = (FilterViewHolder)holder;
			//Process Views
			fVH.m_ProgressBar.setVisibility(View.GONE);
			//UI set
			fVH.m_HolderImageView.setImageBitmap(bmp);
		}
	}

	class BrushLoader
	{
		void LoadThumbnail()
		{
			//Load Images
			if(m_iRecentBrushList == null)
				m_iRecentBrushList = new ArrayList<Integer>();
			//Set Layout View
			m_BrushHorizontalListView.getLayoutParams().height = m_iBrushItemSize;
			//Bind m_BrushAdapter
			m_BrushHorizontalListView.setAdapter(m_BrushAdapter);
			//When start select PenItem
			if(m_iRecentBrushList.size() != 0 && m_iSelectBrush != -1)
			{
				//Select Brush
				m_BrushAdapter.OnClickItem(m_iSelectBrush);
			}
			else
			{
				//No Brush
				m_iSelectBrush = -1;
				//Style PenStyle
				onGSBrushImageButtonClicked(null);
			}
			//Reflash View
			m_BrushAdapter.notifyDataSetChanged();
		}
	}
}
