/*
 * Reads two device system properties once when the class loads, and keeps one shared instance
 * whose freeMemory is read again on every current() call.
 */
package unnamed;

/** What the device reports of itself, and its memory. */
public final class Platform
{
	private static final boolean nativeRepeat = "true".equals(System.getProperty("key.repeat.native"));
	private static final boolean keyboard = isKeyboard(System.getProperty("com.nokia.keyboard.type"));
	private static Platform instance = null;

	/** Free memory as read by the last current(). */
	public long freeMemory;

	private Platform()
	{
	}

	private static boolean isKeyboard(final String type)
	{
		// Only FullKeyboard and HalfKeyboard count; a missing property gives false.
		return type != null && (type.equals("FullKeyboard") || type.equals("HalfKeyboard"));
	}

	public static boolean hasNativeRepeat()
	{
		return nativeRepeat;
	}

	public static boolean hasKeyboard()
	{
		return keyboard;
	}

	public static synchronized Platform current()
	{
		if (instance == null)
		{
			instance = new Platform();
		}
		instance.freeMemory = Runtime.getRuntime().freeMemory();
		return instance;
	}

	public long totalMemory()
	{
		return Runtime.getRuntime().totalMemory();
	}
}
