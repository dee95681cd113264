/*
 * Drives the real MIDlet in the headless emulator against a local HTTP server on a free loopback
 * port, which records each request's URI and headers and answers with a fixed two-line body. The
 * tests check that settings shape requests, that the page cache and its eviction work, that keys
 * are translated and held keys repeat, and that key 9 writes a screenshot. They share
 * WebClient.pageCanvas and HandlerUI's static settings.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import cn.uc.application.app.WebClient;

public class PageTest
{
	static final Vector requests = new Vector();
	static int port;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The server's header map spells names as "X-online-host" and "User-agent"; the
			// TreeMap sorts them into one string.
			requests.addElement(exchange.getRequestURI() + " " + new java.util.TreeMap<>(exchange.getRequestHeaders()));
			byte[] body = "hello\nsecond line".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		port = server.getAddress().getPort();
	}

	static String load(String address) throws Exception
	{
		PageCanvas page = WebClient.pageCanvas;
		page.load(address);
		// waitFor gives up after about five seconds without failing, so a slow load shows up in
		// the asserts.
		Phone.waitFor(() -> !page.isLoading());
		return page.text;
	}

	@Test
	public void pageGoesThroughProxySettingsAndCache() throws Exception
	{
		HandlerUI ui = HandlerUI.instance;
		// Pairs each value with an item index; the agent choice "2" is why the request carries
		// UA[1].
		String[] changes = { "1", "127.0.0.1:" + port, "user", "pass", "2", "/m", "?b" };
		int[] items = { 19, 20, 21, 22, 7, 14, 15 };
		for (int i = 0; i < items.length; i++)
		{
			ui.AddChanges(changes[i], items[i]);
		}
		ui.keyPressed(-6);
		// The page screen must be current before the requests are cleared and counted.
		Phone.waitFor(() -> Display.getDisplay(WebClient.midlet).getCurrent() == WebClient.pageCanvas);
		assertSame(WebClient.pageCanvas, Display.getDisplay(WebClient.midlet).getCurrent());
		requests.removeAllElements();

		assertEquals("200 OK\nhello\nsecond line", load("http://example.test/p"));
		String request = (String) requests.elementAt(0);
		// The connection goes to the proxy address, so the path shows the "/m" prefix and "?b"
		// suffix and the real host travels in X-online-host.
		assertTrue(request, request.startsWith("/m/p?b "));
		assertTrue(request, request.contains("X-online-host=[example.test]"));
		// "dXNlcjpwYXNz" is the Base64 of "user:pass".
		assertTrue(request, request.contains("Proxy-authorization=[Basic dXNlcjpwYXNz]"));
		assertTrue(request, request.contains("User-agent=[" + HandlerUI.UA[1] + "]"));

		assertTrue(load("http://example.test/p").startsWith("(cache)\nhello"));
		// The cached second load sent no request.
		assertEquals(1, requests.size());
		WebClient.midlet.changeSet();
		load("http://example.test/p");
		assertEquals(2, requests.size());

		HandlerUI.ProxyType = 0;
		// Nothing is expected to listen on loopback port 1, so the load ends in the error text.
		assertTrue(load("http://127.0.0.1:1/").startsWith("Error\n"));
	}

	@Test
	public void keysAreTranslatedBeforeOnKeyDown()
	{
		final Vector codes = new Vector();
		GameCanvas canvas = new GameCanvas()
		{
			public void onKeyDown(int keyCode)
			{
				codes.addElement(new Integer(keyCode));
			}
		};
		// -1 and -5 become UP and FIRE; -6, 50 and 'a' reach onKeyDown unchanged.
		int[] keys = { -1, -5, -6, 50, 'a' };
		for (int i = 0; i < keys.length; i++)
		{
			canvas.keyPressed(keys[i]);
			canvas.keyReleased(keys[i]);
		}
		assertEquals("[" + Canvas.UP + ", " + Canvas.FIRE + ", -6, 50, 97]", codes.toString());
	}

	@Test
	public void heldKeyRepeatsOnceAfterTimerOnly() throws Exception
	{
		PageCanvas page = WebClient.pageCanvas;
		page.text = "a\nb\nc\nd\ne";
		page.scroll = 0;
		page.keyPressed(-2);
		assertEquals(1, page.scroll);
		// Held past the hold time, the key adds one more step; a short press adds one step only,
		// even after waiting.
		Thread.sleep(1100);
		page.keyReleased(-2);
		assertEquals(2, page.scroll);
		page.keyPressed(-2);
		page.keyReleased(-2);
		Thread.sleep(1100);
		assertEquals(3, page.scroll);
	}

	@Test
	public void key9SavesScreenshotOfNextPaint() throws Exception
	{
		PageCanvas page = WebClient.pageCanvas;
		String[] values = { "1", "file:///shots/", "1", "0" };
		for (int i = 0; i < 4; i++)
		{
			HandlerUI.Handler[i + 2] = values[i];
		}
		Display.getDisplay(WebClient.midlet).setCurrent(page);
		Phone.waitFor(() -> page.isShown());
		File[] before = Phone.SHOTS.listFiles();
		page.keyPressed(57);
		page.keyReleased(57);
		Phone.waitFor(() -> Phone.SHOTS.listFiles().length > before.length);
		File[] after = Phone.SHOTS.listFiles();
		assertEquals(before.length + 1, after.length);
		// Reading it back with ImageIO checks it is a valid image of the screen's size.
		java.awt.image.BufferedImage shot = ImageIO.read(newest(after));
		assertEquals(page.getWidth(), shot.getWidth());
		assertEquals(page.getHeight(), shot.getHeight());
	}

	static File newest(File[] files)
	{
		// File names are "Screen" plus milliseconds, so the greatest name is the newest while the
		// millisecond counts have equal length.
		File newest = files[0];
		for (int i = 1; i < files.length; i++)
		{
			if (files[i].getName().compareTo(newest.getName()) > 0)
			{
				newest = files[i];
			}
		}
		return newest;
	}
}
