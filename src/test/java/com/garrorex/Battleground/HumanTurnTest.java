/*
 * Plays one human turn: aim towards the far side of the map, raise power and fire, then check that
 * the hit lies on the aimed side and the ground there sank.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HumanTurnTest extends GameTest {
	@Test
	public void arrowsAimAndSetPowerAndFireCarvesACraterThenTheTurnPasses() throws Exception {
		startGame(1, 1, 1, 1, 0);
		waitForTurnOf(0);
		Tank tank = World.tanks[0];
		// A tank in the left half aims right, where most of the map lies.
		boolean right = tank.x < World.terrainWidth / 2;
		hold(right ? Canvas.RIGHT : Canvas.LEFT, 1500);
		assertEquals(right ? 180 : 0, tank.angle); // held at the end
		hold(right ? Canvas.LEFT : Canvas.RIGHT, 400);
		assertTrue(tank.angle > 0 && tank.angle < 180 && tank.angle > 90 == right);
		hold(Canvas.UP, 350);
		assertTrue(tank.power > 50);
		// Heights are cloned before firing, since firing changes World.heights.
		int[] before = World.heights.clone();

		press(Canvas.FIRE);
		// the shot may also end the game by hitting the other tank
		waitUntil(() -> BattlegroundCanvas.currentPlayerI == 1
			|| BattlegroundCanvas.state == BattlegroundCanvas.GAME_OVER);
		assertTrue(tank.hitX > tank.x == right);
		assertFalse(Arrays.equals(before, World.heights));
		assertTrue(before[tank.hitX] > World.heights[tank.hitX]);
	}
}
