package com.norvofen.union.platform;

import android.content.DialogInterface;

import com.norvofen.union.common.DefaultCallback;

class NorvofenDemo$5 implements DialogInterface.OnClickListener {
	final NorvofenDemo owner;
	private final DefaultCallback callback;

	NorvofenDemo$5 (NorvofenDemo owner, DefaultCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        callback.onCallback(12, "登录取消", null);
	}
}
