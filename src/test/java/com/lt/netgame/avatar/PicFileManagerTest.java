package com.lt.netgame.avatar;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class PicFileManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Downsizes a w x h picture; gives the written size, or "none" when nothing was written. */
	private String downsize(int w, int h) throws Exception {
		File in = folder.newFile(w + "x" + h + ".png");
		File out = new File(folder.getRoot(), "out" + w + "x" + h + ".jpg");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", in);
		boolean written = PicFileManager.getInstance().DownsizeImage(in.getPath(), out.getPath());
		assertEquals(written, out.exists());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(out.getPath(), size);
		return written ? size.outWidth + "x" + size.outHeight : "none";
	}

	/** The longer side over 960 (wide) or 640 (tall) divides by the rounded-down ratio; small ones are left. */
	@Test
	public void ratioRules() throws Exception {
		assertEquals("1000x750", downsize(2000, 1500));
		assertEquals("375x750", downsize(1500, 3000));
		assertEquals("1000x1000", downsize(2000, 2000));
		assertEquals("none", downsize(480, 320));
	}
}
