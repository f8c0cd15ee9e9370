/*
 * Tests update rules in DownInfo: the download type and name come from the file name, the size
 * warning has a fixed threshold, and the size in megabytes does not depend on locale. Also tests
 * FileUtil copying a whole stream and refusing zip entries that escape their folder.
 */
package com.lt.netgame.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

	@Test
	public void downInfoTypeComesFromNameLessItsLastFourCharacters() {
		DownInfo info = new DownInfo();
		// The index of each suffix is the type expected; the name loses ".tmp".
		String[] names = { "1.zip.tmp", "1.patch.tmp", "1.apk.tmp", "1.so.patch.tmp", "1.so.zip.tmp" };
		for (int type = 0; type < names.length; type++) {
			info.setInfo("1", "u", "1", names[type], null, null, null, null);
			assertEquals(names[type], type, info.getDownType());
			assertEquals(names[type].replace(".tmp", ""), info.getFileName());
		}
		// switchToSecond moves to the second name, URL and size. The temp name swaps ".tmp" for
		// ".lttmp".
		info.setInfo("2", "u", "1", "2.patch.tmp", "2.apk.tmp", "full", "9", "SHA");
		info.switchToSecond();
		assertEquals(DownInfo.DOWN_APK, info.getDownType());
		assertEquals("full", info.getUrl());
		assertEquals("2.apk.lttmp", info.getTempFileName());
	}

	@Test
	public void downInfoWarnsAboveFiveMegabytesOnly() {
		DownInfo info = new DownInfo();
		// 5242881 is 5 × 1024 × 1024 + 1 and warns; exactly 5242880 does not.
		info.setInfo("2", "u", "5242881", "2.zip.tmp", null, null, null, null);
		assertTrue(info.isNeedWanning());
		info.setInfo("3", "u", "5242880", "3.zip.tmp", null, null, null, null);
		assertFalse(info.isNeedWanning());
		// An empty first size gives no warning. After switching, the second size of 6000000 does
		// warn.
		info.setInfo("4", "u", "", "4.patch.tmp", "4.apk.tmp", "u", "6000000", null);
		assertFalse(info.isNeedWanning());
		info.switchToSecond();
		assertTrue(info.isNeedWanning());
	}

	@Test
	public void downInfoSizesUnderCommaDecimalLocale() {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma. 6291456 is 6 × 1048576, which must still
		// read as 6.0.
		Locale.setDefault(Locale.GERMANY);
		try {
			DownInfo info = new DownInfo();
			info.setInfo("2", "u", "1", "2.patch.tmp", "2.apk.tmp", "u", "6291456", null);
			info.switchToSecond();
			assertEquals(6.0, info.getFileSizeMB(), 0);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void copyFileWritesWholeStreamWhateverItsAvailableSays() throws Exception {
		byte[] data = new byte[100_000];
		new Random(1).nextBytes(data);
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
			z.write(data);
		}
		File out = new File(Files.createTempDirectory("copy").toFile(), "out");
		// A GZIP stream reports little as available, yet all 100000 bytes must arrive.
		FileUtil.copyFile(new GZIPInputStream(new ByteArrayInputStream(gz.toByteArray())), out.getPath(), 1);
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
	}

	@Test
	public void unZipRefusesEntryOutsideTargetFolder() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		File zip = new File(dir, "a.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			// "../res2/x.txt" points to a sibling of the res target folder.
			z.putNextEntry(new ZipEntry("../res2/x.txt"));
			z.write(1);
		}
		assertFalse(FileUtil.unZip(zip.getPath(), dir.getPath() + "/res"));
		assertFalse(new File(dir, "res2/x.txt").exists());
	}
}
