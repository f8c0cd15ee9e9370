/*
 * Gathers device, SIM, locale, screen and memory details once into a lazily created singleton,
 * reports the current network as a code or string, and joins these values into a key=value string
 * with a chosen separator. getInstance builds the object and runs init, which fills the fields
 * from system services and keeps placeholder values where a lookup throws; the getters then return
 * that snapshot. As a BroadcastReceiver matched by getReciverFilter, it reacts to connectivity
 * changes by telling native code, on the game's GL thread, whether Wi-Fi is active.
 */
package com.lt.netgame.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.Stack;
import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo extends BroadcastReceiver{
	private final static String TAG = "NetGame DeviceInfo";
	public static final int NETWORKTYPE_INVALID = 0;
	/**
	 * mobile network
	 */
	public static final int NETWORKTYPE_MOBILE = 1;
	/**
	 * wifi network
	 */
	public static final int NETWORKTYPE_WIFI = 2;

	
	private static DeviceInfo instance = null;
	private static IntentFilter reciverFilter = null;
	
	/**
	 * These placeholders remain when the matching lookup in init throws.
	 */
	private String IMEI = "000-000";
	private String IMSI = "000-000";
	private String androidId = "000-000";
	private String phoneMode = "000-000";
	/**
	 * Total RAM in megabytes, taken from getMem.
	 */
	private int memory = 0;
	private String screenSize = "0x0";
	private String androidVer = "0.0";
	private String operator = "000";
	private String country = "CN";
	private String language = "zh";

	/**
	 * The first call constructs the instance and runs init once; later calls return the same
	 * snapshot without reading the device again.
	 */
	public static DeviceInfo getInstance() {
		if (null == instance) {
			instance = new DeviceInfo();
			instance.init();
		}
		return instance;
	}

	private String getMem() {
		int mem = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			// The first line of /proc/meminfo holds the total in kB: "MemTotal: 3946572 kB" splits
			// so that fields[1] is "3946572", and 3946572 / 1024 gives 3854 by integer division.
			String firstLine = reader.readLine();
			String[] fields = firstLine.split("\\s+");
			mem = Integer.valueOf(fields[1]);
			reader.close();
		} catch (IOException e) {
			// On IOException mem stays 0, so the method returns "0".
			e.printStackTrace();
		}
		return String.valueOf(mem / 1024);
	}

	public static int getNetWorkType() {
		int mNetWorkType = NETWORKTYPE_INVALID;
		ConnectivityManager manager = (ConnectivityManager) NetGameApp
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// No active network, or one that is not available, gives NETWORKTYPE_INVALID; an active
		// type other than WIFI or MOBILE also leaves the value at INVALID.
		if (networkInfo != null && networkInfo.isAvailable()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				mNetWorkType = NETWORKTYPE_MOBILE;
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}
		return mNetWorkType;
	}

	public static String getNetWorkTypeStr() {
		String ret = "UNKNOW";
		int type = getNetWorkType();
		if (type == NETWORKTYPE_INVALID) {
			ret = "INVALID";
		} else if (NETWORKTYPE_MOBILE == type) {
			ret = "MOBILE";
		} else if (NETWORKTYPE_WIFI == type) {
			ret = "WIFI";
		}
		return ret;
	}
	
	/**
	 * Each telephony lookup has its own try block, so one failure resets only that field to its
	 * placeholder and the later lookups still run.
	 */
	private void init() {
		TelephonyManager telephonyManager = (TelephonyManager) NetGameApp
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			IMEI = Stack.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			IMEI = "000-000";
		}
		try {
			IMSI = telephonyManager.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
			IMSI = "000-000";
		}
		try {
			operator = telephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
			operator="000";
		}
		country = Locale.getDefault().getCountry();
		language = Locale.getDefault().getLanguage();
		
		androidId = Stack
				.secureGetString(NetGameApp.getInstance().getContentResolver(),
						"android_id");
		phoneMode = Build.MODEL;
		// getMem returns an integer string, which is parsed through Float and truncated back to
		// int.
		memory = Float.valueOf(getMem()).intValue();
		DisplayMetrics dm = NetGameApp.getInstance().getResources().getDisplayMetrics();
		screenSize = dm.widthPixels + "x" + dm.heightPixels;
		androidVer = Build.VERSION.RELEASE;
		LTLog.i(TAG, "IMEI:" + IMEI + ",IMSI" + IMSI + ",androidId:"
				+ androidId + "phoneMode:" + phoneMode + "TotalMem:" + memory
				+ ",screenSize:" + screenSize + "androidVer:" + androidVer);
	}
	
	public String getAndroidID() {
		return androidId;
	}

	public String getAndroidVer() {
		return androidVer;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * The output starts with the separator and puts it after every pair but the last; with "&" it
	 * reads "&screenSize=1080x1920&operator=...&memory=3854". Every value except memory, an int,
	 * is Uri-encoded. netState is queried at call time, while the other values come from the
	 * snapshot taken in init.
	 */
	public String getDeviceInfoURL(String seperator) {
		StringBuilder sb = new StringBuilder();
		sb.append(seperator);

		sb.append("screenSize").append("=").append(Uri.encode(getScreenSize()))
				.append(seperator);
		sb.append("operator").append("=").append(Uri.encode(getOperator()))
				.append(seperator);
		sb.append("language").append("=").append(Uri.encode(getLanguage()))
				.append(seperator);
		sb.append("country").append("=").append(Uri.encode(getCountry()))
				.append(seperator);
		sb.append("imsi").append("=").append(Uri.encode(getIMSI()))
				.append(seperator);
		sb.append("imei").append("=").append(Uri.encode(getIMEI()))
				.append(seperator);

		sb.append("androidId").append("=").append(Uri.encode(getAndroidID()))
				.append(seperator);
		sb.append("osVersion").append("=").append(Uri.encode(getAndroidVer()))
				.append(seperator);
		sb.append("phoneModel").append("=").append(Uri.encode(getPhoneMode()))
				.append(seperator);
		sb.append("netState").append("=")
				.append(Uri.encode(getNetWorkTypeStr())).append(seperator);
		sb.append("memory").append("=").append(getMemory());

		return sb.toString();
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getIMSI() {
		return IMSI;
	}

	public String getLanguage() {
		return language;
	}

	public int getMemory() {
		return memory;
	}

	public String getOperator() {
		return operator;
	}

	public String getPhoneMode() {
		return phoneMode;
	}

	/**
	 * The filter is static and built on the first call, so every caller shares one filter that
	 * matches only CONNECTIVITY_ACTION.
	 */
	public IntentFilter getReciverFilter() {
		if(reciverFilter==null){
			reciverFilter = new IntentFilter();
			reciverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		return reciverFilter;
	}
	
	public String getScreenSize() {
		return screenSize;
	}

	public String getUuid() {
		// Any exception in the block, such as hashCode on a null androidId or device id, leaves
		// this fixed fallback string.
		String uuid = "00000000-0000-0000-ffff-000000000000";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) NetGameApp.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);

			String tmDevice = Stack.getDeviceId();
			// Concatenating with "" turns a null serial into the text "null", so hashCode below
			// does not fail on it.
			String tmSerial = "" + telephonyManager.getSimSerialNumber();

			String androidId = Stack.secureGetString(NetGameApp.getInstance()
					.getContentResolver(), "android_id");

			// The high half is androidId's hash sign-extended to 64 bits; the low half packs the
			// device id's hash into the top 32 bits and the serial's hash into the bottom 32.
			// Masking with 0xffffffffL stops a negative serial hash, such as -1, from
			// sign-extending and overwriting the device id's bits.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			uuid = deviceUuid.toString();
		} catch (Exception e) {
		}

		return uuid;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only CONNECTIVITY_ACTION is acted on, and the network type is read again rather than
		// taken from the intent.
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				String type = getNetWorkTypeStr();
				// The native call runs on the GL thread through Game.runOnGLThread and receives
				// true only for Wi-Fi; mobile and no network both pass false.
				if (type.equals("WIFI")) {
					Game.getInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							nativeContinueDown(true);
						}
					});
				} else {
					Game.getInstance().runOnGLThread(new Runnable() {

						@Override
						public void run() {
							nativeContinueDown(false);
						}
					});
				}
			}
		}
	}
	
	public static native void nativeContinueDown(boolean isOnlineEnable);
	
	public static void openSetting(){
		ActivityUtil.openSetting(Game.getInstance());
	}
}
