/*
 * Encodes a small gradient frame with Saver1's PNG and JPEG encoders and decodes the result with
 * ImageIO. The PNG pixels must match exactly; in the JPEG, each channel must be within 40 and the
 * average error under 6.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The screenshot encoders decode back to the frame. */
public class SaverTest
{
	/**
	 * Neither 21 nor 13 is a multiple of 8, so the JPEG encoder must handle partial 8x8 blocks.
	 */
	static final int W = 21, H = 13;

	static int[] frame()
	{
		int[] rgb = new int[W * H];
		for (int y = 0; y < H; y++)
		{
			for (int x = 0; x < W; x++)
			{
				// Each channel stays below 256: red reaches at most 20*12=240, green 12*19=228 and
				// blue (20+12)*6=192, and alpha is opaque.
				rgb[y * W + x] = 0xFF000000 | (x * 12 << 16) | (y * 19 << 8) | ((x + y) * 6);
			}
		}
		return rgb;
	}

	@Test
	public void pngDecodesToTheSamePixels() throws Exception
	{
		int[] rgb = frame();
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(Saver1.encodePng(rgb, W, H)));
		assertEquals(W, png.getWidth());
		assertEquals(H, png.getHeight());
		for (int i = 0; i < rgb.length; i++)
		{
			assertEquals(rgb[i], png.getRGB(i % W, i / W));
		}
	}

	@Test
	public void jpegDecodesWithinItsLoss() throws Exception
	{
		int[] rgb = frame();
		BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(Saver1.encodeJpeg(rgb, W, H)));
		assertEquals(W, jpeg.getWidth());
		assertEquals(H, jpeg.getHeight());
		long error = 0;
		for (int i = 0; i < rgb.length; i++)
		{
			int a = rgb[i], b = jpeg.getRGB(i % W, i / W);
			for (int shift = 0; shift < 24; shift += 8)
			{
				int d = Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF));
				assertTrue("channel off by " + d, d < 40);
				error += d;
			}
		}
		// The error is summed over three channels, so the bound 6 * 3 * pixels means an average
		// under 6 per channel.
		assertTrue("mean error " + error / (3.0 * rgb.length), error < 6 * 3 * rgb.length);
	}
}
