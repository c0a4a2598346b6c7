/*
 * Checks the menu's player limits: one player alone cannot start, and three humans with three AI
 * starts only four tanks.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuRulesTest extends GameTest {
	private void pressTimes(int gameAction, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) press(gameAction);
	}

	@Test
	public void startNeedsTwoPlayersAndTakesFourAtMost() throws Exception {
		waitForMenu();
		press(Canvas.LEFT); // Humans stays at 1
		press(Canvas.DOWN);
		press(Canvas.LEFT); // AI 0
		pressTimes(Canvas.DOWN, 4);
		press(Canvas.FIRE);
		// The pause gives Start time to change state, so staying in the options state means the
		// single player was refused.
		Thread.sleep(300);
		assertEquals(BattlegroundCanvas.OPTIONS_STATE, BattlegroundCanvas.state);

		press(Canvas.DOWN); // round to Humans
		pressTimes(Canvas.RIGHT, 2);
		press(Canvas.DOWN);
		pressTimes(Canvas.RIGHT, 3);
		// Four Downs pass Diff., MapSize and Minimap to reach Start.
		pressTimes(Canvas.DOWN, 4);
		press(Canvas.FIRE);
		waitUntil(() -> BattlegroundCanvas.state == BattlegroundCanvas.GAME_STATE);
		Player[] players = players();
		assertEquals(4, World.tanks.length);
		assertTrue(players[2] instanceof HumanPlayer);
		assertEquals("AI 1", players[3].name);
	}
}
