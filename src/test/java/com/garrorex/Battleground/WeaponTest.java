/*
 * Cycles the weapon command from normal to MIRV and back, selects MIRV, then fires a steep, strong
 * shot and waits until World.numShots reaches three, the split.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WeaponTest extends GameTest {
	@Test
	public void weaponSwitchesBetweenSingleAndMirvWhichSplitsInThree() throws Exception {
		startGame(1, 1, 1, 1, 0);
		waitForTurnOf(0);
		Tank tank = World.tanks[0];
		command(BattlegroundMidlet.weaponCommand);
		assertEquals(Shot.MIRV, tank.shot);
		command(BattlegroundMidlet.weaponCommand);
		assertEquals(Shot.NORMAL, tank.shot);
		// A third press leaves MIRV selected for the shot.
		command(BattlegroundMidlet.weaponCommand);

		// steep and strong, to fly over the hills until it splits
		aim(tank.x < World.terrainWidth / 2, 600);
		hold(Canvas.UP, 700);
		press(Canvas.FIRE);
		waitUntil(() -> World.numShots == 3);
	}
}
