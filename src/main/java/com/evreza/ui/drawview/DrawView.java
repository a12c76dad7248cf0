package com.evreza.ui.drawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The editor's canvas: the print area (the print size divided by the view scale) in the middle of
 * the view, with a stack of garnish items on it, bottom first (GarnishItem gives the types).
 * Modes: 94 filter and 99 border (a finger moves the photo), 95 roller and 96 brush (a finger
 * paints), 97 garnish (a finger picks and moves a garnish), 100 tool menu. Two fingers zoom the
 * view, or in garnish mode scale and turn the garnish picked.
 * Coordinates are view pixels without zoom; a touch is mapped back through the zoom.
 */
public class DrawView extends View
{
	private static final int MODE_FILTER = 94;
	private static final int MODE_ROLLER = 95;
	private static final int MODE_BRUSH = 96;
	private static final int MODE_GARNISH = 97;
	private static final int MODE_BORDER = 99;
	private static final int MODE_TOOL_MENU = 100;

	ArrayList<GarnishItem> m_GarnishList = new ArrayList<GarnishItem>();
	GarnishItem m_FocusGarnish = null;
	DrawViewListener m_DrawViewListener = null;
	int m_iMode = MODE_TOOL_MENU;
	boolean m_boEdit = false;
	boolean m_boVertical = true;
	float m_fViewScale = 1;
	float m_fCanvasWidth = 0;
	float m_fCanvasHeight = 0;
	int m_iViewWidth = 0;
	int m_iViewHeight = 0;
	Matrix m_ZoomMatrix = new Matrix();
	Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	Paint m_FocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// brush strokes: one layer per brush type (0 colour, 1 GS), the size of the print area
	Bitmap[] m_BrushLayer = new Bitmap[2];
	Region[] m_BrushRegion = {new Region(), new Region()};
	float[] m_fMaxBrushSize = new float[2];
	Paint m_BrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int m_iBrushType = 0;

	// roller strokes: layers 0 draw and 1 highlight; pieces, regions and sizes per roller type
	// (0 draw, 1 highlight, 2 multiple: both layers at once)
	Bitmap[] m_RollerLayer = new Bitmap[2];
	ArrayList<ArrayList<Bitmap>> m_RollerBitmap = new ArrayList<ArrayList<Bitmap>>();
	Region[] m_RollerRegion = {new Region(), new Region(), new Region()};
	float[] m_fMaxRollerSize = new float[3];
	int m_iRollerType = 0;
	int m_iRollerMethod = 0;
	int m_iRollerPiece = 0;
	PointF m_LastRollerPoint = null;

	// touch
	PointF m_LastPoint = null;
	float m_fLastSpan = 0;
	float m_fLastAngle = 0;
	PointF m_LastMiddle = null;
	boolean m_boZooming = false;
	boolean m_boMoved = false;

	public DrawView(Context context)
	{
		super(context);
		// There is one piece list per roller type, 0 to 2, so m_RollerBitmap.get(type) always has
		// a list.
		for(int i = 0; i < 3; i++)
		{
			m_RollerBitmap.add(new ArrayList<Bitmap>());
		}
		m_BrushPaint.setStyle(Paint.Style.STROKE);
		m_BrushPaint.setStrokeCap(Paint.Cap.ROUND);
		m_BrushPaint.setStrokeJoin(Paint.Join.ROUND);
		m_BrushPaint.setColor(Color.BLACK);
		m_BrushPaint.setStrokeWidth(10);
		m_FocusPaint.setStyle(Paint.Style.STROKE);
		m_FocusPaint.setStrokeWidth(3);
		m_FocusPaint.setColor(Color.rgb(255, 140, 0));
	}

	/**
	 * Sets up a print area of fWidth x fHeight view pixels in the middle of a view of
	 * iViewWidth x iViewHeight. Returns 0 or a BitmapMonitorResult code.
	 */
	public int InitDrawView(float fWidth, float fHeight, int iViewWidth, int iViewHeight, boolean boVertical,
			int iShortSideLimit, int iLongSideLimit)
	{
		m_fCanvasWidth = fWidth;
		m_fCanvasHeight = fHeight;
		m_iViewWidth = iViewWidth;
		m_iViewHeight = iViewHeight;
		m_boVertical = boVertical;
		return CreateLayers();
	}

	private int CreateLayers()
	{
		// Each side is at least 1 pixel, as Bitmap.createBitmap throws on a zero size. ceil covers
		// a fractional edge (899.5 gives 900).
		int iWidth = Math.max(1, (int) Math.ceil(m_fCanvasWidth));
		int iHeight = Math.max(1, (int) Math.ceil(m_fCanvasHeight));
		try
		{
			for(int i = 0; i < 2; i++)
			{
				m_BrushLayer[i] = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
				m_RollerLayer[i] = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
			}
		}
		catch(OutOfMemoryError e)
		{
			// Layers made before the failure are kept, and the strokes are not cleared.
			return BitmapMonitorResult.OUT_OF_MEMORY;
		}
		ClearBrush();
		ClearRoller();
		return 0;
	}

	/** Print pixels per view pixel. */
	public void SetViewScale(float fViewScale)
	{
		m_fViewScale = fViewScale;
	}

	public void SetDrawViewListener(DrawViewListener listener)
	{
		m_DrawViewListener = listener;
	}

	public boolean IsVertical()
	{
		return m_boVertical;
	}

	public boolean IsEdit()
	{
		return m_boEdit;
	}

	public void SetEdit(boolean boEdit)
	{
		m_boEdit = boEdit;
	}

	public int GetMode()
	{
		return m_iMode;
	}

	public void SetMode(int iMode)
	{
		m_iMode = iMode;
		if(iMode != MODE_GARNISH)
		{
			// Any mode but garnish drops the pick.
			m_FocusGarnish = null;
		}
		invalidate();
	}

	/** Left of the print area in the view. */
	public float GetBoundX()
	{
		// For example, a 1080-wide view with a 900-wide area gives 90.
		return (m_iViewWidth - m_fCanvasWidth) / 2;
	}

	public float GetBoundY()
	{
		return (m_iViewHeight - m_fCanvasHeight) / 2;
	}

	/** Middle of what the view shows now, through the zoom. */
	public float GetViewWindowCenterX()
	{
		return ViewToCanvas(m_iViewWidth / 2f, m_iViewHeight / 2f).x;
	}

	public float GetViewWindowCenterY()
	{
		return ViewToCanvas(m_iViewWidth / 2f, m_iViewHeight / 2f).y;
	}

	private PointF ViewToCanvas(float fX, float fY)
	{
		Matrix inverse = new Matrix();
		m_ZoomMatrix.invert(inverse);
		float[] point = {fX, fY};
		inverse.mapPoints(point);
		return new PointF(point[0], point[1]);
	}

	public void ResetZoom()
	{
		m_ZoomMatrix.reset();
		invalidate();
	}

	//==============================================================================
	// Garnish items
	//==============================================================================

	/**
	 * Adds an item made from bmp (print pixels; the caller may recycle it) with its centre at
	 * center. Returns its id, or -1 when it could not be made.
	 */
	public long AddGarnish(Bitmap bmp, PointF center, int iType, String strPath, int iFromType)
	{
		return AddGarnish(bmp, center, iType, strPath, iFromType, -1);
	}

	public long AddGarnish(Bitmap bmp, PointF center, int iType, String strPath, int iFromType, long lComposeID)
	{
		GarnishItem item = new GarnishItem(getContext(), iType);
		// On failure nothing is added. The item is made with the view scale at this moment.
		if(item.InitUIView(bmp, center, m_fViewScale, strPath, iFromType) != 0)
		{
			return -1;
		}
		item.SetComposeID(lComposeID);
		AddGarnish(item);
		return item.GetID();
	}

	/** Adds item on top, or in the place of the item with the same id. */
	public void AddGarnish(GarnishItem item)
	{
		int iIndex = IndexOf(item.GetID());
		// a new photo takes the place of the one shown
		if(iIndex < 0 && item.GetType() == 1 && GetEditPhotoGarnishItem() != null)
		{
			iIndex = m_GarnishList.indexOf(GetEditPhotoGarnishItem());
		}
		if(iIndex >= 0)
		{
			// The pick moves to the item that takes its place.
			if(m_GarnishList.get(iIndex) == m_FocusGarnish)
			{
				m_FocusGarnish = item;
			}
			m_GarnishList.set(iIndex, item);
		}
		else
		{
			m_GarnishList.add(item);
		}

		// the background, the photo and the mask that comes with it are not an edit
		if(item.GetType() != 0 && item.GetType() != 1 && item.GetType() != 7)
		{
			m_boEdit = true;
		}
		invalidate();
	}

	public void AddGarnish(ArrayList<GarnishItem> garnishList)
	{
		for(GarnishItem item : garnishList)
		{
			AddGarnish(item);
		}
	}

	private int IndexOf(long lID)
	{
		for(int i = 0; i < m_GarnishList.size(); i++)
		{
			if(m_GarnishList.get(i).GetID() == lID)
				return i;
		}
		return -1;
	}

	public GarnishItem GetGarnishItem(long lID)
	{
		int iIndex = IndexOf(lID);
		return iIndex >= 0 ? m_GarnishList.get(iIndex) : null;
	}

	/** The item with this id, searched from the top layer down. */
	public GarnishItem GetGarnishFromLast(long lID)
	{
		for(int i = m_GarnishList.size() - 1; i >= 0; i--)
		{
			if(m_GarnishList.get(i).GetID() == lID)
				return m_GarnishList.get(i);
		}
		return null;
	}

	private GarnishItem GetGarnishByType(int iType)
	{
		for(GarnishItem item : m_GarnishList)
		{
			if(item.GetType() == iType)
				return item;
		}
		return null;
	}

	/** The border piece of type 2 (colour) or 5 (GS), or null. */
	public GarnishItem GetBorderGarnishItem(int iType)
	{
		return GetGarnishByType(iType);
	}

	public GarnishItem GetEditPhotoGarnishItem()
	{
		return GetGarnishByType(1);
	}

	public void RemoveBorder()
	{
		RemoveGarnish(GetBorderGarnishItem(2));
		RemoveGarnish(GetBorderGarnishItem(5));
	}

	private void RemoveGarnish(GarnishItem item)
	{
		if(item != null)
		{
			m_GarnishList.remove(item);
			m_boEdit = true;
			invalidate();
		}
	}

	/** Deletes the garnish picked, with the items linked to it. */
	public void DeleteStampGarnish()
	{
		if(m_FocusGarnish == null)
			return;

		m_GarnishList.removeAll(GetLinkedGarnish(m_FocusGarnish));
		MissFocus();
		m_boEdit = true;
		invalidate();
	}

	/** Deletes every item but the background. */
	public void DeleteALLGarnish()
	{
		// the background and the photo stay, until a new photo takes the photo's place
		GarnishItem background = GetGarnishByType(0), photo = GetEditPhotoGarnishItem();
		// The background goes back first and the photo above it, whatever their order was.
		// Everything else, the pick included, is dropped.
		m_GarnishList.clear();
		if(background != null)
		{
			m_GarnishList.add(background);
		}
		if(photo != null)
		{
			m_GarnishList.add(photo);
		}
		m_FocusGarnish = null;
		invalidate();
	}

	/** Lets go of every item, stroke and roller piece. */
	public void Clear()
	{
		m_GarnishList.clear();
		m_FocusGarnish = null;
		ResetRollerBitmap();
		ClearBrush();
		ClearRoller();
	}

	// A garnish the user can pick: sticker, text, brush and roller garnish (3, 6) or QR code (4).
	private static boolean IsTouchable(GarnishItem item)
	{
		return item.GetType() == 3 || item.GetType() == 4 || item.GetType() == 6;
	}

	private static boolean IsGS(GarnishItem item)
	{
		return item.GetType() == 5 || item.GetType() == 6 || item.GetType() == 7;
	}

	public boolean HaveGSGarnish()
	{
		for(GarnishItem item : m_GarnishList)
		{
			if(IsGS(item))
				return true;
		}
		return false;
	}

	// the item with the items that share its compose id
	private ArrayList<GarnishItem> GetLinkedGarnish(GarnishItem garnish)
	{
		ArrayList<GarnishItem> linkedList = new ArrayList<GarnishItem>();
		for(GarnishItem item : m_GarnishList)
		{
			// A compose id of -1 links nothing. The list keeps layer order.
			if(item == garnish || (garnish.GetComposeID() != -1 && item.GetComposeID() == garnish.GetComposeID()))
				linkedList.add(item);
		}
		return linkedList;
	}

	private void Move(GarnishItem garnish, float fDX, float fDY)
	{
		for(GarnishItem item : GetLinkedGarnish(garnish))
		{
			item.SetTransMatrix(item.GetX() + fDX, item.GetY() + fDY);
		}
		m_boEdit = true;
		invalidate();
	}

	private void Scale(GarnishItem garnish, float fDelta)
	{
		for(GarnishItem item : GetLinkedGarnish(garnish))
		{
			// Each linked item is checked on its own. One whose scale would reach 0 or below keeps
			// its scale while the others change.
			if(item.GetScale() + fDelta > 0)
				item.SetScale(item.GetScale() + fDelta);
		}
		m_boEdit = true;
		invalidate();
	}

	private void Turn(GarnishItem garnish, float fDegree)
	{
		for(GarnishItem item : GetLinkedGarnish(garnish))
		{
			item.SetDegree(item.GetDegree() + fDegree);
		}
		invalidate();
	}

	/** Changes the scale of the garnish picked by fDelta (e.g. 0.1). */
	public void SetFocusGarnishScale(float fDelta)
	{
		if(m_FocusGarnish != null)
			Scale(m_FocusGarnish, fDelta);
	}

	public void SetFocusGarnishTrans(float fDX, float fDY)
	{
		if(m_FocusGarnish != null)
			Move(m_FocusGarnish, fDX, fDY);
	}

	public void SetEditPhotoGarnishScale(float fDelta)
	{
		if(GetEditPhotoGarnishItem() != null)
			Scale(GetEditPhotoGarnishItem(), fDelta);
	}

	public void SetEditPhotoGarnishTrans(float fDX, float fDY)
	{
		if(GetEditPhotoGarnishItem() != null)
			Move(GetEditPhotoGarnishItem(), fDX, fDY);
	}

	/** The garnish picked gets back its first size and angle. */
	public void Recovery()
	{
		if(m_FocusGarnish == null)
			return;
		for(GarnishItem item : GetLinkedGarnish(m_FocusGarnish))
		{
			item.SetScale(1);
			item.SetDegree(0);
		}
		m_boEdit = true;
		invalidate();
	}

	/** The garnish picked goes back to where it was put. */
	public void Reflash()
	{
		if(m_FocusGarnish == null)
			return;
		for(GarnishItem item : GetLinkedGarnish(m_FocusGarnish))
		{
			item.SetTransMatrix(item.GetOrgPoint().x, item.GetOrgPoint().y);
		}
		m_boEdit = true;
		invalidate();
	}

	// index of the next garnish the user can pick above (iStep 1) or below (-1) the one picked
	private int NextTouchableLayer(int iStep)
	{
		if(m_FocusGarnish == null)
			return -1;
		for(int i = m_GarnishList.indexOf(m_FocusGarnish) + iStep; i >= 0 && i < m_GarnishList.size(); i += iStep)
		{
			if(IsTouchable(m_GarnishList.get(i)))
				return i;
		}
		return -1;
	}

	public boolean CanGarnishMoveUpLayer()
	{
		return NextTouchableLayer(1) >= 0;
	}

	public boolean CanGarnishMoveDownLayer()
	{
		return NextTouchableLayer(-1) >= 0;
	}

	/** Swaps the garnish picked with the next garnish above or below it. */
	public void SwapGarnishLayer(boolean boUp)
	{
		int iOther = NextTouchableLayer(boUp ? 1 : -1);
		if(iOther < 0)
			return;
		int iFocus = m_GarnishList.indexOf(m_FocusGarnish);
		// Only the two positions are exchanged; items that cannot be picked between them stay
		// where they are.
		m_GarnishList.set(iFocus, m_GarnishList.get(iOther));
		m_GarnishList.set(iOther, m_FocusGarnish);
		m_boEdit = true;
		invalidate();
	}

	//==============================================================================
	// Rotate
	//==============================================================================

	/** Turns the print area and its items 90 degrees clockwise; border pieces are left upright. */
	public int Rotate90WithContent()
	{
		float fCenterX = GetBoundX() + m_fCanvasWidth / 2;
		float fCenterY = GetBoundY() + m_fCanvasHeight / 2;

		for(GarnishItem item : m_GarnishList)
		{
			if(item.GetType() == 2 || item.GetType() == 5)
			{
				// Border pieces are only put back on the centre, without a turn.
				item.SetTransMatrix(fCenterX, fCenterY);
			}
			else
			{
				// This turns (x, y) a quarter turn clockwise about the centre, with y pointing
				// down. With the centre at (100,100), an item at (150,100) goes to (100,150).
				item.SetTransMatrix(fCenterX - (item.GetY() - fCenterY), fCenterY + (item.GetX() - fCenterX));
				item.SetDegree(item.GetDegree() + 90);
			}
		}
		m_boEdit = true;
		return SwapCanvas();
	}

	/** Turns the print area 90 degrees; only the background turns with it. */
	public int Rotate90WithoutContent()
	{
		GarnishItem background = GetGarnishByType(0);
		if(background != null)
		{
			background.SetDegree(background.GetDegree() + 90);
		}
		return SwapCanvas();
	}

	private int SwapCanvas()
	{
		float fTemp = m_fCanvasWidth;
		m_fCanvasWidth = m_fCanvasHeight;
		m_fCanvasHeight = fTemp;
		m_boVertical = !m_boVertical;
		m_ZoomMatrix.reset();
		invalidate();
		// These are new layers of the swapped size. On success, ClearBrush and ClearRoller also
		// empty the regions and sizes, so every old stroke is gone and the zoom is back to none.
		return CreateLayers();
	}

	//==============================================================================
	// Render
	//==============================================================================

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		canvas.concat(m_ZoomMatrix);
		// The zoom is applied before the clip, so the clip is in unzoomed view pixels and moves
		// with the zoom.
		canvas.clipRect(GetBoundX(), GetBoundY(), GetBoundX() + m_fCanvasWidth, GetBoundY() + m_fCanvasHeight);

		// Items draw bottom first, then all strokes over them: colour brush, draw roller, GS
		// brush, highlight roller.
		for(GarnishItem item : m_GarnishList)
		{
			canvas.drawBitmap(item.GetUIBitmap(), item.GetMatrix(), m_Paint);
		}
		for(int i = 0; i < 2; i++)
		{
			// The layers are null until InitDrawView.
			if(m_BrushLayer[i] != null)
			{
				canvas.drawBitmap(m_BrushLayer[i], GetBoundX(), GetBoundY(), m_Paint);
				canvas.drawBitmap(m_RollerLayer[i], GetBoundX(), GetBoundY(), m_Paint);
			}
		}
		if(m_FocusGarnish != null)
		{
			// mapRect gives the upright box around a turned item, so the outline is that box, not
			// the item's edges.
			RectF rect = new RectF(0, 0, m_FocusGarnish.GetUIBitmap().getWidth(), m_FocusGarnish.GetUIBitmap().getHeight());
			m_FocusGarnish.GetMatrix().mapRect(rect);
			canvas.drawRect(rect, m_FocusPaint);
		}
		canvas.restore();
	}

	// Draws the print area into a new iWidth x iHeight bitmap: the items for which bGS gives true.
	private BitmapMonitorResult Render(int iWidth, int iHeight, Boolean bGS, boolean boOpaque)
	{
		BitmapMonitorResult bmr = new BitmapMonitorResult();
		Bitmap bmp;
		try
		{
			bmp = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError e)
		{
			bmr.SetResult(BitmapMonitorResult.OUT_OF_MEMORY);
			return bmr;
		}

		Canvas canvas = new Canvas(bmp);
		// View pixels become print pixels: a 300-wide area rendered 1200 wide is scaled by 4. The
		// translate, in view pixels, puts the print area's corner at 0,0.
		canvas.scale(iWidth / m_fCanvasWidth, iHeight / m_fCanvasHeight);
		canvas.translate(-GetBoundX(), -GetBoundY());

		Paint paint = new Paint(m_Paint);
		if(boOpaque)
		{
			// every pixel a GS item covers gets full alpha
			ColorMatrix colorMatrix = new ColorMatrix();
			// The alpha row multiplies alpha by 255 and the result is clamped, so alpha 1 gives
			// 255 and only alpha 0 stays 0. The colour rows pass through.
			colorMatrix.set(new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 255, 0});
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		}

		for(GarnishItem item : m_GarnishList)
		{
			// bGS is checked for null first, as comparing a null Boolean with a boolean would
			// unbox it and throw. Null draws every item, TRUE only GS items, FALSE only the
			// others. Brush and roller layers are never drawn here.
			if(bGS == null || bGS == IsGS(item))
				canvas.drawBitmap(item.GetUIBitmap(), item.GetMatrix(), paint);
		}

		bmr = BitmapMonitor.Copy(bmp, Bitmap.Config.ARGB_8888, true);
		bmp.recycle();
		return bmr;
	}

	/**
	 * The edit at iWidth x iHeight (the print size). For the printer (boForPrint) the GS items are
	 * left out: the printer lays them in metal through the mask from GetGSGarnish.
	 */
	public BitmapMonitorResult GetEditPhoto(int iWidth, int iHeight, boolean boForPrint)
	{
		return Render(iWidth, iHeight, boForPrint ? Boolean.FALSE : null, false);
	}

	/** Only the GS items at iWidth x iHeight; for the printer every pixel they cover is opaque. */
	public BitmapMonitorResult GetGSGarnish(int iWidth, int iHeight, boolean boForPrint)
	{
		return Render(iWidth, iHeight, Boolean.TRUE, boForPrint);
	}

	//==============================================================================
	// Saved edit
	//==============================================================================

	/**
	 * Saves in strFolder the original of every item made by the app that has none saved yet (its
	 * bitmap at print size). Returns 0 or a BitmapMonitorResult code.
	 */
	public int SaveNonORGPathGarnishItam(String strFolder)
	{
		new File(strFolder).mkdirs();
		for(GarnishItem item : m_GarnishList)
		{
			// This skips the background, items whose from type is not 0, and items that already
			// have an original.
			if(item.GetType() == 0 || item.GetFromType() != 0 || item.GetORGPath() != null)
				continue;

			Bitmap bmp = item.GetUIBitmap(true);
			File file = new File(strFolder, item.GetID() + ".png");
			try(FileOutputStream out = new FileOutputStream(file))
			{
				// View pixels become print pixels: a 300 x 200 bitmap at view scale 4 is saved
				// 1200 x 800.
				Bitmap org = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * m_fViewScale),
						Math.round(bmp.getHeight() * m_fViewScale), true);
				org.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			catch(IOException e)
			{
				// The first failure stops the loop. Items saved before it keep their new path, and
				// later ones get none.
				return BitmapMonitorResult.FILE_NOT_FOUND;
			}
			catch(OutOfMemoryError e)
			{
				return BitmapMonitorResult.OUT_OF_MEMORY;
			}
			// The path is set only after the file is written.
			item.SetORGPath(file.getPath());
		}
		return 0;
	}

	/**
	 * Writes every item but the background (the editor makes it) to strXMLPath, as
	 * GarnishItemXMLCreator.ReadGarnishXML reads it.
	 */
	public boolean SaveGarnish2XML(String strXMLPath)
	{
		try(FileOutputStream out = new FileOutputStream(strXMLPath))
		{
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, GarnishItemXMLCreator.TAG_EDIT);
			serializer.attribute(null, GarnishItemXMLCreator.ATTR_VIEW_SCALE, String.valueOf(m_fViewScale));

			// Items are written in layer order, bottom first.
			for(GarnishItem item : m_GarnishList)
			{
				if(item.GetType() == 0)
					continue;

				serializer.startTag(null, GarnishItemXMLCreator.TAG_ITEM);
				serializer.attribute(null, GarnishItemXMLCreator.ATTR_ID, String.valueOf(item.GetID()));
				serializer.attribute(null, GarnishItemXMLCreator.ATTR_COMPOSE_ID, String.valueOf(item.GetComposeID()));
				serializer.attribute(null, GarnishItemXMLCreator.ATTR_TYPE, String.valueOf(item.GetType()));
				serializer.attribute(null, GarnishItemXMLCreator.ATTR_FROM_TYPE, String.valueOf(item.GetFromType()));
				if(item.GetGarnishPath() != null)
					serializer.attribute(null, GarnishItemXMLCreator.ATTR_PATH, item.GetGarnishPath());
				if(item.GetORGPath() != null)
					serializer.attribute(null, GarnishItemXMLCreator.ATTR_ORG_PATH, item.GetORGPath());
				serializer.attribute(null, GarnishItemXMLCreator.ATTR_X, String.valueOf(item.GetX()));
				serializer.attribute(null, GarnishItemXMLCreator.ATTR_Y, String.valueOf(item.GetY()));
				serializer.attribute(null, GarnishItemXMLCreator.ATTR_DEGREE, String.valueOf(item.GetDegree()));
				serializer.attribute(null, GarnishItemXMLCreator.ATTR_SCALE, String.valueOf(item.GetScale()));
				serializer.attribute(null, GarnishItemXMLCreator.ATTR_FILTER, item.GetFilter());
				serializer.endTag(null, GarnishItemXMLCreator.TAG_ITEM);
			}

			serializer.endTag(null, GarnishItemXMLCreator.TAG_EDIT);
			serializer.endDocument();
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	//==============================================================================
	// Brush
	//==============================================================================

	public void SetBrushSize(float fSize)
	{
		m_BrushPaint.setStrokeWidth(fSize);
	}

	public void SetBrushColor(int iColor)
	{
		m_BrushPaint.setColor(iColor);
	}

	/** 0 colour brush, 1 GS brush. */
	public void SetBrushType(int iType)
	{
		m_iBrushType = iType;
	}

	public boolean HaveBrush(int iType)
	{
		return !m_BrushRegion[iType].isEmpty();
	}

	/** Where the strokes of this type run, in view pixels. */
	public Region GetBrushRegion(int iType)
	{
		// This is a copy, so the caller cannot change the region kept here.
		return new Region(m_BrushRegion[iType]);
	}

	public float GetMaxBrushSize(int iType)
	{
		return m_fMaxBrushSize[iType];
	}

	/** Copies the strokes of this type into dst, whose top left is x,y in the view. */
	public void GetBrushBitmap(Bitmap dst, int iX, int iY, int iType)
	{
		// For example, with the print area at x 90 and dst at x 100, the layer is drawn at -10 in
		// dst.
		new Canvas(dst).drawBitmap(m_BrushLayer[iType], GetBoundX() - iX, GetBoundY() - iY, null);
	}

	public void ClearBrush()
	{
		for(int i = 0; i < 2; i++)
		{
			if(m_BrushLayer[i] != null)
				m_BrushLayer[i].eraseColor(Color.TRANSPARENT);
			m_BrushRegion[i].setEmpty();
			m_fMaxBrushSize[i] = 0;
		}
		invalidate();
	}

	private void BrushTo(PointF from, PointF to)
	{
		// The layer starts at the print area's corner, so view points are moved by the bound
		// before drawing.
		new Canvas(m_BrushLayer[m_iBrushType]).drawLine(from.x - GetBoundX(), from.y - GetBoundY(),
				to.x - GetBoundX(), to.y - GetBoundY(), m_BrushPaint);
		// The region gets only the box between the two end points. It is one pixel wider so that a
		// dot (from equals to) is not empty. The stroke width around it is kept apart as the max
		// brush size.
		m_BrushRegion[m_iBrushType].op(new Rect((int) Math.min(from.x, to.x), (int) Math.min(from.y, to.y),
				(int) Math.max(from.x, to.x) + 1, (int) Math.max(from.y, to.y) + 1), Region.Op.UNION);
		m_fMaxBrushSize[m_iBrushType] = Math.max(m_fMaxBrushSize[m_iBrushType], m_BrushPaint.getStrokeWidth());
	}

	//==============================================================================
	// Roller
	//==============================================================================

	/** 0 draw, 1 highlight, 2 multiple. */
	public void SetRollerType(int iType)
	{
		m_iRollerType = iType;
	}

	/** 0: the pieces stand upright; any other: they turn along the stroke. */
	public void SetRollerMethod(int iMethod)
	{
		m_iRollerMethod = iMethod;
	}

	/** Adds a piece (in view pixels) that rollers of this type lay in turn along a stroke. */
	public void AddRoller(Bitmap bmp, int iType)
	{
		m_RollerBitmap.get(iType).add(bmp);
	}

	public void ResetRollerBitmap()
	{
		for(ArrayList<Bitmap> pieceList : m_RollerBitmap)
		{
			pieceList.clear();
		}
		m_iRollerPiece = 0;
	}

	public boolean HaveRoller(int iType)
	{
		return !m_RollerRegion[iType].isEmpty();
	}

	public Region GetRollerRegion(int iType)
	{
		return new Region(m_RollerRegion[iType]);
	}

	public float GetMaxRollerSize(int iType)
	{
		return m_fMaxRollerSize[iType];
	}

	/** Copies layer 0 (draw) or 1 (highlight) into dst, whose top left is x,y in the view. */
	public void GetRollerBitmap(Bitmap dst, int iX, int iY, int iRenderType)
	{
		new Canvas(dst).drawBitmap(m_RollerLayer[iRenderType], GetBoundX() - iX, GetBoundY() - iY, null);
	}

	public void ClearRoller()
	{
		for(int i = 0; i < 3; i++)
		{
			// There are two layers but three regions: type 2 keeps a region and size of its own
			// while drawing into both layers.
			if(i < 2 && m_RollerLayer[i] != null)
				m_RollerLayer[i].eraseColor(Color.TRANSPARENT);
			m_RollerRegion[i].setEmpty();
			m_fMaxRollerSize[i] = 0;
		}
		m_iRollerPiece = 0;
		invalidate();
	}

	public void ClearRollerScreen()
	{
		ClearRoller();
	}

	// Lays pieces from the last one laid towards point, one piece width apart.
	private void RollerTo(PointF point, boolean boStart)
	{
		ArrayList<Bitmap> pieceList = m_RollerBitmap.get(m_iRollerType);
		if(pieceList.isEmpty())
			return;

		if(boStart)
		{
			m_LastRollerPoint = point;
			// The first piece of a stroke is laid upright, as there is no direction yet.
			LayRollerPiece(pieceList, point, 0);
			return;
		}

		float fDX = point.x - m_LastRollerPoint.x;
		float fDY = point.y - m_LastRollerPoint.y;
		float fDegree = (float) Math.toDegrees(Math.atan2(fDY, fDX));
		float fStep = Math.max(1, pieceList.get(m_iRollerPiece % pieceList.size()).getWidth());

		// The step is the width of the next piece, at least 1 so a zero-width piece cannot loop
		// for ever. With the last piece at (0,0), the touch at (25,0) and pieces 10 wide, pieces
		// go at (10,0) and (20,0), and the 5 left over carries into the next move.
		while(Math.hypot(point.x - m_LastRollerPoint.x, point.y - m_LastRollerPoint.y) >= fStep)
		{
			// Every step runs along the direction from the point laid before this call. fLength is
			// that fixed distance, and the loop condition keeps it at least 1.
			float fLength = (float) Math.hypot(fDX, fDY);
			m_LastRollerPoint = new PointF(m_LastRollerPoint.x + fDX / fLength * fStep, m_LastRollerPoint.y + fDY / fLength * fStep);
			LayRollerPiece(pieceList, m_LastRollerPoint, fDegree);
			fStep = Math.max(1, pieceList.get(m_iRollerPiece % pieceList.size()).getWidth());
		}
	}

	private void LayRollerPiece(ArrayList<Bitmap> pieceList, PointF point, float fDegree)
	{
		// The piece index runs on across strokes until ClearRoller or ResetRollerBitmap, so a new
		// stroke goes on with the next piece in turn.
		Bitmap piece = pieceList.get(m_iRollerPiece++ % pieceList.size());
		Matrix matrix = new Matrix();
		// The piece is centred on the origin first so that the turn goes about its centre. It is
		// then moved to point in layer pixels, which are view pixels minus the print area's
		// corner.
		matrix.postTranslate(-piece.getWidth() / 2f, -piece.getHeight() / 2f);
		if(m_iRollerMethod != 0)
			matrix.postRotate(fDegree);
		matrix.postTranslate(point.x - GetBoundX(), point.y - GetBoundY());

		// Type 0 draws only on layer 0, type 1 only on layer 1, and type 2 on both.
		if(m_iRollerType != 1)
		{
			new Canvas(m_RollerLayer[0]).drawBitmap(piece, matrix, m_Paint);
		}
		if(m_iRollerType != 0)
		{
			Paint paint = new Paint(m_Paint);
			// SRC_IN keeps the piece's alpha and replaces every colour in it.
			if(m_iRollerType == 2)
			{
				// the highlight of a multiple roller is the piece's shape in the GS colour
				paint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.GS_COLOR), PorterDuff.Mode.SRC_IN));
			}
			new Canvas(m_RollerLayer[1]).drawBitmap(piece, matrix, paint);
		}

		// Only the 1 x 1 pixel at the piece's centre goes into the region. How far the piece
		// reaches around it is kept as the max roller size, its diagonal (a 30 x 40 piece gives
		// 50).
		m_RollerRegion[m_iRollerType].op(new Rect((int) point.x, (int) point.y, (int) point.x + 1, (int) point.y + 1), Region.Op.UNION);
		m_fMaxRollerSize[m_iRollerType] = Math.max(m_fMaxRollerSize[m_iRollerType],
				(float) Math.hypot(piece.getWidth(), piece.getHeight()));
	}

	//==============================================================================
	// Touch
	//==============================================================================

	// the garnish the user can pick that lies under point, top layer first
	private GarnishItem GetTouchableGarnish(PointF point)
	{
		for(int i = m_GarnishList.size() - 1; i >= 0; i--)
		{
			GarnishItem item = m_GarnishList.get(i);
			Matrix inverse = new Matrix();
			// An item whose matrix cannot be inverted, as with scale 0, cannot be hit.
			if(!IsTouchable(item) || !item.GetMatrix().invert(inverse))
				continue;
			float[] local = {point.x, point.y};
			inverse.mapPoints(local);
			// The test runs in the item's own bitmap pixels, so a scaled or turned item is hit
			// inside its turned rectangle. Transparent pixels there still count.
			if(local[0] >= 0 && local[1] >= 0 && local[0] < item.GetUIBitmap().getWidth() && local[1] < item.GetUIBitmap().getHeight())
				return item;
		}
		return null;
	}

	private void Focus(GarnishItem item)
	{
		m_FocusGarnish = item;
		if(m_DrawViewListener != null)
			m_DrawViewListener.OnFocusGarnish();
	}

	private void MissFocus()
	{
		m_FocusGarnish = null;
		if(m_DrawViewListener != null)
			m_DrawViewListener.OnMissFocusGarnish();
	}

	// what one or two fingers move in this mode: the garnish picked or the photo
	private GarnishItem GetMoveTarget()
	{
		if(m_iMode == MODE_GARNISH)
			return m_FocusGarnish;
		if(m_iMode == MODE_FILTER || m_iMode == MODE_BORDER)
			return GetEditPhotoGarnishItem();
		return null;
	}

	private void TouchDown(PointF point)
	{
		if(m_iMode == MODE_BRUSH)
		{
			// A zero-length line with the round cap leaves a dot where the finger went down.
			BrushTo(point, point);
		}
		else if(m_iMode == MODE_ROLLER)
		{
			RollerTo(point, true);
		}
		else if(m_iMode == MODE_GARNISH)
		{
			GarnishItem item = GetTouchableGarnish(point);
			if(item == null && m_FocusGarnish != null)
				MissFocus();
			else if(item != null && item != m_FocusGarnish)
				Focus(item);
		}
		else if(m_iMode == MODE_FILTER || m_iMode == MODE_BORDER)
		{
			GarnishItem item = GetTouchableGarnish(point);
			if(item != null && IsGS(item))
			{
				// a GS garnish touched here takes the editor to the garnish view
				m_iMode = MODE_GARNISH;
				Focus(item);
				if(m_DrawViewListener != null)
					m_DrawViewListener.OnGSGarnishMode();
			}
			else if(item != null && m_DrawViewListener != null)
			{
				m_DrawViewListener.OnColorGarnishMode();
			}
		}
	}

	private void TouchMove(PointF point)
	{
		if(m_iMode == MODE_BRUSH)
		{
			BrushTo(m_LastPoint, point);
		}
		else if(m_iMode == MODE_ROLLER)
		{
			RollerTo(point, false);
		}
		else if(GetMoveTarget() != null)
		{
			Move(GetMoveTarget(), point.x - m_LastPoint.x, point.y - m_LastPoint.y);
		}
		m_boMoved = true;
	}

	private void TouchUp()
	{
		if(m_DrawViewListener == null)
			return;
		if(m_iMode == MODE_BRUSH)
			m_DrawViewListener.OnBrushMode();
		else if(m_iMode == MODE_ROLLER)
			m_DrawViewListener.OnRollerMode();
		else if(m_iMode == MODE_FILTER && m_boMoved)
			m_DrawViewListener.OnFilterMode();
		else if(m_iMode == MODE_BORDER && m_boMoved)
			m_DrawViewListener.OnBorderMode();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The touch is mapped back through the zoom, so every handler below works in unzoomed view
		// pixels.
		PointF point = ViewToCanvas(event.getX(), event.getY());

		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				m_boMoved = false;
				m_LastPoint = point;
				TouchDown(point);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				m_fLastSpan = Span(event);
				m_fLastAngle = Angle(event);
				// m_LastMiddle is in raw view pixels, unlike m_LastPoint, as the zoom steps need.
				m_LastMiddle = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				// Two fingers zoom only when there is nothing to move. In garnish mode with a
				// pick, or in filter and border mode with a photo, they scale and turn that item
				// instead. A zoom once begun lasts until the last finger lifts.
				if(!m_boZooming && GetMoveTarget() == null)
				{
					m_boZooming = true;
					if(m_DrawViewListener != null)
						m_DrawViewListener.OnZoomStart(GetZoomScale());
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if(event.getPointerCount() >= 2)
				{
					// The ratio compares this span with the one at the last event, so each move
					// applies only the change since then. Math.max(1, ...) keeps a zero span from
					// dividing by zero.
					float fRatio = Span(event) / Math.max(1, m_fLastSpan);
					PointF middle = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					if(m_boZooming)
					{
						// The middle and the zoom steps use raw view pixels, not ViewToCanvas,
						// because postScale and postTranslate act after the zoom already in the
						// matrix.
						m_ZoomMatrix.postScale(fRatio, fRatio, middle.x, middle.y);
						m_ZoomMatrix.postTranslate(middle.x - m_LastMiddle.x, middle.y - m_LastMiddle.y);
					}
					else if(GetMoveTarget() != null)
					{
						GarnishItem target = GetMoveTarget();
						// A delta of scale times (ratio - 1) makes the new scale equal to scale
						// times ratio. Scale 2 with ratio 1.1 gives a delta of 0.2 and a scale of
						// 2.2.
						Scale(target, target.GetScale() * (fRatio - 1));
						Turn(target, Angle(event) - m_fLastAngle);
					}
					m_fLastSpan = Span(event);
					m_fLastAngle = Angle(event);
					m_LastMiddle = middle;
					m_boMoved = true;
					invalidate();
				}
				else if(!m_boZooming)
				{
					// After ACTION_POINTER_UP the last point is null, so the first move only
					// records where the finger is.
					if(m_LastPoint != null)
						TouchMove(point);
					m_LastPoint = point;
					invalidate();
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// the finger left goes on from where it is, not from the last point
				m_LastPoint = null;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(m_boZooming)
				{
					m_boZooming = false;
					if(m_DrawViewListener != null)
						m_DrawViewListener.OnZoomEnd(GetZoomScale());
				}
				else
				{
					TouchUp();
				}
				m_LastPoint = null;
				invalidate();
				break;
		}
		return true;
	}

	private float GetZoomScale()
	{
		float[] values = new float[9];
		m_ZoomMatrix.getValues(values);
		// Only uniform scales and translations are posted, so MSCALE_X is the zoom factor.
		return values[Matrix.MSCALE_X];
	}

	private static float Span(MotionEvent event)
	{
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float Angle(MotionEvent event)
	{
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
