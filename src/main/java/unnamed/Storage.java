package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** Record stores, the saved settings table and the pack's chunks. */
public final class Storage
{
	/** Record store names: 2 holds the saved settings table, 26 the stored resource pack. */
	public static final String[] keys = new String[27];
	public static String homePage = null;
	public static Vector pendingList = null;
	/** The saved settings table as last loaded. */
	private static Hashtable table = new Hashtable();

	static
	{
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = "wc" + i;
		}
	}

	/** The first record of the store; null when there is none. */
	public static byte[] readData(final String key)
	{
		if (!hasEntry(key))
		{
			return null;
		}
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(key, false);
			return store.getNumRecords() > 0 ? store.getRecord(1) : null;
		}
		catch (final Exception e)
		{
			return null;
		}
		finally
		{
			close(store);
		}
	}

	/** Stores data as the store's first record, or as another record when replace is false. */
	public static boolean writeData(final String key, final byte[] data, final boolean replace)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(key, true);
			if (replace && store.getNumRecords() > 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
			return true;
		}
		catch (final Exception e)
		{
			return false;
		}
		finally
		{
			close(store);
		}
	}

	public static boolean hasEntry(final String key)
	{
		final String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (names[i].equals(key))
			{
				return true;
			}
		}
		return false;
	}

	private static void close(final RecordStore store)
	{
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (final Exception ignored)
		{
		}
	}

	/** Saves the table's String pairs under keys[2]. */
	public static boolean writeTable(final Hashtable data)
	{
		try
		{
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(data.size());
			for (final Enumeration e = data.keys(); e.hasMoreElements();)
			{
				final String name = (String) e.nextElement();
				out.writeUTF(name);
				out.writeUTF((String) data.get(name));
			}
			return writeData(keys[2], bytes.toByteArray(), true);
		}
		catch (final Exception e)
		{
			return false;
		}
	}

	/** Puts the saved pairs into data; false when nothing readable is saved. */
	public static boolean readTable(final Hashtable data)
	{
		final byte[] b = readData(keys[2]);
		if (b == null)
		{
			return false;
		}
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		try
		{
			for (int n = in.readInt(); n > 0; n--)
			{
				data.put(in.readUTF(), in.readUTF());
			}
			return true;
		}
		catch (final Exception e)
		{
			return false;
		}
		finally
		{
			IoUtil.closeQuietly(in);
		}
	}

	public static void load()
	{
		final Hashtable loaded = new Hashtable();
		readTable(loaded);
		table = loaded;
	}

	/** The saved value of the item, else the pack's default; 0 when neither is a number. */
	public static int getValue(final int id)
	{
		try
		{
			final String saved = id < Resources.itemNames.length ? (String) table.get(Resources.itemNames[id]) : null;
			return Integer.parseInt((saved != null ? saved : Resources.itemValues[id]).trim());
		}
		catch (final Exception e)
		{
			return 0;
		}
	}

	public static boolean isSet(final int id)
	{
		return getValue(id) != 0;
	}

	/** The place of the pack's label in its language list; -1 when absent. */
	public static int getIndex()
	{
		final String[] langs = ResourceCache.getLangList();
		for (int i = 0; langs != null && i < langs.length; i++)
		{
			if (langs[i].equals(ResourceCache.label))
			{
				return i;
			}
		}
		return -1;
	}

	/** The pack's chunk of that name as a page; null when absent. */
	public static Alert loadPage(final String key)
	{
		final byte[] b = (byte[]) ResourceCache.chunks.get(key);
		return b == null ? null : new Alert(b);
	}

	/** The image in the chunk named by the number; null when absent or unreadable. */
	public static Image loadImage(final int id)
	{
		final byte[] b = Resources.readAll(loadPage(String.valueOf(id)));
		try
		{
			return b == null ? null : Image.createImage(b, 0, b.length);
		}
		catch (final Exception e)
		{
			return null;
		}
	}
}
