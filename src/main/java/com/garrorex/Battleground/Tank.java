/*
 * Holds one tank's position, aim, power and health, draws the tank and its turret onto the shared
 * terrain image and a dot onto the minimap, and builds Shots from its aim. Each aim change
 * recomputes the turret tip and redraws the turret at once, first erasing the previous line in the
 * sky colour. World.terrainImageGraphics must therefore exist before a Tank is constructed, since
 * the constructor ends by aiming.
 */
package com.garrorex.Battleground;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.jscience.util.MathFP;

public final class Tank {
	public static int terrainImageHeight;
	/**
	 * The turret offsets are screen pixels relative to x and drawY; the OLD pair keeps the
	 * previous tip so that redrawTurret can erase it.
	 */
	public int color, x, y, angle, power, turretTipDeltaX,
		turretTipDeltaY, OLDturretTipDeltaX, OLDturretTipDeltaY,
		tankTurretDeltaX, tankTurretDeltaY, health,
		orientation, shot = 0, drawY;
	private Image tankImage;
	private static Image destroyedTankImage;
	/**
	 * width is shared by all tanks and comes from the most recently loaded image; tankImageI picks
	 * the image number that the next tank loads.
	 */
	public static int width, tankImageI = 0;
	public int hitX;
	public static int LEFT_DOWN = 0;
	public static int FLAT      = 1;
	public static int RIGHT_DOWN= 2;
	public static final int MAX_POWER = 400;
	public static final int PI_OVER_180 = MathFP.div(12868, MathFP.toFP(180));

	public Tank(int x, int[] heights, int color, int angle) {
		this.x = x;

		// A new tank has no image yet, so each construction loads the next numbered image and
		// advances the shared counter, while the destroyed image is loaded only once.
		if(tankImage == null) {
			try {
				tankImage = Image.createImage("/images/tank"+tankImageI+".png");
				tankImageI++;

				width = tankImage.getWidth();

				if(destroyedTankImage == null) {
					destroyedTankImage = Image.createImage("/images/blownup.png");
				}
			} catch (Exception e) {
				System.out.println("!!!!!!Couldn't load tank pic!!!!!!");
			}
		}

		this.color = color;
		this.angle = angle;
		health = 100;
		power = 50;
		hitX = -1;

		orientation = FLAT;

		tankTurretDeltaX = 2;
		tankTurretDeltaY = -9;
		turretTipDeltaX = 1;
		turretTipDeltaY = -3;

		change(heights);
		aimTurret(angle);
	}

	/**
	 * Heights are stored scaled by 1024, so y is the plain height, while drawY is the screen row
	 * of the tank's base in the terrain image.
	 */
	public void change(int[] heights) {
		int scaledTerrainY = World.scaleTerrainHeight(heights[x]);
		y = heights[x] >> 10;
		drawY = terrainImageHeight - scaledTerrainY + 1;
	}

	public final void redrawTerrainMap(Graphics g) {
		// in order to redraw properly, we need to clip to the area we're drawing
		g.setClip(x - width/2,0, width, World.terrainImageHeight);
		// Only the FLAT orientation is drawn, and a tank with no health shows the destroyed image
		// without a turret.
		if(orientation == FLAT){
			if(health>0) {
				g.drawImage(
					tankImage,
					x - width/2,
					drawY,
					Graphics.LEFT | Graphics.BOTTOM
				);

				redrawTurret(g);
			} else {
				g.drawImage(
					destroyedTankImage,
					x - width/2,
					drawY,
					Graphics.LEFT | Graphics.BOTTOM
				);
			}

		}
	}



	/**
	 * Clamps the angle to 0..180 degrees and puts the 4-pixel tip at (-4cos, -4sin): 0 points
	 * left, 90 points straight up as (0, -4), and 180 points right.
	 */
	public final void aimTurret(int angle) {
		// check if angle is < 0 || > 180
		if(angle < 0) {
			angle = 0;
		} else if(angle > 180) {
			angle = 180;
		}
		this.angle = angle;

		int radians = MathFP.mul(MathFP.toFP(angle), PI_OVER_180);

		// Each old tip value is saved before it is overwritten, so the erase in redrawTurret hits
		// the line that is actually on screen.
		OLDturretTipDeltaX = turretTipDeltaX;
		turretTipDeltaX = MathFP.toInt(MathFP.mul(MathFP.cos(radians), MathFP.toFP(-4)));
		OLDturretTipDeltaY = turretTipDeltaY;
		turretTipDeltaY = MathFP.toInt(MathFP.mul(MathFP.sin(radians), MathFP.toFP(-4)));

		redrawTurret(World.terrainImageGraphics);
	}

	public void setPower(int power) {
		if(power < 5) {
			this.power = 5;
		} else if(power > MAX_POWER) {
			this.power = MAX_POWER;
		} else {
			this.power = power;
		}
	}

	public void setPowerDelta(int delta) {
		setPower(power + delta);
	}

	public final void aimTurretDelta(int delta) {
		aimTurret(angle + delta);
	}

	public final void redrawTurret(Graphics g) {
		g.setClip(x - width/2,0, width, World.terrainImageHeight);
		// erase the old turret line, then draw the new one
		g.setColor(World.skyColor);
		g.drawLine(
			x + tankTurretDeltaX,
			drawY + tankTurretDeltaY,
			x + tankTurretDeltaX + OLDturretTipDeltaX,
			drawY + tankTurretDeltaY + OLDturretTipDeltaY
		);
		g.setColor(0x999999);
		g.drawLine(
			x + tankTurretDeltaX,
			drawY + tankTurretDeltaY,
			x + tankTurretDeltaX + turretTipDeltaX,
			drawY + tankTurretDeltaY + turretTipDeltaY
		);
	}

	/**
	 * Starts the shot at the turret tip. Screen offsets grow upward as negatives, so their
	 * absolute values raise the world y. The velocity is (-cos, sin) times power << 10, which
	 * matches the turret direction, and shot becomes the Shot type.
	 */
	public final Shot fire() {
		int radians = MathFP.mul(MathFP.toFP(angle), PI_OVER_180);
		return new Shot(
			((x + tankTurretDeltaX + turretTipDeltaX)
				<< 10),
			((y + Math.abs(tankTurretDeltaY)
				+ Math.abs(turretTipDeltaY))
				<< 10),
			-(MathFP.toInt(MathFP.mul(MathFP.cos(radians), MathFP.toFP(power << 10)))),
			MathFP.toInt(MathFP.mul(MathFP.sin(radians), MathFP.toFP(power << 10))),
			shot
		);
	}

	/**
	 * Scales the column to minimap width and centres a 3x3 dot on it; a destroyed tank draws
	 * nothing.
	 */
	public void redrawMinimap(Graphics g) {
		if(health > 0) {
			g.setColor(color);
			g.fillRect(
				((x * World.width) / World.terrainImageWidth) - 1,
				World.minimapImageHeight -
				World.scaleMinimapHeight(World.heights[x]) - 2,
				3, 3
			);
		}
	}
}
