/*
 * Gathers the level-wide settings and two lists of timed entries as a SAX parser walks a level
 * file, for a caller to read once parsing ends. Each start tag is matched by its local name, or by
 * its qualified name when the parser leaves the local name empty, and tags other than level, ball
 * and event are ignored.
 */
package com.quabefen.drawpong.status.level.story;

import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.level.Level;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one adventure level file: <level scroll maxSpeed paintTimeout gravityX gravityY> with
 * <ball type x y value> and <event type x value> children. Missing attributes keep the defaults.
 */
public class AdventureXMLHandler extends DefaultHandler {
	public ArrayList<GameItemInfo> mBalls = new ArrayList<GameItemInfo>();
	public ArrayList<EventInfo> mEvents = new ArrayList<EventInfo>();
	public float mInitialScroll = 1;
	public float mMaxSpeed = Level.DEFAULT_MAX_SPEED;
	public long mPaintTimeout = Level.DEFAULT_PAINT_TIMEOUT;
	public float mGravityX = 0;
	public float mGravityY = 9.8f;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("level")) {
			mInitialScroll = number(atts, "scroll", mInitialScroll);
			mMaxSpeed = number(atts, "maxSpeed", mMaxSpeed);
			// The long default is widened to float for number and cast back, so
			// paintTimeout="1500.7" becomes 1500.
			mPaintTimeout = (long) number(atts, "paintTimeout", mPaintTimeout);
			mGravityX = number(atts, "gravityX", mGravityX);
			mGravityY = number(atts, "gravityY", mGravityY);
		} else if (name.equals("ball")) {
			// type must name a GameItemType constant exactly; valueOf throws on any other text and
			// on a missing type attribute, and the exception leaves startElement.
			mBalls.add(new GameItemInfo(GameItemType.valueOf(atts.getValue("type")), number(atts, "x", 0),
					number(atts, "y", 0), (int) number(atts, "value", 0)));
		} else if (name.equals("event")) {
			mEvents.add(new EventInfo(EventType.valueOf(atts.getValue("type")), number(atts, "x", 0),
					number(atts, "value", 0)));
		}
	}

	/**
	 * An attribute that is present but not a number makes parseFloat throw.
	 */
	private static float number(Attributes atts, String name, float defaultValue) {
		String value = atts.getValue(name);
		return value == null ? defaultValue : Float.parseFloat(value);
	}
}
