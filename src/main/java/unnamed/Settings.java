package unnamed;

/** Values the resource pack sets for the program. */
public final class Settings
{
	/** The most bytes of a page that are read; 0 reads all. */
	public static short readLimit = 0;
	/** The address loaded when the page screen first shows. */
	public static String homePage = null;
}
