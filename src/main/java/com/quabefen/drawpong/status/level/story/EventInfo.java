package com.quabefen.drawpong.status.level.story;

import java.util.Comparator;

/**
 * An event of an adventure's level file: it applies once the scroll reaches its x.
 */
public class EventInfo {
	public static final Comparator<EventInfo> APPEARANCE_ORDER = new Comparator<EventInfo>() {
		@Override
		public int compare(EventInfo a, EventInfo b) {
			return Float.compare(a.mX, b.mX);
		}
	};

	public EventType mType;
	public float mX;
	public float mValue;

	public EventInfo(EventType type, float x, float value) {
		mType = type;
		mX = x;
		mValue = value;
	}

	public boolean shouldApply(float currentX) {
		return currentX >= mX;
	}
}
