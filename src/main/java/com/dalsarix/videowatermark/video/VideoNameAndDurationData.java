/*
 * Pairs a video name with its duration; only the duration is exposed through a getter.
 */
package com.dalsarix.videowatermark.video;

public class VideoNameAndDurationData {
	long duration;
	String name;

	public VideoNameAndDurationData(String name, long duration) {
		super();
		this.name = name;
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}
}
