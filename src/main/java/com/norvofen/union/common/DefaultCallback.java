/*
 * One result callback carrying an int code, a message text and an optional data object.
 */
package com.norvofen.union.common;

/**
 * 平台接口的结果回调
 */
public interface DefaultCallback {

	void onCallback(int code, String msg, Object userdata);
}
