package unnamed;

import javax.microedition.lcdui.Image;

/** Saves a frame like Saver1, on a thread of its own. */
public final class Saver extends Thread
{
	private final Saver1 saver;

	public Saver(final GameCanvas canvas, final String folder, final Image image, final int format, final boolean notify)
	{
		saver = new Saver1(canvas, folder, image, format, notify);
	}

	public void run()
	{
		saver.process();
	}
}
