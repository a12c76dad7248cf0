package com.evreza.libactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BrushViewHolder;
import com.evreza.ui.cacheadapter.viewholder.RollerViewHolder;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import java.io.IOException;
import java.util.ArrayList;

public class PictureEditActivity extends Activity
{
    float m_ViewScale = 0;

    // Brush Control
    HorizontalListView m_BrushHorizontalListView = null;
    int m_BrushViewHorizontalSpacing = 0;
    ArrayList<Integer> m_iRecentBrushList = null;
    int m_iSelectBrush = -1;
    int m_iBrushItemSize = 0;

    // Roller Control
    ImageButton m_OpenRollerListImageButton = null;
    int m_iCurrentRollerCatalog = -1;
    int m_iSelectRollerCatalog = -1;
    ArrayList<String> m_strRollerCatalogPathList = null;
    HorizontalListView m_RollerCatalogHorizontalListView = null;
    RollerCatalogAdapter m_RollerCatalogAdapter = null;
    HorizontalListView m_RollerHorizontalListView = null;
    int m_RollerViewHorizontalSpacing = 0;
    RollerAdapter m_RollerAdapter = null;
    ArrayList<String> m_strRollerThumbnailPathList = null;
    int m_iSelectRoller = -1;
    int m_iRollerItemSize = 0;
    int m_iBorderCatalogItemSize = 0;

    AssetManager m_AssetManager = null;

    DrawView m_EditDrawView = null;

    LogManager LOG;

    class RollerCatalogLoadFinishListener extends LoadFinishListener
    {
        @Override
        public void LoadFinish()
        {
            m_RollerCatalogHorizontalListView.getLayoutParams().height = m_iBorderCatalogItemSize;
            m_RollerCatalogHorizontalListView.setAdapter(m_RollerCatalogAdapter);
            m_RollerCatalogAdapter.notifyDataSetChanged();

            // A roller list is built only when catalogs exist and the current index is in range.
            // An index of -1 means nothing was chosen yet and falls back to the first catalog.
            if( m_strRollerCatalogPathList.size()  > 0 && m_iCurrentRollerCatalog < m_strRollerCatalogPathList.size()  )
            {
                if(m_iCurrentRollerCatalog == -1 ){
                    m_iCurrentRollerCatalog = 0;
                }
                CreateRoller(m_strRollerCatalogPathList.get(m_iCurrentRollerCatalog));

            }
        }
    }

    class RollerLoadFinishListener extends LoadFinishListener
    {
        @Override
        public void LoadFinish()
        {
            // The list height includes one spacing above the item size so rows are not clipped.
            m_RollerHorizontalListView.getLayoutParams().height = m_iRollerItemSize + m_RollerViewHorizontalSpacing;
            m_RollerHorizontalListView.setAdapter(m_RollerAdapter);
            m_RollerHorizontalListView.setVisibility(View.VISIBLE);
            m_OpenRollerListImageButton.setBackgroundResource(R.drawable.button_close_border_list);

            LOG.e("LoadFinish", String.valueOf("OnClickItem"));

            // Loading a roller list always selects its first item. An empty list would make
            // OnClickItem index past the end, and that exception is caught and printed there.
            m_RollerAdapter.OnClickItem(0);
            m_RollerAdapter.notifyDataSetChanged();

            // The roller click flag is consumed here so the draw mode switches only once per
            // request that set it.
            if( GetRollerClick() ){
                m_EditDrawView.SetMode(95);
                SetRollerClick(false);
            }
        }
    }

    class BrushSeekBarListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            m_EditDrawView.SetBrushSize(progress);
        }
    }
    public class BrushAdapter extends  BaseAdapter {

        boolean m_boCancel = false;
        private AdapterView<?> m_AdapterView = null;
        private LayoutInflater m_Inflater = null;

        public BrushAdapter(Context context, AdapterView<?> adapterView)
        {
            m_Inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            SetAdapterView(adapterView);
        }

        private void SetAdapterView(AdapterView<?> adapterView)
        {
            m_AdapterView = adapterView;

            m_AdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3)
                {
                    ClickItem(view);
                }
            });
        }

        @Override
        public int getCount() {
            return m_iRecentBrushList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new holder is only kept when a fresh view is inflated. A recycled view's tagged
            // holder replaces it, so the per-position fields below must be reset every call.
            BrushViewHolder holder = new BrushViewHolder();

            if (convertView == null)
            {
                convertView = m_Inflater.inflate(R.layout.item_brush, parent, false);

                holder.m_HolderImageView = (ImageView) convertView.findViewById(R.id.BrushImageView);
                holder.m_CheckView = (ImageView)convertView.findViewById(R.id.BrushCheckImageView);
                holder.m_ProgressBar = (ProgressBar)convertView.findViewById(R.id.BrushProgressBar);

                holder.m_HolderImageView.getLayoutParams().height = m_iBrushItemSize;
                holder.m_HolderImageView.getLayoutParams().width = m_iBrushItemSize;
                holder.m_CheckView.getLayoutParams().height =  m_iBrushItemSize;
                // The check overlay is wider than the image by the horizontal spacing, so it
                // covers the gap between items.
                holder.m_CheckView.getLayoutParams().width = m_iBrushItemSize + m_BrushViewHorizontalSpacing;

                holder.m_ProgressBar.setVisibility(View.VISIBLE);


                convertView.setTag(holder);
            }
            else
            {
                holder = (BrushViewHolder)convertView.getTag();
            }

            holder.m_iID = position;
            // Both views take the position as their id. ClickItem reads it back from the image
            // view to find which brush was tapped.
            holder.m_CheckView.setId(position);
            holder.m_HolderImageView.setId(position);
            holder.m_HolderImageView.setImageResource(R.drawable.brush);
            holder.m_CheckView.setImageResource(R.drawable.brush_select);

            // check status
            ReflashCheckState(holder);

            // The brush colour is applied as the image background. The progress bar is hidden
            // right after because nothing loads asynchronously here.
            holder.m_HolderImageView.setBackgroundColor(FakeReflashBrushImage(holder.m_iID));
            holder.m_ProgressBar.setVisibility(View.GONE);
            return convertView;
        }

        void OnClickItem(int iID)
        {
            LOG.i("SelectBrush", String.valueOf(iID));
            // Indices outside the recent brush list are ignored, so the selection and brush
            // settings stay as they were.
            if(iID < m_iRecentBrushList.size() ){
                SetBrushColor(m_iRecentBrushList.get(iID));
                SetBrushType(0);
                m_iSelectBrush = iID;
            }
        }

        void ClickItem(View v)
        {

            BrushViewHolder holder = (BrushViewHolder) v.getTag();
            int iID = holder.m_HolderImageView.getId();
            LOG.i("SelectBrush", String.valueOf(iID));
            OnClickItem(iID);
            ReflashViewScope();

        }
        void ReflashCheckState(BrushViewHolder SelectHolder)
        {
            SelectHolder.m_CheckView.setVisibility(View.INVISIBLE);
            if (m_iSelectBrush == SelectHolder.m_iID) {
                SelectHolder.m_CheckView.setVisibility(View.VISIBLE);
                LOG.e("m_iSelectBrush", String.valueOf(m_iSelectBrush));
            }
        }
        /**
         * Only the children currently on screen are refreshed. Off-screen rows pick up the new
         * state in getView when they are bound again.
         */
        void ReflashViewScope()
        {
            for( int i = 0 ; i < m_BrushHorizontalListView.getChildCount() ;i++){
                BrushViewHolder SelectHolder = (BrushViewHolder) m_BrushHorizontalListView.getChildAt(i).getTag();
                ReflashCheckState(SelectHolder);
            }
        }
    }
    public class RollerAdapter extends CacheAdapter {
        public RollerAdapter(Context context, AdapterView<?> adapterView, int iCacheSize, int iPenddingSize)
        {
            super(context, adapterView, iCacheSize, iPenddingSize);
        }
        @Override
        public View InitItem(int position, View convertView, ViewGroup parent)
        {
            RollerViewHolder holder = new RollerViewHolder();

            if (convertView == null)
            {
                convertView = m_Inflater.inflate(R.layout.item_roller, parent, false);

                holder.m_DefaultImageView = (ImageView) convertView.findViewById(R.id.DefaultRollerImageView);
                holder.m_HolderImageView = (ImageView) convertView.findViewById(R.id.RollerImageView);
                holder.m_CheckView = (ImageView)convertView.findViewById(R.id.RollerCheckImageView);
                holder.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.RollerProgressBar);

                holder.m_DefaultImageView.getLayoutParams().height = m_iRollerItemSize;
                // The default image spans three spacings beyond the item size, while the roller
                // image and check mark stay square.
                holder.m_DefaultImageView.getLayoutParams().width = m_iRollerItemSize + m_RollerViewHorizontalSpacing * 3;

                holder.m_HolderImageView.getLayoutParams().height = m_iRollerItemSize;
                holder.m_HolderImageView.getLayoutParams().width = m_iRollerItemSize;

                holder.m_CheckView.getLayoutParams().height = m_iRollerItemSize;
                holder.m_CheckView.getLayoutParams().width = m_iRollerItemSize;

                holder.m_ProgressBar.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            }
            else
            {
                holder = (RollerViewHolder) convertView.getTag();
            }

            holder.m_CheckView.setImageResource(R.drawable.roller_select);

            return convertView;
        }

        @Override
        public void GetCachePhoto(BaseViewHolder SelectHolder, Bitmap bmp)
        {
            RollerViewHolder rVH = (RollerViewHolder) SelectHolder;
            // Hide the progress bar once a bitmap is available
            if( bmp != null ){
                rVH.m_ProgressBar.setVisibility(View.GONE);
            }
            rVH.m_HolderImageView.setImageBitmap(bmp);
        }

        @Override
        public BitmapMonitorResult LoadThumbnail(int iID)
        {
            BitmapMonitorResult bmr = new BitmapMonitorResult();

            try
            {
            	// Paths on the SD card are read as files. All other paths are treated as names
            	// inside the app assets.
            	if( FileUtility.IsFromSDCard(PictureEditActivity.this, m_strRollerThumbnailPathList.get(iID)) ){
            		bmr = BitmapMonitor.CreateBitmap(m_strRollerThumbnailPathList.get(iID), false);
            		
            		if( !bmr.IsSuccess() )
                    {
                    }
            	}else{
            		bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strRollerThumbnailPathList.get(iID)), false);
                    
                    if( !bmr.IsSuccess() )
                    {
                    }
            	}
  
            }
            catch( IOException e )
            {
            	// An asset that cannot be opened is reported with result code 97 through the same
            	// result object that carries bitmap failures.
            	bmr.SetResult(97);
                e.printStackTrace();
            }

            return bmr;
        }

        @Override
        public void LoadThumbnailFail(int iResult)
        {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
        }

        @Override
        public void LoadThumbnailSuccess(BaseViewHolder SelectHolder, Bitmap bmp)
        {
            RollerViewHolder rVH = (RollerViewHolder) SelectHolder;
            rVH.m_ProgressBar.setVisibility(View.GONE);
            rVH.m_HolderImageView.setImageBitmap(bmp);
        }

        @Override
        public void ReflashCheckState(BaseViewHolder baseHolder)
        {
            RollerViewHolder SelectHolder = (RollerViewHolder)baseHolder;
            SelectHolder.m_CheckView.setVisibility(View.INVISIBLE);
            LOG.e("ReflashCheckState-m_iSelectRoller", String.valueOf(m_iSelectRoller));
            LOG.e("m_iID", String.valueOf(SelectHolder.m_iID));
            LOG.e("m_iSelectRollerCatalog", String.valueOf(m_iSelectRollerCatalog));
            LOG.e("m_iCurrentRollerCatalog", String.valueOf(m_iCurrentRollerCatalog));
            // The check mark shows only when both the item index and the catalog match. This stops
            // the same index in a different catalog from appearing selected.
            if (m_iSelectRoller == SelectHolder.m_iID
                    && m_iSelectRollerCatalog == m_iCurrentRollerCatalog) {
                SelectHolder.m_CheckView.setVisibility(View.VISIBLE);
                LOG.e("ReflashCheckState-id", String.valueOf(m_iSelectRoller));
            }
        }

        @Override
        public void ReflashBackground(BaseViewHolder SelectHolder)
        {

        }

        @Override
        public void OnClickItem(int iID)
        {
            // Previous rollers are cleared first, so each click replaces the roller set instead of
            // adding to it. An early return on error leaves the view with only the rollers added
            // so far.
            m_EditDrawView.ResetRollerBitmap();

            try{

                // Create Roller
                ArrayList<String> rollerList = GarnishItemUtility.GetAllGarnishPictureName(m_strRollerThumbnailPathList.get(iID), 3, getApplicationContext());
                String strRollerFolder = GarnishItemUtility.GetGarnishFolderName(m_strRollerThumbnailPathList.get(iID), 3);

                // Picture files live in the folder above "thumb". Removing "/thumb" turns the
                // thumbnail folder into the base folder that strRollerFolder is appended to.
                String strRollerFolderPath = FileUtility.GetFolderFullPath(m_strRollerThumbnailPathList.get(iID)).replace("/thumb","");

                // Selection is recorded before any bitmap loads. A failed load further down still
                // leaves this roller and catalog marked as selected.
                m_iSelectRoller = iID;
                m_iSelectRollerCatalog = m_iCurrentRollerCatalog;

                SetRollerMethod(GarnishItemUtility.GetRollerMethod(m_strRollerThumbnailPathList.get(iID)));

                // The thumbnail name decides the roller type. A name with none of the three
                // prefixes leaves the type unchanged from the last selection.
                if( m_strRollerThumbnailPathList.get(iID).contains("trc_") ) {
                    SetRollerType(0);
                }
                else if( m_strRollerThumbnailPathList.get(iID).contains("trs_") ){
                    SetRollerType(1);
                }
                else if( m_strRollerThumbnailPathList.get(iID).contains("tra_") ){
                    SetRollerType(2);
                }

                for (int i = 0; i < rollerList.size(); i++)
                {
                    String strRollerPath = strRollerFolderPath+"/"+strRollerFolder+"/"+rollerList.get(i);
                    LOG.e("Get Roller", strRollerPath);

                    // Only files whose full path carries one of the three roller prefixes become
                    // draw items. Other names in the folder are skipped.
                    if( strRollerPath.contains("prc_")
                            || strRollerPath.contains("prs_")
                            || strRollerPath.contains("pra_"))
                    {
                        BitmapMonitorResult bmr = new BitmapMonitorResult();
                        if( FileUtility.IsFromSDCard(PictureEditActivity.this, strRollerPath) ){
                            bmr = BitmapMonitor.CreateBitmap(strRollerPath, false);
                        }else{
                            bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strRollerPath), false);
                        }

                        if( !bmr.IsSuccess() )
                        {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
                            // The first bitmap failure aborts the whole loop after showing the
                            // dialog. Later roller pictures are not attempted.
                            return;
                        }
                        Bitmap bmp = bmr.GetBitmap();

                        // Scale the roller bitmap down according to the view scale
                        int iIdealWidth = (int)((float)(bmp.getWidth()/m_ViewScale)/1.5);
                        // Height keeps the source aspect ratio using integer arithmetic. A 600x300
                        // source at width 200 gives 200*300/600 = 100. The multiply happens before
                        // the divide so the ratio is not truncated to zero.
                        bmr = BitmapMonitor.CreateScaledBitmap(bmp, iIdealWidth, iIdealWidth*bmp.getHeight()/bmp.getWidth(), true);
                        if( !bmr.IsSuccess() )
                        {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
                            return;
                        }

                        Bitmap thumbnail = bmr.GetBitmap();
                        // The full-size source is recycled only after the scaled copy exists. If
                        // either load fails, the method returns before this line, so the source is
                        // not recycled.
                        bmp.recycle();

                        Integer iType = 1;

                        if( strRollerPath.contains("prc_") ){
                            iType = 0;
                        }
                        else if( strRollerPath.contains("prs_") ){
                            iType = 1;
                        }

                        // This check is a separate if rather than an else-if, so a path containing
                        // both "pra_" and another prefix ends as type 2. A path matching none of
                        // the three prefixes never reaches here because of the outer filter.
                        if( strRollerPath.contains("pra_") ){
                            iType = 2;
                        }

                        m_EditDrawView.AddRoller(thumbnail, iType);

                    }
                }

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public int GetListSize()
        {
            return m_strRollerThumbnailPathList.size();
        }
    }
}
