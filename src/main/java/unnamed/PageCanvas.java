/*
 * Shows a title bar and the text of one fetched page, scrolled line by line with keys, and fetches
 * pages on a thread of their own. load stores the address, shows a loading message and starts a
 * thread that runs fetch and hands the result to show, clearing the loading flag only after that.
 * fetch answers from ResourceCache category 3 when it holds the address, and otherwise sends a
 * request shaped by HandlerUI's address and header rules and caches the body. drawContent cuts the
 * text at the scroll line on every paint.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** The main screen: a title and the page loaded through the settings' proxy rules. */
public final class PageCanvas extends GameCanvas implements CommandListener
{
	/** How long a loaded page is kept in the cache, in milliseconds. */
	public static final long PAGE_TTL = 300000L;

	private final TextItem title = new TextItem();
	private final TextItem page = new TextItem();
	private final TextBox addressBox = new TextBox("Address", "", 300, TextField.URL);
	private final Command okCommand = new Command("OK", Command.OK, 1);
	private String address = "";
	String text = "";
	/** The page's first shown line. */
	int scroll = 0;
	private volatile boolean loading = false;

	public PageCanvas()
	{
		setFullScreenMode(true);
		title.iconId = 1;
		addressBox.addCommand(okCommand);
		addressBox.addCommand(new Command("Cancel", Command.CANCEL, 2));
		addressBox.setCommandListener(this);
	}

	/** Settings were saved: later loads must go through them, not the cache. */
	public void changeSet()
	{
		// Category 3 is the one fetch stores pages in, so after this the next load of an address
		// already cached makes a new request under the new settings.
		ResourceCache.forceEvict(3);
		repaint();
	}

	public void startPoint()
	{
		Display.getDisplay(WebClient.midlet).setCurrent(this);
		// With no home page set, the screen opens on whatever text it already holds.
		if (!IoUtil.isEmpty(Settings.homePage))
		{
			load(Settings.homePage);
		}
	}

	/** True while a page is loading. */
	public boolean isLoading()
	{
		return loading;
	}

	/** A key held long: its action once more. */
	public void onKeyHeld(final int key)
	{
		onKeyDown(key);
	}

	public void onKeyDown(final int key)
	{
		if (key == Canvas.UP || key == '2')
		{
			scroll = Math.max(0, scroll - 1);
		}
		else if (key == Canvas.DOWN || key == '8')
		{
			// Keeps the last line at the top at most: for text "a\nb\nc", split into three parts,
			// scroll stops at 2.
			scroll = Math.min(scroll + 1, lineCount() - 1);
		}
		else if (key == Canvas.FIRE || key == '5')
		{
			addressBox.setString(address);
			Display.getDisplay(WebClient.midlet).setCurrent(addressBox);
		}
		else if (key == -6)
		{
			HandlerUI.instance.showMe();
		}
		else if (key == -7)
		{
			WebClient.midlet.notifyDestroyed();
		}
		repaint();
	}

	public void commandAction(final Command command, final Displayable displayable)
	{
		// OK and Cancel both come back to this screen; only OK starts a load.
		Display.getDisplay(WebClient.midlet).setCurrent(this);
		if (command == okCommand)
		{
			load(addressBox.getString());
		}
	}

	/** Loads the address on a thread of its own. */
	public void load(final String url)
	{
		address = url;
		// Set before the thread starts, so a caller polling isLoading right after load cannot see
		// false before fetch has run.
		loading = true;
		show("Loading " + url);
		new Thread()
		{
			public void run()
			{
				show(fetch(url));
				// Cleared after show, so when isLoading turns false the text already holds the
				// result.
				loading = false;
			}
		}.start();
	}

	/** The page's text: from the cache, or the response code and body of a new request. */
	private String fetch(final String url)
	{
		// The cache key is the address's String hash code boxed as a Long; a hit is marked in the
		// text with "(cache)".
		final Long key = new Long(url.hashCode());
		final Object[] entry = ResourceCache.getEntry(key);
		if (entry != null)
		{
			ResourceCache.release(key);
			return "(cache)\n" + IoUtil.bytesToString((byte[]) entry[0]);
		}
		ResourceCache.sequence++;
		HttpConnection connection = null;
		InputStream in = null;
		try
		{
			// QueryTheUrl rewrites the address by the filter, port, query and proxy settings, and
			// Request adds the proxy headers; User-Agent is set after them.
			connection = (HttpConnection) Connector.open(HandlerUI.QueryTheUrl(url));
			HandlerUI.Request(connection);
			final String agent = userAgent();
			if (!IoUtil.isEmpty(agent))
			{
				connection.setRequestProperty("User-Agent", agent);
			}
			final int code = connection.getResponseCode();
			byte[] body = new byte[0];
			// A missing or unreadable body leaves an empty one, so the status line is still shown.
			try
			{
				in = connection.openInputStream();
				body = IoUtil.readFully(in, Settings.readLimit);
			}
			catch (final Exception noBody)
			{
			}
			if (ResourceCache.canCache(3, body))
			{
				ResourceCache.cacheEntry(3, key, body, PAGE_TTL, HandlerUI.instance.HTTPCheck(url, 1));
			}
			return code + " " + connection.getResponseMessage() + "\n" + IoUtil.bytesToString(body);
		}
		catch (final Exception e)
		{
			return "Error\n" + e;
		}
		finally
		{
			IoUtil.closeQuietly(in);
			try
			{
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (final Exception ignored)
			{
			}
		}
	}

	/** UserAgent 0 is the Custom UA text, n the built-in agent n. */
	private static String userAgent()
	{
		// Example: Handler[7] of "2" picks UA[1]; "0" takes the custom text in Handler[8].
		final int choice = Integer.parseInt(HandlerUI.Handler[7]);
		return choice == 0 ? HandlerUI.Handler[8] : HandlerUI.UA[choice - 1];
	}

	private void show(final String pageText)
	{
		text = pageText;
		// Every new text starts at its first line.
		scroll = 0;
		repaint();
	}

	private int lineCount()
	{
		return IoUtil.split(text, "\n").length;
	}

	public void paint(final Graphics g)
	{
		// Clears the whole screen to white before the superclass paint runs.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paint(g);
	}

	public void drawContent(final Painter painter)
	{
		final int titleHeight = 24;
		title.label = Resources.headerText;
		title.setBounds(0, 0, getWidth(), titleHeight);
		String shown = text;
		// Drops one line per scroll step by cutting after the first newline, stopping early if
		// lines run out; for "a\nb\nc" and scroll 1 the page shows "b\nc".
		for (int i = 0; i < scroll && shown.indexOf('\n') != -1; i++)
		{
			shown = shown.substring(shown.indexOf('\n') + 1);
		}
		page.label = shown;
		page.setBounds(0, titleHeight, getWidth(), getHeight() - titleHeight);
		draw(painter, title);
		draw(painter, page);
	}

	private static void draw(final Painter painter, final Component component)
	{
		// Each component's colour is set just before it draws, so one component's colour never
		// carries into the next.
		painter.setColor(component.getColor());
		component.drawContent(painter);
	}
}
