/*
 * With two humans, the first shoots itself at low power, which ends the game with the second
 * winning; Fire then passes through registration back to the menu.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameOverTest extends GameTest {
	@Test
	public void lastTankStandingWinsThenFireGoesBackToTheMenuThroughRegister() throws Exception {
		startGame(2, 0, 1, 1, 0);
		waitForTurnOf(0);
		hold(Canvas.DOWN, 1000);
		assertEquals(5, World.tanks[0].power); // held at the end: the shot drops on its own tank
		press(Canvas.FIRE);
		waitUntil(() -> BattlegroundCanvas.state == BattlegroundCanvas.GAME_OVER);
		assertTrue(World.tanks[0].health <= 0 && World.tanks[1].health > 0);
		assertEquals("Human 2", players()[BattlegroundCanvas.currentPlayerI].name);

		// Key press and release are split so the registration state is seen while Fire is still
		// down.
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		waitUntil(() -> BattlegroundCanvas.state == BattlegroundCanvas.REGISTRATION_STATE);
		canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
		waitForMenu();
	}
}
