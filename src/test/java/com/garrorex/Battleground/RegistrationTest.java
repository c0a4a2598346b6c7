/*
 * Opens registration from the menu and checks that an empty and a wrong response each show FAILED
 * while the form stays and nothing is registered, then Exit returns to the canvas.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RegistrationTest extends GameTest {
	/**
	 * Writes the response into the form's fourth item, sends the private Enter command read by
	 * reflection, and returns the last item's text, which holds the result.
	 */
	private String enter(Form form, String response) throws Exception {
		((TextField) form.get(3)).setString(response);
		command((Command) field(BattlegroundMidlet.class, "enterCommand").get(null));
		return ((StringItem) form.get(form.size() - 1)).getText();
	}

	@Test
	public void wrongOrEmptyResponseFailsAndExitGoesBack() throws Exception {
		waitForMenu();
		command(BattlegroundMidlet.registerCommand);
		waitUntil(() -> Display.getDisplay(midlet).getCurrent() instanceof Form);
		Form form = (Form) Display.getDisplay(midlet).getCurrent();
		assertEquals("Register", form.getTitle());
		// Fails the test unless the third item parses as a whole number.
		Integer.parseInt(((StringItem) form.get(2)).getText()); // the kept challenge

		assertEquals("FAILED", enter(form, ""));
		assertEquals("FAILED", enter(form, "99999"));
		assertSame(form, Display.getDisplay(midlet).getCurrent());
		assertFalse(BattlegroundMidlet.isRegistered());

		command((Command) field(BattlegroundMidlet.class, "exitCommand").get(null));
		waitUntil(() -> Display.getDisplay(midlet).getCurrent() == canvas);
	}
}
