/* Stand-in for the iFlytek speech service's SpeechError: what went wrong while listening. */
package com.iflytek.cloud;

public class SpeechError {
	private final String message;

	public SpeechError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
