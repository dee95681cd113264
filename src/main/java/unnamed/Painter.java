package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws components' text, wrapped and aligned in a box, on the Graphics it is attached to. */
public final class Painter
{
	private Graphics target;
	private Image icon = null;

	public Painter(final Graphics target)
	{
		this.target = target;
	}

	/** Attaches to a Graphics; null detaches. */
	public void setTarget(final Graphics target)
	{
		this.target = target;
	}

	public void setColor(final int color)
	{
		target.setColor(color);
	}

	/** The image drawn before the next text; none when the pack has no such image. */
	public void setIcon(final int id)
	{
		icon = ResourceCache.loadImage(id);
	}

	/**
	 * Draws text wrapped at spaces and line ends to width w inside the box (a longer word where it
	 * overflows). Alignment 0 is left/top, 1 right/bottom, 2 centre; a text taller than the box
	 * starts at its top.
	 */
	public void drawText(final String text, int x, final int y, int w, final int h, final int hAlign, final int vAlign)
	{
		final Font font = target.getFont();
		final int lineHeight = font.getHeight();
		final int clipX = target.getClipX(), clipY = target.getClipY(), clipW = target.getClipWidth(), clipH = target.getClipHeight();
		target.clipRect(x, y, w, h);
		if (icon != null)
		{
			target.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
			x += icon.getWidth() + 2;
			w -= icon.getWidth() + 2;
			icon = null;
		}
		final Vector lines = wrap(text, font, w);
		final int textHeight = lines.size() * lineHeight;
		int top = y;
		if (textHeight < h)
		{
			top += vAlign == 1 ? h - textHeight : (vAlign == 2 ? (h - textHeight) / 2 : 0);
		}
		for (int i = 0; i < lines.size(); i++, top += lineHeight)
		{
			final String line = (String) lines.elementAt(i);
			final int space = w - font.stringWidth(line);
			final int left = x + (hAlign == 1 ? space : (hAlign == 2 ? space / 2 : 0));
			target.drawString(line, left, top, Graphics.TOP | Graphics.LEFT);
		}
		target.setClip(clipX, clipY, clipW, clipH);
	}

	private static Vector wrap(final String text, final Font font, final int width)
	{
		final Vector lines = new Vector();
		int start = 0;
		while (start <= text.length())
		{
			int end = text.indexOf('\n', start);
			if (end == -1)
			{
				end = text.length();
			}
			String rest = text.substring(start, end);
			while (font.stringWidth(rest) > width)
			{
				int cut = rest.lastIndexOf(' ');
				while (cut > 0 && font.stringWidth(rest.substring(0, cut)) > width)
				{
					cut = rest.lastIndexOf(' ', cut - 1);
				}
				int skip = 1;
				if (cut <= 0)
				{
					// a word wider than the box is broken where it overflows
					for (cut = 1, skip = 0; cut < rest.length() && font.stringWidth(rest.substring(0, cut + 1)) <= width; cut++)
					{
					}
				}
				lines.addElement(rest.substring(0, cut));
				rest = rest.substring(cut + skip);
			}
			lines.addElement(rest);
			start = end + 1;
		}
		return lines;
	}
}
