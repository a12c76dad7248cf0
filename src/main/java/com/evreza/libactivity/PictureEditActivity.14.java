package com.evreza.libactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GarnishViewHolder;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import java.io.IOException;
import java.util.ArrayList;

public class PictureEditActivity extends Activity{
	
	ArrayList<String>			m_strGarnishThumbnailPathList = null;
	GarnishAdapter 				m_GarnishAdapter = null;	
	GridView					m_GarnishGridView = null;
	int							m_iGarnishItemSize = 0;
	DragSlidingDrawer			m_SlidingDrawer = null;
	
	Bitmap						m_bpDefaultGarnishCatalogPicture = null;
	LinearLayout				m_GarnishCatalogGridViewLinearLayout = null;
	GarnishCatalogGridView		m_GarnishCatalogGridView = null;
	GarnishCatalogAdapter		m_GarnishCatalogAdapter = null;
	ArrayList<String>			m_strGarnishCatalogPathList = null;
	int							m_iSelectGarnishCatalog = -1;
	int							m_iGarnishCatalogItemSize = 0;
	
	AssetManager 				m_AssetManager = null;
	DrawView					m_EditDrawView = null;

	LogManager LOG;
	/**
	 * Lists garnish catalogs, loading their pictures one at a time in the background and caching
	 * up to about 65 of them by position.
	 */
	public class GarnishCatalogAdapter extends BaseAdapter
	{
		class ViewHolder 
	    {
	        ImageView 	checkview;
	        ImageView 	imageview;
	        ProgressBar progressBar;
	        int id;
	    }
		private LayoutInflater mInflater;
		
		public GarnishCatalogAdapter (){
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			m_IDGroup = new ArrayList<Integer>();
			m_BitmapGroup = new ArrayList<Bitmap>();
			m_PenddingGroup = new ArrayList<ViewHolder>();
		}


		public int getCount() {

			return m_strGarnishCatalogPathList.size();
		}

		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		
			 final ViewHolder holder;
		        if (convertView == null) {
		            holder = new ViewHolder();
		            convertView = mInflater.inflate(R.layout.item_garnish_catalog, parent, false);
		            holder.imageview = (ImageView) convertView.findViewById(R.id.GarnishCatalogImageView);
		            holder.imageview.getLayoutParams().height = m_iGarnishCatalogItemSize;
		            holder.imageview.getLayoutParams().width = m_iGarnishCatalogItemSize;
		            holder.checkview = (ImageView) convertView.findViewById(R.id.GarnishCatalogCheckImageView);
		            holder.checkview.getLayoutParams().height = m_iGarnishCatalogItemSize;
		            holder.checkview.getLayoutParams().width = m_iGarnishCatalogItemSize;
		            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.GarnishCatalogProgressBar);
		            holder.progressBar.setVisibility(View.VISIBLE);
		            convertView.setTag(holder);
		        } else {
		            holder = (ViewHolder) convertView.getTag();
		            holder.progressBar.setVisibility(View.VISIBLE);	          	            
		        }
		
		        holder.checkview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectGarnishCatalog(v);
					}
				});
		        
		        holder.imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectGarnishCatalog(v);
					}
				});
		        
		        // View ids are set to the adapter position so SelectGarnishCatalog can recover the
		        // catalog index from the clicked view.
		        holder.checkview.setId(position);
		        holder.imageview.setId(position);
		        holder.imageview.setTag(holder.checkview);
		        holder.checkview.setVisibility(View.INVISIBLE);

		        if (m_iSelectGarnishCatalog == position){
			            holder.checkview.setVisibility(View.VISIBLE);
			        }
		        
		        holder.id = position;
				try {	
					// A position already in the cache is shown at once; otherwise the default
					// picture stays with the spinner until the background load finishes.
					if (!m_IDGroup.contains(holder.id))
					{
						holder.imageview.setImageBitmap(m_bpDefaultGarnishCatalogPicture);
						PenddingReflash(holder);
					}else{
						holder.imageview.setImageBitmap(m_BitmapGroup.get(m_IDGroup.indexOf(holder.id)));
						holder.progressBar.setVisibility(View.GONE);
					}
									
				} catch (Exception e) {
					LOG.i("Error", "ReflashImage");
					e.printStackTrace();
				}
			
				return convertView;
		}
		
		ReflashImage m_ReflashThread = null;

		void PenddingReflash(ViewHolder holder)
		{
			if (!m_boCancel){
				// The oldest pending holder is dropped once the queue holds more than
				// PENDDING_SIZE entries, so at most 65 wait; the log reads the holder that is now
				// first, not the one removed.
				if (m_PenddingGroup.size() > PENDDING_SIZE){
					m_PenddingGroup.remove(0);	
					String strRemove = "Remove " + String.valueOf(m_PenddingGroup.get(0).id);
					LOG.i("PenddingReflash", strRemove);
				}
					
				m_PenddingGroup.add(holder);			
				String strAdd = "Add " + String.valueOf(holder.id);
				LOG.i("PenddingReflash", strAdd);
				
				// Only one ReflashImage runs at a time; a new task starts only when none exists or
				// the last one has finished, otherwise the holder waits in the queue and
				// onPostExecute picks it up.
				if (m_ReflashThread == null || m_ReflashThread.getStatus() == AsyncTask.Status.FINISHED){

					m_ReflashThread = new ReflashImage(m_PenddingGroup.get(0).id, m_PenddingGroup.get(0));
					m_ReflashThread.execute();
				}
				
				if (m_ReflashThread.getStatus() == AsyncTask.Status.RUNNING)
				{
					LOG.i("PenddingReflash", "Running");	
				}
			}	
		}
		
		/**
		 * Builds the garnish list for the clicked catalog, opens the drawer partway if it is
		 * closed, and redraws so the check mark moves to the new selection.
		 */
		void SelectGarnishCatalog(View v)
		{
			int iID = v.getId();
			m_strGarnishCatalogPathList.get(iID);
			CreateGarnish(m_strGarnishCatalogPathList.get(iID));
			
			m_SlidingDrawer.setVisibility(View.VISIBLE);
			if (!m_SlidingDrawer.isOpened())
			{
				// show about two and a half rows of garnish items above the handle
				m_SlidingDrawer.SetTopOffset((int) (m_SlidingDrawer.getHandle().getTop() - m_iGarnishItemSize * 2.5));
			}
			m_GarnishCatalogAdapter.notifyDataSetChanged();
		}
		
		ArrayList<Integer> 		m_IDGroup = null;
		ArrayList<Bitmap> 		m_BitmapGroup = null;
		ArrayList<ViewHolder> 	m_PenddingGroup = null;
		
		public static final int CATCH_BITMAP_SIZE = 64;
		public static final int PENDDING_SIZE = 64;
		
		boolean m_boCancel = false;
		class ReflashImage extends AsyncTask <Object, String, Bitmap> {
			
			private ViewHolder m_holder;
			public int m_ID;
			int m_iResult;
			
			public ReflashImage(int ID, ViewHolder holder) {
				m_holder = holder;
				m_ID = ID;
				m_iResult = 0;
			}

			protected Bitmap doInBackground(Object ...params) {

				Bitmap IMG = null;
				if (! isCancelled() ) {	
					try {	
						// The id is checked against the current list size because the list may
						// shrink or be replaced while the task waits to run.
						if (!m_boCancel && m_strGarnishCatalogPathList.size() > m_ID && m_strGarnishCatalogPathList.size() != 0){
							BitmapMonitorResult bmr = null;
							
							if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strGarnishCatalogPathList.get(m_ID)))
							{
								bmr = BitmapMonitor.CreateBitmap(m_strGarnishCatalogPathList.get(m_ID), 
										false);

								if(!bmr.IsSuccess()) 
								{
									m_iResult = bmr.GetResult();
									return null;
								}
							}
							else
							{
								bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strGarnishCatalogPathList.get(m_ID)), 
										false);

								if(!bmr.IsSuccess()) 
								{
									m_iResult = bmr.GetResult();
									return null;
								}
							}

							IMG = bmr.GetBitmap();	
						}
						
					} catch (Exception e) {
						// Any exception while opening or decoding is reported as result 97, the
						// same code LoadThumbnail sets on an IOException.
						m_iResult = 97;
						e.printStackTrace();
					} 
				}
				return 	IMG;
			}
			
			public void onProgressUpdate(String... progress) {}

			protected void onPostExecute(Bitmap result) {
				
				// Any failure code shows an alert and stops the chain; queued holders stay until
				// PenddingReflash starts a new task.
				if (m_iResult != 0)
				{
					ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, m_iResult));
				}else if(!m_boCancel){
					// A recycled row may have been rebound to another position while the load ran,
					// so the bitmap is shown and cached only if the holder still carries the id it
					// was requested for.
					if (m_ID == m_holder.id && result != null){	
						m_holder.imageview.setImageBitmap(result);
						m_holder.progressBar.setVisibility(View.GONE);		
						// The cache keeps m_BitmapGroup and m_IDGroup in step by index, dropping
						// the oldest pair together once more than CATCH_BITMAP_SIZE bitmaps are
						// held.
						if (m_BitmapGroup.size() > CATCH_BITMAP_SIZE){
							m_BitmapGroup.remove(0);
							m_IDGroup.remove(0);			
						}
						m_BitmapGroup.add(result);
						m_IDGroup.add(m_ID);
						
						// The holder leaves the queue only after a successful, still-matching
						// load; a stale or null result leaves it queued and the next task retries
						// the first entry.
						m_PenddingGroup.remove(m_holder);
					}
					
					// Each finished task chains the next one from the head of the queue, which
					// keeps loading serial without a second running task.
					if (m_PenddingGroup.size() > 0){
						m_ReflashThread = new ReflashImage(m_PenddingGroup.get(0).id,  m_PenddingGroup.get(0));
						m_ReflashThread.execute();
					}else{
						LOG.i("onPostExecute", "m_PenddingGroup < 0");
					}
				}	
			}					
		}		
	}
	
	class GarnishCatalogGridView extends GridView
	{
		public GarnishCatalogGridView(Context context, int itemWidth) {
			super(context);
			setColumnWidth(itemWidth);
			setNumColumns(LinearLayout.LayoutParams.FILL_PARENT);
			
			setGravity(Gravity.CENTER);
			setSelector(new ColorDrawable(0));
		}
	}
	
	class GarnishCatalogLoadFinishListener extends LoadFinishListener{

		@Override
		public void LoadFinish() {
			
			// The catalog row is made exactly as wide as all items side by side, so the grid shows
			// them in one horizontal strip; an empty list gives zero width.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(m_iGarnishCatalogItemSize * m_strGarnishCatalogPathList.size(), LinearLayout.LayoutParams.FILL_PARENT);
			m_GarnishCatalogGridViewLinearLayout.setLayoutParams(p);
			
			m_GarnishCatalogGridView.setAdapter(m_GarnishCatalogAdapter);
			m_GarnishCatalogAdapter.notifyDataSetChanged();
			
			// The first catalog is opened by default; with no catalogs nothing is created.
			if (m_strGarnishCatalogPathList.size() > 0)
			{
				CreateGarnish(m_strGarnishCatalogPathList.get(0));
			}
		}
	}
	
	public class GarnishAdapter extends CacheAdapter
	{
		public GarnishAdapter(Context context, AdapterView<?> adapterView, int iCacheSize, int iPenddingSize) {
			super(context, adapterView, iCacheSize, iPenddingSize);
		}
		
		public int GetListSize() {
			return m_strGarnishThumbnailPathList.size();
		}
		@Override
		public View InitItem(int position, View itemView, ViewGroup parent) {
			
			if (itemView == null) 
			{
				GarnishViewHolder holder = new GarnishViewHolder();
				itemView = m_Inflater.inflate(R.layout.item_garnish, parent, false);

				holder.m_HolderImageView = (ImageView) itemView.findViewById(R.id.GarnishImageView);
				holder.m_HolderImageView.getLayoutParams().height = m_iGarnishItemSize;
				holder.m_HolderImageView.getLayoutParams().width = m_iGarnishItemSize;

				holder.m_ProgressBar = (ProgressBar) itemView.findViewById(R.id.GarnishProgressBar);
				holder.m_ProgressBar.setVisibility(View.VISIBLE);
				itemView.setTag(holder);
				
			} else {
				GarnishViewHolder holder = (GarnishViewHolder) itemView.getTag();
				holder.m_ProgressBar.setVisibility(View.VISIBLE);
			}

			return itemView;
		}
		
		@Override
		public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp) {
			
			// The spinner stays visible when the cached bitmap is null, while the image is still
			// cleared.
			GarnishViewHolder gVH = (GarnishViewHolder)holder;
			if(bmp != null) {
				gVH.m_ProgressBar.setVisibility(View.GONE);
			}
			gVH.m_HolderImageView.setImageBitmap(bmp);
		}
		@Override
		public BitmapMonitorResult LoadThumbnail(int iID) {
			
			BitmapMonitorResult bmr = new BitmapMonitorResult();
			try {
				if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strGarnishThumbnailPathList.get(iID)))
				{
					bmr = BitmapMonitor.CreateBitmap(m_strGarnishThumbnailPathList.get(iID), false);
				}
				else
				{
					bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strGarnishThumbnailPathList.get(iID)), 
							false);
				}
			} catch (IOException e) {
				bmr.SetResult(97);
				e.printStackTrace();
			}
			
			return bmr;
		}
		
		@Override
		public void OnClickItem(int iID) {
					
			// Every picture of the chosen garnish is added at the centre of the edit view; when
			// there is more than one they share a compose id, otherwise the id stays -1.
			ArrayList<String> strGarnishList = GarnishItemUtility.GetAllGarnishPictureName(m_strGarnishThumbnailPathList.get(iID), 2);				
			String strGarnishFolderName = GarnishItemUtility.GetGarnishFolderName(m_strGarnishThumbnailPathList.get(iID), 2);	
			String strGarnishFolderPath = FileUtility.GetFolderFullPath(m_strGarnishThumbnailPathList.get(iID));
			// Thumbnails live in a "thumb" subfolder, so removing it gives the folder that holds
			// the full-size pictures.
			strGarnishFolderPath = strGarnishFolderPath.replace("/thumb", "");
			
			PointF pointF = new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY());
			long lComposeID = -1;
			if(strGarnishList.size() > 1) {
				lComposeID = GarnishItem.CreateComposeID();
			}
			for (int i = 0; i < strGarnishList.size(); i++)
			{
				String GarnishPath = strGarnishFolderPath + "/" +
						strGarnishFolderName + "/" + strGarnishList.get(i);
				
				LOG.i("GarnishPath", GarnishPath);
				
				try {
					BitmapMonitorResult bmr = null;
					
					// 2: from SD card, 1: from assets
					int iFromWhere;
					if(FileUtility.IsFromSDCard(PictureEditActivity.this, GarnishPath))
					{
						iFromWhere = 2;
						bmr = BitmapMonitor.CreateBitmap(GarnishPath, false);
					}
					else
					{
						iFromWhere = 1;
						bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(GarnishPath), 
																			false);
					}

					if(!bmr.IsSuccess()) 
					{
						ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
						// The first picture that fails to load stops the loop, so pictures added
						// before it remain and the drawer stays open.
						return;
					}else { 
						
						Bitmap  thumbnails = bmr.GetBitmap();
						long lGarnishID;
						if (GarnishItemUtility.IsGSGarnish(strGarnishList.get(i)))
							lGarnishID = m_EditDrawView.AddGarnish(thumbnails, pointF, 6, 
							GarnishPath, iFromWhere, lComposeID);
						else
							lGarnishID = m_EditDrawView.AddGarnish(thumbnails, pointF, 3, 
									GarnishPath, iFromWhere, lComposeID);
						// The bitmap is recycled right after AddGarnish, so the draw view must not
						// keep this bitmap object.
						thumbnails.recycle();					
						
						// A non-positive id from AddGarnish is reported as out of memory and ends
						// the loop.
						if (lGarnishID > 0){
							m_EditDrawView.invalidate();
						}else{
							ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
							return;
						}									
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}						
			}
			
			// The drawer closes only after every picture was added; an exception in one iteration
			// is just printed and the loop goes on.
			m_SlidingDrawer.animateClose();
		}	

		public void ReflashCheckState(BaseViewHolder SelectHolder) {
		}

		public void ReflashBackground(BaseViewHolder SelectHolder) {
		}

		public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp) {

			GarnishViewHolder gVH = (GarnishViewHolder)holder;
			gVH.m_HolderImageView.setImageBitmap(bmp);
			gVH.m_ProgressBar.setVisibility(View.GONE);
		}

		public void LoadThumbnailFail(int iResult) {
			
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
		}
	}
	
	class GarnishLoadFinishListener extends LoadFinishListener{

		@Override
		public void LoadFinish() {
			m_GarnishGridView.setAdapter(m_GarnishAdapter);
			m_GarnishAdapter.notifyDataSetChanged();
		}
	}

}
