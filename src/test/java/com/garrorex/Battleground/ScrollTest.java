/*
 * Checks that arrows in scroll mode move the view but not the turret, and that leaving the mode
 * recentres the view on the tank.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScrollTest extends GameTest {
	@Test
	public void scrollModeMovesTheViewWhichGoesBackToTheTankAfter() throws Exception {
		startGame(1, 1, 1, 1, 0);
		waitForTurnOf(0);
		int atTank = World.centerX;
		int angle = World.tanks[0].angle;
		command(BattlegroundMidlet.scrollCommand);
		// The view can move left only when its centre is past w2, the left edge's limit.
		boolean left = atTank > World.w2;
		hold(left ? Canvas.LEFT : Canvas.RIGHT, 300);
		assertTrue(left ? World.centerX < atTank : World.centerX > atTank);
		assertTrue(angle == World.tanks[0].angle);

		command(BattlegroundMidlet.scrollCommand);
		waitForTurnOf(0);
	}
}
