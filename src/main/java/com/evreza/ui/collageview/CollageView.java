package com.evreza.ui.collageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A collage template on screen: one DrawView per cell of the template, where a finger moves the
 * cell's photo, with an add-photo button in its middle whose view id is the cell's index; over
 * them the template's GS mask, if any, in the GS colour. Renders the collage and its GS mask at
 * the template's print size, and saves and loads each cell's edit as the editor's garnish XML.
 */
public class CollageView extends RelativeLayout
{
	// DrawView's border mode: a finger moves the photo
	private static final int DRAW_VIEW_MODE_MOVE_PHOTO = 99;

	ArrayList<DrawView> m_DrawViewList = new ArrayList<DrawView>();
	ArrayList<ImageButton> m_AddPhotoImageButtonList = new ArrayList<ImageButton>();
	CollageInfoGroup m_CollageInfoGroup = null;
	CollageViewTouchListener m_CollageViewTouchListener = null;
	ImageView m_GSMaskImageView = null;
	float m_fViewScale = 1;
	// the collage in view pixels, in the middle of the view
	float m_fWidth = 0;
	float m_fHeight = 0;
	float m_fLeft = 0;
	float m_fTop = 0;
	int m_iGSMaskColor = Color.GRAY;
	int m_iLastSelectDrawView = -1;

	public CollageView(Context context)
	{
		super(context);
	}

	/** A collage of fWidth x fHeight view pixels in the middle of a view of fViewWidth x fViewHeight. */
	public void InitCollageView(float fWidth, float fHeight, float fViewWidth, float fViewHeight)
	{
		m_fWidth = fWidth;
		m_fHeight = fHeight;
		m_fLeft = (fViewWidth - fWidth) / 2;
		m_fTop = (fViewHeight - fHeight) / 2;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(fViewWidth), Math.round(fViewHeight));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);
	}

	public void SetGSMaskColor(int iColor)
	{
		m_iGSMaskColor = iColor;
	}

	/**
	 * Lays out the cells of infoGroup (fViewScale print pixels a view pixel), each with its
	 * add-photo button drawn by iAddPhotoButtonResId, and the GS mask. The photos come with
	 * LoadAllEditPhoto. Returns 0 or a BitmapMonitorResult code.
	 */
	public int SetCollageTemplete(float fViewScale, ArrayList<String> strPhotoPathList, CollageInfoGroup infoGroup,
			int iAddPhotoButtonResId, int iShortSideLimit, int iLongSideLimit)
	{
		m_fViewScale = fViewScale;
		m_CollageInfoGroup = infoGroup;

		for(int i = 0; i < infoGroup.GetCollageNumbers(); i++)
		{
			Rect cell = infoGroup.GetCell(i);
			float fWidth = cell.width() / fViewScale;
			float fHeight = cell.height() / fViewScale;

			DrawView drawView = new DrawView(getContext());
			int iResult = drawView.InitDrawView(fWidth, fHeight, Math.round(fWidth), Math.round(fHeight), fWidth <= fHeight,
					iShortSideLimit, iLongSideLimit);
			if(iResult != 0)
			{
				return iResult;
			}
			drawView.SetViewScale(fViewScale);
			drawView.SetMode(DRAW_VIEW_MODE_MOVE_PHOTO);
			final int iIndex = i;
			drawView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
					{
						m_iLastSelectDrawView = iIndex;
						if(m_CollageViewTouchListener != null)
							m_CollageViewTouchListener.onCollageViewTouch(v);
					}
					// the DrawView moves the photo
					return false;
				}
			});
			addView(drawView, CellLayoutParams(cell, 1));
			m_DrawViewList.add(drawView);
		}

		if(infoGroup.GetGSMaskPath() != null)
		{
			BitmapMonitorResult bmr = GetGSMask(Math.round(m_fWidth), Math.round(m_fHeight));
			if(!bmr.IsSuccess())
			{
				return bmr.GetResult();
			}
			m_GSMaskImageView = new ImageView(getContext());
			m_GSMaskImageView.setImageBitmap(bmr.GetBitmap());
			m_GSMaskImageView.setColorFilter(new PorterDuffColorFilter(m_iGSMaskColor, PorterDuff.Mode.SRC_IN));
			// see-through on screen, so that the photos under it show
			m_GSMaskImageView.setAlpha(0.7f);
			addView(m_GSMaskImageView, CellLayoutParams(new Rect(0, 0, infoGroup.GetPhotoWidth(), infoGroup.GetPhotoHeight()), 1));
		}

		for(int i = 0; i < infoGroup.GetCollageNumbers(); i++)
		{
			ImageButton addPhotoImageButton = new ImageButton(getContext());
			addPhotoImageButton.setId(i);
			addPhotoImageButton.setBackgroundResource(iAddPhotoButtonResId);
			addView(addPhotoImageButton, CellLayoutParams(infoGroup.GetCell(i), 4));
			m_AddPhotoImageButtonList.add(addPhotoImageButton);
		}
		return 0;
	}

	// The place of a cell in the view, or of a square of 1/iPart of its short side in its middle.
	private RelativeLayout.LayoutParams CellLayoutParams(Rect cell, int iPart)
	{
		float fWidth = cell.width() / m_fViewScale;
		float fHeight = cell.height() / m_fViewScale;
		float fLeft = m_fLeft + cell.left / m_fViewScale;
		float fTop = m_fTop + cell.top / m_fViewScale;
		if(iPart > 1)
		{
			float fSide = Math.min(fWidth, fHeight) / iPart;
			fLeft += (fWidth - fSide) / 2;
			fTop += (fHeight - fSide) / 2;
			fWidth = fHeight = fSide;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(fWidth), Math.round(fHeight));
		params.leftMargin = Math.round(fLeft);
		params.topMargin = Math.round(fTop);
		return params;
	}

	// The template's GS mask at iWidth x iHeight, in the GS colour where the mask picture is drawn.
	private BitmapMonitorResult GetGSMask(int iWidth, int iHeight)
	{
		BitmapMonitorResult bmr;
		try(InputStream in = CollageParser.Open(getContext(), m_CollageInfoGroup.GetGSMaskPath()))
		{
			bmr = BitmapMonitor.CreateBitmap(in, false);
		}
		catch(Exception e)
		{
			bmr = new BitmapMonitorResult();
			bmr.SetResult(BitmapMonitorResult.FILE_NOT_FOUND);
		}
		if(!bmr.IsSuccess())
		{
			return bmr;
		}
		Bitmap mask = bmr.GetBitmap();

		bmr = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		if(bmr.IsSuccess())
		{
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setColorFilter(new PorterDuffColorFilter(m_iGSMaskColor, PorterDuff.Mode.SRC_IN));
			new Canvas(bmr.GetBitmap()).drawBitmap(mask, null, new Rect(0, 0, iWidth, iHeight), paint);
		}
		mask.recycle();
		return bmr;
	}

	/** Lets go of the cells, their photos and the mask. */
	public void RemoveAllView()
	{
		for(DrawView drawView : m_DrawViewList)
		{
			drawView.Clear();
		}
		m_DrawViewList.clear();
		m_AddPhotoImageButtonList.clear();
		m_GSMaskImageView = null;
		removeAllViews();
	}

	public int GetDrawViewNumbers()
	{
		return m_DrawViewList.size();
	}

	/** The cell's DrawView, or null when there is no such cell. */
	public DrawView GetDrawView(int iIndex)
	{
		return (iIndex >= 0 && iIndex < m_DrawViewList.size()) ? m_DrawViewList.get(iIndex) : null;
	}

	/** The cell touched last, or -1. */
	public int GetLastSelectDrawView()
	{
		return m_iLastSelectDrawView;
	}

	//==============================================================================
	// Photos
	//==============================================================================

	/**
	 * Puts in each cell the photo of the same index, cropped to the cell; a cell with no photo
	 * stays empty. Returns 0 or a BitmapMonitorResult code.
	 */
	public int LoadAllEditPhoto(ArrayList<String> strPhotoPathList)
	{
		for(int i = 0; i < m_DrawViewList.size() && i < strPhotoPathList.size(); i++)
		{
			if(strPhotoPathList.get(i) == null)
				continue;
			int iResult = LoadEditPhoto(i, strPhotoPathList.get(i));
			if(iResult != 0)
			{
				return iResult;
			}
		}
		return 0;
	}

	/**
	 * The photo at strPhotoPath in the cell, and in the other cells of its group. Returns 0 or a
	 * BitmapMonitorResult code.
	 */
	public int ChangeEditPhoto(int iIndex, String strPhotoPath)
	{
		for(int i = 0; i < m_DrawViewList.size(); i++)
		{
			if(m_CollageInfoGroup.GetGroup(i) == m_CollageInfoGroup.GetGroup(iIndex))
			{
				int iResult = LoadEditPhoto(i, strPhotoPath);
				if(iResult != 0)
				{
					return iResult;
				}
			}
		}
		return 0;
	}

	// The photo cropped to the cell as the cell's edit photo, in the place of the one it had.
	private int LoadEditPhoto(int iIndex, String strPhotoPath)
	{
		Rect cell = m_CollageInfoGroup.GetCell(iIndex);
		DrawView drawView = m_DrawViewList.get(iIndex);

		BitmapMonitorResult bmr = BitmapMonitor.CreateCroppedBitmapNew(getContext(), Uri.parse("file://" + strPhotoPath),
				cell.width(), cell.height());
		if(!bmr.IsSuccess())
		{
			return bmr.GetResult();
		}

		GarnishItem photoGarnishItem = new GarnishItem(getContext(), 1);
		int iResult = photoGarnishItem.InitUIView(bmr.GetBitmap(),
				new PointF(drawView.GetViewWindowCenterX(), drawView.GetViewWindowCenterY()), m_fViewScale,
				"file://" + strPhotoPath, 2);
		bmr.GetBitmap().recycle();
		if(iResult != 0)
		{
			return iResult;
		}

		GarnishItem lastPhotoGarnishItem = drawView.GetEditPhotoGarnishItem();
		if(lastPhotoGarnishItem != null)
		{
			photoGarnishItem.SetID(lastPhotoGarnishItem.GetID());
		}
		drawView.AddGarnish(photoGarnishItem);
		return 0;
	}

	//==============================================================================
	// Add-photo buttons
	//==============================================================================

	public void SetAddPhotoImageButtonClickListener(View.OnClickListener listener)
	{
		for(ImageButton addPhotoImageButton : m_AddPhotoImageButtonList)
		{
			addPhotoImageButton.setOnClickListener(listener);
		}
	}

	public void SetCollageViewTouchListener(CollageViewTouchListener listener)
	{
		m_CollageViewTouchListener = listener;
	}

	/** True when a group has more than one cell: they share one photo. */
	public boolean IsPhotoActionConnection()
	{
		for(int i = 0; i < m_DrawViewList.size(); i++)
		{
			if(m_CollageInfoGroup.m_GroupList.indexOf(m_CollageInfoGroup.GetGroup(i)) != i)
				return true;
		}
		return false;
	}

	/** Gives iResId to the buttons of the cells in the group of iIndex (boSameGroup), or to the others. */
	public void ResetAddPhotoImageButtonBackgroundByGroup(int iIndex, int iResId, boolean boSameGroup)
	{
		for(int i = 0; i < m_AddPhotoImageButtonList.size(); i++)
		{
			if((m_CollageInfoGroup.GetGroup(i) == m_CollageInfoGroup.GetGroup(iIndex)) == boSameGroup)
				m_AddPhotoImageButtonList.get(i).setBackgroundResource(iResId);
		}
	}

	public void ResetAddPhotoImageButtonBackground(int iIndex, int iResId)
	{
		m_AddPhotoImageButtonList.get(iIndex).setBackgroundResource(iResId);
	}

	//==============================================================================
	// Collage at print size
	//==============================================================================

	/** The collage at the template's print size: each cell's photo on white. */
	public BitmapMonitorResult GetCollageBitmap()
	{
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(m_CollageInfoGroup.GetPhotoWidth(), m_CollageInfoGroup.GetPhotoHeight(),
				Bitmap.Config.ARGB_8888);
		if(!bmr.IsSuccess())
		{
			return bmr;
		}
		Bitmap collage = bmr.GetBitmap();
		collage.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(collage);

		for(int i = 0; i < m_DrawViewList.size(); i++)
		{
			Rect cell = m_CollageInfoGroup.GetCell(i);
			BitmapMonitorResult cellBmr = m_DrawViewList.get(i).GetEditPhoto(cell.width(), cell.height(), false);
			if(!cellBmr.IsSuccess())
			{
				collage.recycle();
				return cellBmr;
			}
			canvas.drawBitmap(cellBmr.GetBitmap(), cell.left, cell.top, null);
			cellBmr.GetBitmap().recycle();
		}
		return bmr;
	}

	public boolean HaveGSMask()
	{
		return m_CollageInfoGroup.GetGSMaskPath() != null;
	}

	/** The GS mask at the template's print size. */
	public BitmapMonitorResult GetCollageGSMaskBitmap()
	{
		return GetGSMask(m_CollageInfoGroup.GetPhotoWidth(), m_CollageInfoGroup.GetPhotoHeight());
	}

	//==============================================================================
	// Saved edit
	//==============================================================================

	/** Saves each cell's edit to the path of the same index. */
	public boolean SaveGarnish2XML(ArrayList<String> strXMLPathList)
	{
		boolean boResult = true;
		for(int i = 0; i < m_DrawViewList.size(); i++)
		{
			boResult &= m_DrawViewList.get(i).SaveGarnish2XML(strXMLPathList.get(i));
		}
		return boResult;
	}

	/** Loads each cell's edit from the path of the same index. Returns 0 or a BitmapMonitorResult code. */
	public int LoadAllLastEditPhoto(ArrayList<String> strXMLPathList)
	{
		for(int i = 0; i < m_DrawViewList.size(); i++)
		{
			Rect cell = m_CollageInfoGroup.GetCell(i);
			try(InputStream in = new FileInputStream(strXMLPathList.get(i)))
			{
				m_DrawViewList.get(i).AddGarnish(GarnishItemXMLCreator.ReadGarnishXML(in, getContext(), cell.width(), cell.height()));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return BitmapMonitorResult.FILE_NOT_FOUND;
			}
		}
		return 0;
	}
}
