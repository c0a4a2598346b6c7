package com.garrorex.Battleground;

import net.jscience.util.MathFP;

final class AIPlayer extends Player {

	// AI Rating
	// Ideas:
	//	- Simple: just have the difficulty changed by how many turns
	//	  the computer takes to figure out where to put the angle.
	private final void newAngle() {
		
	}
	
	// Turn logic
	private boolean newTurn = true;
	private int targetAngle;
	private int targetPower;
	private int turnTime;
	public final static int EASY = 0;
	public final static int MEDIUM = 1;
	public final static int HARD = 2;
	private int skill;
	/**
	 * Turns spent on one target before aiming exactly at it. skill indexes this array, so it must
	 * be EASY, MEDIUM or HARD.
	 */
	private static int[] minTurnsToHit = {6, 4, 3};
	
	/**
	 * Called once per frame. Returns true only on the frame where the tank's angle and power both
	 * reach the planned values; the next call then plans a new shot.
	 */
	public final boolean getMove(int gameKey, int keyHoldTime, int keyPressed, boolean repeated) {
		// While we're in here, we will figure out a target angle.
		// We will also figure out a target power.
		if (newTurn) {

			// Setup logic
			sameTargetTurns++;
			
			// Target the target tank!
			if (targetTank == null || targetTank.health <= 0) {
				targetTank = BattlegroundCanvas.getOtherTank();
				sameTargetTurns = 0;
				// The start angle is 141..159 or 51..69, because nextInt() % 10 can be negative.
				targetAngle = (targetTank.x > tank.x) ? 150 + World.random.nextInt() % 10 : 60 + World.random.nextInt() % 10;
			} else if (Math.abs(targetX - tank.hitX) >= 4) {
				// After a miss of 4 or more, the angle steps 3..7 toward 90 but stops at 85 or 95,
				// so it never reaches 90.
				if (targetAngle < 90) {
					targetAngle += Math.abs(World.random.nextInt() % 5) + 3;
					if (targetAngle > 85) targetAngle = 85;
				} else {
					targetAngle -= Math.abs(World.random.nextInt() % 5) + 3;
					if (targetAngle < 95) targetAngle = 95;
				}
			}
			
			// Find target
			if (minTurnsToHit[skill] - sameTargetTurns <= 0) targetX = targetTank.x;
			else {
				targetX = targetTank.x;
				// The planned miss shrinks each turn on the same target. On EASY at turn 1 it is
				// 20 + 5*10 + 0..14 = 70..84.
				int offBy = 20 + (minTurnsToHit[skill] - sameTargetTurns)*(60/minTurnsToHit[skill]) + Math.abs(World.random.nextInt()) % 15;
				if (World.random.nextInt() > 0) offBy *= -1;
				targetX += offBy;
			}
			if (targetX >= World.heights.length) targetY = World.heights[World.heights.length - 1];
			else if (targetX < 0) targetY = World.heights[0];
			else targetY = World.heights[targetX];
			
			
			
			int tx = Math.abs(targetX - tank.x);
			
			// Targetting power
			//
			// Elevation above the horizontal, whichever way the turret faces.
			int degrees = 90 - Math.abs(targetAngle - 90);
				
			// targetAngle is never 90, so the cosine stays nonzero for the division below.
			final int fpC = MathFP.cos(MathFP.mul(MathFP.toFP(degrees), Tank.PI_OVER_180));
			final int fpS = MathFP.sin(MathFP.mul(MathFP.toFP(degrees), Tank.PI_OVER_180));

			// Tries powers from 10 upward until hitY reaches targetY or v hits 400.
			int v = 10;
			int hitY;
			do {
				// t = x/(vc)
				// h += v*(sin(theta*(PI/180)))*t
				// h -= g*t*t
				final int fpV = MathFP.toFP(v);
				final int fpT = MathFP.div(MathFP.toFP(tx), MathFP.mul(fpV, fpC));
				int fpY = MathFP.toFP(tank.y);
				final int fpGT2 = MathFP.mul(MathFP.toFP("37"), MathFP.mul(fpT, fpT));
				final int fpVY = MathFP.mul(fpV, fpS);
				fpY = MathFP.add(fpY, MathFP.mul(fpVY, fpT));
				fpY = MathFP.sub(fpY, fpGT2);
				hitY = MathFP.toInt(fpY);
				hitY = hitY << 10;
				v++;
			} while (hitY < targetY && v < 400);

			// v was incremented once past the last power tried.
			targetPower = v - 1;

			// Turn over
			turnTime = 0;
			newTurn = false;
		}
		
		// Adjust angle
		if (tank.power == targetPower && tank.angle == targetAngle) {

			// new turn
			newTurn = true;
			return true;
		}
		turnTime++;
		adjustPowerAndAngle();
		return false;
	}

	
	// Adjust power and angle first
	// let's take turn time into account
	private void adjustPowerAndAngle() {
		// Adjust angle first
		if (tank.angle != targetAngle) {
			if (targetAngle > tank.angle) {
				// The step grows with turnTime (1, 2, 3...). Any overshoot snaps back to the
				// target.
				tank.aimTurretDelta(1*turnTime);
				if (targetAngle < tank.angle) {
					// Just to be safe
					tank.aimTurret(targetAngle);
				}
			} else {
				tank.aimTurretDelta(-1*turnTime);
				if (targetAngle > tank.angle) {
					// Just to be safe
					tank.aimTurret(targetAngle);
				}
			}
		} else {
			// Must be an equal angle. let's adjust the power
			if (tank.power > targetPower) {
				// turnTime keeps counting from the angle phase, so power steps start larger.
				tank.setPowerDelta(-2*turnTime);
				if (tank.power < targetPower) {
					// Just to be safe
					tank.setPower(targetPower);
				}
			} else {
				tank.setPowerDelta(2*turnTime);
				if (tank.power > targetPower) {
					// Just to be safe
					tank.setPower(targetPower);
				}
			}
		}
	}

	public AIPlayer(int skill) {
		this.skill = skill;
	}

	private int targetX;
	private int targetY;
	private int sameTargetTurns;
	private Tank targetTank;
	private int hitX;
}
