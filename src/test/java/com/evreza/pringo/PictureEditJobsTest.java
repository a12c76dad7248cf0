/*
 * Drives the picture editor under Robolectric the way a user would, then checks each job's effect
 * on the saved picture. The editor comes from openEditor, which opens it on one added 400 by 600
 * photo. A test clicks the editor's buttons and list items, takes over each screen the editor
 * starts with app.Follow, and hands that screen's result back with app.Return. Saved performs a
 * save and declines sharing, then decodes the photo it added, which is how most tests read the
 * outcome. Differ and Dark count changed or dark pixels on a two-pixel grid, and Card reads the
 * picture a collage screen returned.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.libactivity.BusinessCardInfoActivity;
import com.evreza.libactivity.CollageActivity;
import com.evreza.libactivity.GreetingCardInfoActivity;
import com.evreza.libactivity.PictureEditActivity;
import com.evreza.libactivity.SnowGlobeActivity;
import com.evreza.plugins.qrcode.QRCodePluginActivity;
import com.evreza.plugins.text.TextPluginActivity;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.FileUtility;
import com.evreza.utility.PringoConvenientConst;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The editor's jobs, each reached as a user goes: the main menu's Photo, the phone album, an
 * album and a photo in it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditJobsTest extends PrinterStandInTest
{
	// the test photo's colour in the saved picture
	private static final int PHOTO = 0xFFC93C28;
	/**
	 * Built afresh before each test; its OpenEditor, Follow, Return and Recreate calls move
	 * between the screens a test visits.
	 */
	private AppRun app;
	/**
	 * The editor the helpers act on; the sharing test replaces it with an editor reopened from the
	 * album, and Saved then acts on that one.
	 */
	private PictureEditActivity editor;

	@Before
	public void openEditor() throws Exception
	{
		app = new AppRun();
		// A 400 by 600 photo in the Camera album; the pictures saved from it come out 1200 by
		// 1800, three times each side, as the rotate test asserts.
		AppRun.AddPhoto("Camera", 400, 600);
		// Starts the main screen afresh and opens the editor with 0; the sharing test later passes
		// 1, 1 to reopen a saved picture from the album.
		editor = app.OpenEditor(app.StartMain(), 0);
	}

	/** Saves the picture as the editor does, declines the offer to share it, and gives the picture saved. */
	private Bitmap Saved() throws Exception
	{
		// The count is taken first, so the entry this save adds sits at index iBefore, whatever
		// earlier saves left in the list.
		int iBefore = AppRun.PHOTOS.size();
		editor.findViewById(R.id.m_SaveImageButton).performClick();
		String strShare = editor.getString(R.string.CHECK_SHARE_PHOTO);
		// The save ends with a question about sharing; waiting for that exact message keeps an
		// earlier dialog from being taken for it.
		AppRun.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && strShare.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The negative button declines the share offer; only the sharing test takes the positive
		// path.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.Idle();
		// Exactly one entry must be added per save; its second element is the file path decoded
		// below.
		assertEquals(iBefore + 1, AppRun.PHOTOS.size());
		return BitmapFactory.decodeFile((String)AppRun.PHOTOS.get(iBefore)[1]);
	}

	/** Taps the item at index of a list once it shows it. */
	static void Tap(AdapterView<?> list, int index) throws InterruptedException
	{
		// Items are laid out after the list is filled, so this waits until the child at index
		// exists; getChildAt counts the views laid out, so index must be one of them.
		AppRun.WaitFor(() -> list.getChildCount() > index);
		// Position and id are both given as index.
		list.performItemClick(list.getChildAt(index), index, index);
		AppRun.Idle();
	}

	@Test
	public void aFilterChangesThePicture() throws Exception
	{
		editor.findViewById(R.id.m_FilterImageButton).performClick();
		// Index 1 picks the second filter; the centre pixel (600, 900) of the 1200 by 1800 picture
		// must then differ from the photo colour.
		Tap((AdapterView<?>)editor.findViewById(R.id.m_FilterHorizontalListView), 1);
		Bitmap saved = Saved();
		assertNotEquals(PHOTO, saved.getPixel(600, 900));
	}

	@Test
	public void rotatingTurnsThePictureOnItsSide() throws Exception
	{
		// Saving before rotating gives the portrait 1200 by 1800 size; one rotation must swap the
		// sides to 1800 by 1200.
		Bitmap before = Saved();
		editor.findViewById(R.id.m_RotateImageButton).performClick();
		AppRun.Idle();
		Bitmap after = Saved();
		assertEquals(1200, before.getWidth());
		assertEquals(1800, before.getHeight());
		assertEquals(1800, after.getWidth());
		assertEquals(1200, after.getHeight());
	}

	@Test
	public void aBorderFramesThePicture() throws Exception
	{
		editor.findViewById(R.id.m_BorderImageButton).performClick();
		// The first border is chosen; the pixel five in from the left edge must take the border
		// colour while the centre keeps the photo colour, so the frame covers the edge and not the
		// middle.
		Tap((AdapterView<?>)editor.findViewById(R.id.m_BorderHorizontalListView), 0);
		Bitmap saved = Saved();
		assertEquals(0xFF3949AB, saved.getPixel(5, 900));
		assertEquals(PHOTO, saved.getPixel(600, 900));
	}

	@Test
	public void aStickerFromACatalogLandsOnThePicture() throws Exception
	{
		editor.findViewById(R.id.m_ColorGarnishImageButton).performClick();
		// The catalog row sits two groups inside the catalog layout; in each catalog's group the
		// first child is clicked and the second child is the check mark shown for the chosen one.
		ViewGroup catalogs = (ViewGroup)((ViewGroup)((ViewGroup)editor.findViewById(R.id.m_GarnishCatalogLinearLayout)).getChildAt(0)).getChildAt(0);
		// The second catalog is used, so at least two must be present.
		AppRun.WaitFor(() -> catalogs.getChildCount() > 1);
		ViewGroup shapes = (ViewGroup)catalogs.getChildAt(1);
		shapes.getChildAt(0).performClick();
		AppRun.Idle();
		// the catalog chosen is checked
		assertEquals(View.VISIBLE, ((ViewGroup)catalogs.getChildAt(1)).getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, ((ViewGroup)catalogs.getChildAt(0)).getChildAt(1).getVisibility());
		// The first sticker of the chosen catalog is placed; its colour must then show at the
		// centre pixel.
		Tap((AdapterView<?>)editor.findViewById(R.id.m_GarnishGridView), 0);
		Bitmap saved = Saved();
		assertEquals(0xFFFB8C00, saved.getPixel(600, 900));
	}

	@Test
	public void typedTextLandsOnThePicture() throws Exception
	{
		editor.findViewById(R.id.m_TextImageButton).performClick();
		// Follow takes over the screen the editor started; the text reaches the picture only once
		// Return hands that screen's result back.
		TextPluginActivity text = app.Follow(editor, TextPluginActivity.class);
		((EditText)text.findViewById(R.id.m_TextEditText)).setText("Hi");
		text.findViewById(R.id.m_PluginOKButton).performClick();
		app.Return(editor, text);
		Bitmap saved = Saved();
		// More than 100 dark grid pixels means the typed text was drawn on the picture.
		assertTrue(Dark(saved) > 100);
	}

	@Test
	public void aQRCodeLandsOnThePictureAndReadsBack() throws Exception
	{
		editor.findViewById(R.id.m_QRCodeImageButton).performClick();
		QRCodePluginActivity qr = app.Follow(editor, QRCodePluginActivity.class);
		((EditText)qr.findViewById(R.id.m_QRCodeEditText)).setText("PRINGO 42");
		qr.findViewById(R.id.m_PluginOKButton).performClick();
		app.Return(editor, qr);
		Bitmap saved = Saved();
		// Pixels are read row by row with a stride equal to the width, the layout
		// RGBLuminanceSource takes, and the code is decoded from the whole saved picture.
		int[] pixels = new int[saved.getWidth() * saved.getHeight()];
		saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(saved.getWidth(), saved.getHeight(), pixels)));
		assertEquals("PRINGO 42", new QRCodeReader().decode(binary).getText());
	}

	/** Draws a stroke across the middle of the picture. */
	private void Stroke()
	{
		// The first child of the image layout gets the touches, in its own view coordinates rather
		// than the saved picture's.
		View canvas = ((ViewGroup)editor.findViewById(R.id.m_ImageRelativeLayout)).getChildAt(0);
		// The stroke runs level at half height from a quarter to three quarters of the width, so
		// it crosses the centre the tests check.
		float y = canvas.getHeight() / 2f, x0 = canvas.getWidth() / 4f, x1 = canvas.getWidth() * 3 / 4f;
		long time = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Ten moves, one millisecond apart, step evenly along the line; with a width of 400, say,
		// they go from 100 to 300 in steps of 20.
		for(int i = 1; i <= 10; i++)
			canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		// The up event comes one millisecond after the last move and ends the stroke at x1.
		canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, x1, y, 0));
		AppRun.Idle();
	}

	@Test
	public void aBrushStrokeLandsOnThePicture() throws Exception
	{
		// Opens the brush tools, then the brush, then the brush colour chooser, which is a screen
		// of its own.
		editor.findViewById(R.id.m_BrushAndRollerImagebutton).performClick();
		editor.findViewById(R.id.m_BrushImageButton).performClick();
		editor.findViewById(R.id.m_ColorPaintBrushImageButton).performClick();
		QRCodePluginActivity colour = app.Follow(editor, QRCodePluginActivity.class);
		((RadioButton)colour.findViewById(R.id.m_BlueRadioButton)).setChecked(true);
		// The blue choice reaches the editor only when Return hands back the colour screen's
		// result, which must come before the stroke.
		colour.findViewById(R.id.m_PluginOKButton).performClick();
		app.Return(editor, colour);
		Stroke();
		// The stroke counts only once applied; the centre pixel then holds the brush colour.
		editor.findViewById(R.id.m_ApplyBrushButton).performClick();
		AppRun.Idle();
		Bitmap saved = Saved();
		assertEquals(0xFF1976D2, saved.getPixel(600, 900));
	}

	@Test
	public void aRollerStrokeLandsOnThePicture() throws Exception
	{
		editor.findViewById(R.id.m_BrushAndRollerImagebutton).performClick();
		editor.findViewById(R.id.m_RollerImageButton).performClick();
		// A roller catalog must be chosen before its rollers can be tapped.
		Tap((AdapterView<?>)editor.findViewById(R.id.m_RollerCatalogHorizontalListView), 0);
		Tap((AdapterView<?>)editor.findViewById(R.id.m_RollerHorizontalListView), 0);
		Stroke();
		editor.findViewById(R.id.m_ApplyRollerButton).performClick();
		AppRun.Idle();
		Bitmap saved = Saved();
		assertEquals(0xFFD81B60, saved.getPixel(600, 900));
	}

	/** Next on a collage screen: it saves its picture, and gives the screen it started, if any. */
	private CollageActivity Collage() throws Exception
	{
		// Follows the collage screen the editor started and waits for its frame to fill, then
		// presses Next.
		CollageActivity collage = OpenCollage();
		collage.findViewById(R.id.m_NextButton).performClick();
		return collage;
	}

	private CollageActivity OpenCollage() throws Exception
	{
		CollageActivity collage = app.Follow(editor, CollageActivity.class);
		ViewGroup frame = collage.findViewById(R.id.m_ImageRelativeLayout);
		// The collage builds its frame after it starts, so its first child is awaited before any
		// of it is touched.
		AppRun.WaitFor(() -> frame.getChildCount() > 0);
		return collage;
	}

	@Test
	public void aPhotoForTheCollageIsPickedFromItsAlbum() throws Exception
	{
		// A second photo is added and overwritten with solid blue, saved as JPEG at quality 90, so
		// its pixels can be told apart from the test photo's colour.
		String strBlue = AppRun.AddPhoto("Camera", 400, 600);
		Bitmap blue = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try(FileOutputStream out = new FileOutputStream(strBlue))
		{
			blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		editor.findViewById(R.id.m_CollageImageButton).performClick();
		CollageActivity collage = OpenCollage();
		ViewGroup frame = collage.findViewById(R.id.m_ImageRelativeLayout);
		ViewGroup view = (ViewGroup)frame.getChildAt(0);
		// the second place's add button
		view.findViewById(1).performClick();
		// the source screen goes straight to the first photo's album
		SelectSourceAlbumActivity source = app.Follow(collage, SelectSourceAlbumActivity.class);
		GalleryActivity gallery = app.Follow(source, GalleryActivity.class);
		AppRun.TapPhoto(gallery, 1);
		app.Return(source, gallery);
		// The source screen must finish with result code 29 before Return passes the pick on to
		// the collage.
		assertEquals(29, shadowOf(source).getResultCode());
		app.Return(collage, source);
		collage.findViewById(R.id.m_NextButton).performClick();
		// Next makes the collage save and finish; waiting for it to finish means the result intent
		// that Card reads is set.
		AppRun.WaitFor(collage::isFinishing);
		// the collage holds both photos
		Bitmap made = Card(collage);
		// Every fourth pixel of row 600 is sampled; a sample counts as blue when its blue channel
		// is over 200 and its red under 50, and more than 50 such samples means the blue photo
		// fills a stretch of the row, while x 450 must still show the first photo.
		int iBlue = 0;
		for(int x = 0; x < made.getWidth(); x += 4)
			if(Color.blue(made.getPixel(x, 600)) > 200 && Color.red(made.getPixel(x, 600)) < 50)
				iBlue++;
		assertTrue(iBlue > 50);
		assertEquals(PHOTO, made.getPixel(450, 600));
	}

	@Test
	public void aPhotoForTheCollageGoneOnceChosenIsReportedAndTheCollageStays() throws Exception
	{
		String strGone = AppRun.AddPhoto("Camera", 400, 600);
		editor.findViewById(R.id.m_CollageImageButton).performClick();
		CollageActivity collage = OpenCollage();
		ViewGroup frame = collage.findViewById(R.id.m_ImageRelativeLayout);
		((ViewGroup)frame.getChildAt(0)).findViewById(1).performClick();
		SelectSourceAlbumActivity source = app.Follow(collage, SelectSourceAlbumActivity.class);
		GalleryActivity gallery = app.Follow(source, GalleryActivity.class);
		AppRun.TapPhoto(gallery, 1);
		app.Return(source, gallery);
		// removed, say by another app, before the collage loads it
		assertTrue(new File(strGone).delete());
		// Returning to the collage makes it load the deleted file, which must show the
		// file-not-found toast.
		app.Return(collage, source);
		assertEquals(BitmapMonitorResult.GetError(collage, BitmapMonitorResult.FILE_NOT_FOUND), ShadowToast.getTextOfLatestToast());
		// the collage made anew holds the photo the place kept
		CollageActivity again = app.Recreate(collage);
		// The recreated collage must rebuild its frame, and no alert may be left showing.
		AppRun.WaitFor(() -> ((ViewGroup)again.findViewById(R.id.m_ImageRelativeLayout)).getChildCount() > 0);
		// Passes when no alert was ever shown or the latest one is no longer showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aCollageOfThePhotoComesBackToTheEditor() throws Exception
	{
		editor.findViewById(R.id.m_CollageImageButton).performClick();
		// Collage presses Next at once, so the collage holds only the editor's photo; the editor
		// gets the result only after the collage finishes.
		CollageActivity collage = Collage();
		AppRun.WaitFor(collage::isFinishing);
		app.Return(editor, collage);
		Bitmap saved = Saved();
		// the photo in the collage's white frame
		assertEquals(1800, saved.getWidth());
		// The corner at (5, 5) is the white frame, and the centre is still the photo.
		assertEquals(Color.WHITE, saved.getPixel(5, 5));
		assertEquals(PHOTO, saved.getPixel(600, 900));
	}

	/**
	 * A card of the kind the button makes, with text typed in the info screen's field; gives how
	 * much of the card the editor's picture changed from the card the collage screen made.
	 */
	private int CardWithText(int iButton, Class<? extends Activity> info, int iField, String strText) throws Exception
	{
		// The card button shows a choice; iButton picks the business or the greeting card, and
		// both pass through the collage screen first.
		editor.findViewById(R.id.m_BusinessCardAndGreetingCardImageButton).performClick();
		editor.findViewById(iButton).performClick();
		CollageActivity collage = Collage();
		// After Next the collage starts the info screen for a result, so that start is awaited
		// before following it.
		AppRun.WaitFor(() -> shadowOf(collage).peekNextStartedActivityForResult() != null);
		Activity infoScreen = app.Follow(collage, info);
		((EditText)infoScreen.findViewById(iField)).setText(strText);
		infoScreen.findViewById(R.id.m_NextButton).performClick();
		app.Return(collage, infoScreen);
		// Results go back in stack order: the info screen's to the collage, then the collage's to
		// the editor.
		app.Return(editor, collage);
		AppRun.WaitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Card is the collage's picture before any words, and the editor's save has the words too,
		// so the count of differing grid pixels measures how much the text changed.
		return Differ(Card(collage), Saved());
	}

	@Test
	public void aBusinessCardCarriesTheNameTyped() throws Exception
	{
		assertTrue(CardWithText(R.id.m_BusinessCardImageButton, BusinessCardInfoActivity.class, R.id.m_BCINameEditText, "Ann Lee") > 1000);
	}

	@Test
	public void aGreetingCardCarriesTheWordsTyped() throws Exception
	{
		assertTrue(CardWithText(R.id.m_GreetingCardImageButton, GreetingCardInfoActivity.class, R.id.m_GCIToSomeoneEditText, "Dear Bo") > 1000);
	}

	@Test
	public void aSnowGlobeComesBackToTheEditor() throws Exception
	{
		Bitmap before = Saved();
		SensorManager sensors = (SensorManager)editor.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager is given an accelerometer before the globe screen starts, so
		// the screen can listen for the shake below.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		editor.findViewById(R.id.m_SnowGlobeImageButton).performClick();
		SnowGlobeActivity globe = app.Follow(editor, SnowGlobeActivity.class);
		// a shake starts the snow
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 0, 0}).setTimestamp(1).build());
		// Next is watched for becoming visible; each round moves the main looper 100 ms on and
		// sleeps 5 ms, for at most 600 rounds, or 60 seconds of looper time.
		View next = globe.findViewById(R.id.m_NextButton);
		for(int i = 0; i < 600 && next.getVisibility() != View.VISIBLE; i++)
		{
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		next.performClick();
		AppRun.WaitFor(globe::isFinishing);
		app.Return(editor, globe);
		// the snow lies on the picture
		assertTrue(Differ(before, Saved()) > 100);
	}

	/** The card as the collage screen made it, before its words. */
	static Bitmap Card(CollageActivity collage)
	{
		// Reads the path the collage put in its result intent; this holds only once the collage
		// has set its result.
		return BitmapFactory.decodeFile(shadowOf(collage).getResultIntent().getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH"));
	}

	/** The pixels two pictures of one size differ in, in a grid of every other pixel. */
	static int Differ(Bitmap a, Bitmap b)
	{
		// Only the widths are compared; rows are read up to a's height, so b must be at least as
		// tall.
		assertEquals(a.getWidth(), b.getWidth());
		int n = 0;
		// Only even rows and columns are read, a quarter of the pixels; a 1200 by 1800 picture
		// gives 600 by 900, or 540000 samples.
		for(int y = 0; y < a.getHeight(); y += 2)
			for(int x = 0; x < a.getWidth(); x += 2)
				if(a.getPixel(x, y) != b.getPixel(x, y))
					n++;
		return n;
	}

	/** The dark pixels of a picture, in a grid of every other pixel. */
	static int Dark(Bitmap bmp)
	{
		int n = 0;
		for(int y = 0; y < bmp.getHeight(); y += 2)
			for(int x = 0; x < bmp.getWidth(); x += 2)
				if(Color.red(bmp.getPixel(x, y)) + Color.green(bmp.getPixel(x, y)) + Color.blue(bmp.getPixel(x, y)) < 150)
					n++;
		return n;
	}

	@Test
	public void theEditedPhotoIsSavedWithItsMaskAndOfferedForSharing() throws Exception
	{
		// a sticker with a GS layer
		editor.findViewById(R.id.m_ColorGarnishImageButton).performClick();
		ViewGroup catalogs = (ViewGroup)((ViewGroup)((ViewGroup)editor.findViewById(R.id.m_GarnishCatalogLinearLayout)).getChildAt(0)).getChildAt(0);
		AppRun.WaitFor(() -> catalogs.getChildCount() > 1);
		((ViewGroup)catalogs.getChildAt(0)).getChildAt(0).performClick();
		// The first sticker of the first catalog is placed before saving.
		Tap((AdapterView<?>)editor.findViewById(R.id.m_GarnishGridView), 0);
		editor.findViewById(R.id.m_SaveImageButton).performClick();
		String strShare = editor.getString(R.string.CHECK_SHARE_PHOTO);
		AppRun.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && strShare.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the offer starts a chooser, and the send intent checked below is wrapped
		// inside it under EXTRA_INTENT.
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.Idle();
		Intent chooser = AppRun.LastStarted();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// the picture shared is the one saved, under the editor's name for it
		Object[] saved = AppRun.PHOTOS.get(AppRun.PHOTOS.size() - 1);
		// The last entry is the picture just saved; its id appended to the media store's external
		// images URI must be the stream shared.
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long)saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File((String)saved[1]).getName().startsWith("HITI_EDIT"));
		// the album's copy and the stream shared are the file saved, with its mask
		Path savedFile = new File(FileUtility.GetSDRootPath() + "/Pringo", new File((String)saved[1]).getName()).toPath();
		try(InputStream shared = editor.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)))
		{
			assertArrayEquals(Files.readAllBytes(savedFile), shared.readAllBytes());
		}
		// GetMaskFromFile is given a blank 1200 by 1800 bitmap and gray, and must return true for
		// the saved file.
		assertTrue(HitiChunkUtility.GetMaskFromFile(savedFile.toString(), Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888), Color.GRAY));

		// reopened from the album, the editor has the mask, which its next save keeps
		editor = app.OpenEditor(app.StartMain(), 1, 1);
		assertEquals(saved[1], editor.getIntent().getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH"));
		Saved();
		assertTrue(HitiChunkUtility.GetMaskFromFile((String)AppRun.PHOTOS.get(AppRun.PHOTOS.size() - 1)[1], Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888), Color.GRAY));
	}

	@Test
	public void theEditedPhotoIsPrintedWhileTheAdsPlay() throws Exception
	{
		// A single 40 by 40 PNG in the app's EDM folder gives the printer screen something to
		// show, so the layout checked below must be visible.
		File ads = new File(FileUtility.GetSDAppRootPath(editor), PringoConvenientConst.PRINGO_EDM_FOLDER_PATH);
		ads.mkdirs();
		try(FileOutputStream out = new FileOutputStream(new File(ads, "news.png")))
		{
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Joins the named Wi-Fi network and hosts the print service before printing begins.
		AppRun.JoinWifi("Pringo-StandIn");
		AppRun.HostPrintService();
		editor.findViewById(R.id.m_PrintImageButton).performClick();
		// The verify hint and print count dialogs each need OK, in that order, before the printer
		// screen starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.m_VerifyHintOKButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.m_PrintCountOKButton).performClick();
		AppRun.WaitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		PrinterActivity printer = app.Follow(editor, PrinterActivity.class);
		assertEquals(View.VISIBLE, printer.findViewById(R.id.m_EMDRelativeLayout).getVisibility());

		// the printer's firmware is older than the app's: the offer is declined and printing goes on
		String strOffer = printer.getString(R.string.SUGGEST_UPDATE_FIRMWARE);
		// The firmware offer comes first; declining it lets printing go on.
		AppRun.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && strOffer.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TextView status = printer.findViewById(R.id.m_PrintingStatusTextView);
		AppRun.WaitFor(() -> printer.getString(R.string.PRINTTING_COMPLETE).equals(status.getText().toString()));
		// this.printer is the inherited field, not the printer screen held in the local of the
		// same name; it must have counted one print.
		assertEquals(1, this.printer.m_iPrintedCount);
		assertEquals("1/1", ((TextView)printer.findViewById(R.id.m_PrintCountTextView)).getText().toString());
		// the printer's network becomes the default one
		GlobalVariable_WifiAutoConnectInfo saved = new GlobalVariable_WifiAutoConnectInfo(printer);
		// A new info object restores the globally saved values, so the check reads the stored SSID
		// rather than the network joined earlier.
		saved.RestoreGlobalVariable();
		assertEquals("Pringo-StandIn", saved.GetSSID());
	}
}
