/*
 * Moves a projectile in 1024-scaled units. The constructor scales the launch velocity,
 * advanceOneFrame walks the shot across terrain columns and applies gravity, and paint draws it. A
 * MIRV shot adds two child shots through World.addShot.
 */
package com.garrorex.Battleground;

import javax.microedition.lcdui.Graphics;

import net.jscience.util.MathFP;

public final class Shot {
	public static final int OUTSIDE_LIFE = 5;
	public int x, y, power = 6, time;
	private int type;
	private int xv, yv, fpX, fpY, fpVX, fpVY, outsideTime;
	public static final int NORMAL = 0;
	public static final int MIRV = 1;
	public static final int[] damages = {12,6};
	private static final int G = 200;
	private static final int halfG = MathFP.toFP("4.9");
	private static int minimapHeight;

	public final int NEWadvanceOneFrame() {
		x = MathFP.toInt(fpX);
		y = MathFP.toInt(fpY);
		if (x < 0 || x > World.width) {
			return -1;
		} else if ((y << 10) < World.heights[x]) {
			return x;
		} else {
			fpX = MathFP.add(fpX, fpVX);
			fpY = MathFP.add(fpY, fpVY);
			return -2;
		}
	}

	/**
	 * Returns the terrain column hit, -2 while the shot is still flying, or -1 once it has been
	 * outside the world for more than OUTSIDE_LIFE frames. It steps one column at a time toward x
	 * + (xv >> 10), moving y by yv / |xDistance| per column, so terrain between frame positions is
	 * still detected.
	 */
	public final int advanceOneFrame() {
		int xDistance = xv >> 10;
		int dyPerX = (xDistance == 0) ?
			yv : yv/(Math.abs(xDistance));
		int dx = (xDistance == 0) ? 0 : (xDistance > 0) ? 1 : -1;
		int tx = x >> 10;
		int ex = tx + xDistance;
		int ty = y;
		while(true) {
			ty += dyPerX;
			tx += dx;
			if(tx < 0 || tx >= World.terrainWidth) break;
			if(World.heights[tx] > ty) {
				x = tx << 10;
				y = ty;
				return tx;
			} else if(tx == ex) {
				if(type == MIRV) {
					if(time > 10) {
						// split into two more shots, all three doing reduced damage
						type = NORMAL;
						power = 4;

						// The constructor divides velocity by 20, so xv * 1250 / 50 comes out as
						// 1.25 * xv (xv 1000 gives 1250) and the second child gets 0.75 * xv; both
						// children keep yv. Each power of 4 is set on the last slot, where addShot
						// has just put the shot.
						World.addShot(new Shot(
							x,
							y,
							((xv * 1250)/50),
							((yv * 1000)/50),
							NORMAL
						));
						World.shots[World.numShots - 1].power = 4;

						World.addShot(new Shot(
							x,
							y,
							((xv * 750)/50),
							((yv * 1000)/50),
							NORMAL
						));
						World.shots[World.numShots - 1].power = 4;
					}
				}
				time++;
				x += xv;
				y += yv;
				yv -= G;
				return -2;
			}
		}
		if(tx < 0) {
				x = -1;
		} else {
				x = World.terrainWidth << 11;
		}
		outsideTime++;
		if(outsideTime > OUTSIDE_LIFE) {
			return -1;
		} else {
			return -2;
		}
	}

	public Shot(int x, int y, int xv, int yv, int type) {
		this.x = x;
		this.y = y;
		this.xv = (xv * 50)/1000;
		this.yv = (yv * 50)/1000;

		outsideTime = 0;
		this.type = type;
		power = damages[type];
		minimapHeight = World.minimapImageHeight;
	}

	public final void paint(Graphics g, int centerX) {
		int dy = World.terrainImageHeight - World.scaleTerrainHeight(y) +
			minimapHeight;
		int dx = (x >> 10) - centerX + World.w2;
		g.setColor(0);
		// A shot above the play area is drawn as a caret at the minimap edge, marking its column.
		if(dy < minimapHeight) {
			g.drawLine(dx - 2, 2 + minimapHeight, dx, minimapHeight);
			g.drawLine(dx + 2, 2 + minimapHeight, dx, minimapHeight);
		} else {
			g.fillRect(dx, dy, 3, 3);
		}
	}
}
