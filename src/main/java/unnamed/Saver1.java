/*
 * Turns an Image into PNG or JPEG bytes with encoders of its own and writes them to a new file,
 * named from the current time, in a folder opened through the file connection API. process reads
 * the ARGB pixels, sends them to encodeJpeg when format is 2 and to encodePng for any other value,
 * then reports the file name with "saved" or the error through the canvas when notify is set. The
 * PNG encoder keeps pixel rows uncompressed inside zlib stored blocks. The JPEG encoder keeps its
 * bit writer in static fields, so encodeJpeg is synchronized to keep two encodes from mixing their
 * bits.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/** Saves a frame as a PNG (format 1) or JPEG (format 2) file in a folder, on the caller's thread. */
public final class Saver1
{
	private final GameCanvas canvas;
	private final String folder;
	private final Image image;
	private final int format;
	private final boolean notify;

	public Saver1(final GameCanvas canvas, final String folder, final Image image, final int format, final boolean notify)
	{
		this.canvas = canvas;
		this.folder = folder;
		this.image = image;
		this.format = format;
		this.notify = notify;
	}

	public void process()
	{
		// Built before the try so the catch can name the file in its status.
		final String fileName = "Screen" + System.currentTimeMillis() + (format == 2 ? ".jpg" : ".png");
		FileConnection file = null;
		OutputStream out = null;
		try
		{
			final int width = image.getWidth(), height = image.getHeight();
			final int[] rgb = new int[width * height];
			image.getRGB(rgb, 0, width, 0, 0, width, height);
			final byte[] data = format == 2 ? encodeJpeg(rgb, width, height) : encodePng(rgb, width, height);
			file = (FileConnection) Connector.open(folder + (folder.endsWith("/") ? "" : "/") + fileName, Connector.READ_WRITE);
			// A file of that name that already exists is opened as it is rather than created.
			if (!file.exists())
			{
				file.create();
			}
			out = file.openOutputStream();
			out.write(data);
			out.close();
			// Closed and nulled here so a failing close is reported as not saved, and finally does
			// not close the stream a second time.
			out = null;
			if (notify)
			{
				canvas.showStatus(fileName, "saved");
			}
		}
		catch (final Throwable e)
		{
			if (notify)
			{
				canvas.showStatus(fileName, "not saved: " + e);
			}
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				if (file != null)
				{
					file.close();
				}
			}
			catch (final Exception ignored)
			{
			}
		}
	}

	// ---- PNG: 8 bit RGB, zlib with stored deflate blocks ----

	private static int[] crcTable = null;

	public static byte[] encodePng(final int[] rgb, final int width, final int height)
	{
		// Each row is one filter byte, 0 for none, then three bytes per pixel with alpha dropped;
		// a 2x2 image gives (2*3+1)*2 = 14 bytes.
		final byte[] raw = new byte[(width * 3 + 1) * height];
		for (int y = 0, p = 0; y < height; y++)
		{
			raw[p++] = 0;
			for (int x = 0; x < width; x++)
			{
				final int c = rgb[y * width + x];
				raw[p++] = (byte) (c >> 16);
				raw[p++] = (byte) (c >> 8);
				raw[p++] = (byte) c;
			}
		}
		final ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		// The zlib header bytes 0x78 0x01 name deflate with a 32K window; 0x7801 = 30721 = 31 *
		// 991, which passes the header check.
		zlib.write(0x78);
		zlib.write(0x01);
		int pos = 0;
		// A do-while, so an empty image still writes one final empty block.
		do
		{
			// A stored block holds at most 65535 bytes; its first byte is 1 only for the last
			// block, then comes LEN low byte first and its one's complement. For 70000 bytes:
			// 65535 with flag 0, then 4465 with flag 1.
			final int len = Math.min(65535, raw.length - pos);
			zlib.write(pos + len == raw.length ? 1 : 0);
			zlib.write(len);
			zlib.write(len >> 8);
			zlib.write(~len);
			zlib.write(~len >> 8);
			zlib.write(raw, pos, len);
			pos += len;
		}
		while (pos < raw.length);
		// Adler-32 over the uncompressed bytes, written big-endian after the last block as zlib
		// requires.
		int a = 1, b = 0;
		for (int i = 0; i < raw.length; i++)
		{
			a = (a + (raw[i] & 0xFF)) % 65521;
			b = (b + a) % 65521;
		}
		writeInt(zlib, (b << 16) | a);

		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
		final ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		// Bit depth 8 and colour type 2 (RGB), then compression, filter and interlace all 0.
		header.write(8);
		header.write(2);
		header.write(0);
		header.write(0);
		header.write(0);
		writeChunk(png, "IHDR", header.toByteArray());
		writeChunk(png, "IDAT", zlib.toByteArray());
		writeChunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void writeInt(final ByteArrayOutputStream out, final int v)
	{
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static void writeChunk(final ByteArrayOutputStream out, final String type, final byte[] data)
	{
		// The CRC-32 table, reflected polynomial 0xEDB88320, is built on the first chunk and kept
		// in the static field.
		if (crcTable == null)
		{
			final int[] table = new int[256];
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				for (int k = 0; k < 8; k++)
				{
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				table[n] = c;
			}
			crcTable = table;
		}
		// Chunk types are four ASCII letters; the CRC covers type and data but not the length.
		final byte[] typeBytes = type.getBytes();
		writeInt(out, data.length);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		// The CRC starts at all ones and is inverted when written; masking with 0xFF keeps only
		// the low byte of sign-extended bytes.
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < 4 + data.length; i++)
		{
			final int v = i < 4 ? typeBytes[i] : data[i - 4];
			crc = crcTable[(crc ^ v) & 0xFF] ^ (crc >>> 8);
		}
		writeInt(out, ~crc);
	}

	// ---- JPEG: baseline JFIF, 4:4:4, the standard quantisation and Huffman tables ----

	private static final int[] ZIGZAG = { 0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63 };
	/**
	 * Luminance then chrominance tables, row-major by natural 8x8 position; ZIGZAG picks their
	 * order when written and when coefficients are scanned.
	 */
	private static final int[][] QUANT = {
			{ 16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55, 14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62, 18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92, 49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99 },
			{ 17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99, 24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99 } };
	/**
	 * Entry n counts the Huffman codes of length n+1; the luminance DC counts sum to 12, one per
	 * value in DC_VALUES.
	 */
	private static final int[] DC_BITS_LUMA = { 0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0 };
	private static final int[] DC_BITS_CHROMA = { 0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0 };
	private static final int[] DC_VALUES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	private static final int[] AC_BITS_LUMA = { 0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d };
	private static final int[] AC_VALUES_LUMA = { 0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07, 0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0, 0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa };
	private static final int[] AC_BITS_CHROMA = { 0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77 };
	private static final int[] AC_VALUES_CHROMA = { 0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71, 0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0, 0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26, 0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa };

	/**
	 * Bit writer state shared by writeBits and its callers, reset at the start of each encodeJpeg.
	 */
	private static int bitBuffer, bitCount;

	public static synchronized byte[] encodeJpeg(final int[] rgb, final int width, final int height)
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// SOI, then an APP0 JFIF segment of length 16: version 1.1, units 0, density 1 by 1, no
		// thumbnail.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0 }, 0, 20);
		// Length 130 is two tables of one id byte and 64 values; marker adds the 2 bytes of the
		// length field itself.
		marker(out, 0xDB, 130);
		for (int t = 0; t < 2; t++)
		{
			out.write(t);
			for (int k = 0; k < 64; k++)
			{
				out.write(QUANT[t][ZIGZAG[k]]);
			}
		}
		// Length 15: precision, height, width, component count, then three bytes per component;
		// 0x11 means no subsampling, Y uses table 0 and Cb and Cr table 1.
		marker(out, 0xC0, 15);
		out.write(8);
		out.write(height >> 8);
		out.write(height);
		out.write(width >> 8);
		out.write(width);
		out.write(3);
		for (int c = 1; c <= 3; c++)
		{
			out.write(c);
			out.write(0x11);
			out.write(c == 1 ? 0 : 1);
		}
		// Four tables of one class byte and 16 counts, plus 12 and 12 DC values and 162 and 162 AC
		// values, 416 bytes in all.
		marker(out, 0xC4, 4 * 17 + 12 + 12 + 162 + 162);
		// Slots 0 to 3 hold luminance DC, luminance AC, chrominance DC and chrominance AC;
		// encodeBlock finds each AC slot as its DC slot plus one.
		final int[][] codes = new int[4][], sizes = new int[4][];
		huffmanTable(out, 0x00, DC_BITS_LUMA, DC_VALUES, codes, sizes, 0);
		huffmanTable(out, 0x10, AC_BITS_LUMA, AC_VALUES_LUMA, codes, sizes, 1);
		huffmanTable(out, 0x01, DC_BITS_CHROMA, DC_VALUES, codes, sizes, 2);
		huffmanTable(out, 0x11, AC_BITS_CHROMA, AC_VALUES_CHROMA, codes, sizes, 3);
		// Length 10: three components with their DC/AC table pairs (Y 0/0, Cb and Cr 1/1),
		// spectral range 0 to 63, approximation 0.
		marker(out, 0xDA, 10);
		out.write(new byte[] { 3, 1, 0x00, 2, 0x11, 3, 0x11, 0, 63, 0 }, 0, 10);

		bitBuffer = 0;
		bitCount = 0;
		// Each component carries its own DC prediction from block to block, starting at 0.
		final int[] previousDc = new int[3];
		final double[] block = new double[64];
		// Y, Cb and Cr blocks are interleaved per 8x8 square, matching the 1x1 sampling declared
		// above.
		for (int by = 0; by < height; by += 8)
		{
			for (int bx = 0; bx < width; bx += 8)
			{
				for (int c = 0; c < 3; c++)
				{
					for (int i = 0; i < 64; i++)
					{
						// Edge blocks repeat the last row and column: with width 10 and bx 8, i%8
						// of 5 reads column min(13, 9) = 9.
						final int p = rgb[Math.min(by + i / 8, height - 1) * width + Math.min(bx + i % 8, width - 1)];
						final int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
						// Y is shifted by 128 to centre it on zero; Cb and Cr come out centred
						// already, so they get no offset.
						block[i] = c == 0 ? 0.299 * r + 0.587 * g + 0.114 * b - 128
								: (c == 1 ? -0.168736 * r - 0.331264 * g + 0.5 * b : 0.5 * r - 0.418688 * g - 0.081312 * b);
					}
					previousDc[c] = encodeBlock(out, block, QUANT[c == 0 ? 0 : 1], previousDc[c], c == 0 ? 0 : 2, codes, sizes);
				}
			}
		}
		// Fills the last partial byte with 1 bits; the bits left over below a byte afterwards are
		// all padding and are dropped.
		if (bitCount > 0)
		{
			writeBits(out, 0x7F, 7);
		}
		out.write(0xFF);
		out.write(0xD9);
		return out.toByteArray();
	}

	private static void marker(final ByteArrayOutputStream out, final int marker, final int length)
	{
		out.write(0xFF);
		out.write(marker);
		// A JPEG segment length counts its own two bytes, hence length + 2.
		out.write((length + 2) >> 8);
		out.write(length + 2);
	}

	/**
	 * Canonical Huffman: codes rise by one within a length and shift left between lengths. For
	 * luminance DC, value 0 gets 00, then values 1 to 5 get 010 to 110.
	 */
	private static void huffmanTable(final ByteArrayOutputStream out, final int classAndId, final int[] bits, final int[] values, final int[][] codes, final int[][] sizes, final int slot)
	{
		out.write(classAndId);
		// Indexed by symbol; a symbol with no code keeps size 0.
		codes[slot] = new int[256];
		sizes[slot] = new int[256];
		int code = 0, k = 0;
		for (int length = 1; length <= 16; length++)
		{
			out.write(bits[length - 1]);
			for (int i = 0; i < bits[length - 1]; i++, k++)
			{
				codes[slot][values[k]] = code++;
				sizes[slot][values[k]] = length;
			}
			code <<= 1;
		}
		for (int i = 0; i < values.length; i++)
		{
			out.write(values[i]);
		}
	}

	/** Transforms, quantises and writes one 8x8 block; returns its DC value. */
	private static int encodeBlock(final ByteArrayOutputStream out, final double[] block, final int[] quant, final int previousDc, final int dcSlot, final int[][] codes, final int[][] sizes)
	{
		final double[] tmp = new double[64];
		final int[] coefficients = new int[64];
		// A separable DCT: pass 0 transforms rows from block into tmp, pass 1 columns from tmp
		// back into block; the factors sqrt(1/8) and 1/2 make it orthonormal.
		for (int pass = 0; pass < 2; pass++)
		{
			final double[] src = pass == 0 ? block : tmp, dst = pass == 0 ? tmp : block;
			for (int line = 0; line < 8; line++)
			{
				for (int u = 0; u < 8; u++)
				{
					double sum = 0;
					for (int x = 0; x < 8; x++)
					{
						sum += src[pass == 0 ? line * 8 + x : x * 8 + line] * Math.cos((2 * x + 1) * u * Math.PI / 16);
					}
					dst[pass == 0 ? line * 8 + u : u * 8 + line] = sum * (u == 0 ? Math.sqrt(0.125) : 0.5);
				}
			}
		}
		for (int i = 0; i < 64; i++)
		{
			final double v = block[i] / quant[i];
			// Rounds half away from zero; quant is indexed in the same natural order as block.
			coefficients[i] = (int) (v < 0 ? v - 0.5 : v + 0.5);
		}
		final int dc = coefficients[0];
		// DC is coded as the difference from the previous block of the same component.
		writeValue(out, dc - previousDc, 0, codes[dcSlot], sizes[dcSlot]);
		int run = 0;
		for (int k = 1; k < 64; k++)
		{
			final int v = coefficients[ZIGZAG[k]];
			if (v == 0)
			{
				run++;
				continue;
			}
			// Each run of 16 zeros before a non-zero value is written as the ZRL symbol 0xF0.
			for (; run > 15; run -= 16)
			{
				writeBits(out, codes[dcSlot + 1][0xF0], sizes[dcSlot + 1][0xF0]);
			}
			writeValue(out, v, run, codes[dcSlot + 1], sizes[dcSlot + 1]);
			run = 0;
		}
		// Trailing zeros end with the EOB symbol 0x00; a block whose last coefficient is non-zero
		// needs none.
		if (run > 0)
		{
			writeBits(out, codes[dcSlot + 1][0], sizes[dcSlot + 1][0]);
		}
		return dc;
	}

	/** Writes the code of (run, size of v), then v's bits. */
	private static void writeValue(final ByteArrayOutputStream out, final int v, final int run, final int[] codes, final int[] sizes)
	{
		// size is the bit length of |v|: 5 gives 3, 0 gives 0.
		int magnitude = v < 0 ? -v : v, size = 0;
		while (magnitude > 0)
		{
			magnitude >>= 1;
			size++;
		}
		final int symbol = (run << 4) | size;
		writeBits(out, codes[symbol], sizes[symbol]);
		if (size > 0)
		{
			// Negative values are written as the low bits of v-1: -5 with size 3 gives -6 & 7 = 2,
			// bits 010.
			writeBits(out, (v < 0 ? v - 1 : v) & ((1 << size) - 1), size);
		}
	}

	private static void writeBits(final ByteArrayOutputStream out, final int bits, final int count)
	{
		// Between calls fewer than 8 bits wait in bitBuffer and count is at most 16, so the bits
		// still needed fit in the int.
		bitBuffer = (bitBuffer << count) | (bits & ((1 << count) - 1));
		bitCount += count;
		while (bitCount >= 8)
		{
			final int b = (bitBuffer >> (bitCount - 8)) & 0xFF;
			out.write(b);
			// A 0xFF byte in the coded data is followed by a 0x00 so a decoder does not read it as
			// a marker.
			if (b == 0xFF)
			{
				out.write(0);
			}
			bitCount -= 8;
		}
	}
}
