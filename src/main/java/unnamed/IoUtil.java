/*
 * Stream and text helpers for loading pages and resources: readResource opens a class resource,
 * hands it to readFully and closes it through closeQuietly whatever happens, while split and
 * isEmpty work on plain strings.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/** Stream and string helpers. */
public final class IoUtil
{
	public static boolean isEmpty(final String s)
	{
		return s == null || s.length() == 0;
	}

	public static void closeQuietly(final InputStream in)
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (final IOException ignored)
			{
			}
		}
	}

	/** The parts of s between the separators, empty ones kept. */
	public static String[] split(final String s, final String sep)
	{
		final Vector parts = new Vector();
		int start = 0, end;
		// Each match adds the text before it and moves past the whole separator, so "a,,b" split
		// on "," gives "a", "" and "b", and an empty s gives one empty part.
		while ((end = s.indexOf(sep, start)) != -1)
		{
			parts.addElement(s.substring(start, end));
			start = end + sep.length();
		}
		parts.addElement(s.substring(start));
		final String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** All bytes of base's resource; null when it is missing. */
	public static byte[] readResource(final String name, final Class base)
	{
		final InputStream in = base.getResourceAsStream(name);
		if (in == null)
		{
			return null;
		}
		try
		{
			return readFully(in, 0);
		}
		catch (final IOException e)
		{
			return null;
		}
		finally
		{
			closeQuietly(in);
		}
	}

	/** Reads to the end, or limit bytes when limit is above 0. */
	public static byte[] readFully(final InputStream in, final int limit) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int n;
		// With a limit, each read asks only for what is left, so a limit of 1500 reads up to 1024
		// bytes, then up to 476, and stops.
		while ((limit <= 0 || out.size() < limit) && (n = in.read(buffer, 0, limit <= 0 ? buffer.length : Math.min(buffer.length, limit - out.size()))) != -1)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static String bytesToString(final byte[] b)
	{
		try
		{
			return new String(b, "UTF-8");
		}
		catch (final IOException e)
		{
			// A platform without UTF-8 throws UnsupportedEncodingException, an IOException, so the
			// text falls back to the default encoding.
			return new String(b);
		}
	}
}
