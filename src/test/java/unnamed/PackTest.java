/*
 * Builds resource packs in memory and checks what ResourceCache.parseData, saveData and load set
 * in Resources, Settings and the cache's values and strings. It also sends a Hashtable through
 * saveTable and restoreTable and into Storage.load. The emulator is started once so record stores
 * exist. After every test, builtInPack deletes the stored pack and reloads the built-in one, so
 * each test starts from the same resources and a null home page.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The resource pack, its string table and the storage facade. */
public class PackTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	@After
	public void builtInPack() throws Exception
	{
		// Storage.keys[26] names the record store that saveData fills; once it is deleted, load()
		// succeeds again with the built-in pack.
		if (Storage.hasEntry(Storage.keys[26]))
		{
			RecordStore.deleteRecordStore(Storage.keys[26]);
		}
		assertTrue(ResourceCache.load());
		Settings.homePage = null;
	}

	/** A pack: config with the given header text and home page, a chunk "lange_list", a section of type 9, label "de". */
	static byte[] pack(String header, String home, boolean charArray) throws Exception
	{
		// The table has 427 strings. Only 420 (home page), 423 ("77", read back as readLimit), 424
		// ("5,0", seen as getValue(0) 5 and isSet(1) false), 425 and 426 (header text) have
		// content; the rest are empty.
		String[] strings = new String[427];
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < strings.length; i++)
		{
			strings[i] = i == 420 ? home : i == 423 ? "77" : i == 424 ? "5,0" : i == 425 ? "a,b" : i == 426 ? header : "";
			all.append(strings[i]);
		}
		ByteArrayOutputStream cfgBytes = new ByteArrayOutputStream();
		DataOutputStream cfg = new DataOutputStream(cfgBytes);
		// The config body holds the string count, then a flag byte choosing UTF or char-array
		// text, then the joined text, then one short length per string. These lengths cut the text
		// back apart; for example, "Head" is the final 4 characters.
		cfg.writeInt(strings.length);
		cfg.writeByte(charArray ? 1 : 0);
		if (charArray)
		{
			cfg.writeInt(all.length());
			cfg.writeChars(all.toString());
		}
		else
		{
			cfg.writeUTF(all.toString());
		}
		for (int i = 0; i < strings.length; i++)
		{
			cfg.writeShort(strings[i].length());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("pack");
		out.writeByte(1);
		out.writeByte(0);
		out.writeByte(4);
		out.writeUTF("x");
		out.writeByte(0);
		out.writeInt(cfgBytes.size());
		out.write(cfgBytes.toByteArray());
		// This section has type byte 9 and a 3-byte body; parsing must step over it and still
		// reach the sections after it.
		out.writeByte(9);
		out.writeInt(3);
		out.write(new byte[3]);
		// Type 1 holds one named chunk, "lange_list", whose 5-byte body is "en,de".
		out.writeByte(1);
		out.writeInt(0);
		out.writeShort(1);
		out.writeUTF("lange_list");
		out.writeInt(5);
		out.write("en,de".getBytes());
		// Type 2 carries the label "de"; after parsing, getIndex() returns 1, which is where "de"
		// sits in "en,de".
		out.writeByte(2);
		out.writeInt(0);
		out.writeUTF("de");
		return bytes.toByteArray();
	}

	@Test
	public void parseDataReadsEverySectionAndSkipsUnknownOnes() throws Exception
	{
		Settings.homePage = null;
		// When the second argument is true, the header and read limit are applied but homePage
		// stays null; the call with false below does set the home page.
		assertTrue(ResourceCache.parseData(pack("Head", "http://home/", false), true));
		assertEquals("Head", Resources.headerText);
		assertNull(Settings.homePage);
		assertEquals(77, Settings.readLimit);
		assertEquals(1, ResourceCache.getIndex());
		assertEquals(5, ResourceCache.getValue(0));
		assertFalse(ResourceCache.isSet(1));
		// The char-array text form gives the same table, checked here through getString.
		assertTrue(ResourceCache.parseData(pack("Chars", "http://home/", true), false));
		assertEquals("Chars", ResourceCache.getString(426));
		assertEquals("http://home/", Settings.homePage);
		assertEquals("77", ResourceCache.getString(423));
	}

	@Test
	public void truncatedPackFailsKeepingWhatWasRead() throws Exception
	{
		byte[] whole = pack("Cut", "", false);
		// Cutting off the last 4 bytes removes the "de" label. Parsing then fails, but the header
		// from the config section, which was read first, is still applied.
		byte[] cut = new byte[whole.length - 4];
		System.arraycopy(whole, 0, cut, 0, cut.length);
		assertFalse(ResourceCache.parseData(cut, true));
		assertEquals("Cut", Resources.headerText);
	}

	@Test
	public void storedPackWinsAndBrokenOneFailsLoad() throws Exception
	{
		// A saved pack wins over the built-in one on load; a 2-byte record that cannot be parsed
		// makes load return false.
		ResourceCache.saveData(pack("Stored", "http://home/", false));
		assertTrue(ResourceCache.load());
		assertEquals("Stored", Resources.headerText);
		assertEquals("http://home/", Settings.homePage);
		ResourceCache.saveData(new byte[] { 1, 2 });
		assertFalse(ResourceCache.load());
	}

	@Test
	public void savedTableComesBackAndOverridesDefaults() throws Exception
	{
		// Before any table is saved, value 0 is 1.
		assertEquals(1, ResourceCache.getValue(0));
		Hashtable table = new Hashtable();
		table.put("cache", "0");
		table.put("lang", "3");
		// After Storage.load, the saved pairs show up as isSet(0) false and getValue(1) equal to
		// 3, while value 7 reads 0.
		assertTrue(ResourceCache.saveTable(table));
		assertTrue(ResourceCache.isReady());
		Hashtable back = new Hashtable();
		assertTrue(ResourceCache.restoreTable(back));
		assertEquals(table, back);
		Storage.load();
		assertFalse(ResourceCache.isSet(0));
		assertEquals(3, ResourceCache.getValue(1));
		assertEquals(0, ResourceCache.getValue(7));
		// Deleting the Storage.keys[2] store and loading again brings the defaults back for later
		// tests.
		RecordStore.deleteRecordStore(Storage.keys[2]);
		Storage.load();
	}
}
