package com.iflytek.ui.config;

public class AnimationResource {
	private final String link;
	private final byte[] data;

	public AnimationResource(String link, byte[] data) {
		this.link = link;
		this.data = data;
	}

	public boolean hasData() {
		return data != null && data.length > 0;
	}
}
