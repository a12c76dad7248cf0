package com.evreza.libactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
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
import com.evreza.ui.cacheadapter.viewholder.BorderViewHolder;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import java.io.IOException;
import java.util.ArrayList;

public class PictureEditActivity extends Activity {
    ImageButton m_OpenBorderListImageButton = null;

    RelativeLayout m_BorderListRelativeLayout = null;

    HorizontalListView m_BorderHorizontalListView = null;
    BorderAdapter m_BorderAdapter = null;
    ArrayList<String> m_strBorderThumbnailPathList = null;
    int m_iSelectBorder = -1;
    int m_iBorderItemSizeWidth = 0;
    int m_iBorderItemSizeHeight = 0;

    int m_iBorderCatalogItemSize = 0;
    int m_BorderCatalogrViewHorizontalSpacing = 0;
    HorizontalListView m_BorderCatalogHorizontalListView = null;
    BorderCatalogAdapter m_BorderCatalogAdapter = null;
    ArrayList<String> m_strBorderCatalogPathList = null;
    int m_iSelectBorderCatalog = -1;
    int m_iCurrentBorderCatalog = -1;

    AssetManager m_AssetManager = null;

    DrawView m_EditDrawView = null;

    Bitmap m_DefaultUIThumbnailBmp;

    LogManager LOG;

    public class BorderAdapter extends CacheAdapter
    {
        public BorderAdapter(Context context, AdapterView<?> AdaptView, int iCacheSize, int iPenddingSize)
        {
            super(context, AdaptView, iCacheSize, iPenddingSize);
        }

        @Override
        public void GetCachePhoto(BaseViewHolder ViewHolder, Bitmap BMP)
        {
            BorderViewHolder bVH = (BorderViewHolder) ViewHolder;

            if(BMP != null)
            {
                bVH.m_ProgressBar.setVisibility(View.GONE);
            }

            bVH.m_HolderImageView.setImageBitmap(BMP);
        }

        @Override
        public void LoadThumbnailFail(int iResult)
        {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
        }

        @Override
        public void LoadThumbnailSuccess(BaseViewHolder ViewHolder, Bitmap BMP)
        {
            BorderViewHolder bVH = (BorderViewHolder) ViewHolder;
            bVH.m_ProgressBar.setVisibility(View.GONE);

            Bitmap recycleBmp = GetCurrentBmp(ViewHolder);

            bVH.m_HolderImageView.setImageBitmap(BMP);



            // The bitmap the holder showed before is recycled once the new one is on screen. It is
            // skipped when it is the same object, since recycling it would break the image just
            // set.
            if(recycleBmp != null &&  recycleBmp!= BMP)
            {
                if(!recycleBmp.isRecycled())
                {
                    recycleBmp.recycle();
                }
                Log.e("Get Current Bmp","Recycle");
            }
        }

        @Override
        public BitmapMonitorResult LoadThumbnail(int iID)
        {
            BitmapMonitorResult bmr = new BitmapMonitorResult();
            try
            {
                String strBorderThumbnailPath = m_strBorderThumbnailPathList.get(iID);

                // Thumbnails may come from external storage by file path or from the app assets by
                // asset name; the path itself decides which.
                if(FileUtility.IsFromSDCard(PictureEditActivity.this, strBorderThumbnailPath))
                {
                    bmr = BitmapMonitor.CreateBitmap(m_strBorderThumbnailPathList.get(iID), false);
                }
                else
                {
                    bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strBorderThumbnailPathList.get(iID)), false);
                }
            }
            catch (IOException e)
            {
                // A failed open maps to result 97, which LoadThumbnailFail later turns into a
                // message; the result object made before the try is reused, so it always holds a
                // result.
                bmr.SetResult(97);
                e.printStackTrace();
            }

            return bmr;
        }

        @Override
        public void ReflashCheckState(BaseViewHolder SelectHolder)
        {
            BorderViewHolder bVH = (BorderViewHolder) SelectHolder;

            bVH.m_CheckView.setVisibility(ImageView.INVISIBLE);

            // The check mark shows only when both the index and the catalog match, because the
            // same index appears again in every catalog's list.
            if (m_iSelectBorder == bVH.m_iID && m_iSelectBorderCatalog == m_iCurrentBorderCatalog)
            {
                bVH.m_CheckView.setVisibility(ImageView.VISIBLE);
            }
        }

        @Override
        public int GetListSize()
        {
            return m_strBorderThumbnailPathList.size();
        }

        @Override
        public View InitItem(int iID, View ItemView, ViewGroup Parent)
        {
            BorderViewHolder BorderViewHolder = new BorderViewHolder();

            if (ItemView == null)
            {
                ItemView = m_Inflater.inflate(R.layout.item_border, Parent, false);

                BorderViewHolder.m_DefaultImageView = (ImageView) ItemView.findViewById(R.id.DefaultBorderImageView);
                BorderViewHolder.m_HolderImageView = (ImageView) ItemView.findViewById(R.id.BorderImageView);
                BorderViewHolder.m_CheckView = (ImageView) ItemView.findViewById(R.id.BorderCheckImageView);
                BorderViewHolder.m_ProgressBar = (ProgressBar) ItemView.findViewById(R.id.BorderProgressBar);

                ItemView.setTag(BorderViewHolder);
            }
            else
            {
                BorderViewHolder = (BorderViewHolder) ItemView.getTag();
            }

            // Sizes are set again on every bind, recycled views included, because the border item
            // size can change while the list is alive.
            BorderViewHolder.m_DefaultImageView.getLayoutParams().height = m_iBorderItemSizeHeight;
            BorderViewHolder.m_DefaultImageView.getLayoutParams().width = m_iBorderItemSizeWidth;
            BorderViewHolder.m_HolderImageView.getLayoutParams().height = m_iBorderItemSizeHeight;
            BorderViewHolder.m_HolderImageView.getLayoutParams().width = m_iBorderItemSizeWidth;
            BorderViewHolder.m_CheckView.getLayoutParams().height = m_iBorderItemSizeHeight;
            BorderViewHolder.m_CheckView.getLayoutParams().width = m_iBorderItemSizeWidth;

            BorderViewHolder.m_ProgressBar.setVisibility(View.VISIBLE);
            BorderViewHolder.m_CheckView.setImageResource(R.drawable.v_border_select);
            // The vertical check mark is set first and replaced by the horizontal one when the
            // picture is landscape, so a recycled view never keeps the wrong orientation.
            if (!m_EditDrawView.IsVertical())
            {
                BorderViewHolder.m_CheckView.setImageResource(R.drawable.h_border_select);
            }

            return ItemView;
        }

        @Override
        public void OnClickItem(int iID)
        {
            // Tapping the already selected border in the catalog that is on show clears it. The
            // same index in a different catalog counts as a new selection, since indices restart
            // in each catalog.
            if (m_iSelectBorder == iID&& m_iSelectBorderCatalog == m_iCurrentBorderCatalog)
            {
                m_iSelectBorder = -1;
                m_EditDrawView.RemoveBorder();
                m_EditDrawView.invalidate();
            }
            else
            {
                try {

                    long lCGarnishID = -1;
                    long lSGarnishID = -1;

                    // Each border thumbnail path stands for a folder of full-size pieces; the
                    // picture names and the folder name are both derived from the thumbnail path,
                    // so the thumbnail must sit inside that border's own folder layout.
                    ArrayList<String> borderList = GarnishItemUtility.GetAllGarnishPictureName(m_strBorderThumbnailPathList.get(iID), 1);
                    String strBorderFolder = GarnishItemUtility.GetGarnishFolderName(m_strBorderThumbnailPathList.get(iID), 1);


                    String strBorderFolderPath = FileUtility.GetFolderFullPath(m_strBorderThumbnailPathList.get(iID));
                    // Thumbnails live in a "/thumb" subfolder; stripping it gives the parent
                    // folder that holds the full-size border pieces. Every occurrence of "/thumb"
                    // is removed, so a path with that text elsewhere would also change.
                    strBorderFolderPath = strBorderFolderPath.replace("/thumb","");


                    // The old border is removed and the zoom reset before any new piece is added,
                    // so a failed load part-way through leaves no border from the previous
                    // selection, only the pieces added before the failure.
                    m_EditDrawView.ResetZoom();
                    m_EditDrawView.RemoveBorder();

                    // Selection is recorded before loading; if a piece later fails and the method
                    // returns early, the item still shows as checked even though the border is
                    // incomplete.
                    m_iSelectBorder = iID;
                    m_iSelectBorderCatalog = m_iCurrentBorderCatalog;

                    // Files are matched by name: "pbc_" pieces are added as garnish type 2 and
                    // "pbs_" pieces as type 5; any other file in the folder is skipped. A name
                    // holding both markers is loaded twice, once per type.
                    for (int i = 0; i < borderList.size(); i++) {
                        // 1 => from Asset
                        // 2 => from sd card
                        int iFromWhere = 1;

                        String strBorderPath = strBorderFolderPath+"/"+strBorderFolder+"/"+borderList.get(i);

                        if(FileUtility.IsFromSDCard(PictureEditActivity.this, strBorderPath))
                        {
                            iFromWhere = 2;
                        }

                        if(strBorderPath.contains("pbc_")) {

                            BitmapMonitorResult bmr;

                            if (iFromWhere == 1) {
                                bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strBorderPath), false);

                            } else {
                                bmr = BitmapMonitor.CreateBitmap(strBorderPath, false);
                            }

                            if(bmr.IsSuccess()) {

                                Bitmap CThumbnail = bmr.GetBitmap();

                                lCGarnishID = m_EditDrawView.AddGarnish(CThumbnail, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), 2, strBorderPath, iFromWhere);

                                // AddGarnish is given its own copy or path, so the decoded bitmap
                                // is recycled at once to free memory; the returned ID, not this
                                // bitmap, is what the view keeps.
                                CThumbnail.recycle();

                                // A non-positive ID from AddGarnish is treated as running out of
                                // memory; the error dialog is shown and the rest of the folder is
                                // not loaded.
                                if (lCGarnishID > 0) {

                                }
                                else
                                {
                                    ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                                    return;
                                }
                            }
                            else
                            {
                                ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
                                return;
                            }
                        }

                        if(strBorderPath.contains("pbs_")) {

                            BitmapMonitorResult bmr;

                            if (iFromWhere == 1) {
                                bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strBorderPath), false);

                            } else {
                                bmr = BitmapMonitor.CreateBitmap(strBorderPath, false);
                            }

                            if(bmr.IsSuccess()) {

                                Bitmap SThumbnail = bmr.GetBitmap();

                                lSGarnishID = m_EditDrawView.AddGarnish(SThumbnail, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), 5, strBorderPath, iFromWhere);

                                // Same as the "pbc_" piece: the decoded bitmap is released right
                                // after the view takes it.
                                SThumbnail.recycle();

                                if (lSGarnishID > 0) {

                                } else {
                                    ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                                    return;
                                }
                            }
                            else
                            {
                                ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
                                return;
                            }

                        }
                    }

                    // Only when both a "pbc_" and a "pbs_" piece were added are they linked to
                    // each other, so the view can treat the pair as one border. With just one of
                    // them, it stands alone.
                    if (lCGarnishID != -1 && lSGarnishID != -1) {
                        m_EditDrawView.GetGarnishItem(lSGarnishID).SetComposeID(lCGarnishID);
                        m_EditDrawView.GetGarnishItem(lCGarnishID).SetComposeID(lSGarnishID);
                    }

                    m_EditDrawView.invalidate();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void ReflashBackground(BaseViewHolder SelectHolder)
        {
            BorderViewHolder bVH = (BorderViewHolder) SelectHolder;

            LOG.e("ReflashBackground",String.valueOf(SelectHolder.m_iID));

            // The placeholder background is shared by all items and is not owned by any single
            // holder, so it must never be recycled here.
            bVH.m_DefaultImageView.setImageBitmap(m_DefaultUIThumbnailBmp);
        }
    }

    class BorderLoadFinishListener extends LoadFinishListener {
        @Override
        public void LoadFinish()
        {
            // Runs after the border paths have loaded; the adapter is attached only now, so
            // GetListSize never reads the path list before it is filled.
            m_BorderHorizontalListView.getLayoutParams().height = m_iBorderItemSizeHeight;
            m_BorderHorizontalListView.setAdapter(m_BorderAdapter);
            m_BorderHorizontalListView.setVisibility(View.VISIBLE);
            // The toggle button switches to its close image because the border list is now open.
            m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
            m_BorderAdapter.notifyDataSetChanged();
        }
    }

    class BorderCatalogLoadFinishListener extends LoadFinishListener {
        @Override
        public void LoadFinish()
        {
            m_BorderCatalogHorizontalListView.getLayoutParams().height = m_iBorderCatalogItemSize;
            m_BorderCatalogHorizontalListView.setAdapter(m_BorderCatalogAdapter);
            m_BorderCatalogAdapter.notifyDataSetChanged();

            // The list is checked for being empty and for the index being out of range. On the
            // first load no catalog is chosen yet (-1), so the first catalog is opened by default.
            if(m_strBorderCatalogPathList.size() > 0 && m_iCurrentBorderCatalog < m_strBorderCatalogPathList.size())
            {
                if(m_iCurrentBorderCatalog == -1) m_iCurrentBorderCatalog = 0;

                CreateBorder(m_strBorderCatalogPathList.get(m_iCurrentBorderCatalog));
            }
        }
    }

    public class BorderCatalogAdapter extends CacheAdapter
    {
        public BorderCatalogAdapter(Context context, AdapterView<?> AdaptView, int iCacheSize, int iPenddingSize)
        {
            super(context, AdaptView, iCacheSize, iPenddingSize);
        }

        @Override
        public void GetCachePhoto(BaseViewHolder ViewHolder, Bitmap BMP)
        {
            BorderViewHolder bVH = (BorderViewHolder) ViewHolder;

            if(BMP != null)
            {
                bVH.m_ProgressBar.setVisibility(View.GONE);
            }

            bVH.m_HolderImageView.setImageBitmap(BMP);
        }

        @Override
        public void LoadThumbnailFail(int iResult)
        {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
        }

        @Override
        public void LoadThumbnailSuccess(BaseViewHolder ViewHolder, Bitmap BMP)
        {
            BorderViewHolder bVH = (BorderViewHolder) ViewHolder;
            bVH.m_ProgressBar.setVisibility(View.GONE);

            Bitmap recycleBmp = GetCurrentBmp(ViewHolder);
            bVH.m_HolderImageView.setImageBitmap(BMP);

            if(recycleBmp != null &&  recycleBmp!= BMP)
            {
                if(!recycleBmp.isRecycled())
                {
                    recycleBmp.recycle();
                }
                Log.e("Get Current Bmp","Recycle");
            }
        }

        @Override
        public BitmapMonitorResult LoadThumbnail(int iID)
        {
            BitmapMonitorResult bmr = new BitmapMonitorResult();
            try
            {
                if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strBorderCatalogPathList.get(iID)))
                {
                    bmr = BitmapMonitor.CreateBitmap(m_strBorderCatalogPathList.get(iID), false);

                    if(bmr.IsSuccess())
                    {

                    }
                    else
                    {

                    }
                }
                else
                {
                    bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strBorderCatalogPathList.get(iID)), false);

                    if(bmr.IsSuccess())
                    {

                    }
                    else
                    {

                    }
                }
            }
            catch (IOException e)
            {
                // Same failure code as for border thumbnails, so both lists report a failed open
                // the same way.
                bmr.SetResult(97);
                e.printStackTrace();
            }

            return bmr;
        }

        @Override
        public void ReflashCheckState(BaseViewHolder SelectHolder)
        {
        }

        @Override
        public int GetListSize()
        {
            return m_strBorderCatalogPathList.size();
        }

        @Override
        public View InitItem(int iID, View ItemView, ViewGroup Parent)
        {
            BorderViewHolder BorderViewHolder = new BorderViewHolder();

            if (ItemView == null)
            {
                ItemView = m_Inflater.inflate(R.layout.item_border_catalog, Parent, false);

                BorderViewHolder.m_DefaultImageView = (ImageView) ItemView.findViewById(R.id.DefaultBorderCatalogImageView);
                BorderViewHolder.m_HolderImageView = (ImageView) ItemView.findViewById(R.id.BorderCatalogImageView);
                BorderViewHolder.m_CheckView = (ImageView) ItemView.findViewById(R.id.BorderCatalogCheckImageView);
                BorderViewHolder.m_ProgressBar = (ProgressBar) ItemView.findViewById(R.id.BorderCatalogProgressBar);

                // Catalog items are sized only when first inflated; recycled views keep the size
                // they were given. The extra width adds the spacing between items.
                BorderViewHolder.m_DefaultImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
                BorderViewHolder.m_DefaultImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;

                BorderViewHolder.m_HolderImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
                BorderViewHolder.m_HolderImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;

                BorderViewHolder.m_CheckView.getLayoutParams().height = m_iBorderCatalogItemSize;
                BorderViewHolder.m_CheckView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;

                ItemView.setTag(BorderViewHolder);
            }
            else
            {
                BorderViewHolder = (BorderViewHolder) ItemView.getTag();

            }

            BorderViewHolder.m_ProgressBar.setVisibility(View.VISIBLE);

            return ItemView;
        }

        @Override
        public void OnClickItem(int iID)
        {
            LOG.i("SelectBorder", "SelectBorder");

            // The shown catalog changes here, but the selected border's catalog does not; border
            // check marks follow from comparing the two.
            m_iCurrentBorderCatalog = iID;
            m_strBorderCatalogPathList.get(iID);
            CreateBorder(m_strBorderCatalogPathList.get(iID));

            // The border list opens as soon as a catalog is tapped; the matching border thumbnails
            // then load through CreateBorder.
            m_BorderListRelativeLayout.setVisibility(View.VISIBLE);

            m_BorderCatalogAdapter.notifyDataSetChanged();
        }

        @Override
        public void ReflashBackground(BaseViewHolder SelectHolder) {}
    }

}
