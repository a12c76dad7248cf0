package com.evreza.snowglobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.utility.FileUtility;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The snow globe: the photo, particles falling over it (or rising, by method 1) until each comes
 * to rest at a place of its own, and the photo's GS layer in front. A particle is one of the
 * catalog item's pictures: type 0 a colour picture, 1 a GS picture, 2 a colour picture with its GS
 * picture on it. Tells the handler PARTICLE_VIEW_START when they start and PARTICLE_VIEW_END when
 * all have come to rest, and renders the colour (layer 0) or GS (layer 1) particles at print size.
 */
public class ParticleView extends View
{
	public static final int PARTICLE_VIEW_START = 0;
	public static final int PARTICLE_VIEW_END = 1;

	private static final int PARTICLE_COUNT = 24;
	private static final int FRAME_TIME = 30;
	// view pixels a frame
	private static final float MIN_SPEED = 6;
	private static final float MAX_SPEED = 14;

	// One particle: the entry of its pictures, where it is and where it comes to rest.
	private static class Particle
	{
		int m_iEntry;
		float m_fX;
		float m_fY;
		float m_fRestY;
		float m_fSpeed;
		float m_fDegree;
	}

	Bitmap m_BackgroundBitmap = null;
	Bitmap m_ForegroundBitmap = null;
	Handler m_Handler = null;
	int m_iMethod = 0;
	ArrayList<Pair<String, String>> m_PathList = new ArrayList<Pair<String, String>>();
	ArrayList<Pair<Bitmap, Bitmap>> m_BitmapList = new ArrayList<Pair<Bitmap, Bitmap>>();
	ArrayList<Integer> m_TypeList = new ArrayList<Integer>();
	ArrayList<Particle> m_ParticleList = new ArrayList<Particle>();
	Random m_Random = new Random();
	Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	// the frames run on the UI thread, whether or not the view is on the screen yet
	Handler m_FrameHandler = new Handler(Looper.getMainLooper());

	private final Runnable m_Frame = new Runnable()
	{
		@Override
		public void run()
		{
			// Frames go on while any particle moves; then END is sent once, and one last frame is
			// drawn.
			if(Move())
			{
				m_FrameHandler.postDelayed(this, FRAME_TIME);
			}
			else if(m_Handler != null)
			{
				m_Handler.sendEmptyMessage(PARTICLE_VIEW_END);
			}
			invalidate();
		}
	};

	public ParticleView(Context context)
	{
		super(context);
	}

	public void SetBackgroundBitmap(Bitmap bmp)
	{
		m_BackgroundBitmap = bmp;
		invalidate();
	}

	public void SetForegroundBitmap(Bitmap bmp)
	{
		m_ForegroundBitmap = bmp;
		invalidate();
	}

	/**
	 * The pictures of a catalog item at view scale, each entry a pair (first, second) with its
	 * paths and its type; the particles come with StratDraw.
	 */
	public void SetParticle(Handler handler, int iMethod, ArrayList<Pair<String, String>> pathList,
			ArrayList<Pair<Bitmap, Bitmap>> bitmapList, ArrayList<Integer> typeList)
	{
		m_Handler = handler;
		m_iMethod = iMethod;
		m_PathList = pathList;
		m_BitmapList = bitmapList;
		m_TypeList = typeList;
	}

	/** New particles start to fall: each time at other places. */
	public void StratDraw()
	{
		// A pending frame is removed so that two frame loops never run at once.
		m_FrameHandler.removeCallbacks(m_Frame);
		m_ParticleList.clear();

		ArrayList<Integer> entryList = new ArrayList<Integer>();
		for(int i = 0; i < m_BitmapList.size(); i++)
		{
			// Entries without a first picture get no particles.
			if(m_BitmapList.get(i).first != null)
				entryList.add(i);
		}
		// The particles are shared in turn among the entries; with 5 entries the first four get 5
		// and the last gets 4. With no entry there are no particles.
		for(int i = 0; i < PARTICLE_COUNT && !entryList.isEmpty(); i++)
		{
			Particle particle = new Particle();
			particle.m_iEntry = entryList.get(i % entryList.size());
			// The size at this moment: before layout it is 0, and every particle starts and rests
			// at 0.
			particle.m_fX = m_Random.nextFloat() * getWidth();
			particle.m_fRestY = m_Random.nextFloat() * getHeight();
			// from above the top, or from below the bottom when they rise
			float fStart = m_Random.nextFloat() * getHeight() / 2;
			particle.m_fY = (m_iMethod == 1) ? getHeight() + fStart : -fStart;
			// 6 to 14 view pixels a frame; at 30 ms a frame, 1500 pixels at the slowest speed take
			// 250 frames, about 7.5 s.
			particle.m_fSpeed = MIN_SPEED + m_Random.nextFloat() * (MAX_SPEED - MIN_SPEED);
			particle.m_fDegree = m_Random.nextFloat() * 360;
			m_ParticleList.add(particle);
		}

		if(m_Handler != null)
		{
			m_Handler.sendEmptyMessage(PARTICLE_VIEW_START);
		}
		m_FrameHandler.post(m_Frame);
	}

	// One frame: each particle goes on toward its rest. False when all are at rest.
	private boolean Move()
	{
		boolean boMoving = false;
		for(Particle particle : m_ParticleList)
		{
			float fDistance = particle.m_fRestY - particle.m_fY;
			// Within one step the particle snaps to its rest, so it never overshoots.
			if(Math.abs(fDistance) <= particle.m_fSpeed)
			{
				particle.m_fY = particle.m_fRestY;
				continue;
			}
			particle.m_fY += Math.signum(fDistance) * particle.m_fSpeed;
			// It turns only while it moves.
			particle.m_fDegree += particle.m_fSpeed / 2;
			boMoving = true;
		}
		return boMoving;
	}

	public boolean HaveParticle()
	{
		return !m_ParticleList.isEmpty();
	}

	public boolean HaveGSParticle()
	{
		for(Particle particle : m_ParticleList)
		{
			if(GetBitmap(particle.m_iEntry, 1) != null)
				return true;
		}
		return false;
	}

	// The picture an entry draws on a layer: layer 0 colour, 1 GS; null when it draws none there.
	private Bitmap GetBitmap(int iEntry, int iLayer)
	{
		// An entry with no type is taken as type 0.
		int iType = iEntry < m_TypeList.size() ? m_TypeList.get(iEntry) : 0;
		Pair<Bitmap, Bitmap> pair = m_BitmapList.get(iEntry);
		if(iType == 2)
			return iLayer == 0 ? pair.first : pair.second;
		// Type 0 draws its first picture on layer 0 only, and type 1 on layer 1 only.
		return (iType == 1) == (iLayer == 1) ? pair.first : null;
	}

	private String GetPath(int iEntry, int iLayer)
	{
		int iType = iEntry < m_TypeList.size() ? m_TypeList.get(iEntry) : 0;
		Pair<String, String> pair = m_PathList.get(iEntry);
		// Only type 2 keeps a GS path in second; type 1 keeps its GS picture in first.
		return (iType == 2 && iLayer == 1) ? pair.second : pair.first;
	}

	// bmp turned by the particle's degree, its centre at the particle times fScale
	private Matrix GetMatrix(Particle particle, Bitmap bmp, float fScale)
	{
		Matrix matrix = new Matrix();
		// The order matters: centre to the origin, turn, then move into place. Any other order
		// turns about the corner.
		matrix.postTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
		matrix.postRotate(particle.m_fDegree);
		// Only the position is scaled; the print-size picture is already at print size.
		matrix.postTranslate(particle.m_fX * fScale, particle.m_fY * fScale);
		return matrix;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(m_BackgroundBitmap != null)
			canvas.drawBitmap(m_BackgroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), m_Paint);
		// All colour particles are drawn before any GS particle, so GS is always on top.
		for(int iLayer = 0; iLayer < 2; iLayer++)
		{
			for(Particle particle : m_ParticleList)
			{
				Bitmap bmp = GetBitmap(particle.m_iEntry, iLayer);
				if(bmp != null)
					canvas.drawBitmap(bmp, GetMatrix(particle, bmp, 1), m_Paint);
			}
		}
		if(m_ForegroundBitmap != null)
			canvas.drawBitmap(m_ForegroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), m_Paint);
	}

	/**
	 * The particles of iLayer (0 colour, 1 GS) where they are now, at iWidth x iHeight print
	 * pixels (fViewScale print pixels a view pixel), each from its picture at print size.
	 */
	public BitmapMonitorResult GetOrgBitmap(int iLayer, float fViewScale, int iWidth, int iHeight)
	{
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		if(!bmr.IsSuccess())
		{
			return bmr;
		}
		Canvas canvas = new Canvas(bmr.GetBitmap());

		// Each entry's picture is decoded once, drawn for all its particles and then recycled, so
		// only one is in memory at a time.
		for(int iEntry = 0; iEntry < m_BitmapList.size(); iEntry++)
		{
			if(GetBitmap(iEntry, iLayer) == null)
				continue;

			BitmapMonitorResult orgBmr;
			String strPath = GetPath(iEntry, iLayer);
			try(InputStream in = FileUtility.IsFromSDCard(getContext(), strPath) ? new FileInputStream(strPath)
					: getContext().getAssets().open(strPath))
			{
				orgBmr = BitmapMonitor.CreateBitmap(in, false);
			}
			catch(Exception e)
			{
				orgBmr = new BitmapMonitorResult();
				orgBmr.SetResult(BitmapMonitorResult.FILE_NOT_FOUND);
			}
			if(!orgBmr.IsSuccess())
			{
				// On failure the canvas bitmap is recycled and the failing result is returned in
				// its place.
				bmr.GetBitmap().recycle();
				return orgBmr;
			}

			for(Particle particle : m_ParticleList)
			{
				if(particle.m_iEntry == iEntry)
					canvas.drawBitmap(orgBmr.GetBitmap(), GetMatrix(particle, orgBmr.GetBitmap(), fViewScale), m_Paint);
			}
			orgBmr.GetBitmap().recycle();
		}
		return bmr;
	}
}
