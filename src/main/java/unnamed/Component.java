package unnamed;

/** A box on a canvas: its flags, focus state and bounds inside its padding. */
public abstract class Component
{
	/** Flag 2: the component draws in its own colour. */
	public static final int OWN_COLOR = 2;

	public int flags = 0;
	public int state = 0;
	/** x, y, width, height inside the padding. */
	public int[] bounds = new int[4];
	private final int[] padding = new int[4];

	public final void setPadding(final int left, final int top, final int right, final int bottom)
	{
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	public final void setBounds(final int x, final int y, final int width, final int height)
	{
		bounds[0] = x + padding[0];
		bounds[1] = y + padding[1];
		bounds[2] = width - padding[0] - padding[2];
		bounds[3] = height - padding[1] - padding[3];
	}

	/** Event 0 focuses, 2 blurs; true when the event was handled. */
	public boolean handleEvent(final int eventType)
	{
		if (eventType == 0)
		{
			state = 1;
			return true;
		}
		if (eventType == 2)
		{
			state = 0;
			return true;
		}
		return false;
	}

	public void onFocus()
	{
	}

	public void onBlur()
	{
	}

	public final boolean hasColor()
	{
		return (flags & OWN_COLOR) != 0;
	}

	public int getColor()
	{
		return Color.palette[Color.TEXT];
	}

	public abstract void drawContent(Painter painter);
}
