/*
 * Holds the single pending download's URL, size, names, version, hash and type, plus a second set
 * of values it can switch to. setInfo fills the primary values and stores the second set;
 * switchToSecond later replaces the URL, size and names with the second set. Both methods round
 * the size to two decimals, flag sizes over 5 MB for a warning, derive a temporary name with the
 * .lttmp suffix and classify the file by how its name ends.
 */
package com.lt.netgame.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DownInfo {
	public static final String RANGE_FIX = ".lttmp";
	/**
	 * 5 MiB, or 5242880, compared against fileSize.
	 */
	private static final int WARNNING_SIZE = 5 * 1024 * 1024;
	private static DownInfo instance = null;
	private String fileUrl;
	private double fileSize;
	private String tempFileName;
	private String newVersion;
	private boolean needWanning;
	private String fileName;
	private byte downType;
	
	private String patchSHA1;
	private String secondUrl;
	private String secondSize;
	private String secondName;

	private boolean isAvail;

	/**
	 * Endings are tested most specific first, so "x.so.patch" becomes DOWN_SOPATCH before the
	 * plain ".patch" test is reached. A name with none of the endings keeps the previous downType,
	 * which is 0 (DOWN_RESZIP) if it was never set.
	 */
	private void chechDownType(){
		if(fileName.endsWith(".so.zip")) {
			setDownType(DownInfo.DOWN_SO);
		} else if(fileName.endsWith(".so.patch")){
			setDownType(DownInfo.DOWN_SOPATCH);
		}else if(fileName.endsWith(".zip")) {
			setDownType(DownInfo.DOWN_RESZIP);
		} else if(fileName.endsWith(".apk")) {
			setDownType(DownInfo.DOWN_APK);
		} else if(fileName.endsWith(".patch")){
			setDownType(DownInfo.DOWN_APKPATCH);
		}
	}
	public static DownInfo getInstance() {
		if (null == instance) {
			instance = new DownInfo();
		}
		return instance;
	}

	public static final byte DOWN_RESZIP = 0;
	public static final byte DOWN_APKPATCH = 1;
	public static final byte DOWN_APK = 2;
	public static final byte DOWN_SOPATCH = 3;
	public static final byte DOWN_SO = 4;
	
	public byte getDownType() {
		return downType;
	}

	public String getFileName() {
		return fileName;
	}

	public double getFileSize() {
		return fileSize;
	}

	/**
	 * For example, 7340032 becomes 7.0, is formatted as "7.00" and parses back to 7.0. Locale.US
	 * fixes '.' as the decimal mark, so Double.valueOf can parse the formatted text under any
	 * default locale.
	 */
	public double getFileSizeMB() {
		double size = fileSize / 1024 / 1024;
		DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(df.format(size));
	}

	public String getNewVersion() {
		return newVersion;
	}

	public String getPatchSHA1() {
		return patchSHA1;
	}

	public String getTempFileName() {
		return tempFileName;
	}

	public String getUrl() {
		return fileUrl;
	}

	public boolean isAvail() {
		return isAvail;
	}

	public boolean isNeedWanning() {
		return needWanning;
	}

	public void setAvail(boolean isAvail) {
		this.isAvail = isAvail;
	}

	public void setDownType(byte type) {
		downType = type;
	}
	//version url size fileName secondFileName secondUrl secondSize sha1
	public void setInfo(String versionCode, String url, String size,String fileName,String secondFileName,String secondUrl,String secondSize, String sha1) {
		String filename = null;
		if(fileName!=null){
			// The last four characters are dropped whatever they are, so "game.apk.zip" becomes
			// "game.apk", which chechDownType then classifies as DOWN_APK.
			filename = fileName.substring(0, fileName.length()-".zip".length());
		}
		String secondname = null;
		if(secondFileName!=null){
			secondname = secondFileName.substring(0, secondFileName.length()-".zip".length());
		}
		
		this.newVersion = versionCode;
		this.fileUrl = url;

		try {
			fileSize = Double.valueOf(size);
		} catch (NumberFormatException e) {
			// An unparsable size becomes 0, so no warning is raised for it.
			fileSize = 0;
		}
		
		DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
		fileSize = Double.valueOf(df.format(fileSize));

		needWanning = fileSize > WARNNING_SIZE;

		this.fileName = filename;
		// For example, "game.apk" gives the temporary name "game.apk.lttmp".
		tempFileName = filename + RANGE_FIX;
		
		this.secondName = secondname;
		this.secondUrl = secondUrl;
		this.secondSize = secondSize;
		
		patchSHA1 = sha1;
		chechDownType();
	}
	
	/**
	 * secondName was already stripped in setInfo, so it is used as stored; newVersion and
	 * patchSHA1 keep their primary values.
	 */
	public void switchToSecond() {
		this.fileUrl = secondUrl;
		
		try {
			fileSize = Double.valueOf(secondSize);
		} catch (NumberFormatException e) {
			fileSize = 0;
		}
		
		DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
		fileSize = Double.valueOf(df.format(fileSize));

		// needWanning is only ever set to true here, so a warning set for the primary file stays
		// on.
		if (fileSize > WARNNING_SIZE) {
			needWanning = true;
		}

		this.fileName = secondName;
		tempFileName = secondName + RANGE_FIX;
		
		chechDownType();
	}
}
