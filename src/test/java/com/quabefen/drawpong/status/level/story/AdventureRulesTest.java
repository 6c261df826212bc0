/*
 * Tests how an adventure level is read from its XML file and fed into play, and how worlds unlock
 * adventures from their lock lists and saved state. It also covers two world-map behaviours:
 * wrapping with a remembered choice, and a paid world that starts a purchase. adventure builds an
 * Adventure whose locks are the given ids and adds it to the world. The file test writes
 * custom.xml into the app's files directory before the adventure reads it.
 */
package com.quabefen.drawpong.status.level.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.quabefen.drawpong.GameRobot;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class AdventureRulesTest extends GameRobot {
	private Adventure adventure(World world, String id, String... lockedBy) {
		Adventure adventure = new Adventure(activity, id, new ArrayList<String>(Arrays.asList(lockedBy)), 0, 0);
		world.add(adventure);
		return adventure;
	}

	@Test
	public void aLevelFileIsReadAndItsItemsAndEventsComeInScrollOrder() throws Exception {
		start();
		FileWriter file = new FileWriter(new File(activity.getFilesDir(), "custom.xml"));
		// Items are written out of x order with an event between them, so the asserts below show
		// they are released sorted by x as the level scrolls.
		file.write("<level scroll=\"2\" maxSpeed=\"18\" paintTimeout=\"1500\" gravityY=\"7\">"
				+ "<ball type=\"GOAL_BALL\" x=\"900\" y=\"250\"/><event type=\"EVENT_SPEED\" x=\"700\" value=\"3\"/>"
				+ "<ball type=\"GRAVITY_BALL\" x=\"100\" y=\"200\" value=\"45\"/><ball type=\"SLOW_BALL\" x=\"600\" y=\"150\"/></level>");
		file.close();
		Adventure adventure = adventure(new World(activity, "custom", false, false), "custom");
		adventure.updateScene(activity.mScene);
		GameStatus status = activity.getGameStatus();
		status.startNewGame(adventure);
		assertEquals(18, adventure.mMaxSpeed, 0);
		assertEquals(1500, adventure.mPaintTimeout);
		assertEquals(7, adventure.mGravityY, 0);
		assertEquals(2, adventure.mScrollSpped, 0);

		// Only GRAVITY_BALL at x 100 is on screen at the start, and its value attribute of 45
		// becomes the ball value.
		assertTrue("an item within the screen is there at the start", adventure.shouldAddObject(16));
		assertEquals(GameItemType.GRAVITY_BALL, adventure.objectTypeToAdd());
		assertEquals(100, adventure.getNextBallPositionX(), 0);
		assertEquals(45, adventure.getNextBallValue());
		adventure.itemWasAdded();
		assertFalse(adventure.shouldAddObject(1024));
		// Scrolling 1024 ms at speed 2 adds 2 × 1024 / 32 = 64 to the current x, giving 544.
		assertEquals("2 * 1024 / 32 scrolled", 544, adventure.mCurrentX, 0);
		// Another 1024 ms adds 64 more, to 608, past SLOW_BALL's 600, so the next 16 ms step
		// releases it.
		adventure.shouldAddObject(1024);
		assertTrue(adventure.shouldAddObject(16));
		assertEquals(GameItemType.SLOW_BALL, adventure.objectTypeToAdd());
		assertEquals("later items come in from the right", 490, adventure.getNextBallPositionX(), 0);
		adventure.itemWasAdded();
		// 4096 ms more adds 2 × 4096 / 32 = 256, to 864, past the event at 700, and the next step
		// applies it: speed becomes 3 and ScrollSpeedChanged is raised.
		adventure.shouldAddObject(4096);
		adventure.shouldAddObject(16);
		assertEquals(3, adventure.mScrollSpped, 0);
		assertEquals(GameEvent.ScrollSpeedChanged, status.mLastEvent);

		// "missing" has no file, so starting it must not fail and gives no items.
		Adventure missing = adventure(new World(activity, "missing", false, false), "missing");
		missing.updateScene(activity.mScene);
		status.startNewGame(missing);
		assertFalse("a level with no file has no items", missing.shouldAddObject(16));
	}

	@Test
	public void lockedByWaitsForEveryLockAndTheSavedStateOnlyUnlocks() {
		start();
		World world = new World(activity, "w", false, false);
		Adventure first = adventure(world, "w/1");
		Adventure second = adventure(world, "w/2", "w/1");
		Adventure third = adventure(world, "w/3", "w/1", "w/2");
		// An adventure with no locks unlocks at once, while one locked by w/1 waits.
		world.checkUnlocks();
		assertTrue(first.isUnLocked());
		assertFalse(second.isUnLocked());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Saving w/1 as passed unlocks w/2 on the next check, while a saved locked flag on the
		// already unlocked w/1 has no effect.
		prefs.edit().putBoolean("pref_adv_w/1_passed", true).putBoolean("pref_adv_w/1_locked", true).commit();
		world.loadStatus(prefs);
		assertTrue("a saved lock does not lock again", first.isUnLocked());
		world.checkUnlocks();
		assertTrue(second.isUnLocked());
		assertFalse("still waits for w/2", third.isUnLocked());

		// A saved locked value of false unlocks w/3 even though w/2 has not been passed.
		prefs.edit().putBoolean("pref_adv_w/3_locked", false).commit();
		world.loadStatus(prefs);
		assertTrue("a saved unlock holds", third.isUnLocked());
	}

	private String title() {
		return ((TextView) find(R.id.title)).getText().toString();
	}

	@Test
	public void theWorldMapWrapsAndRemembersItsWorld() {
		start();
		click(R.id.main_adventure);
		// Going back from the first world wraps round to the last.
		click(R.id.world_prev);
		assertEquals("Zero G", title());
		click(R.id.world_next);
		click(R.id.world_next);
		assertEquals("Chasing Badball", title());
		// After a restart the map opens on the world last shown.
		restart();
		click(R.id.main_adventure);
		assertEquals("Chasing Badball", title());
	}

	@Test
	public void aPaidWorldNotOwnedStartsThePurchaseFromItsBand() {
		start();
		click(R.id.main_adventure);
		click(R.id.world_prev);
		click(R.id.world_prev);
		// Two steps back from the first world land on index 6, a paid world that is not owned.
		World world = activity.getGameStatus().getWorldList().get(6);
		assertTrue(world.isLocked());
		View map = find(R.id.world_view);
		// Draws the map once into an off-screen bitmap, then touches it near the right edge at y
		// 90, on the world's band.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() - 100, 90, 0));
		}
		assertEquals("total_madness", InAppBilling.get(activity).getLastRequestedSku());
		// Requesting the purchase does not unlock the world.
		assertTrue("unpaid", world.isLocked());
	}
}
