/*
 * Base for a participant: it pairs a name and a Tank with a per-key move decision.
 */
package com.garrorex.Battleground;

public abstract class Player{

	Tank tank;
	String name;

	public abstract boolean getMove(
		int gameKey,
		int keyHoldTime,
		int keyPressed,
		boolean repeated
	);

	public void setTank(Tank tank){
		this.tank = tank;
	}
}
