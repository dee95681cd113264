package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** A loaded page holding its bytes, and small text and message helpers. */
public final class Alert
{
	public final byte[] data;

	public Alert(final byte[] data)
	{
		this.data = data;
	}

	/** True for null or only spaces. */
	public static boolean isBlank(final String s)
	{
		return s == null || s.trim().length() == 0;
	}

	public static boolean hasText(final String s)
	{
		return !isBlank(s);
	}

	public static int mergeFlags(final int flags, final int bits)
	{
		return flags | bits;
	}

	/** Shows the text for a short while, then next, or the screen that was current. */
	public static void show(final Display display, final String text, Displayable next)
	{
		if (next == null)
		{
			next = display.getCurrent();
		}
		final javax.microedition.lcdui.Alert alert = new javax.microedition.lcdui.Alert(null, text, null, AlertType.INFO);
		alert.setTimeout(2000);
		if (next == null || next instanceof javax.microedition.lcdui.Alert)
		{
			display.setCurrent(alert);
		}
		else
		{
			display.setCurrent(alert, next);
		}
	}
}
