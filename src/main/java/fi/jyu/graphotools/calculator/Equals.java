package fi.jyu.graphotools.calculator;

/**
 * <p>
 * An equals sign as a formula component.
 * </p>
 *
 */
public class Equals extends FormulaComponent {

	/**
	 * Exact match only; entityBuilder passes one character at a time.
	 */
	public static boolean isEquals(String text) {
		if (text.equals("=")) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		return "=";
	}

}
