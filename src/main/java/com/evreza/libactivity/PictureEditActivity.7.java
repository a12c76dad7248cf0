package com.evreza.libactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerLoader;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import java.util.ArrayList;

/*******************************************************************************
 * Edit Photo
 ******************************************************************************/
public class PictureEditActivity extends Activity {

    // Scale
    int DEFAULT_ORG_THUMBNAIL_VIEW_SCALE;

    float m_ViewScale = 0f;

    int m_iW4x6 = 0;
    int m_iH4x6 = 0;

    // Filter
    int m_FilterViewHorizontalSpacing = 0;
    FilterAdapter m_FilterAdapter = null;
    int m_iFilterItemSizeWidth = 0;
    int m_iFilterItemSizeHeight = 0;

    // Roller
    ImageButton m_OpenRollerListImageButton = null;
    RelativeLayout m_RollerGroupRelativeLayout = null;
    ImageButton m_RollerDownloadCenterImageButton = null;

    RelativeLayout m_RollerListRelativeLayout = null;

    RollerCatalogLoader m_RollerCatalogLoader = null;
    RollerCatalogLoadFinishListener m_RollerCatalogLoadFinishListener = null;
    ArrayList<String> m_strRollerCatalogPathList = null;
    GarnishSecurity m_RollerGarnishSecurity = null;

    HorizontalListView m_RollerCatalogHorizontalListView = null;
    RollerCatalogAdapter m_RollerCatalogAdapter = null;

    HorizontalListView m_RollerHorizontalListView = null;
    int m_RollerViewHorizontalSpacing = 0;
    // =========
    // Roller Group
    // =========
    RelativeLayout m_RollerCatalogRelativeLayout = null;
    RollerAdapter m_RollerAdapter = null;

    RollerLoader m_RollerLoader = null;
    RollerLoadFinishListener m_RollerLoadFinishListener = null;
    ArrayList<String> m_strRollerThumbnailPathList = null;
    int m_iRollerItemSize = 0;

    // Apply Roller Button
    Button m_ApplyRollerButton = null;
    Button m_CancelRollerButton = null;
    Button m_ClearRollerButton = null;

    // Border
    int m_BorderViewHorizontalSpacing = 0;
    BorderAdapter m_BorderAdapter = null;
    Paint m_NormalPaint = new Paint();
    int m_iBorderItemSizeWidth = 0;
    int m_iBorderItemSizeHeight = 0;

    // Garnish
    int m_iBorderCatalogItemSize = 0;
    int m_BorderCatalogrViewHorizontalSpacing = 0;
    ImageButton m_ColorGarnishImageButton = null;

    // Edit Photo
    DrawView m_EditDrawView = null;

    // thumbnail
    Bitmap m_DefaultUIThumbnailBmp = null;
    Bitmap m_DefaultOrgThumbnailBmp = null;
    Bitmap m_DefaultOrgThumbnailNoMatrixBmp = null;
    Matrix m_DefaultOrgThumbnailMatrix = null;
    
    LogManager LOG;

    /**
     * Renders the edit photo with its current position, rotation and scale onto a white 4x6
     * thumbnail. It also renders an unrotated copy to m_DefaultOrgThumbnailNoMatrixBmp. Returns
     * false when either bitmap cannot be allocated.
     */
    boolean CreateDefaultOrgThumbnail(float fScale, float fBoundX, float fBoundY) {
        LOG.i("CreateDefaultOrgThumbnail", "CreateDefaultOrgThumbnail");
        float fPhotoX = 0, fPhotoY = 0;

        float[] MatrixValue;
        MatrixValue = new float[9];

        GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();

        garnishItem.GetMatrix().getValues(MatrixValue);

        // To draw by offscreen bitmap canvas, because bitmap size has changed.
        // Scale and move back to top-left first, because bitmap size has
        // changed.
        // Calculate translate factor
        fPhotoX = MatrixValue[Matrix.MTRANS_X] * fScale;
        fPhotoY = MatrixValue[Matrix.MTRANS_Y] * fScale;

        // Subtracting the bound moves the photo from view coordinates back to the top-left of the
        // thumbnail. For example, trans 300 with bound 100 and fScale 0.5 gives 150 - 50 = 100.
        fPhotoX -= fBoundX * fScale;
        fPhotoY -= fBoundY * fScale;

        Matrix cm = new Matrix();

        // Translate is set first and rotate and scale are pre-applied, so the photo is scaled,
        // then rotated, then moved. Reordering these calls changes where the photo lands in the
        // thumbnail.
        cm.setTranslate(fPhotoX, fPhotoY);
        cm.preRotate(garnishItem.GetDegree());
        cm.preScale(garnishItem.GetScale(), garnishItem.GetScale());

        CreateDefaultOrgThumbnailMatrix(cm);
        // The previous thumbnail is kept aside and recycled only after the new one is assigned, so
        // a failed allocation below returns false with the old bitmap still valid.
        Bitmap DeleteDefaultOrgThumbnailBmp = m_DefaultOrgThumbnailBmp;

        // draw bitmap
        BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(m_iW4x6 / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,
                m_iH4x6 / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
        if (!bmr.IsSuccess()) {
            return false;
        }
        Bitmap DefaultOrgThumbnailBmp = bmr.GetBitmap();
        DefaultOrgThumbnailBmp.eraseColor(getResources().getColor(R.color.WHITE));

        Canvas canvas = new Canvas(DefaultOrgThumbnailBmp);

        // draw background
        canvas.setMatrix(cm);
        // This scale is applied after setMatrix, so it acts in the photo's local space: the
        // full-size UI bitmap is shrunk by fScale before the garnish matrix is applied.
        canvas.scale(fScale, fScale);

        canvas.drawBitmap(garnishItem.GetUIBitmap(true), 0, 0, m_NormalPaint);

        // replace
        m_DefaultOrgThumbnailBmp = DefaultOrgThumbnailBmp;

        if (null != DeleteDefaultOrgThumbnailBmp) {
            DeleteDefaultOrgThumbnailBmp.recycle();
        }

        if (null != m_DefaultOrgThumbnailNoMatrixBmp) {
            m_DefaultOrgThumbnailNoMatrixBmp.recycle();
        }

        // Set to null here so the following block always rebuilds the no-matrix thumbnail, even
        // when it existed before; the old bitmap was recycled just above and must not be reused.
        m_DefaultOrgThumbnailNoMatrixBmp = null;

        if (null == m_DefaultOrgThumbnailNoMatrixBmp) {
            // The size comes from the photo's own bitmap, not the 4x6 canvas. For example, a
            // 1200-pixel-wide bitmap with m_ViewScale 1 and a divisor of 4 gives 300 pixels. A
            // result of 0 makes allocation fail and returns false.
            int iUIWidth = (int)(garnishItem.GetUIBitmap(true).getWidth() * m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);
            int iUIHeight = (int)(garnishItem.GetUIBitmap(true).getHeight() * m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);

            bmr = BitmapMonitor.CreateBitmap(iUIWidth, iUIHeight, Bitmap.Config.ARGB_8888);
            if (!bmr.IsSuccess()) {
                return false;
            }

            m_DefaultOrgThumbnailNoMatrixBmp = bmr.GetBitmap();
            if (null == m_DefaultOrgThumbnailNoMatrixBmp)
                return false;

            Canvas canvas1 = new Canvas(m_DefaultOrgThumbnailNoMatrixBmp);

            canvas1.scale(fScale, fScale);

            canvas1.drawBitmap(garnishItem.GetUIBitmap(true), 0, 0, m_NormalPaint);
        }

        return true;
    }

    /**
     * Copies the values into a matrix kept by this class, so later changes to the caller's matrix
     * do not affect it.
     */
    void CreateDefaultOrgThumbnailMatrix(Matrix matrix) {
        if (null == m_DefaultOrgThumbnailMatrix) {
            m_DefaultOrgThumbnailMatrix = new Matrix();
        }

        m_DefaultOrgThumbnailMatrix.reset();
        m_DefaultOrgThumbnailMatrix.set(matrix);
    }

    /**
     * Same placement as the org thumbnail, but drawn into m_DefaultUIThumbnailBmp. The previous
     * bitmap is recycled only after the new one has been drawn successfully.
     */
    boolean CreateDefaultUIThumbnail(float fScale, float fBoundX, float fBoundY) {
        LOG.i("CreateDefaultUIThumbnail", "CreateDefaultUIThumbnail");
        float fPhotoX = 0, fPhotoY = 0;

        float[] MatrixValue;
        MatrixValue = new float[9];

        GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();

        garnishItem.GetMatrix().getValues(MatrixValue);

        // To draw by offscreen bitmap canvas, because bitmap size has changed.
        // Scale and move back to top-left first, because bitmap size has
        // changed.
        // Calculate translate factor
        fPhotoX = MatrixValue[Matrix.MTRANS_X] * fScale;
        fPhotoY = MatrixValue[Matrix.MTRANS_Y] * fScale;

        fPhotoX -= fBoundX * fScale;
        fPhotoY -= fBoundY * fScale;

        Matrix cm = new Matrix();

        cm.setTranslate(fPhotoX, fPhotoY);
        cm.preRotate(garnishItem.GetDegree());
        cm.preScale(garnishItem.GetScale(), garnishItem.GetScale());

        // The shared org matrix is overwritten here as well, so the matrix held after
        // CreatePictureEditThumbnail comes from this call, not from CreateDefaultOrgThumbnail.
        CreateDefaultOrgThumbnailMatrix(cm);

        Bitmap DeleteDefaultIUThumbnailBmp = m_DefaultUIThumbnailBmp;

        // draw bitmap
        BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(m_iW4x6 / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,
                m_iH4x6 / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
        if (!bmr.IsSuccess()) {
            return false;
        }
        Bitmap DefaultUIThumbnailBmp = bmr.GetBitmap();
        DefaultUIThumbnailBmp.eraseColor(getResources().getColor(R.color.WHITE));

        Canvas canvas = new Canvas(DefaultUIThumbnailBmp);

        // draw background
        canvas.setMatrix(cm);
        canvas.scale(fScale, fScale);

        // GetUIBitmap() is called without the true flag used for the org thumbnail, so this
        // thumbnail and the org thumbnail can differ in content.
        canvas.drawBitmap(garnishItem.GetUIBitmap(), 0, 0, m_NormalPaint);

        // replace
        m_DefaultUIThumbnailBmp = DefaultUIThumbnailBmp;

        if (null != DeleteDefaultIUThumbnailBmp) {
            DeleteDefaultIUThumbnailBmp.recycle();
        }

        return true;
    }

    /**
     * Works out item sizes for the border and filter lists, then rebuilds both thumbnails. If
     * either allocation fails, it shows the out-of-memory dialog and returns false before any
     * adapter is refreshed.
     */
    boolean CreatePictureEditThumbnail() {
        LOG.i("CreatePictureEditThumbnail", "CreatePictureEditThumbnail");
        boolean boResult = false;

        // With m_ViewScale 2 and a divisor of 4, thumbnails are drawn at half size. Integer
        // division by DEFAULT_ORG_THUMBNAIL_VIEW_SCALE elsewhere needs it to be nonzero.
        float fScale = m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE;

        m_BorderViewHorizontalSpacing = 12;
        m_FilterViewHorizontalSpacing = 12;

        //
        // Photo Thumbnail
        //
        // create a default thumbnail to toolbar or border
        m_iBorderItemSizeWidth = (int)(m_iW4x6 / m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE) + m_BorderViewHorizontalSpacing;
        m_iBorderItemSizeHeight = (int)(m_iH4x6 / m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);

        m_iFilterItemSizeWidth = (int)(m_iW4x6 / m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE) + m_FilterViewHorizontalSpacing;
        m_iFilterItemSizeHeight = (int)(m_iH4x6 / m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);

        boResult = CreateDefaultOrgThumbnail(fScale, m_EditDrawView.GetBoundX(), m_EditDrawView.GetBoundY());
        if (!boResult) {
            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
            return false;
        }

        boResult = CreateDefaultUIThumbnail(fScale, m_EditDrawView.GetBoundX(), m_EditDrawView.GetBoundY());
        if (!boResult) {
            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
            return false;
        }

        if (null != m_BorderAdapter) {
            m_BorderAdapter.ReflashViewScope();
        }
        if (null != m_FilterAdapter) {
            m_FilterAdapter.ClearCache();
            // The filter list uses the unrotated copy, so it must be rebuilt before this call.
            m_FilterAdapter.SetOrgThumbnail(m_DefaultOrgThumbnailNoMatrixBmp);
            m_FilterAdapter.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * Views and listeners are bound only the first time, while m_RollerGroupRelativeLayout is
     * still null. Every later call only resets the adapter and restarts the catalog loader.
     */
    boolean CreateRollerCatalog() {
        if (null == m_RollerGroupRelativeLayout) {
            m_RollerViewHorizontalSpacing = 12;
            m_RollerCatalogHorizontalListView = (HorizontalListView) findViewById(R.id.m_RollerCatalogHorizontalListView);
            m_RollerCatalogRelativeLayout = (RelativeLayout) findViewById(R.id.m_RollerCatalogRelativeLayout);

            m_RollerListRelativeLayout = (RelativeLayout) findViewById(R.id.m_RollerListRelativeLayout);
            RelativeLayout.LayoutParams paramList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    m_iRollerItemSize + m_RollerViewHorizontalSpacing * 4);
            paramList.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            paramList.addRule(RelativeLayout.ABOVE, R.id.m_RollerCatalogRelativeLayout);
            m_RollerListRelativeLayout.setLayoutParams(paramList);

            m_OpenRollerListImageButton = (ImageButton) findViewById(R.id.m_OpenRollerListImageButton);
            m_OpenRollerListImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpenRollerListImageButton(v);
                }
            });

            m_RollerDownloadCenterImageButton = (ImageButton) findViewById(R.id.m_RollerDownloadCenterImageButton);
            m_RollerDownloadCenterImageButton.getLayoutParams().height = m_iBorderCatalogItemSize;
            m_RollerDownloadCenterImageButton.getLayoutParams().width = m_iBorderCatalogItemSize;

            ((RelativeLayout.LayoutParams) m_RollerDownloadCenterImageButton.getLayoutParams()).setMargins(
                    m_BorderCatalogrViewHorizontalSpacing, 0, m_BorderCatalogrViewHorizontalSpacing, 0);

            m_RollerDownloadCenterImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVerifyBeforeDownloadCeneter(Verify.VerifyToWhere.RollerPage);
                }
            });

            m_RollerGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_RollerGroupRelativeLayout);
            m_RollerHorizontalListView = (HorizontalListView) findViewById(R.id.m_RollerHorizontalListView);

            m_ApplyRollerButton = (Button) findViewById(R.id.m_ApplyRollerButton);
            m_ApplyRollerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onApplyRollerButtonClicked(v);
                }
            });

            m_CancelRollerButton = (Button) findViewById(R.id.m_CancelRollerButton);
            m_CancelRollerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelRollerButtonClicked(v);
                }
            });

            m_ClearRollerButton = (Button) findViewById(R.id.m_ClearRollerButton);
            m_ClearRollerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClearRollerButtonClicked(v);
                }
            });

            m_RollerGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_RollerGroupRelativeLayout);
        }

        m_RollerHorizontalListView.setVisibility(View.INVISIBLE);

        if (null != m_RollerCatalogAdapter) {
            // The list is detached before the old adapter stops and clears its cache, so the list
            // never draws from a cleared cache.
            m_RollerCatalogHorizontalListView.setAdapter(null);

            m_RollerCatalogAdapter.StopReflashThumbnail();
            m_RollerCatalogAdapter.ClearCache();
            m_RollerCatalogAdapter = null;
        }

        m_RollerCatalogAdapter = new RollerCatalogAdapter(
                this
                , m_RollerCatalogHorizontalListView
                , 8
                , 32);

        String strRollerCatalogPath = "IMG_PRINGO/roller";
        GarnishSecurity security = m_RollerGarnishSecurity;

        // A running loader is stopped before it is replaced, so a late result from the old load
        // cannot refill the shared path list.
        if (null != m_RollerCatalogLoader) {
            m_RollerCatalogLoader.Stop();
            m_RollerCatalogLoader = null;
        }

        if (null == m_RollerCatalogLoadFinishListener) {
            m_RollerCatalogLoadFinishListener = new RollerCatalogLoadFinishListener();
        }

        if (null == m_strRollerCatalogPathList) {
            m_strRollerCatalogPathList = new ArrayList<>();
        }

        m_RollerCatalogLoader = new RollerCatalogLoader(
                this
                , security
                , m_RollerCatalogLoadFinishListener);
        m_RollerCatalogLoader.LoadThumbnailFromSDCardAndAssets(FileUtility.GetSDAppRootPath(this) + "/"
                        + strRollerCatalogPath + "/config"
                , strRollerCatalogPath + "/catthumb"
                , m_strRollerCatalogPathList);
        m_RollerCatalogLoader.execute();

        return true;
    }

    /**
     * The toggle checks whether the roller list is shown but changes the visibility of its parent
     * layout.
     */
    public void onOpenRollerListImageButton(View v) {
        if (m_RollerHorizontalListView.isShown()) {
            m_RollerListRelativeLayout.setVisibility(View.GONE);
            m_OpenRollerListImageButton.setBackgroundResource(R.drawable.button_open_border_list);
        } else {
            m_RollerListRelativeLayout.setVisibility(View.VISIBLE);
            m_OpenRollerListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
        }
    }

    /**
     * Loads roller thumbnails for one catalog entry. Returns false without starting a loader when
     * the security check rejects the catalog path. In that case any previous loader has already
     * been stopped.
     */
    boolean CreateRoller(String strCatalogFilePath) {
        if (null != m_RollerAdapter) {
            m_RollerHorizontalListView.setAdapter(null);

            m_RollerAdapter.StopReflashThumbnail();
            m_RollerAdapter.ClearCache();
            m_RollerAdapter = null;
        }

        m_RollerAdapter = new RollerAdapter(
                this
                , m_RollerHorizontalListView
                , 8, 32);

        GarnishSecurity security = m_RollerGarnishSecurity;

        if (null == m_strRollerThumbnailPathList) {
            m_strRollerThumbnailPathList = new ArrayList<>();
        }

        // thumbnails sit in <catalog root>/<catalog folder>/thumb
        String strRollerFolder = GarnishItemUtility.GetCatalogFolderName(strCatalogFilePath);
        // For example, ".../roller/catthumb/x.png" with catalog folder "f" becomes
        // ".../roller/f/thumb".
        String strRollerFolderPath = FileUtility.GetFolderFullPath(strCatalogFilePath).replace("/catthumb", "");

        strRollerFolderPath += "/" + strRollerFolder + "/thumb";

        if (null != m_RollerLoader) {
            m_RollerLoader.Stop();

            m_RollerLoader = null;
        }

        if (null == m_RollerLoadFinishListener) {
            m_RollerLoadFinishListener = new RollerLoadFinishListener();
        }

        LOG.i("CheckItemVerify strCatalogFilePath", strCatalogFilePath);
        if (!security.CheckItemVerify(strCatalogFilePath)) {
            return false;
        }
        m_RollerLoader = new RollerLoader(
                this
                , null
                , m_RollerLoadFinishListener);
        m_RollerLoader.LoadThumbnailFromSDCardAndAssets(strRollerFolderPath
                , strRollerFolderPath
                , m_strRollerThumbnailPathList);
        m_RollerLoader.execute();

        return true;
    }

    public void onApplyRollerButtonClicked(View v) {
        m_EditDrawView.ResetZoom();

        // Type 2 takes priority. Types 0 and 1 are applied only when type 2 is absent, and each
        // opens the color garnish page first.
        if (HaveRoller(2)) {
            onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
            AddRoller(2);
        } else {
            if (HaveRoller(0)) {
                onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
                AddRoller(0);
            }

            if (HaveRoller(1)) {
                onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
                AddRoller(1);
            }
        }

        // The roller preview is cleared after it has been turned into garnish, whether or not any
        // roller type was found.
        m_EditDrawView.ClearRoller();
    }

    boolean HaveRoller(int iType) {
        boolean boRet = false;

        if (m_EditDrawView.HaveRoller(iType)) {
            boRet = true;
        }
        return boRet;
    }
}
