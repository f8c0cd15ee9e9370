/*
 * Callbacks for showing a logo by image id and color, and for ending it.
 */
package com.norvofen.union;

/**
 * 平台Logo展示回调
 */
public interface LogoCallBack {

	void showLogo(int imgId, int color);

	void endLogo();
}
