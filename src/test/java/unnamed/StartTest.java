/*
 * Checks the state startApp leaves behind, that settings survive a rebuild from the record store,
 * that a failed save leaves the screen usable, and that scale stretches pixels.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.uc.application.app.WebClient;

public class StartTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void startLoadsBuiltInPackAndShowsSettings()
	{
		assertEquals("WebClient", Resources.headerText);
		// The built-in pack is index 0; image 1 exists and image 9 does not.
		assertEquals(0, ResourceCache.getIndex());
		assertNotNull(ResourceCache.loadImage(1));
		assertNull(ResourceCache.loadImage(9));
	}

	@Test
	public void savedSettingIsBackWhenRebuiltFromRms()
	{
		HandlerUI ui = HandlerUI.instance;
		ui.AddChanges("file:///first/", 3);
		// Saves one value, then changes two more without saving; the -5 key with item 24 selected
		// must store the later values.
		ui.pRms(0, 5);
		ui.AddChanges("file:///shots/", 3);
		ui.AddChanges("1", 5);
		ui.shown = true;
		ui.selectedIndex = 24;
		ui.keyPressed(-5);
		// A new HandlerUI reads the record store again, so the checks see what was stored.
		ui = new HandlerUI(WebClient.midlet);
		assertEquals("file:///shots/", HandlerUI.Handler[3]);
		assertEquals("1", HandlerUI.Handler[5]);
	}

	@Test
	public void failedSaveLeavesTheScreenWorking()
	{
		HandlerUI ui = HandlerUI.instance;
		// With no record store, pRms returns false and clears SavingState; the next call must not
		// throw.
		ui.recordStore = null;
		assertFalse(ui.pRms(0, 5));
		assertFalse(ui.SavingState);
		ui.pRms(0, 0);
	}

	@Test
	public void scaleStretchesEachPixel()
	{
		Image src = Image.createRGBImage(new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF }, 2, 2, false);
		int[] out = new int[16];
		HandlerUI.instance.scale(src, 4, 4).getRGB(out, 0, 4, 0, 0, 4, 4);
		assertEquals(0xFFFF0000, out[0]);
		assertEquals(0xFF00FF00, out[3]);
		assertEquals(0xFF0000FF, out[12]);
		assertEquals(0xFFFFFFFF, out[15]);
		// Scaling 2x2 to 4x4 doubles each pixel, so (1,1), index 5, still comes from red source
		// (0,0).
		assertEquals(0xFFFF0000, out[5]);
	}
}
