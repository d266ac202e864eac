package fi.jyu.graphotools.calculator;

/**
 * <p>
 * The number is an entity of number a <code>MathEngine</code> can handle. It
 * contains a value as a <code>double</code> primitive while the original string
 * is saved intact
 * </p>
 *
 */
public class Number extends FormulaComponent {
	private final String originalText;
	private final double value;

	public Number(String numString) {
		originalText = numString;
		// Text that is not numeric throws NumberFormatException.
		value = Double.parseDouble(originalText);
	}

	public long getLongValue() {
		// Rounds half up: 2.5 gives 3, -2.5 gives -2.
		return Math.round(value);
	}

	public double getValue() {
		return value;
	}

	public static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the text as given, so "2" prints as "2", not "2.0".
	 */
	public String toString() {
		return originalText;
	}
}
