/*
 * Keeps two kinds of static state: an in-memory byte cache keyed by Long, and the string table,
 * chunks and label read from a resource package. load() picks the stored package or the built-in
 * /r.pk and parseData dispatches its sections; a type 0 section loads the string table through
 * readStrings, after which getString at fixed indices fills Settings and Resources. Cache writes
 * go cacheEntry, evictOldest, storeEntry, putEntry, with currentBytes tracking stored data
 * lengths, and getEntry protects a hit until release clears it. The other public methods forward
 * to Storage.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 资源缓存管理器，兼管资源包中的字符串表、数据块与标签。缓存默认上限 51200 字节 / 50 条；
 * getEntry() 命中的条目带保护标记，release() 释放后才可被淘汰。淘汰按级别进行：
 * 0（过期条目）→ 1（低分条目）→ 2（>2 KB 条目）→ 3（全部）。
 */
public final class ResourceCache
{

    /** 最大缓存容量（字节）。 */
    public static int maxBytes = 51200;
    /** 当前已缓存的字节数。 */
    public static int currentBytes = 0;
    /** 最大条目数。 */
    public static byte maxEntries = 50;
    /** 缓存条目表。每条目存储为 Object[4]：{数据字节, 元信息, 域标签, 保护标记}。 */
    public static Hashtable entries = new Hashtable();
    /** 序列号，写入条目元信息的高位，用作评分。 */
    public static short sequence = 0;
    /** 资源包中按名称存放的数据块。 */
    public static Hashtable chunks = new Hashtable();
    /** 资源包中读取的标签字符串。 */
    public static String label = null;

    private ResourceCache()
    {
    }

    private static String stringData;
    /**
     * Prefix sums of the entry lengths, one element longer than the entry count, so entry i spans
     * charOffsets[i] to charOffsets[i + 1] in stringData.
     */
    private static int[] charOffsets;
    private static String[] stringCache;

    /** 读取字符串表：条目数、字符数据（UTF 或字符数组）、各条目长度。 */
    private static boolean readStrings(final InputStream input)
    {
        if (input != null)
        {
            DataInputStream din = null;
            try
            {
                din = new DataInputStream(input);

                final int count;
                if ((count = din.readInt()) <= 0)
                {
                    return false;
                }

                String data;
                final int byteLen = din.readByte();
                // A zero byte means the text is one readUTF string, which caps it at 65535 encoded
                // bytes; any other value means an int character count followed by that many chars.
                if (byteLen == 0)
                {

                    data = din.readUTF();
                }
                else
                {

                    final char[] chars = new char[din.readInt()];
                    for (int i = 0; i < chars.length; i++)
                    {
                        chars[i] = din.readChar();
                    }
                    data = new String(chars);
                }
                stringData = data;

                charOffsets = new int[count + 1];
                // Running total: lengths 3 and 5 give offsets 0, 3, 8, so entry 1 is characters 3
                // to 8.
                for (int i = 0, pos = 0; i < count; i++)
                {
                    charOffsets[i + 1] = (pos += din.readShort());
                }

                // Strings are cut lazily by getString; this fresh array drops any cached from an
                // earlier table.
                stringCache = new String[count];
                return true;
            }
            catch (final IOException ignored)
            {

            }
            finally
            {
                // Both streams are closed whether reading succeeded, threw or returned false
                // early.
                IoUtil.closeQuietly(din);
                IoUtil.closeQuietly(input);
            }
        }
        return false;
    }

    public static String getString(final int index)
    {
        // Requires a successful readStrings and an index from 0 to count - 1; each substring is
        // built once and then reused.
        if (stringCache[index] == null)
        {
            stringCache[index] = stringData.substring(charOffsets[index], charOffsets[index + 1]);
        }
        return stringCache[index];
    }

    public static synchronized Alert loadPage(final String key)
    {
        return Storage.loadPage(key);
    }

    public static synchronized boolean saveTable(final Hashtable data)
    {
        return Storage.writeTable(data);
    }

    public static synchronized boolean restoreTable(final Hashtable data)
    {
        return Storage.readTable(data);
    }

    public static synchronized boolean isReady()
    {
        return Storage.hasEntry(Storage.keys[2]);
    }

    public static boolean isSet(final int id)
    {
        return Storage.isSet(id);
    }

    public static int getValue(final int id)
    {
        return Storage.getValue(id);
    }

    public static int getIndex()
    {
        return Storage.getIndex();
    }

    public static final Image loadImage(final int id)
    {
        return Storage.loadImage(id);
    }

    /**
     * 缓存容量已满？currentBytes >= maxBytes 或 entries.size() >= maxEntries 时返回 true。
     */
    private static final boolean isFull()
    {
        return (currentBytes >= maxBytes) || (entries.size() >= maxEntries);
    }

    /**
     * 创建缓存条目。ttl <= 0 时只创建条目（无过期时间、无域标签），不放入缓存表；
     * 否则先按需淘汰旧条目，再创建并插入缓存表。
     *
     * @param kind      条目类型
     * @param key       条目键 (Long)
     * @param data      条目数据
     * @param ttl       保鲜时间（毫秒）
     * @param host      域标签字符串
     * @return Object[4]：{数据, 元信息, 域标签, 保护标记}
     */
    public static final Object[] cacheEntry(final int kind, final Object key, final byte[] data, final long ttl, final String host)
    {

        // With ttl 0 or less the entry only goes back to the caller: key and host are ignored and
        // nothing is evicted or counted.
        if (ttl <= 0)
        {
            return newEntry(kind, data, 0, null);
        }

        // Eviction runs before insertion and tests only fullness, not the size of data, so after
        // storing currentBytes can exceed maxBytes.
        evictOldest();
        return storeEntry(kind, key, data, ttl, host);
    }

    /** 按类型检查数据长度是否允许缓存：类型 1 需 <4096，类型 2 需 <6144，类型 6 需 <10240，类型 3、4 不限；长度为 0 一律拒绝。 */
    private static final boolean isAllowed(final int kind, final int dataLength)
    {
        return (dataLength != 0) && (((kind == 1) && (dataLength < 4096)) || ((kind == 2) && (dataLength < 6144)) || (kind == 3) || ((kind == 6) && (dataLength < 10240)) || (kind == 4));
    }

    /** 验证条目是否可以缓存：检查平台内存条件，且数据非空、长度符合类型限制。 */
    public static final boolean canCache(final int kind, final byte[] data)
    {
        // Example: kind 1 with 4095 bytes passes the length test and 4096 fails; kinds other than
        // 1, 2, 3, 4 and 6 are always refused.
        return (Platform.current().freeMemory >= 1000000L) && (Platform.current().totalMemory() >= 262144L) && (data != null) && isAllowed(kind, data.length);
    }

    /**
     * 容量不足时按级别淘汰条目：先执行 0 级，之后只要缓存仍满就逐级执行 1、2、3 级。
     */
    private static final void evictOldest()
    {

        int level = 0;

        // Trace: if the cache is still full after levels 0 and 1 but not after level 2, the loop
        // stops there; after level 3 it stops even when protected entries keep it full.
        for (evictEntries(level, false); isFull() && level != 3; evictEntries(++level, false))
        {
        }
    }

    /** 按指定级别强制淘汰缓存条目。 */
    public static final void forceEvict(final int level)
    {
        evictEntries(level, true);
    }

    /**
     * 按级别淘汰未受保护的缓存条目。Level 0：已过期，或无域标签且命中次数超过 20；
     * Level 1：评分不高于 medianScore()；Level 2：数据大于 2KB；Level 3：全部。
     * 非 0 级且非强制时，缓存一旦不再满即停止。
     *
     * @param level     淘汰级别（0/1/2/3）
     * @param force     true 时不因缓存未满而提前停止
     * @return 本次淘汰的条目数
     */
    private static int evictEntries(final int level, final boolean force)
    {
        int evicted = 0;
        final Enumeration enumeration = entries.keys();
        // The level 1 threshold is computed once per call, on the first unprotected entry, so
        // removals during the scan do not move it.
        int medianCache = -1;
        while (enumeration.hasMoreElements())
        {
            final Long cacheKey = (Long) enumeration.nextElement();
            final Object[] entry = (Object[]) entries.get(cacheKey);
            final long[] metadata = (long[]) entry[1];

            // Protected entries are skipped before the early-stop check, so only an unprotected
            // entry can end the scan.
            if ((Boolean) entry[3])
            {
                continue;
            }

            switch (level)
            {
                case 0:
                    // Low 8 bits of metadata[1] are the hit count that getEntry raises.
                    final byte hitCount = (byte) (metadata[1] & 255L);
                    if ((metadata[0] < System.currentTimeMillis()) || ((entry[2] == null) && (hitCount > 20)))
                    {
                        removeEntry(cacheKey);
                        ++evicted;
                    }
                    break;

                case 1:

                    if (medianCache == -1)
                    {
                        medianCache = medianScore();
                    }
                    // Bits 16 to 31 of metadata[1]: the sequence value stored at creation or at
                    // the last hit.
                    final short score = (short) ((metadata[1] >> 16) & 65535L);
                    if (score <= medianCache)
                    {
                        removeEntry(cacheKey);
                        ++evicted;
                    }
                    break;

                case 2:

                    if (((byte[]) entry[0]).length > 2048)
                    {
                        removeEntry(cacheKey);
                        ++evicted;
                    }
                    break;

                case 3:

                    removeEntry(cacheKey);
                    ++evicted;
                    break;
            }

            if ((!isFull()) && (level != 0) && (!force))
            {
                break;
            }
        }
        return evicted;
    }

    /**
     * 遍历所有 entries，取评分（元信息高 16 位）的最大值和最小值，返回两者的中点；中点为负时返回最小值。 */
    private static final int medianScore()
    {
        // Example: scores 4 and 10 with sequence 12 give max 10, min 4 and median 7, so level 1
        // evicts entries scoring 7 or less; with no entries the result is sequence + (0 -
        // sequence) / 2, e.g. 5 for sequence 10.
        short max = 0;
        short min = sequence;
        final Enumeration enumElems = entries.elements();
        while (enumElems.hasMoreElements())
        {
            final Object[] e = (Object[]) enumElems.nextElement();
            final long[] m = (long[]) e[1];
            final short score = (short) ((m[1] >> 16) & 65535L);
            if (max < score)
            {
                max = score;
            }
            if (min > score)
            {
                min = score;
            }
        }

        final int median = min + ((max - min) / 2);

        return median >= 0 ? median : min;
    }

    /**
     * 根据键获取缓存条目。有域标签，或未过期且命中次数不超过 20 时视为命中：
     * 命中次数加一（上限 126）、写入当前序列号并设置保护标记；否则移除该条目并返回 null。
     */
    public static final Object[] getEntry(final Object key)
    {
        if (key == null)
        {
            return null;
        }
        Object[] entry = (Object[]) entries.get(key);
        if (entry != null)
        {
            final long[] metadata = (long[]) entry[1];
            final byte hitCount = (byte) (metadata[1] & 255L);
            if ((entry[2] != null) || ((metadata[0] >= System.currentTimeMillis()) && (hitCount <= 20)))
            {
                // The cap holds the count at 126 so the byte cast never wraps: 126 plus one is
                // 127, and min brings it back to 126.
                metadata[1] = metadata[1] & ~255L | Math.min((byte) (hitCount + 1), 126);
                // Masking with 65535 keeps the hit count and kind, then the current sequence
                // replaces the score that level 1 eviction compares.
                metadata[1] = metadata[1] & 65535L | sequence << 16;
                // Until release is called with the same key, this entry survives every eviction
                // level, including forceEvict(3).
                entry[3] = new Boolean(true);
            }
            else
            {
                removeEntry(key);
                entry = null;
            }
        }
        return entry;
    }

    /** 从缓存中移除指定键的条目。用于 getEntry 过期清理和 evictEntries 淘汰。 */
    private static final void removeEntry(final Object cacheKey)
    {
        final Object[] entry = (Object[]) entries.remove(cacheKey);
        if (entry != null)
        {
            // Keeps currentBytes equal to the total data length of stored entries; an absent key
            // changes nothing.
            currentBytes -= ((byte[]) entry[0]).length;
        }
    }

    /** 快捷插入：创建条目并插入缓存表，返回创建的条目（保护标记=false）。 供 cacheEntry 的 TTL>0 路径使用。 */
    private static final Object[] storeEntry(final int kind, final Object cacheKey, final byte[] data, final long ttl, final String host)
    {
        final Object[] entry = newEntry(kind, data, ttl, host);
        putEntry(cacheKey, entry);
        return entry;
    }

    /** 将条目插入缓存表并追加数据长度到 currentBytes。校验 key 和 entry 非空且 Object[4] 完整。 */
    private static final boolean putEntry(final Object cacheKey, final Object[] entry)
    {
        if ((cacheKey == null) || (entry == null) || (entry.length < 4))
        {
            return false;
        }

        // Removing any previous entry under this key first stops a replacement from counting its
        // bytes twice.
        removeEntry(cacheKey);
        currentBytes += ((byte[]) entry[0]).length;
        entries.put(cacheKey, entry);
        return true;
    }

    /**
     * 创建新的缓存条目（Object[4]）。包含数据本体、metadata、域标签、保护标记。
     * metadata[0]=过期时间戳；metadata[1] 低 8 位为命中次数，8–15 位为 kind，16 位起为 sequence。 */
    private static Object[] newEntry(final int kind, final byte[] data, final long ttl, final String host)
    {

        // Example: kind 2 with sequence 5 gives metadata[1] = 512 | 327680 = 328192 with a hit
        // count of 0; expiry is the current time plus ttl.
        final long[] metadata = {
                System.currentTimeMillis() + ttl, (kind << 8) | (sequence << 16)
        };
        return new Object[]{data, metadata, host, new Boolean(false)};
    }

    /** 释放单个缓存条目的保护标记。getEntry() 命中后设为 true 防止淘汰；用完调用本方法释放。 */
    public static final void release(final Object cacheKey)
    {
        if (cacheKey == null)
        {
            return;
        }
        final Object[] entry = (Object[]) entries.get(cacheKey);
        if ((entry != null) && (entry.length > 3))
        {
            entry[3] = new Boolean(false);
        }
    }

    /**
     * 查找未过期、且域标签是 testString 子串的缓存条目键。
     */
    public static final long[] findKeysContaining(final String testString)
    {
        if (IoUtil.isEmpty(testString))
        {
            return new long[0];
        }
        // Sized for every key matching, then trimmed to the match count.
        final long[] matches = new long[entries.size()];
        int count = 0;
        final Enumeration enumKeys = entries.keys();
        while (enumKeys.hasMoreElements())
        {
            final Long cacheKey = (Long) enumKeys.nextElement();
            final Object[] entry = (Object[]) entries.get(cacheKey);
            final String host = (String) entry[2];
            final long[] metadata = (long[]) entry[1];
            // The host must occur inside testString, not the other way round: host "ab" matches
            // testString "xaby". Expired entries are skipped but stay in the table.
            if ((metadata[0] < System.currentTimeMillis()) || (host == null) || (testString.indexOf(host) == -1))
            {
                continue;
            }
            matches[count++] = cacheKey.longValue();
        }
        final long[] result = new long[count];
        System.arraycopy(matches, 0, result, 0, count);
        return result;
    }

    /**
     * 以 Storage.keys[26] 为键保存资源包数据。
     */
    public static void saveData(final byte[] data)
    {
        Storage.writeData(Storage.keys[26], data, true);
    }

    /**
     * 读取以 Storage.keys[26] 为键保存的资源包数据。
     */
    private static byte[] loadData()
    {
        return Storage.readData(Storage.keys[26]);
    }

    /**
     * 解析资源包：UTF 头、两个字节、节数（字节）、UTF 字符串，然后逐节读取类型字节与节内容。
     *
     * @param data
     *            原始字节
     * @param isBuiltIn
     *            数据是否来自内置资源
     * @return 解析是否成功
     * @throws Exception
     */
    public static boolean parseData(final byte[] data, final boolean isBuiltIn) throws Exception
    {
        DataInputStream din = null;
        ByteArrayInputStream bais = null;
        try
        {
            bais = new ByteArrayInputStream(data);
            din = new DataInputStream(bais);
            // The header UTF, the two bytes and the UTF after the count are read only to advance
            // the stream. The count is a signed byte, so a value above 127 reads as negative and
            // no section is parsed.
            din.readUTF();
            din.readByte();
            din.readByte();
            final int sectionCount = din.readByte();
            din.readUTF();
            for (int i = 0; i < sectionCount; i++)
            {
                final int sectionType = din.readByte();
                switch (sectionType)
                {
                    case 0:// 类型0: 字符串表与配置
                        readConfig(din, isBuiltIn);
                        break;
                    case 1:// 类型1: 数据块表
                        readChunks(din);
                        break;
                    case 2:// 类型2: 标签
                        readLabel(din);
                        break;
                    default:// 未知类型，跳过该块数据
                        // An unknown section must start with an int length for the skip to land on
                        // the next type byte.
                        din.skip(din.readInt());
                        break;
                }
            }
            // Sections already applied stay in effect when a later one throws; the Throwable is
            // swallowed and false is returned.
            return true;
        }
        catch (final Throwable ignored)
        {
        }
        finally
        {
            IoUtil.closeQuietly(bais);
            IoUtil.closeQuietly(din);
        }
        return false;
    }

    private static void readConfig(final DataInputStream din, final boolean isBuiltIn) throws Exception
    {
        // The config block is length-prefixed and read whole, so readStrings works on its own copy
        // and closing that stream leaves din open.
        final byte[] cfg = new byte[din.readInt()];
        din.readFully(cfg);
        final ByteArrayInputStream configIn = new ByteArrayInputStream(cfg);
        readStrings(configIn);
        Settings.readLimit = readLimit();
        // These fixed indices require a table of at least 427 entries; a shorter one throws here
        // and parseData returns false.
        Resources.headerText = getString(426);
        if (!isBuiltIn)
        {
            // The stored home page is overwritten only by a package that did not come from the
            // built-in resource.
            Settings.homePage = Storage.homePage = getString(420);
        }
        Resources.itemNames = IoUtil.split(getString(425), ",");
        Resources.itemValues = IoUtil.split(getString(424), ",");
        Storage.pendingList = null;
        // Storage.load runs last, after the new strings and lists are in place.
        Storage.load();
    }

    private static void readChunks(final DataInputStream din) throws Exception
    {
        // The section's leading int is discarded; chunks is then replaced, so names from an
        // earlier package are dropped.
        din.readInt();
        final short count = din.readShort();
        chunks = new Hashtable(count);
        for (int i = 0; i < count; i++)
        {
            final String name = din.readUTF();// 区块名称
            final byte[] block = new byte[din.readInt()];// 区块数据
            din.readFully(block);
            chunks.put(name, block);
        }
    }

    private static void readLabel(final DataInputStream din) throws Exception
    {
        din.readInt();
        label = din.readUTF();// 标签内容
    }

    public static boolean load()
    {
        try
        {
            byte[] data = loadData();
            boolean isBuiltIn = false;
            // Stored data wins; the built-in /r.pk is read only when nothing is stored, and is
            // parsed with isBuiltIn set.
            if (data == null)
            {
                data = IoUtil.readResource("/r.pk", WebClient.resourceBase);
                isBuiltIn = true;
            }
            return parseData(data, isBuiltIn);
        }
        catch (final Exception e)
        {
            // parseData reports its own failures as false; this catch covers reading the stored or
            // built-in bytes.
            return false;
        }
    }

    private static short readLimit()
    {
        short limit = 0;
        try
        {
            // Index 423 must hold a decimal short; anything else, or a missing table, leaves the
            // limit at 0.
            limit = Short.parseShort(getString(423));
        }
        catch (final Exception e)
        {
        }
        return limit;
    }

    public static String[] getLangList()
    {
        final Alert page = Storage.loadPage("lange_list");
        final byte[] b = Resources.readAll(page);
        // A stored page of at most one byte counts as no list and gives null.
        if ((b != null) && (b.length > 1))
        {
            return IoUtil.split(IoUtil.bytesToString(b), ",");
        }
        return null;
    }
}
