/*
 * Checks that the computer player turns its turret towards the human and fires on its turn, after
 * the human has shot away from it at full power.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ComputerPlayerTest extends GameTest {
	@Test
	public void computerTurnsTowardsItsOpponentAndFires() throws Exception {
		startGame(1, 1, 2, 1, 0);
		waitForTurnOf(0);
		Tank human = World.tanks[0];
		Tank computer = World.tanks[1];
		// the human shoots away, off the map
		aim(human.x > computer.x, 500);
		hold(Canvas.UP, 1500);
		assertEquals(Tank.MAX_POWER, human.power); // held at the end
		press(Canvas.FIRE);

		waitUntil(() -> BattlegroundCanvas.currentPlayerI == 1);
		waitUntil(() -> World.nonInteractive);
		// An angle above 90 aims towards larger x, so this holds only if the computer aims at the
		// human.
		assertTrue(computer.angle > 90 == human.x > computer.x);
		waitUntil(() -> BattlegroundCanvas.currentPlayerI == 0
			|| BattlegroundCanvas.state == BattlegroundCanvas.GAME_OVER);
	}
}
