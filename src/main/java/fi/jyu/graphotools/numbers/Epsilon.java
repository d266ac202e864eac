package fi.jyu.graphotools.numbers;

/**
 * Provides functionality for comparing floats. An alternative to comparing with equals or limiting a division.
 */
public final class Epsilon {

	/** Not instantiable. */
	private Epsilon() {}

	public static final float EPSILON = calculateMachineEpsilonFloat();

	/**
	 * Calculate the machine error for floats.
	 * 
	 * @return The float machine epsilon
	 */
	private static float calculateMachineEpsilonFloat() {
		// Halves from 1/4 until adding half the value to 1.0 no longer changes the float. For IEEE
		// floats this stops at 2^-23, about 1.19e-7.
		float machEps = 1.0f / 4.0f;

		do {
			machEps /= 2.0f;
		} while ((float) (1.0 + (machEps / 2.0)) != 1.0);

		return machEps;
	}

	/**
	 * Compares the absolute difference of the inputs to the set EPSILON. If it is less than EPSILON, they are accepted
	 * as equal. Otherwise they are rejected.
	 * 
	 * @param input Input value.
	 * @param value Value to compare to.
	 * @return Whether the absolute difference between input and value is less than EPSILON.
	 */
	public static boolean equals(double input, double value) {
		// The tolerance is absolute, e.g. floats near 1000 are at least about 6.1e-5 apart, so
		// distinct floats there never compare equal.
		if (Math.abs(value - input) < EPSILON)
			return true;

		return false;
	}

	/**
	 * Check whether the value of the double is not zero.
	 * 
	 * @param input value to compare
	 * @return true if and only if the absolute value of the input double is greater than zero.
	 */
	public static boolean notZero(double input) {
		// Any nonzero value counts, however tiny, because EPSILON is not used here.
		if (Math.abs(input) > 0.0)
			return true;

		return false;
	}

}
