/*
 * Turns a key held for keyHoldTime into turret angle or power changes on the tank; only FIRE
 * returns true.
 */
package com.garrorex.Battleground;

import javax.microedition.lcdui.game.GameCanvas;

final class HumanPlayer extends Player{

	public final boolean getMove(
		int gameKey,
		int keyHoldTime,
		int keyPressed,
		boolean repeated
	){
		switch(gameKey) {
			case GameCanvas.FIRE :
				return true;
			case GameCanvas.LEFT :
				tank.aimTurretDelta(-1 * keyHoldTime);
				break;
			case GameCanvas.RIGHT :
				tank.aimTurretDelta(keyHoldTime);
				break;
			case GameCanvas.UP :
				tank.setPowerDelta(keyHoldTime * 2);
				break;
			case GameCanvas.DOWN :
				tank.setPowerDelta(-2 * keyHoldTime);
				break;
		}
		return false;
	}

}
