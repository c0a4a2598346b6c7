package net.jscience.util;

/**
 * Stand-in for the net.jscience.util.MathFP fixed-point maths library,
 * which no registry serves. Written from the game's calls only: numbers
 * are ints with 12 fraction bits (pi is 12868), angles are in radians.
 */
public final class MathFP {
	private static final int FRACTION_BITS = 12;
	private static final int ONE = 1 << FRACTION_BITS;

	public static int toFP(int i) {
		return i << FRACTION_BITS;
	}

	/** Parses a decimal such as "4.9" or "37". */
	public static int toFP(String s) {
		int dot = s.indexOf('.');
		if (dot < 0) {
			return toFP(Integer.parseInt(s));
		}
		String digits = s.substring(dot + 1);
		int scale = 1;
		for (int i = 0; i < digits.length(); i++) {
			scale *= 10;
		}
		int fraction = (int) ((long) Integer.parseInt(digits) * ONE / scale);
		int whole = toFP(Integer.parseInt(s.substring(0, dot)));
		return s.startsWith("-") ? whole - fraction : whole + fraction;
	}

	/** Drops the fraction. */
	public static int toInt(int fp) {
		return fp / ONE;
	}

	public static int add(int a, int b) {
		return a + b;
	}

	public static int sub(int a, int b) {
		return a - b;
	}

	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> FRACTION_BITS);
	}

	public static int div(int a, int b) {
		return (int) (((long) a << FRACTION_BITS) / b);
	}

	public static int sin(int radians) {
		return (int) (Math.sin((double) radians / ONE) * ONE);
	}

	public static int cos(int radians) {
		return (int) (Math.cos((double) radians / ONE) * ONE);
	}

	public static int sqrt(int fp) {
		return (int) (Math.sqrt((double) fp / ONE) * ONE);
	}
}
