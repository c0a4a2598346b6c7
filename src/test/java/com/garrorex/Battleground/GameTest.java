package com.garrorex.Battleground;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real BattlegroundMidlet in MicroEmulator, headless, with its
 * record store in memory, and plays it as a player does. The emulator paints
 * the canvas by itself, and the game advances its world in paint. Each test
 * class runs in a JVM of its own, since the game keeps its state in statics.
 */
public abstract class GameTest {
	/** Humans, AI, Diff., MapSize and Minimap as the menu first shows them. */
	private static final int[] MENU_DEFAULTS = {1, 1, 1, 1, 0};

	/**
	 * Both are set in startMidlet before every test.
	 */
	BattlegroundMidlet midlet;
	BattlegroundCanvas canvas;

	@Before
	public void startMidlet() throws Exception {
		// MicroEmulator's EventDispatcher.put reads scheduledPaintEvent twice while its own
		// thread may clear it in between; the NullPointerException ends the game's thread,
		// which a phone would not do. Start that thread again where it stopped.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			e.printStackTrace();
			// Only this emulator fault restarts the thread; any other uncaught exception is just
			// printed.
			if (e instanceof NullPointerException
				&& e.getStackTrace()[0].getClassName().equals("org.microemu.device.ui.EventDispatcher")) {
				canvas.start();
			}
		});
		// Using the system class loader lets the test read the same game statics the MIDlet
		// changes.
		Headless.main(new String[] {"--usesystemclassloader", BattlegroundMidlet.class.getName()});
		midlet = (BattlegroundMidlet) MIDletBridge.getCurrentMIDlet();
		// The MIDlet sets its Displayable some time after start, so wait for it.
		waitUntil(() -> Display.getDisplay(midlet).getCurrent() != null);
		canvas = (BattlegroundCanvas) Display.getDisplay(midlet).getCurrent();
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Each wait fails the test after 30 seconds, polling every 10 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	void hold(int gameAction, int millis) throws InterruptedException {
		canvas.keyPressed(canvas.getKeyCode(gameAction));
		Thread.sleep(millis);
		canvas.keyReleased(canvas.getKeyCode(gameAction));
		// The pause lets the paint loop act on the release before the next key comes.
		Thread.sleep(100);
	}

	void press(int gameAction) throws InterruptedException {
		// A short hold counts as one step, such as one menu line or one value.
		hold(gameAction, 150);
	}

	void command(Command c) {
		midlet.commandAction(c, Display.getDisplay(midlet).getCurrent());
	}

	/** Waits until the run loop has set the menu up, its commands and its picture. */
	void waitForMenu() throws Exception {
		// The menu counts as ready only once its image is loaded, not just when the state changes.
		Field menuImage = field(BattlegroundCanvas.class, "introImage");
		waitUntil(() -> {
			try {
				return BattlegroundCanvas.state == BattlegroundCanvas.OPTIONS_STATE && menuImage.get(null) != null;
			} catch (IllegalAccessException e) {
				// BooleanSupplier cannot throw checked exceptions, so wrap it.
				throw new AssertionError(e);
			}
		});
	}

	/** Picks each menu line's value from the top down, then Fire on Start. */
	void startGame(int humans, int ai, int difficulty, int mapSize, int minimap) throws Exception {
		waitForMenu();
		int[] choices = {humans, ai, difficulty, mapSize, minimap};
		for (int line = 0; line < choices.length; line++) {
			// Steps from the default, so MENU_DEFAULTS must match the menu. For example, Humans 2
			// from 1 is one RIGHT.
			for (int n = MENU_DEFAULTS[line]; n < choices[line]; n++) press(Canvas.RIGHT);
			for (int n = MENU_DEFAULTS[line]; n > choices[line]; n--) press(Canvas.LEFT);
			// After five lines the cursor rests on Start.
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		waitUntil(() -> BattlegroundCanvas.state == BattlegroundCanvas.GAME_STATE);
	}

	/** Waits until the view has scrolled to the tank, when its player may move. */
	void waitForTurnOf(int player) throws InterruptedException {
		Tank tank = World.tanks[player];
		// The view's centre is the tank's x clamped to [w2, terrainWidth - w2 - 1]. For example, a
		// tank at x 10 with w2 60 gives centerX 60.
		waitUntil(() -> BattlegroundCanvas.currentPlayerI == player && !World.nonInteractive
			&& World.centerX == Math.min(Math.max(tank.x, World.w2), World.terrainWidth - World.w2 - 1));
	}

	/** Turns the turret to the end on one side (0 or 180), then back by some degrees. */
	void aim(boolean right, int backMillis) throws InterruptedException {
		// 1500 ms is enough to reach the end stop from any angle.
		hold(right ? Canvas.RIGHT : Canvas.LEFT, 1500);
		hold(right ? Canvas.LEFT : Canvas.RIGHT, backMillis);
	}

	Player[] players() throws Exception {
		// players is private, so it is read by reflection.
		return (Player[]) field(BattlegroundCanvas.class, "players").get(canvas);
	}

	static Field field(Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
