/*
 * Checks ResourceCache's expiry, hit limit, eviction levels, tag search and size rules by calling
 * its static methods and then reading its entries map and currentBytes directly. The cache state
 * is static and shared by every test, so empty() resets it before each one.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** ResourceCache's entry rules. */
public class CacheTest
{
	static final Long A = new Long(1), B = new Long(2);

	@Before
	public void empty()
	{
		// Both the map and the byte counter are reset, because later assertions compare
		// currentBytes against absolute values such as 10 and 0.
		ResourceCache.entries.clear();
		ResourceCache.currentBytes = 0;
	}

	@Test
	public void expiredUntaggedEntryIsDroppedOnRead() throws Exception
	{
		// A and B both expire after 1 ms, but only B has a tag; after the sleep, reading shows
		// that only the untagged entry is dropped.
		ResourceCache.cacheEntry(3, A, new byte[10], 1, null);
		ResourceCache.cacheEntry(3, B, new byte[10], 1, "host");
		Thread.sleep(5);
		assertNull(ResourceCache.getEntry(A));
		assertNotNull(ResourceCache.getEntry(B));
		// Only B's 10 bytes are still counted, so dropping A on read also subtracted its size from
		// the total.
		assertEquals(10, ResourceCache.currentBytes);
		// With a lifetime of 0, getEntry never returns the entry, even right after it is stored.
		ResourceCache.cacheEntry(3, A, new byte[10], 0, null);
		assertNull(ResourceCache.getEntry(A));
	}

	@Test
	public void untaggedEntryServesTwentyOneHits()
	{
		// The lifetime is long, yet the untagged entry is returned 21 times and the 22nd read
		// finds nothing, so a hit count limits it as well as time.
		ResourceCache.cacheEntry(3, A, new byte[1], 60000, null);
		for (int i = 0; i < 21; i++)
		{
			assertNotNull(ResourceCache.getEntry(A));
		}
		assertNull(ResourceCache.getEntry(A));
	}

	@Test
	public void hitIsProtectedFromEvictionUntilReleased()
	{
		// The single read of this tagged entry counts as a hit that keeps it out of forceEvict(3)
		// until release(A) is called.
		ResourceCache.cacheEntry(3, A, new byte[1], 60000, "h");
		ResourceCache.getEntry(A);
		ResourceCache.forceEvict(3);
		assertTrue(ResourceCache.entries.containsKey(A));
		ResourceCache.release(A);
		ResourceCache.forceEvict(3);
		assertFalse(ResourceCache.entries.containsKey(A));
		// Evicting the entry also removes its byte from the total, which brings it back to 0.
		assertEquals(0, ResourceCache.currentBytes);
	}

	@Test
	public void evictionLevelsPickTheirEntries() throws Exception
	{
		// A is large and long-lived, while B is small and expires during the sleep; level 0
		// removes only B, leaving the key set "[1]".
		ResourceCache.cacheEntry(3, A, new byte[3000], 60000, "h");
		ResourceCache.cacheEntry(3, B, new byte[100], 1, "h");
		Thread.sleep(5);
		ResourceCache.forceEvict(0);
		assertEquals("[1]", ResourceCache.entries.keySet().toString());
		// B is added again with a long lifetime; level 2 then removes the older, 3000-byte A and
		// keeps B.
		ResourceCache.cacheEntry(3, B, new byte[100], 60000, "h");
		ResourceCache.forceEvict(2);
		assertEquals("[2]", ResourceCache.entries.keySet().toString());
		// With maxEntries at 1, adding A pushes B out, so only A remains; the limit is set back to
		// 50 before the assertion.
		ResourceCache.maxEntries = 1;
		ResourceCache.cacheEntry(3, A, new byte[100], 60000, "h");
		ResourceCache.maxEntries = 50;
		assertEquals("[1]", ResourceCache.entries.keySet().toString());
	}

	@Test
	public void keysAreFoundByTagInsideTheText() throws Exception
	{
		// A matches because its tag "ab" occurs inside "xaby". B has the same tag but has expired,
		// and key 3's tag "zz" does not occur, so neither is returned.
		ResourceCache.cacheEntry(3, A, new byte[1], 60000, "ab");
		ResourceCache.cacheEntry(3, B, new byte[1], 1, "ab");
		ResourceCache.cacheEntry(3, new Long(3), new byte[1], 60000, "zz");
		Thread.sleep(5);
		long[] keys = ResourceCache.findKeysContaining("xaby");
		assertEquals(1, keys.length);
		assertEquals(1, keys[0]);
		// An empty query gives an empty array, not every key.
		assertEquals(0, ResourceCache.findKeysContaining("").length);
	}

	@Test
	public void onlyKnownKindsWithinTheirLimitsAreCached()
	{
		// Kind 3 accepts 100000 bytes and kind 1 accepts at most 4095. Empty data, the unknown
		// kind 5 and null data are all refused.
		assertTrue(ResourceCache.canCache(3, new byte[100000]));
		assertTrue(ResourceCache.canCache(1, new byte[4095]));
		assertFalse(ResourceCache.canCache(1, new byte[4096]));
		assertFalse(ResourceCache.canCache(3, new byte[0]));
		assertFalse(ResourceCache.canCache(5, new byte[1]));
		assertFalse(ResourceCache.canCache(3, null));
	}
}
