package unnamed;

/** The colour table; TEXT (327) is the colour of a TextItem's text, black. */
public final class Color
{
	public static final int TEXT = 327;
	public static final int[] palette = new int[TEXT + 1];
}
