/*
 * Starts a game with two humans, one AI, the second map size and the minimap off, then checks the
 * players' order, names and kinds, the terrain width and the view heights.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsMenuTest extends GameTest {
	@Test
	public void startBeginsAGameWithTheChosenPlayersMapAndNoMinimap() throws Exception {
		startGame(2, 1, 2, 2, 1);
		Player[] players = players();
		assertEquals(3, World.tanks.length);
		assertEquals("Human 1", players[0].name);
		assertEquals("Human 2", players[1].name);
		assertEquals("AI 1", players[2].name);
		assertTrue(players[1] instanceof HumanPlayer && players[2] instanceof AIPlayer);
		// Map size 2 gives terrain five screens wide.
		assertEquals(5 * canvas.getWidth(), World.terrainWidth);
		// Minimap Off: no overview, and a taller main view
		assertEquals(0, World.minimapImageHeight);
		assertEquals(7 * canvas.getHeight() / 8, World.terrainImageHeight);
	}
}
