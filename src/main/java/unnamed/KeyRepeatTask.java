package unnamed;

import java.util.TimerTask;

/** Fires when a key has been held long enough; type 2 hands the held key on. */
public final class KeyRepeatTask extends TimerTask
{
	private final int type;
	private final GameCanvas canvas;

	public KeyRepeatTask(final int type, final GameCanvas canvas)
	{
		this.type = type;
		this.canvas = canvas;
	}

	public void run()
	{
		if (type == 2)
		{
			canvas.sendKey();
		}
	}
}
