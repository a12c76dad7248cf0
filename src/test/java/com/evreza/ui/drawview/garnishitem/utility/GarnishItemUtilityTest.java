/*
 * Checks the rules that turn thumbnail and asset file names into folder names, picture names,
 * method numbers and the GS flag. For example, the layer letter after the kind decides which
 * pictures a thumbnail stands for: "a" gives both pgc_ and pgs_, and "c" gives only pgc_. A name
 * that does not parse gives null, an empty list or method 0 instead of throwing.
 */
package com.evreza.ui.drawview.garnishitem.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The file-name rules the catalogs and the editor parse.
 */
@RunWith(RobolectricTestRunner.class)
public class GarnishItemUtilityTest
{
	@Test
	public void aThumbnailNamesItsFolderAndPicturesByLayer()
	{
		String strThumb = "IMG_PRINGO/cgarnish/shapes/thumb/tga_diamond.png";
		assertEquals("shapes", GarnishItemUtility.GetCatalogFolderName("IMG_PRINGO/cgarnish/catthumb/shapes.png"));
		// The folder name is the thumbnail's name without its three-letter prefix and extension.
		assertEquals("diamond", GarnishItemUtility.GetGarnishFolderName(strThumb, 2));
		assertEquals(Arrays.asList("pgc_diamond.png", "pgs_diamond.png"), GarnishItemUtility.GetAllGarnishPictureName(strThumb, 2));
		assertEquals(Arrays.asList("pgc_circle.png"), GarnishItemUtility.GetAllGarnishPictureName("x/thumb/tgc_circle.png", 2));
		// The number selects the kind: tb names belong to kind 1 and give a pb picture, while tg
		// names belong to kind 2.
		assertEquals(Arrays.asList("pbs_frame.png"), GarnishItemUtility.GetAllGarnishPictureName("x/thumb/tbs_frame.png", 1));

		// A pgs_ picture counts as GS and a pgc_ picture does not.
		assertTrue(GarnishItemUtility.IsGSGarnish("IMG_PRINGO/cgarnish/shapes/diamond/pgs_diamond.png"));
		assertFalse(GarnishItemUtility.IsGSGarnish("IMG_PRINGO/cgarnish/shapes/diamond/pgc_diamond.png"));
	}

	@Test
	public void aNameThatDoesNotParseGivesNoPicture()
	{
		// no prefix, a prefix of another kind, a layer letter that is none
		for(String strThumb : new String[]{"x/thumb/diamond.png", "x/thumb/tbc_frame.png", "x/thumb/tgx_dot.png"})
		{
			assertNull(strThumb, GarnishItemUtility.GetGarnishFolderName(strThumb, 2));
			assertTrue(strThumb, GarnishItemUtility.GetAllGarnishPictureName(strThumb, 2).isEmpty());
		}
		// A roller thumbnail without a prefix also gives no pictures.
		assertTrue(GarnishItemUtility.GetAllGarnishPictureName("IMG_PRINGO/roller/dots/thumb/dot.png", 3, RuntimeEnvironment.getApplication()).isEmpty());
		assertEquals(0, GarnishItemUtility.GetRollerMethod("x/thumb/dot.png"));
	}

	@Test
	public void theMethodIsTheNumberBeforeTheName()
	{
		// The method is the number between the prefix and the name. Without a number it is 0.
		assertEquals(1, GarnishItemUtility.GetRollerMethod("IMG_PRINGO/roller/dots/thumb/tra_1_diamond.png"));
		assertEquals(0, GarnishItemUtility.GetRollerMethod("IMG_PRINGO/roller/dots/thumb/trc_0_dot.png"));
		assertEquals(0, GarnishItemUtility.GetRollerMethod("x/thumb/trc_dot.png"));

		// For a snow globe, a leading number and underscore give the method and the rest is the
		// folder name.
		assertEquals(2, GarnishItemUtility.GetSnowGlobeMethod("IMG_PRINGO/snowglobe/catthumb/2_snow.png"));
		assertEquals("snow", GarnishItemUtility.GetSnowGlobeCatalogFolderName("IMG_PRINGO/snowglobe/catthumb/2_snow.png"));
		// A prefix that is not a number gives method 0 and leaves the whole name as the folder
		// name.
		assertEquals(0, GarnishItemUtility.GetSnowGlobeMethod("IMG_PRINGO/snowglobe/catthumb/my_snow.png"));
		assertEquals("my_snow", GarnishItemUtility.GetSnowGlobeCatalogFolderName("IMG_PRINGO/snowglobe/catthumb/my_snow.png"));
	}
}
