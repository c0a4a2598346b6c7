/*
 * Checks the start sequence: the first state is EDO_STATE, followed by the title and then the
 * options menu once it is set up.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void splashThenTitleThenOptionsMenu() throws Exception {
		assertEquals(BattlegroundCanvas.EDO_STATE, BattlegroundCanvas.state);
		waitUntil(() -> BattlegroundCanvas.state == BattlegroundCanvas.TITLE_STATE);
		waitForMenu();
	}
}
