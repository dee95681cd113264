/*
 * Calls HandlerUI.QueryTheUrl, EncodeLogin and HTTPCheck directly with settings written into
 * Handler slots, checking how addresses are rewritten and headers built. Each test starts from
 * cleared slots 13 to 22 and proxy type 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The address and header rules of HandlerUI. */
public class RulesTest
{
	HandlerUI ui;

	@Before
	public void plainSettings() throws Exception
	{
		Phone.start();
		ui = HandlerUI.instance;
		for (int i = 13; i <= 22; i++)
		{
			// Slots 18 and 19 take "0" and the others empty text.
			HandlerUI.Handler[i] = i == 18 || i == 19 ? "0" : "";
		}
		HandlerUI.ProxyType = 0;
	}

	@Test
	public void filterRulesReplaceWordsForMatchingHosts()
	{
		HandlerUI.Handler[16] = "Other.org(foo\\x)example.com=(foo bar\\one two)";
		assertEquals("http://example.com/one/two", HandlerUI.QueryTheUrl("http://example.com/foo/bar"));
		assertEquals("http://www.example.com/foo", HandlerUI.QueryTheUrl("http://www.example.com/foo"));
		// "*" matches any host, and an empty replacement deletes the word; "ample" matches as part
		// of a host.
		HandlerUI.Handler[16] = "*(foo\\)";
		assertEquals("http://a.b/x", HandlerUI.QueryTheUrl("http://a.b/foox"));
		HandlerUI.Handler[16] = "ample(foo\\y)";
		assertEquals("http://example.com/y", HandlerUI.QueryTheUrl("http://example.com/foo"));
	}

	@Test
	public void portsAreRemovedThenAdded()
	{
		// With slot 18 at "1" the port is stripped; slot 17 then adds its own, even to an address
		// with none.
		HandlerUI.Handler[18] = "1";
		assertEquals("http://h/x", HandlerUI.QueryTheUrl("http://h:81/x"));
		assertEquals("http://h", HandlerUI.QueryTheUrl("http://h:81"));
		HandlerUI.Handler[17] = "8080";
		assertEquals("http://h:8080/x", HandlerUI.QueryTheUrl("http://h:81/x"));
		HandlerUI.Handler[18] = "0";
		assertEquals("http://h:81/x", HandlerUI.QueryTheUrl("http://h:81/x"));
		assertEquals("http://h:8080", HandlerUI.QueryTheUrl("http://h"));
	}

	@Test
	public void proxyTypeDecidesHostReplacementAndHeaderValue()
	{
		HandlerUI.Handler[20] = "proxy:3128";
		HandlerUI.ProxyType = 1;
		// Type 1 swaps in the proxy host and keeps the real host for the header; type 3 keeps the
		// address and puts the proxy in the header; type 0 empties it.
		assertEquals("http://proxy:3128/x?q", HandlerUI.QueryTheUrl("http://site.org/x?q"));
		assertEquals("site.org", HandlerUI.XOnlineHandler);
		HandlerUI.ProxyType = 3;
		assertEquals("http://site.org/x", HandlerUI.QueryTheUrl("http://site.org/x"));
		assertEquals("proxy:3128", HandlerUI.XOnlineHandler);
		HandlerUI.ProxyType = 0;
		HandlerUI.QueryTheUrl("http://site.org/x");
		assertEquals("", HandlerUI.XOnlineHandler);
	}

	@Test
	public void queriesWrapHostAndPath()
	{
		HandlerUI.Handler[13] = "f.";
		HandlerUI.Handler[14] = "/m";
		HandlerUI.Handler[15] = "&b";
		// Slot 13 goes before the host, 14 before the path and 15 after the query, even when the
		// address has no path.
		assertEquals("http://f.site.org/m/x?a&b", HandlerUI.QueryTheUrl("http://site.org/x?a"));
		assertEquals("http://f.site.org/m&b", HandlerUI.QueryTheUrl("http://site.org"));
	}

	@Test
	public void loginIsBase64WithPadding()
	{
		// The count sets how many bytes are encoded: 4 bytes end in "==", 3 in none, 2 in "=".
		assertEquals("dXNlcjpwYXNz", new String(ui.EncodeLogin("user:pass".getBytes(), 9)));
		assertEquals("dTpwYQ==", new String(ui.EncodeLogin("u:pa".getBytes(), 4)));
		assertEquals("dTpw", new String(ui.EncodeLogin("u:p".getBytes(), 3)));
		assertEquals("dTo=", new String(ui.EncodeLogin("u:".getBytes(), 2)));
		// No user gives an empty header; user "u" with an empty password encodes "u:".
		assertEquals("", ui.HTTPCheck("", 2));
		HandlerUI.Handler[21] = "u";
		assertEquals("Basic dTo=", ui.HTTPCheck("", 2));
	}
}
