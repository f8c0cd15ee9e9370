package com.lt.netgame.record;

import android.content.Context;

import java.io.IOException;

/**
 * A voice recorder that RecordKits drives: start, doRecord while recording, stop, then upload
 * getFinalFile.
 */
public interface Recorder {

	void init(Context ctx);

	void setSavePath(String path);

	String getSavePath();

	void setRecName(String name);

	String getRecName();

	void start() throws Exception;

	void doRecord() throws IOException;

	void stop() throws Exception;

	int getVolume();

	String getFinalFile();

	String getText();

	String errorTip();
}
