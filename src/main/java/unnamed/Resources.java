package unnamed;

/** Texts and setting items that the resource pack gives. */
public final class Resources
{
	public static String headerText = "";
	/** Names and default values of the stored setting items, by id. */
	public static String[] itemNames = new String[0];
	public static String[] itemValues = new String[0];

	/** The page's bytes; null for no page. */
	public static byte[] readAll(final Alert page)
	{
		return page == null ? null : page.data;
	}
}
