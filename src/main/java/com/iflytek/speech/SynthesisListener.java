package com.iflytek.speech;

import java.util.ArrayList;

public interface SynthesisListener {
	/**
	 * 一批音频片段，progress 为百分比，from 到 to 为其文本位置。
	 */
	void onBufferReady(ArrayList chunks, int progress, int from, int to);

	/**
	 * 合成结束，error 为空表示成功。
	 */
	void onEnd(SpeechError error);
}
