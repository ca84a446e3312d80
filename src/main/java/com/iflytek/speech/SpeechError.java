package com.iflytek.speech;

public class SpeechError extends Exception {
	public static final int NO_NETWORK = 1;
	public static final int UNKNOWN = -1;

	private final int errorCode;

	public SpeechError(int errorCode, int detailCode) {
		super("error " + errorCode + " (" + detailCode + ")");
		this.errorCode = errorCode;
	}

	public SpeechError(Exception e) {
		super(e);
		this.errorCode = UNKNOWN;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
