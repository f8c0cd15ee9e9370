/*
 * Stand-in for the MZ channel SDK's MZUser: supports only "submitExtraData", which records each
 * submitted UserExtraData (a copy, as it was when submitted) in `submitted`. What needs the
 * channel's own screens (login, exit, share, report) is not supported.
 */
package com.zmapp.mzsdk.plugin;

import com.zmapp.mzsdk.UserExtraData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MZUser {
	private static final MZUser instance = new MZUser();

	/** Every UserExtraData submitted, oldest first. */
	public static final List<UserExtraData> submitted =
			Collections.synchronizedList(new ArrayList<UserExtraData>());

	private MZUser() {
	}

	public static MZUser getInstance() {
		return instance;
	}

	public boolean isSupport(String method) {
		return "submitExtraData".equals(method);
	}

	/** Not supported (see isSupport); does nothing. */
	public void login() {
	}

	/** Not supported (see isSupport); does nothing. */
	public void exit() {
	}

	public void submitExtraData(UserExtraData data) {
		submitted.add(data.clone());
	}
}
