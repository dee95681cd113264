package cn.uc.application.app;

import javax.microedition.midlet.MIDlet;

import unnamed.HandlerUI;
import unnamed.HandlerUIIFace;
import unnamed.PageCanvas;
import unnamed.ResourceCache;

/** The MIDlet: loads the resource pack, builds the page screen, then the settings screen. */
public class WebClient extends MIDlet implements HandlerUIIFace
{
	public static WebClient midlet;
	/** The class whose jar holds the built-in resources. */
	public static Class resourceBase;
	/** The page screen. */
	public static PageCanvas pageCanvas;

	protected void startApp()
	{
		if (midlet == this)
		{
			return;
		}
		midlet = this;
		resourceBase = getClass();
		ResourceCache.load();
		pageCanvas = new PageCanvas();
		new HandlerUI(this);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(final boolean unconditional)
	{
	}

	public void changeSet()
	{
		pageCanvas.changeSet();
	}

	public void startPoint()
	{
		pageCanvas.startPoint();
	}
}
