/*
 * Sends Quit from the menu and waits until the emulator drops the MIDlet's context.
 */
package com.garrorex.Battleground;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends GameTest {
	@Test
	public void quitEndsTheMidlet() throws Exception {
		waitForMenu();
		command(BattlegroundMidlet.quitCommand);
		waitUntil(() -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
