package com.norvofen.union.util;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Reads the SDK config file from the assets once and answers its keys.
 */
public class PropertyUtil {

	private static final String CONFIG_FILE = "norvofen_config.properties";

	private static Properties config = null;

	/**
	 * A null key gives every entry as one JSON object text.
	 */
	public static synchronized String getConfig(Context context, String key, String defaultValue) {
		if (config == null) {
			Properties p = new Properties();
			try {
				Reader in = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8");
				p.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			config = p;
		}
		if (key == null) {
			return new JSONObject(config).toString();
		}
		return config.getProperty(key, defaultValue);
	}
}
