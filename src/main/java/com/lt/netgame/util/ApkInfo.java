/*
 * Central store for the game's paths, version numbers and settings, reached through the singleton
 * from getInstance, whose init picks the base directory and loads versions. Most getters and
 * setters go through getProperty and setProperty, which read and write a key-value file named
 * .config directly under the base directory, with several values cached in fields after the first
 * read. Resource, download, record and library paths are built by appending a subfolder to that
 * base and are created on demand unless the base is the SD error marker. Version numbers come from
 * three places: manifest metadata for what ships in the APK, the .config file for what is
 * installed, and shared preferences for the native library. checkDelOldUpdate compares the first
 * two after an upgrade and removes external files that the APK now supplies.
 */
package com.lt.netgame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.GameHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * 包相关信息读取
 */
public class ApkInfo {
	private static final String TAG = "NetGame ApkInfo";

	public static final String LT_GAME_PATH = "letanggame" + File.separator;

	// 运行资源相关参数
	private static final String LT_GAME_RES_PATH = "resource" + File.separator;
	public static final String LT_GAME_RES_INDEX = "index.res";
	public static final String LT_GAME_ACOUNT_FILE = "acount.init";
	public static final String LT_GAME_ASSETS_INDEX = "assets.ini";
	private static final String LT_GAME_SETTING_FILE = "gameset.init";

	// 下载资源相关参数
	public static final String LT_GAME_DOWN_PATH = "download" + File.separator;

	private static final String LT_GAME_RECORD_PATH = "record" + File.separator;

	private static final String LT_GAME_LIB_PATH = "libs" + File.separator;
	private static final String LT_GAME_IS_DOWNLOADER = "downloader";

	// native so文件参数
	public static final String LT_GAME_NATIVE_SO_PATH = "gamelibs"
			+ File.separator;
	public static final String LT_GAME_NATVE_SO = "Game";

	private static final String LT_GAME_SETTING_PATH = "ini" + File.separator;
	private static final String LT_GAME_AVATAR_PATH = "avatar";
	private static final String LT_GAME_APKTYPE = "apksize";

	public static final String SD_OK = "OK";
	/**
	 * Stored in extendPath instead of a real directory when external storage is not mounted; the
	 * path getters compare against it before creating any folder.
	 */
	private static final String SD_ERROR = "lt_netgame_sd_error";// SD卡没挂载
	public static final String SD_STATE_NO_SPACE = "no_enough_space";

	public static final String LT_GAME_TEST_UPDATE = "ltnetgametestupdatejson";
	private static final String LT_GAME_TEST_SERVER = "ltnetgametestserverlist";

	public static final String META_KEY_PARTS = "respart";
	public static final String META_KEY_FORCEUNZIP = "forceunzip";
	public static final String META_KEY_NATIVEVER = "nativever";
	public static final String META_KEY_RESCODE = "rescode";

	/**
	 * Name of the key-value file kept directly under extendPath; every getProperty and setProperty
	 * call in this class reads or writes it.
	 */
	private static final String PRO_FILE = ".config";

	private static final String RES_DOWN_URL = "res_down_url";
	private static final String SERVER_URL = "server_url";
	private static final String SERVER_LIST_URL = "server_list_url";
	private static final String RES_VER_CODE = "res_ver_code";
	private static final String FORCE_UNZIP_CODE = "force_unzip_code";
	private static final String PART2_DOWN_URL = "part2_down_url";
	private static final String RES_PARTS = "res_parts";
	private static final String IS_NEW_USER = "is_new_user";
	private static final String WX_KEY = "wx_key";
	private static final String USE_IFLYTEK = "use_iflytek";

	private static final boolean isAllResInExternal = false;

	private String imgFormat = "ktx";

	private String apkVer = "0";

	/**
	 * Installed resource version, mirrored in .config under res_ver_code and compared with the
	 * rescode metadata that ships in the APK.
	 */
	private short resVer = 0;

	/**
	 * Starts at 1; init writes this default to .config only when the force_unzip_code key is
	 * absent, otherwise it loads the stored value.
	 */
	private short forceUnzip = 1;

	private String extendPath = "";

	/**
	 * Kept so checkExtendPath can report the actual storage state (for example "removed") instead
	 * of the error marker.
	 */
	private String sdState = Environment.MEDIA_UNMOUNTED;

	@Deprecated
	private static final String ressize = "100";// 游戏运行最小资源大小(M待测试)
	private String downURL = null;// 游戏资源下载地址
	private String part2URL = null;
	/**
	 * -1 means not yet loaded; getNewUser fills it from .config on first use.
	 */
	private byte newUser = -1;
	private String weixinKey = null;// 微信appid
	private byte useIflytek = -1;


	public enum ResMode {
		RES_IN_ROM, // 资源在ROM中
		RES_IN_SD, // 资源在SD中
		RES_IN_SD_DOWN
		// 资源从网上下载
	}

	/**
	 * With this fixed mode, init builds the base directory on external storage, and
	 * checkDelOldUpdate runs only its download-mode cleanup branch.
	 */
	private static final ResMode resmode = ResMode.RES_IN_SD_DOWN;

	public enum ApkMode {
		UNZIP, // apk解压缩
		NOTUNZIP
		// apk不解压缩
	}

	/**
	 * With this fixed mode, isNeedUnzipAPK always returns false and init falls back to the APK's
	 * rescode metadata when .config has no resource version.
	 */
	private static final ApkMode apkmode = ApkMode.NOTUNZIP;

	private String serverListUrl;// 服务器列表(在此之上会覆盖读sd卡配置)

	private String serverUrl;// 选择的服务器

	private String recordUploadUrl;
	private String recordDownUrl;

	private static ApkInfo api = null;

	private boolean openResCmpCheck = false;
	private boolean isMiniRes = true;// 快速启动模式

	private int ageStatus = 0;

	public static native void nativeSetFileUtilsAddress(String nativeFileUtilObj);
	/**
	 * 获取运行模式
	 * 
	 * @return
	 */
	public static ResMode getResMode() {
		return resmode;
	}

	/**
	 * 获取运行apk模式
	 * 
	 * @return
	 */
	public static ApkMode getApkMode() {
		return apkmode;
	}

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static ApkInfo getInstance() {
		// The first call creates the instance and runs init, so the base path and versions are
		// loaded before any caller uses them.
		if (null == api) {
			api = new ApkInfo();
			api.init();
		}
		return api;
	}

	/**
	 * 获取包名
	 * 
	 * @return
	 */
	public static String getPackageName() {
		return NetGameApp.getInstance().getPackageName();
	}

	
	private void init() {
		// 获取游戏资源存储SD卡路径
		if (ResMode.RES_IN_ROM == getResMode()) {
			setExtendPath(FileUtil.getAppDataDir());
		} else if (ResMode.RES_IN_SD == getResMode()
				|| ResMode.RES_IN_SD_DOWN == getResMode()) {
			sdState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdState)) {
				// Example: external root /sdcard and package com.x give the base
				// /sdcard/letanggame/com.x/, always ending in a separator so subfolders can be
				// appended directly.
				setExtendPath(Environment.getExternalStorageDirectory()
						.getPath()
						+ File.separator
						+ LT_GAME_PATH
						+ getPackageName() + File.separator);
			} else {
				setExtendPath(SD_ERROR);
			}
		}

		try {
			// If the package lookup fails, apkVer keeps its initial "0".
			apkVer = String.valueOf(NetGameApp.getInstance()
					.getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// .config lives under the base path, so reading or seeding versions is skipped entirely
		// when storage is missing.
		if (!SD_ERROR.equals(getExtendPath())) {
			String vercode = getProperty(RES_VER_CODE);
			if (null != vercode) {
				resVer = Short.valueOf(vercode);
			} else {
				if (ApkMode.NOTUNZIP == getApkMode()) {
					// No stored resource version yet, so the value shipped in the manifest is
					// taken and also written back to .config through setResVer.
					setResVer(Short
							.valueOf(getMetaData(META_KEY_RESCODE).toString()));
				} else {
					resVer = 0;
				}
			}

			String forcevercode = getProperty(FORCE_UNZIP_CODE);
			if (null == forcevercode) {
				setProperty(FORCE_UNZIP_CODE, forceUnzip);
			} else {
				forceUnzip = Short.valueOf(forcevercode);
			}
		}

		LTLog.i(TAG, "Extend Path:" + extendPath + ",apkVer:" + apkVer
				+ ",resVer:" + resVer);
	}
	
	/**
	 * 判断最新配置数据中是否有该资源块
	 * 
	 * @param resPart
	 */
	public void addPart(String resPart) {
		// 检查当前URL中是否已经包含该资源
		ArrayList<String> listRes = getResParts();
		// Parts already present, whether from metadata or from .config, are not added again, so
		// repeated calls leave the stored list unchanged.
		if (listRes.indexOf(resPart) == -1) {
			listRes.add(resPart);
			setResParts(listRes);
		}
	}

	public void callPartDown(int next, String beginPart, String url) {
		// The URL is persisted before the message is posted, so the handler's payload and later
		// getPart2URL calls see the same address.
		setPart2URL(url);
		GameHandler.getInstance().postMsg(GameHandler.MSG_DOWNPART,
				next, new String[] { beginPart, getPart2URL() });
	}

	public void checkDelOldDown() {
		// 删除*.lttmp文件
		FileUtil.delFile(getExtendDownPath(), false, new String[] { ".lttmp" },
				null);
	}

	/**
	 * 当升级完成后删除旧文件接口
	 */
	public void checkDelOldUpdate() {
		if (ApkMode.NOTUNZIP == getApkMode()) {
			HttpUtil.logToServer("start");

			// Branch for ROM or SD modes: wipes the resource folder except the account and
			// settings files and the avatar folder, then records the APK's version.
			if (resVer <= getResVerInAPK()) {
				if (ResMode.RES_IN_ROM == getResMode()
						|| ResMode.RES_IN_SD == getResMode()) {
					// 全删除,但用户信息不删除
					FileUtil.delFile(getExtendResPath(), false, new String[] {
							LT_GAME_ACOUNT_FILE, LT_GAME_SETTING_FILE },
							new String[] { LT_GAME_AVATAR_PATH });

					setResVer(getResVerInAPK());
				}
			}
			// Download mode: when the APK carries a newer resource version, any external file that
			// now also exists in the APK assets is deleted.
			if ((resVer < getResVerInAPK())
					&& (ResMode.RES_IN_SD_DOWN == getResMode())) {
				ArrayList<String> list = new ArrayList<String>();
				FileUtil.listFile(getExtendResPath(), getExtendResPath(), list,
						false);
				boolean isExsit = false;
				AssetManager am = NetGameApp.getInstance()
						.getApplicationContext().getAssets();
				for (String apkfile : list) {
					if (apkfile != null) {
						LTLog.d(TAG, "Res in ext " + apkfile);
						try {
							if (apkfile.endsWith(".zip")) {
								// External ".zip" files are matched against assets of the same
								// relative name ending in ".ktx"; other files are matched by their
								// exact name.
								am.open(apkfile.replaceAll("\\.zip$", ".ktx")).close();
							} else {
								am.open(apkfile).close();
							}
							// Both the try and the catch set isExsit, so each file's result never
							// carries over to the next loop pass.
							isExsit = true;
						} catch (IOException e) {
							e.printStackTrace();
							isExsit = false;
						}
						if (isExsit) {
							FileUtil.delFile(getExtendResPath() + apkfile,
									true, null, null);
						}
					}
				}

				// Recording the APK version afterwards means this cleanup runs again only after a
				// later upgrade raises the APK's rescode.
				setResVer(getResVerInAPK());
			}

			FileUtil.checkDirExists(getExtendResPath()
					+ LT_GAME_SETTING_PATH, true);
			String filePath = getExtendResPath() + LT_GAME_SETTING_PATH
					+ LT_GAME_SETTING_FILE;
			// The settings file is created with a single default line only when it does not exist
			// yet, so an existing file is never overwritten.
			if (!FileUtil.checkFileExists(filePath, true)) {
				try {
					BufferedWriter bwrite = new BufferedWriter(
							new FileWriter(filePath));
					bwrite.write("gameset=511");
					bwrite.newLine();
					bwrite.write("");
					bwrite.flush();
					bwrite.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// ROM mode only: an account file left on external storage is copied into the ROM
			// resource folder and then removed from external storage.
			if (ResMode.RES_IN_ROM == getResMode()
					&& Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
				String path = Environment.getExternalStorageDirectory()
						.getPath()
						+ File.separator
						+ LT_GAME_PATH
						+ getPackageName()
						+ File.separator
						+ LT_GAME_RES_PATH + LT_GAME_ACOUNT_FILE;
				File file = new File(path);
				if (file.exists()) {
					try {
						FileUtil.copyFile(path, getExtendResPath()
								+ LT_GAME_ACOUNT_FILE);
						FileUtil.delFile(path, false, null, null);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The record folder is cleared on every call, whatever the APK mode.
		if (FileUtil.checkDirExists(getExtendRecordPath(), true)) {
			FileUtil.delFile(getExtendRecordPath(), false, null, null);
		}
	}

	/**
	 * 校验SD卡状态
	 * 
	 * @return
	 */
	public String checkExtendPath() {
		if (ResMode.RES_IN_ROM == getResMode()) {
			return SD_OK;
		} else if (ResMode.RES_IN_SD == getResMode()
				|| ResMode.RES_IN_SD_DOWN == getResMode()) {
			// When init stored the error marker, the remembered storage state is returned, so
			// callers get an Environment state string rather than SD_OK.
			return SD_ERROR.equals(extendPath) ? sdState : SD_OK;
		}
		return "ERROR";
	}

	/**
	 * param serves both as the leading text and as the separator between pairs; with "&" the
	 * result reads "&apkVersion=..&resVersion=..&...&app_id=906".
	 */
	public String getApkInfoURL(String param) {
		// Default apkType, used when the apksize asset cannot be opened.
		String apkType = "60";
		StringBuilder sb = new StringBuilder();
		sb.append(param);
		try {
			// 读取apk类型文件
			AssetManager am = NetGameApp.getInstance()
					.getApplicationContext().getAssets();

			InputStreamReader isr = new InputStreamReader(am.open(LT_GAME_APKTYPE));
			BufferedReader br = new BufferedReader(isr);
			apkType = br.readLine();
			br.close();
			isr.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Appended in finally so the query is still built, with the default apkType, when
			// reading the asset fails.
			sb.append("apkVersion=").append(Uri.encode(getApkVer())).append(param);
			sb.append("resVersion=").append(getResVer()).append(param);
			sb.append("soVerInAPK=").append(Uri.encode(getNativeVerInAPK())).append(param);
			sb.append("soVersion=").append(Uri.encode(getNativeVersion())).append(param);			
			sb.append("apkType=").append(apkType).append(param);
			sb.append("channelId=").append(getChannelId()).append(param);
			sb.append("channel_id=").append(getChannelId()).append(param);
			sb.append("app_id=").append("906");
		}

		return sb.toString();
	}

	public int getAgeStatus() {
		return ageStatus;
	}

	public String getApkCheckUrl() {
		return "http://netcheck.game.example/xiyou/apk.php?reqType=";
	}

	public String getApkVer() {
		return apkVer;
	}

	public String getChannelId() {
		// Reads channelId from the cha.pro asset; any exception yields the fixed fallback, while a
		// file without that key returns null.
		try {
			InputStream in_s = NetGameApp.getInstance()
					.getApplicationContext().getAssets().open("cha.pro");
			Properties p = null;
			if (null != in_s) {
				p = new Properties();
			}
			if (null != p) {
				p.load(in_s);
				in_s.close();
				return p.getProperty("channelId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0000000";
	}

	/**
	 * 获取最大下载序号
	 * 
	 * @return
	 */
	public int getDownPart() {
		ArrayList<String> listRes = getResParts();
		Iterator<String> it = listRes.iterator();
		// Entries are parsed as integers; with parts "1,3,2" the result is 3, and an empty list
		// leaves Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;
		while (it.hasNext()) {
			String res = it.next();
			if (max < Integer.valueOf(res))
				max = Integer.valueOf(res);
		}
		return max;
	}

	public String getDownURL() {
		// A null result is not cached, so .config is read again on each call until a URL is
		// stored.
		if (null == downURL) {
			downURL = getProperty(RES_DOWN_URL);
		}
		return downURL;
	}

	/**
	 * 获取下载路径信息
	 * 
	 * @return
	 */
	public String getExtendDownPath() {
		String downPath = getExtendPath() + LT_GAME_DOWN_PATH;
		// When storage is missing the returned string is the error marker followed by the
		// subfolder, and no directory is created.
		if (!getExtendPath().equals(SD_ERROR)) {
			FileUtil.checkDirExists(downPath, true);
		}
		return downPath;
	}

	/**
	 * 获取下载器so路径信息
	 * 
	 */
	public String getExtendLibPath() {
		AssetManager am = NetGameApp.getInstance()
				.getApplicationContext().getAssets();
		try {
			// The library path is offered only when the APK has a "downloader" asset; otherwise
			// null is returned.
			am.open(LT_GAME_IS_DOWNLOADER).close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		String libPath = getExtendPath() + LT_GAME_LIB_PATH;
		if (!getExtendPath().equals(SD_ERROR)) {
			FileUtil.checkDirExists(libPath, true);
		}
		return libPath;
	}

	/**
	 * 获取扩展路径信息
	 * 
	 * @return
	 */
	public String getExtendPath() {
		return extendPath;
	}

	/**
	 * 获取录音路径信息
	 * 
	 * @return
	 */
	public String getExtendRecordPath() {
		String recordPath = getExtendPath() + LT_GAME_RECORD_PATH;
		if (!getExtendPath().equals(SD_ERROR)) {
			FileUtil.checkDirExists(recordPath, true);
		}
		return recordPath;
	}

	/**
	 * 获取资源路径信息
	 * 
	 * @return
	 */
	public String getExtendResPath() {
		// Same pattern as the other path getters: base path plus subfolder, created on demand
		// unless the base is the error marker.
		String resPath = getExtendPath() + LT_GAME_RES_PATH;
		if (!getExtendPath().equals(SD_ERROR)) {
			FileUtil.checkDirExists(resPath, true);
		}
		LTLog.d(TAG, resPath);
		return resPath;
	}

	/**
	 * 获取强制解压版本号
	 * 
	 */
	public short getForceUnzipInAPK() {
		// Parses the forceunzip manifest entry; compared with forceUnzip to decide a forced
		// re-extraction.
		return Short.valueOf(getMetaData(META_KEY_FORCEUNZIP).toString());
	}

	public String getImgFormat() {
		return imgFormat;
	}

	/**
	 * 获取META信息
	 * 
	 * @param key
	 * @return
	 */
	public Object getMetaData(String key) {
		// Returns null when the package lookup fails; values come as whatever type the manifest
		// entry has, so callers convert them with toString.
		Object value = null;
		try {
			ApplicationInfo info = NetGameApp
					.getInstance()
					.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			value = info.metaData.get(key);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 获取libGame.so版本号
	 * 
	 * @return
	 */
	public short getNativeVer() {
		// Same preference as getNativeVersion but parsed to a short; "0" is used when setNativeVer
		// has never run.
		String nativeVersion = NetGameApp.getInstance()
				.getSharedPreferences(getPackageName(), 0)
				.getString(META_KEY_NATIVEVER, "0");
		return Short.valueOf(nativeVersion);
	}

	public String getNativeVerInAPK() {
		return getMetaData(META_KEY_NATIVEVER).toString();
	}

	public String getNativeVersion() {
		SharedPreferences settings = NetGameApp.getInstance()
				.getSharedPreferences(getPackageName(), 0);
		return settings.getString(META_KEY_NATIVEVER, "0");
	}

	public byte getNewUser() {
		if (-1 == newUser) {
			String str = getProperty(IS_NEW_USER);
			// A missing key counts as 0 and is cached, so later calls skip the file read.
			newUser = null == str ? 0 : Byte.valueOf(str);
		}
		return newUser;
	}

	public String getPart2URL() {
		if (null == part2URL) {
			part2URL = getProperty(PART2_DOWN_URL);
		}
		return part2URL;
	}

	/**
	 * 获取属性信息
	 * 
	 * @param key
	 * @return
	 */
	public String getProperty(String key) {
		// Always resolved against the current extendPath, so the file moves if setExtendPath is
		// called again.
		return FileUtil.getProperty(getExtendPath() + PRO_FILE, key);
	}

	public String getRecordDownUrl() {
		return recordDownUrl;
	}

	public String getRecordUploadUrl() {
		return recordUploadUrl;
	}

	/**
	 * 获取资源块信息(META指定的与配置文件指定的合并)
	 * 
	 * @return
	 */
	public ArrayList<String> getResParts() {
		// Merges manifest parts first, then .config parts, dropping repeats; manifest "1,2" with
		// stored "2,3" gives [1, 2, 3].
		String meta_parts = getMetaData(META_KEY_PARTS).toString();
		String resParts = getProperty(RES_PARTS);
		ArrayList<String> listRes = new ArrayList<String>();
		if (null != meta_parts) {// META指定
			String[] strs = meta_parts.split(",");
			for (String res : strs) {
				if (listRes.indexOf(res) == -1) {
					listRes.add(res);
				}
			}
		}
		if (null != resParts) {// 配置文件指定
			String[] strs = resParts.split(",");
			for (String res : strs) {
				if (listRes.indexOf(res) == -1) {
					listRes.add(res);
				}
			}
		}
		return listRes;
	}

	public short getResVer() {
		return resVer;
	}

	public short getResVerInAPK() {
		return Short.valueOf(getMetaData(META_KEY_RESCODE).toString());
	}

	/**
	 * 获取服务器LIST信息
	 * 
	 * @return
	 */
	public String getServerListUrl() {
		// While external storage is mounted, a readable test file in the app's internal files
		// folder wins and its whole content is returned as the server list.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 测试用SERVER LIST配置
			String testProfile = NetGameApp.getInstance().getFilesDir()
					.getPath() + File.separator + LT_GAME_TEST_SERVER;
			try {
				FileInputStream fis = new FileInputStream(testProfile);
				byte[] info = new byte[fis.available()];
				fis.read(info);
				String slist = new String(info);
				fis.close();
				return slist;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Falls back to the .config value, cached after the first non-null read.
		if (null == serverListUrl) {
			serverListUrl = getProperty(SERVER_LIST_URL);
		}
		return serverListUrl;
	}

	public String getServerUrl() {

		if (null == serverUrl) {
			serverUrl = getProperty(SERVER_URL);
		}
		return serverUrl;
	}

	/**
	 * 获取下次更新的index.res文件(独立于资源同级目录)
	 * 
	 * @return
	 */
	public String getUpdateFileIndex() {

		// The index file sits in the resource folder itself, next to the resources it describes.
		return getExtendResPath() + LT_GAME_RES_INDEX;
	}

	public byte getUseIflytek() {
		// A missing key is cached as 0; a stored value must parse as a byte.
		if (-1 == useIflytek) {
			String str = getProperty(USE_IFLYTEK);
			if (null == str) {
				useIflytek = (byte) 0;
			} else {
				useIflytek = Byte.valueOf(str);
			}
		}
		return useIflytek;
	}

	public String[] getVerText() {
		// Index 0 holds the APK version name (or apkVer if the lookup fails), index 1 the native
		// version string, index 2 the resource version.
		String[] text = new String[3];
		try {
			text[0] = NetGameApp.getInstance().getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			text[0] = getApkVer();
			e.printStackTrace();
		}

		text[1] = getNativeVersion();
		text[2] = String.valueOf(getResVer());

		return text;
	}

	public String getWeixinKey() {
		// A missing key is cached as an empty string, so the file is read only once.
		if (null == weixinKey) {
			String key = getProperty(WX_KEY);
			if (null == key) {
				weixinKey = "";
			} else {
				weixinKey = key;
			}
		}
		return weixinKey;
	}

	/*
	 * 整包资源是否外置
	 */
	public boolean isAllInExternal() {
		return isAllResInExternal;
	}

	public boolean isMiniRes() {
		return isMiniRes;
	}

	/* 是否需要解压判断 */
	public boolean isNeedUnzipAPK() {
		if (ApkMode.UNZIP == getApkMode()) {
			short apkver = getResVer();
			// Re-extraction is needed when nothing was extracted yet (0), the APK's rescode is
			// newer, or its forceunzip code is higher; stored 5 against APK 6 returns true.
			return (apkver == 0 || apkver < getResVerInAPK() || forceUnzip < getForceUnzipInAPK());
		} else
			return false;
	}

	public boolean isOpenResCmpCheck() {
		return openResCmpCheck;
	}

	/**
	 * 保存解压过后的包版本信息
	 */
	public void saveUnzipAPK() {
		// Call after extraction so isNeedUnzipAPK returns false until the APK's codes rise again.
		setResVer(getResVerInAPK());
		setForceUnzip(getForceUnzipInAPK());
	}

	public void setAgeStatus(int status) {
		ageStatus = status;
	}

	public void setDownPart(String part) {
		addPart(part);
	}

	public void setDownURL(String downURL) {
		this.downURL = downURL;
		setProperty(RES_DOWN_URL, downURL);
	}

	/**
	 * 设置扩展路径信息
	 * 
	 * @param extendPath
	 */
	public void setExtendPath(String extendPath) {
		this.extendPath = extendPath;

		// For external modes the package folder name is removed and the last character dropped:
		// /sdcard/letanggame/com.x/ becomes /sdcard/letanggame/, so .nomedia is placed one level
		// above the package folder.
		if (!SD_ERROR.equals(this.extendPath)) {
			FileUtil.checkDirExists(this.extendPath, true);
			String path = this.extendPath;
			if (ResMode.RES_IN_SD == getResMode()
					|| ResMode.RES_IN_SD_DOWN == getResMode()) {
				path = path.replace(getPackageName(), "");
				path = path.substring(0, path.length() - 1);
			}
			// In ROM mode path still ends in a separator, so .nomedia lands inside the base
			// directory itself.
			FileUtil.checkFileExists(path + ".nomedia", true);
		}

	}

	/**
	 * 设置强制解压版本
	 * 
	 * @param forceCode
	 */
	public void setForceUnzip(short forceCode) {
		this.forceUnzip = forceCode;
		setProperty(FORCE_UNZIP_CODE, forceCode);
	}

	/**
	 * 设置libGame,so版本号
	 * 
	 * @param nativeVersion
	 */
	public void setNativeVer(String nativeVersion) {
		// 存储libGame,so版本号
		SharedPreferences.Editor edit = NetGameApp
				.getInstance()
				.getSharedPreferences(getPackageName(),
						Context.MODE_PRIVATE).edit();
		edit.putString(META_KEY_NATIVEVER, nativeVersion);
		// commit writes synchronously, so getNativeVer sees the new value right after this
		// returns.
		edit.commit();
	}

	public void setNewUser(byte newuser) {
		newUser = newuser;
		setProperty(IS_NEW_USER, newuser);
	}

	public void setOpenResCmpCheck(boolean b) {
		openResCmpCheck = b;
	}

	public void setPart2URL(String url) {
		part2URL = url;
		setProperty(PART2_DOWN_URL, url);
	}

	public void setProperty(String key, Object value) {
		// Values are stored through String.valueOf, so a null value is written as the text "null".
		FileUtil.setProperty(getExtendPath() + PRO_FILE, key,
				String.valueOf(value));
	}

	public void setRecordUrl(String recordUploadUrl, String recordDownUrl) {
		this.recordUploadUrl = recordUploadUrl;
		this.recordDownUrl = recordDownUrl;
	}

	/**
	 * 设置资源块信息 <br>
	 * 
	 * @param listRes
	 */
	public void setResParts(ArrayList<String> listRes) {
		// 资源添加入属性资源下载列表
		String downloadParts = "";
		// Joins entries with commas and drops the trailing one; [1, 2] is stored as "1,2".
		int size = listRes.size();
		for (int i = 0; i < size; i++) {
			downloadParts += listRes.get(i);
			downloadParts += ",";
		}
		// 去除最后一个,
		setProperty(RES_PARTS,
				downloadParts.substring(0, downloadParts.length() - 1));
	}

	/**
	 * 设置资源版本号
	 * 
	 * @param resVer
	 */
	public void setResVer(short resVer) {
		this.resVer = resVer;
		// Keeps the field and .config in step so init reloads the same version on the next start.
		setProperty(RES_VER_CODE, String.valueOf(this.resVer));
	}

	public void setServerListUrl(String serverListUrl) {
		this.serverListUrl = serverListUrl;
		setProperty(SERVER_LIST_URL, serverListUrl);
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
		setProperty(SERVER_URL, serverUrl);
	}

	public void setUseIflytek(byte flag) {
		useIflytek = flag;
		setProperty(USE_IFLYTEK, flag);
	}

	public void setWeixinKey(String wxkey) {
		// null is stored as an empty string so a later getWeixinKey returns "" rather than the
		// text "null".
		if (null == wxkey) {
			weixinKey = "";
			setProperty(WX_KEY, "");
		} else {
			weixinKey = wxkey;
			setProperty(WX_KEY, wxkey);
		}

	}
}
