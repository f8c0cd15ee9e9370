/*
 * Static helpers for the app's local files: SHA-1 hashing, creating missing folders and files,
 * copying, deleting, properties access, and unpacking a zip archive or the assets listed in
 * assets.ini. Each unpacked file is reported to UpdateHandler as text and a percentage. Native
 * libraries live at getAppDataDir() plus ApkInfo.LT_GAME_NATIVE_SO_PATH plus lib<name>.so, and the
 * copying, checking and loading methods all build that path the same way, so unzipSO or copySO
 * must run before loadNative. Paths are joined by string concatenation, so folder arguments need a
 * trailing separator.
 */
package com.lt.netgame.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.UpdateHandler;
import com.solrolin.xiyou.install.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.zeroturnaround.zip.commons.IOUtils;

/**
 * 文件操作类
 */
public class FileUtil {
	/**
	 * Reads the file in 3 MB blocks and returns the digest as 40 upper-case hex digits, or null
	 * when the file is missing or SHA-1 is unavailable. An OutOfMemoryError from the buffer is
	 * rethrown, and the stream is closed once it has been opened.
	 */
	public static String SHA1(String filepath) throws IOException,
			OutOfMemoryError {
		String s = null;
		File f = new File(filepath);
		if (!f.exists()) {
			return s;
		}

		FileInputStream in = new FileInputStream(f);

		try {
			MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
			byte[] buf = new byte[3 * 1024 * 1024];
			int rl = 0;
			while ((rl = in.read(buf)) > 0) {
				messagedigest.update(buf, 0, rl);
			}
			byte[] digest = messagedigest.digest();
			s = byte2hex(digest);
			s = s.toUpperCase(Locale.getDefault());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError outOfMemory) {
			outOfMemory.printStackTrace();
			// 不忽略文件很大的时候，内存不够的错误
			throw outOfMemory;
		} finally {
			in.close();
		}
		return s;
	}

	/**
	 * Masking with 0xFF keeps negative bytes positive, and single digits get a leading zero: -1
	 * gives "ff", and 10 gives "0a".
	 */
	private static String byte2hex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length);
		String temp = null;
		for (int i = 0; i < bytes.length; i++) {
			temp = Integer.toHexString(0xFF & bytes[i]);
			if (temp.length() == 1) {
				sb = sb.append("0").append(temp);
			} else {
				sb = sb.append(temp);
			}
		}
		return sb.toString();
	}

	/**
	 * 检测文件夹是否存在
	 * 
	 * @param filePath
	 *            文件或文件夹路径
	 * @param createNotExists
	 *            是否创建为不存在的路径
	 * @return 返回true存在，否则false
	 */
	public static boolean checkDirExists(String filePath, boolean createNotExists) {
		File f = new File(filePath);
		if (f.exists()) {
			return true;
		} else {
			// Only the text before the last "/" is treated as folders, so a file path gets its
			// parents and a path ending in "/" gets the folder itself: "/data/x/y.txt" creates
			// "/", "/data/" and "/data/x/". The result still reports whether the path existed
			// beforehand.
			if (createNotExists && filePath.lastIndexOf("/") != -1) {
				String str = filePath.substring(0, filePath.lastIndexOf("/"));
				String[] paths = str.split("/");
				String tempPath = "";
				for (String s : paths) {
					tempPath += s;
					tempPath += File.separator;
					File tempFile = new File(tempPath);
					if (!tempFile.exists()) {
						tempFile.mkdir();
					}
				}
			}
			return false;
		}
	}

	/**
	 * Returns false even after creating the empty file; a creation failure, such as a missing
	 * parent folder, is only printed.
	 */
	public static boolean checkFileExists(String filePath,
			boolean createNotExists) {
		File f = new File(filePath);
		if (f.exists()) {
			return true;
		} else {
			if (createNotExists) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * 检测SO是否在数据目录存在
	 * 
	 * @param soName
	 * @return
	 */
	public static boolean checkNativeExists(String soName) {
		String nativeName = "lib" + soName + ".so";
		String path = FileUtil.getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH + nativeName;
		return new File(path).exists();
	}

	/**
	 * The input stream is closed on every path, even if toFile cannot be opened. Blocks are
	 * bufferSizeM megabytes when available() exceeds that; otherwise the buffer is the reported
	 * size with an 8192-byte minimum. With bufferSizeM 1, a stream reporting 300000 bytes uses a
	 * 300000-byte buffer.
	 */
	public static void copyFile(InputStream in, String toFile, int bufferSizeM)
			throws IOException {
		FileOutputStream os;
		try {
			os = new FileOutputStream(toFile);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			if (in.available() > 1024 * 1024 * bufferSizeM) {
				byte[] buf = new byte[1024 * 1024 * bufferSizeM];// 默认1M 为一个块
				int len = -1;
				while ((len = in.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
			} else {
				byte[] buf = new byte[Math.max(in.available(), 8192)];
				int len = -1;
				while ((len = in.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
			}
		} finally {
			os.flush();
			in.close();
			os.close();
		}

	}

	/**
	 * 从源文件拷贝文件到指定路径
	 * 
	 * @param fromFile
	 *            源文件路径
	 * @param toFile
	 *            指定文件路径
	 * @throws IOException
	 */
	public static void copyFile(String fromFile, String toFile)
			throws IOException {
		File frFile = new File(fromFile);
		// A missing source is skipped silently.
		if (frFile.exists()) {
			InputStream in = new FileInputStream(frFile);
			int size = 1; // 块的大小
			copyFile(in, toFile, size);
		}
	}

	/**
	 * Nothing here creates the native folder, so it must already exist.
	 */
	public static void copySO(String soName, String soPath) throws IOException {
		String nativeName = "lib" + soName + ".so";
		copyFile(soPath, FileUtil.getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH + nativeName);
	}

	/**
	 * 删除符合条件的文件
	 * 
	 * @param filePath
	 *            路径
	 * @param isDelSelfDir
	 *            是否删除文件夹本身
	 * @param fileNames
	 *            文件删除的过滤条件(含有过滤条件则不删除，不过滤传null)
	 * @param dirNames
	 *            文件夹删除的过滤条件(含有过滤条件则不删除该文件夹及其包含的所有文件，不过滤传null)
	 */
	public static void delFile(String filePath, boolean isDelSelfDir,
			String[] fileNames, String[] dirNames) {
		// A file survives if its name contains any fileNames entry. A folder whose name contains
		// any dirNames entry, with separators stripped, is kept with all its contents, so "save/"
		// protects a folder named save. Children are deleted recursively with isDelSelfDir true.
		// The top folder is removed only when isDelSelfDir is set, and a folder still holding a
		// kept file stays, because File.delete fails on non-empty folders.
		File f = new File(filePath);
		if (f.exists()) {
			if (f.isFile()) {
				boolean isDel = true;
				if (fileNames != null) {
					for (String filter : fileNames) {
						if (f.getName().indexOf(filter) != -1) {
							isDel = false;
							break;
						}
					}
				}
				if (isDel) {
					f.delete();
				}
			} else if (f.isDirectory()) {
				if (dirNames != null) {
					for (String filter : dirNames) {
						if (f.getName()
								.indexOf(filter.replace(File.separator, "")) != -1) {
							return;
						}
					}
				}
				File[] files = f.listFiles();
				if (files != null) {
					for (File file : files) {
						delFile(file.getPath(), true, fileNames, dirNames);
					}
				}
				if (isDelSelfDir) {
					f.delete();
				}
			}
		}
	}

	/**
	 * 取得安装的apk路径
	 * 
	 * @param packageName
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getApkSrc(String packageName)
			throws PackageManager.NameNotFoundException {
		// An unknown package is printed and rethrown.
		try {
			ApplicationInfo ai = NetGameApp.getInstance().getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA
									| PackageManager.GET_SHARED_LIBRARY_FILES);
			return ai.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static String getAppDataDir() {
		// 取得根目录：
		Context context = NetGameApp.getInstance();
		File filesDir = context.getFilesDir();
		// The parent of the files folder is the app's private data root; the trailing separator
		// lets callers append relative names.
		return filesDir.getParent() + File.separator;
	}

	/**
	 * 取得native调用so载入时的目录
	 * 
	 * @return
	 */
	public static String getNativeDataPath() {
		return FileUtil.getAppDataDir() + ApkInfo.LT_GAME_NATIVE_SO_PATH;
	}

	/**
	 * 取得SO路径
	 * 
	 * @param soName
	 * @return
	 */
	public static String getNativePath(String soName) {
		String nativeName = "lib" + soName + ".so";
		return FileUtil.getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH + nativeName;
	}

	public static String getProperty(String propPath, String key) {
		// A missing file is created empty first, so the result is null for an absent key or an
		// unreadable file.
		checkFileExists(propPath, true);
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(propPath)) {
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p.getProperty(key);
	}

	public static String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * 取得指定路径下的所有文件列表，所有递归该目录下的所有的文件，每个元素文件路径加入fileNameList
	 * 
	 * @param basePath
	 * @param path
	 * @param fileNameList
	 * @param isFullPath
	 *            true.取文件绝对路径 false.取相对路径，相对于basePath
	 */
	public static void listFile(String basePath, String path,
			ArrayList<String> fileNameList, boolean isFullPath) {
		File f = new File(path);
		if (f.isFile()) {
			if (isFullPath) {
				fileNameList.add(f.getPath()); // 取文件路径
			} else {
				// String.replace removes every occurrence of basePath: basePath "/sdcard/g/" and
				// file "/sdcard/g/a/b.png" give "a/b.png".
				fileNameList.add(f.getPath().replace(basePath, "")); // 取文件路径
			}
		} else {
			// Null for a missing or unreadable folder, which adds nothing.
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					listFile(basePath, file.getPath(), fileNameList, isFullPath);
				}
			}
		}
	}

	/**
	 * 加载数据目录的SO文件
	 * 
	 * @param soName
	 */
	public static void loadNative(String soName) {
		String nativeName = "lib" + soName + ".so";
		String soPath = FileUtil.getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH + nativeName;
		// System.load needs this absolute path and throws UnsatisfiedLinkError if unzipSO or
		// copySO has not put the file there.
		System.load(soPath);
	}

	public static void rename(String file, String newFile) {
		File f = new File(file);
		if (f.exists()) {
			// Creates the folders leading to newFile so the move has a destination folder.
			checkDirExists(newFile, true);
			f.renameTo(new File(newFile));
		}
	}

	public static void setProperty(String prop, String key, String value) {
		checkFileExists(prop, true);
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(prop)) {
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
			// Returning here keeps an unreadable file from being overwritten with only the new
			// key.
			return;
		}
		p.setProperty(key, value);
		try {
			OutputStream o = new FileOutputStream(prop);
			// Rewrites every entry, with the current time as the header comment.
			p.store(o, "update at " + getTime());
			o.flush();
			o.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解压缩zip包
	 * 
	 * @param zipFilePath
	 *            zip文件的全路径
	 * @param dstPath
	 *            解压缩的到的文件路径
	 * @return 返回true解压成功，false不成功
	 */
	@SuppressWarnings({ "rawtypes" })
	public static boolean unZip(String zipFilePath, String dstPath) {
		// Returns false when the archive is missing or on any IOException, including an entry
		// outside dstPath; files written before the failure stay. Progress for file 3 of 8 entries
		// shows "3/8 - " with its name and the value 37, since 37.5 is truncated.
		boolean result = true;
		if (!checkFileExists(zipFilePath, false)) {
			return false;
		}
		InputStream in = null;
		FileOutputStream out = null;
		try (ZipFile zipFile = new ZipFile(zipFilePath)) {
			File baseDir = new File(dstPath, "");
			int zipFileLen = zipFile.size();
			int curr = 1;
			for (Enumeration entries = zipFile.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();

				File fse = new File(dstPath, entry.getName());
				// Checked before anything is created, so an entry such as "../x" stops the whole
				// extraction.
				if (!isInsideDir(baseDir, fse)) {
					throw new IOException("Zip entry outside of target dir: "
							+ entry.getName());
				}
				if (entry.isDirectory()) { // 如果是文件夹，先创建
					// The trailing separator makes checkDirExists create this folder itself.
					checkDirExists(fse.getPath() + File.separator, true);
					continue;
				}
				// 如果是文件，采用流的方式处理
				checkDirExists(fse.getPath(), true);
				in = zipFile.getInputStream(entry);
				out = new FileOutputStream(fse);
				IOUtils.copy(in, out);

				UpdateHandler.getInstance().postMsg(
						UpdateHandler.MSG_REFRESH_UPDATE_TEXT,
						R.string.lt_netgame_string_tip_unziping,
						new String[] { curr + "/" + zipFileLen + " - ",
								entry.getName() });
				UpdateHandler.getInstance().postMsg(
						UpdateHandler.MSG_REFRESH_UPDATE_PROGRESS_BAR,
						(int) (curr * 1.0 / zipFileLen * 100), new String[0]);
				curr++;
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
		} catch (IOException e) {
			e.printStackTrace();
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			result = false;
		}
		return result;
	}

	private static boolean isInsideDir(File baseDir, File target)
			throws IOException {
		// Canonical paths resolve ".." and links. Appending a separator to both sides lets the
		// base itself match but not a sibling that shares its prefix: "/d/out/" is not a prefix of
		// "/d/outside/f/".
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return (target.getCanonicalPath() + File.separator)
				.startsWith(basePath);
	}

	/**
	 * 解压所有的assets文件夹下的文件
	 * 
	 * @param assetsPath
	 *            临时存放assets文件的路径
	 * @throws IOException
	 */
	public static void unzipAssets(String assetsPath) throws IOException {
		AssetManager am = NetGameApp.getInstance().getApplicationContext()
				.getAssets();
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			// assets.ini holds the file count on its first line and one asset path on each line
			// after it; each asset is copied to assetsPath plus that path. For example, asset 5 of
			// 20 shows "5/20" and 25.
			isr = new InputStreamReader(am.open("assets.ini"));
			br = new BufferedReader(isr);
			String line;
			int len = Integer.valueOf(br.readLine());
			int curr = 1;
			while ((line = br.readLine()) != null) {
				try {
					InputStream is = am.open(line);
					checkDirExists(assetsPath + line, true);
					FileUtil.copyFile(is, assetsPath + line, 1); // 从asstes目录直接解压到整个游戏的APK运行根目录
				} catch (Throwable e1) {
					// A failing asset still posts its progress, then the error is rethrown and
					// later lines are skipped.
					UpdateHandler.getInstance().postMsg(
							UpdateHandler.MSG_REFRESH_UPDATE_TEXT,
							R.string.lt_netgame_string_tip_unzip_apk,
							new String[] { curr + "/" + len });
					UpdateHandler.getInstance().postMsg(
							UpdateHandler.MSG_REFRESH_UPDATE_PROGRESS_BAR,
							(int) (curr * 1.0 / len * 100), new String[0]);
					curr++;
					throw e1;
				}
				UpdateHandler.getInstance().postMsg(
						UpdateHandler.MSG_REFRESH_UPDATE_TEXT,
						R.string.lt_netgame_string_tip_unzip_apk,
						new String[] { curr + "/" + len });
				UpdateHandler.getInstance().postMsg(
						UpdateHandler.MSG_REFRESH_UPDATE_PROGRESS_BAR,
						(int) (curr * 1.0 / len * 100), new String[0]);
				curr++;
			}

		} finally {
			if (br != null) {
				// Closing br also closes the reader it wraps.
				br.close();
				isr.close();
			}
		}
	}

	@SuppressWarnings("unused")
	private static boolean unzipAssetsByZip(String assetsPath)
			throws IOException {
		boolean result = false;
		try {
			// Reads the same list from the installed package file, where assets sit under
			// "assets/". It returns false only when the package lookup fails; other errors
			// propagate.
			String apkSrc = getApkSrc(ApkInfo.getPackageName());
			ZipFile zipFile = new ZipFile(apkSrc);
			ZipEntry entry = zipFile.getEntry("assets/assets.ini");
			InputStream is = zipFile.getInputStream(entry);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			int len = Integer.valueOf(br.readLine());
			int curr = 1;
			while ((line = br.readLine()) != null) {
				is = zipFile.getInputStream(zipFile.getEntry("assets/" + line));
				checkDirExists(assetsPath + line, true);
				FileOutputStream out = new FileOutputStream(assetsPath + line);
				IOUtils.copy(is, out);
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(out);
				UpdateHandler.getInstance().postMsg(
						UpdateHandler.MSG_REFRESH_UPDATE_TEXT,
						R.string.lt_netgame_string_tip_unzip_apk,
						new String[] { curr + "/" + len });
				UpdateHandler.getInstance().postMsg(
						UpdateHandler.MSG_REFRESH_UPDATE_PROGRESS_BAR,
						(int) (curr * 1.0 / len * 100), new String[0]);
				curr++;
			}
			br.close();
			isr.close();
			zipFile.close();
			result = true;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return result;
	}

	public static void unzipAssetsNIO(String assetsPath) throws IOException {
		AssetManager am = NetGameApp.getInstance().getApplicationContext()
				.getAssets();
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(am.open("assets.ini"));
			br = new BufferedReader(isr);
			String line;

			int len = Integer.valueOf(br.readLine());
			int curr = 1;
			while ((line = br.readLine()) != null) {

				AssetFileDescriptor afd = null;
				FileInputStream fis = null;
				FileOutputStream fos = null;
				FileChannel fcin = null;
				FileChannel fcout = null;
				try {
					// openFd gives the whole package file plus this asset's offset and length, and
					// works only for assets stored uncompressed; transferTo copies just that
					// range.
					afd = am.openFd(line);
					checkDirExists(assetsPath + line, true);

					fis = new FileInputStream(afd.getFileDescriptor());
					fos = new FileOutputStream(assetsPath + line);

					fcin = fis.getChannel();
					fcout = fos.getChannel();
					fcin.transferTo(afd.getStartOffset(), afd.getLength(), fcout);
				} finally {
					if (fis != null) {
						fis.close();
					}
					if (fcin != null) {
						fcin.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (fcout != null) {
						fcout.close();
					}
					if (afd != null) {
						afd.close();
					}

					// Posted in finally, so a failing asset is counted before its exception ends
					// the loop.
					UpdateHandler.getInstance().postMsg(
							UpdateHandler.MSG_REFRESH_UPDATE_TEXT,
							R.string.lt_netgame_string_tip_unzip_apk,
							new String[] { curr + "/" + len });
					UpdateHandler.getInstance().postMsg(
							UpdateHandler.MSG_REFRESH_UPDATE_PROGRESS_BAR,
							(int) (curr * 1.0 / len * 100), new String[0]);
					curr++;
				}
			}
		} finally {
			if (br != null) {
				br.close();
				isr.close();
			}
		}
	}

	/**
	 * 解压 filePath 目录下的lib${soName}.so 文件 到运行环境临时目录
	 * 
	 * @param soName
	 * @param filePath
	 *            为空从assets下取SO
	 * @throws IOException
	 */
	public static void unzipSO(String soName, String filePath)
			throws IOException {
		String nativeName = "lib" + soName + ".so";
		InputStream in;
		// With filePath null the library comes from assets; otherwise filePath is joined directly
		// to lib<soName>.so, so it needs a trailing separator.
		if (filePath == null) {
			Context context = NetGameApp.getInstance()
					.getApplicationContext();
			in = context.getAssets().open(
					ApkInfo.LT_GAME_NATIVE_SO_PATH + nativeName);//从assets目录取得目标SO文件
		} else {
			in = new FileInputStream(filePath + nativeName);
		}
		checkDirExists(FileUtil.getAppDataDir() + ApkInfo.LT_GAME_NATIVE_SO_PATH + nativeName, true);
		copyFile(in, FileUtil.getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH + nativeName, 1);
	}
}
