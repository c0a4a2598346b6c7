/*
 * Paints one frame of a one-against-one game with the minimap on and reads pixels back, checking
 * each tank's colour at its spot on the minimap and a black frame edge at the view's left.
 */
package com.garrorex.Battleground;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MinimapTest extends GameTest {
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off so the value compares with tank.color as a plain RGB.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void minimapShowsEachTankInItsColourAndFramesTheView() throws Exception {
		startGame(1, 1, 1, 1, 0);
		waitForTurnOf(0);
		assertEquals(2 * canvas.getHeight() / 8, World.minimapImageHeight);
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		for (Tank tank : World.tanks) {
			int x = tank.x * World.width / World.terrainImageWidth;
			int y = World.minimapImageHeight - World.scaleMinimapHeight(World.heights[tank.x]) - 1;
			assertEquals(tank.color, pixel(screen, x, y));
		}
		int frameLeft = World.minimapImageWidth * (World.centerX - World.w2) / World.terrainImageWidth;
		assertEquals(0, pixel(screen, frameLeft, World.minimapImageHeight / 2));
	}
}
