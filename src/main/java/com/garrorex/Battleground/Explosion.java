/*
 * Holds one explosion's position, power and remaining frames, and paints the current frame from a
 * sprite sheet that all explosions share.
 */
package com.garrorex.Battleground;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Explosion {
	public int x, y, power, timeleft;
	public static final int EXPLOSION_LENGTH = 15;

	public static Image explosionImage;

	public Explosion(int x, int y, int power) {
		if(explosionImage == null) {
			try {
				explosionImage = Image.createImage("/images/explosion.png");
			} catch (IOException ioe) {
				System.out.println("PROBLEM CREATING EXPLOSION Image!!!!!!");
			}
		}
		// x is shifted down 10 bits to a pixel column; y stays unscaled and goes through
		// World.scaleTerrainHeight only when painting.
		this.x = x >> 10;
		this.y = y;
		this.power = power;
		timeleft = EXPLOSION_LENGTH;
	}

	public final boolean advanceOneFrame() {
		timeleft--;
		if (timeleft > 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void paint(Graphics g, int centerX) {
		int dy = World.terrainImageHeight - World.scaleTerrainHeight(y) +
			World.minimapImageHeight;
		int dx = x - centerX + World.w2;
		// Clips to one 35x49 frame; the frame index is EXPLOSION_LENGTH - timeleft, so timeleft 8
		// gives index 7, which is column 2, row 1.
		g.setClip(dx - 17, dy - 24, 35, 49);
		// pick the current frame out of the 5-column sprite sheet
		g.drawImage(explosionImage,
			dx - 17 - (EXPLOSION_LENGTH - timeleft) % 5 * 35,
			dy - 24 - (EXPLOSION_LENGTH - timeleft) / 5 * 49, Graphics.TOP | Graphics.LEFT
		);
	}
}
