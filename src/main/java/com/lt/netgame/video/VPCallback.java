package com.lt.netgame.video;

/**
 * Told when a video has played to its end or was skipped.
 */
public interface VPCallback {

	void videoEnd(VideoPlayer vp);
}
