/*
 * A Component that draws one label with an icon inside its bounds and reports its own colour,
 * starting from the palette text colour.
 */
package unnamed;

public final class TextItem extends Component
{

	public String label;
	public int colorValue;

	public TextItem()
	{

		this.flags = Alert.mergeFlags(this.flags, OWN_COLOR);

		this.state = 0;

		this.setPadding(2, 2, 2, 2);
		colorValue = Color.palette[Color.TEXT];
	}

	public final boolean handleEvent(final int eventType)
	{

		final boolean focused = eventType == 0;
		if (focused)
		{

			this.onFocus();
		}

		else if (eventType == 2)
		{

			this.onBlur();
		}
		// Event 0 calls onFocus and 2 calls onBlur; every event type still reaches the superclass
		// handler.
		return super.handleEvent(eventType);
	}

	public final int getColor()
	{

		return !this.hasColor() ? super.getColor() : this.colorValue;
	}

	public int iconId;

	public final void drawContent(final Painter painter)
	{
		final String label = this.label;
		if (Alert.hasText(label))
		{
			painter.setIcon(iconId);
			painter.drawText(label, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], 2, 2);
		}
	}
}
