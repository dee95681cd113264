package unnamed;

import javax.microedition.lcdui.Canvas;

/** Key codes of other devices and the keys that are never translated. */
public final class KeyCodes
{
	/** Marks a key that was not recognised. */
	public static final int NONE = -99999;

	/** Device code, program code: arrows and select as game actions, soft keys as -6 and -7. */
	private static final int[] TABLE = { -1, Canvas.UP, -2, Canvas.DOWN, -3, Canvas.LEFT, -4, Canvas.RIGHT, -5, Canvas.FIRE, -21, -6, -22, -7 };

	/** Digits, '*' and '#' keep their codes. */
	public static boolean isReserved(final int code)
	{
		return (code >= '0' && code <= '9') || code == '*' || code == '#';
	}

	public static boolean isValid(final int code)
	{
		return code != NONE;
	}

	public static int lookupKey(final int code)
	{
		for (int i = 0; i < TABLE.length; i += 2)
		{
			if (TABLE[i] == code)
			{
				return TABLE[i + 1];
			}
		}
		return NONE;
	}
}
