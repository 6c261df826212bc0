package com.quabefen.drawpong.status.level.story;

import com.quabefen.drawpong.DrawPongActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads xml/universe.xml: <world id paidOnly comingSoon> elements holding <adventure id x y
 * lockedBy> elements, where lockedBy is a comma-separated list of adventure ids of the same world.
 */
public class StoryXMLHandler extends DefaultHandler {
	public ArrayList<World> mWorlds = new ArrayList<World>();
	private DrawPongActivity mActivity;
	private World mWorld;

	public StoryXMLHandler(DrawPongActivity activity) {
		mActivity = activity;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("world")) {
			mWorld = new World(mActivity, atts.getValue("id"), "true".equals(atts.getValue("paidOnly")),
					"true".equals(atts.getValue("comingSoon")));
			mWorlds.add(mWorld);
		} else if (name.equals("adventure")) {
			String lockedBy = atts.getValue("lockedBy");
			ArrayList<String> locks = new ArrayList<String>();
			if (lockedBy != null && lockedBy.length() > 0) {
				locks.addAll(Arrays.asList(lockedBy.split(",")));
			}
			mWorld.add(new Adventure(mActivity, atts.getValue("id"), locks, Integer.parseInt(atts.getValue("x")),
					Integer.parseInt(atts.getValue("y"))));
		}
	}
}
