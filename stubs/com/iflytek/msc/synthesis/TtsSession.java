// Stand-in for the online speech engine's native session, which can't be had here: each two bytes
// of text give one chunk of 16-bit PCM silence, so that SynthesisThread runs through a session.
package com.iflytek.msc.synthesis;

import android.content.Context;

import com.iflytek.msc.util.DebugLog;

class TtsSession {
	private static final int CHUNK_BYTES = 320;
	private byte[] text = new byte[0];
	private int position = 0;
	private int upflow = 0;
	private int downflow = 0;

	static void initialize(Context context, String initParams) {
	}

	boolean begin(Context context, String params, String encoding) {
		position = 0;
		return true;
	}

	void putText(byte[] text) {
		this.text = text;
		upflow += text.length;
	}

	boolean isFinished() {
		return position >= text.length;
	}

	byte[] getAudio() {
		if (isFinished()) {
			return null;
		}
		position = Math.min(position + 2, text.length);
		downflow += CHUNK_BYTES;
		return new byte[CHUNK_BYTES];
	}

	int getTextPosition() {
		return position;
	}

	int getParam(String name) {
		if (name.equals("upflow\0")) {
			return upflow;
		}
		return name.equals("downflow\0") ? downflow : 0;
	}

	void end(String reason) {
		DebugLog.log("TtsSession end: " + reason);
	}
}
