package com.iflytek.msc.util;

/**
 * 统计收到的音频片段数。
 */
public class AudioTracker {
	static int chunkCount = 0;

	public static synchronized void onAudioChunk() {
		chunkCount++;
	}
}
