package com.quabefen.drawpong.status.level.story;

/**
 * Events of an adventure's level file. EVENT_SPEED sets the scroll speed to its value.
 */
public enum EventType {
	EVENT_SPEED
}
