package com.norvofen.union.platform;

import android.content.DialogInterface;

import com.norvofen.union.common.DefaultCallback;

class NorvofenDemo$8 implements DialogInterface.OnClickListener {
	final NorvofenDemo owner;
	private final DefaultCallback callback;

	NorvofenDemo$8 (NorvofenDemo owner, DefaultCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            callback.onCallback(30, "退出成功", null);
            owner.getActivity().finish();
            break;
        case 1:
            callback.onCallback(31, "退出失败", null);
            break;
        case 2:
            callback.onCallback(32, "退出取消", null);
            break;
        case 3:
            callback.onCallback(33, "自定义退出", null);
            break;
        default:
            break;
        }
        dialog.dismiss();
	}
}
