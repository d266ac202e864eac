package fi.jyu.graphotools.calculator;

/**
 * <p>
 * This entity describes numerical operands to the parser which handles the
 * mathematical strings.
 * </p>
 * <p>
 * The entity here is only capable of addition, subtraction, multiplication and
 * division.
 * </p>
 * 
 */
public class Operand extends FormulaComponent {
	/**
	 * Shares MathEngine's table, so an operator added there is also tokenized. MathEngine.operate
	 * only computes +, -, / and *.
	 */
	private static final String[][] operands = MathEngine.operandArray;
	private final String originalText;

	public Operand(String text) {
		originalText = text;
	}

	public String getOperand() {
		return originalText;
	}

	public static boolean isOperand(String testString) {
		for (String[] op : operands) {
			for (String s : op) {
				if (testString.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	public String toString() {
		return originalText;
	}
}
