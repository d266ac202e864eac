/*
 * Evaluates one side of a formula, given as a list of Number and Operand tokens, by rewriting that
 * list in place. calculate makes one pass per row of operandArray, and each pass keeps finding the
 * leftmost operator of that row. operate then replaces that operator and its two neighbours with
 * their result, so "*" and "/" bind tighter than "+" and "-", and operators of equal rank run left
 * to right. The single Number left at the end is the value.
 */
package fi.jyu.graphotools.calculator;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * As the name implies, this is a mathematics computation engine. Operators are
 * applied in priority order: first division and multiplication, then addition
 * and subtraction.
 * </p>
 * 
 *
 */
public class MathEngine {
	private static final String[] operands1 = { "/", "*" };
	private static final String[] operands2 = { "+", "-" };
	public static final String[][] operandArray = { operands1, operands2 };
	private final LinkedList<FormulaComponent> contents;
	private Double value = null;

	@SuppressWarnings("unused")
	private MathEngine() {
		contents = null;
	}

	/**
	 * The list must be a LinkedList, or the cast fails, and the evaluation consumes it.
	 */
	public MathEngine(List<FormulaComponent> deepCopy) {
		contents = (LinkedList<FormulaComponent>) deepCopy;
		calculate();
	}

	private void calculate() {
		for (int i = 0; i < operandArray.length; i++) {
			String[] operands = operandArray[i];
			calculateByOperands(operands);
		}
		// An empty list or two adjacent numbers leave other than one token and end in this Error.
		if (contents.size() != 1) {
			StringBuilder sb = new StringBuilder();
			for (FormulaComponent fc : contents) {
				sb.append(fc.toString() + " ");
			}
			throw new Error("Parse error: " + sb.toString());
		}
	}

	/**
	 * Example: [1,*,2,/,2,+,3,-,4] becomes [1.0,+,3,-,4] after the first pass and [0.0] after the
	 * second.
	 */
	private void calculateByOperands(String[] operands) {
		while (hasOperands(operands)) {
			int index = locateOperandPosition(operands);
			operate(index);
		}
		if (contents.size() == 1)
			value = Double.parseDouble(contents.get(0).toString());
	}

	private boolean hasOperands(String[] array) {
		if (locateOperandPosition(array) >= 0)
			return true;
		else
			return false;
	}

	private int locateOperandPosition(String[] array) {
		for (int i = 0; i < contents.size(); i++) {
			FormulaComponent fc = contents.get(i);
			if (fc.isType(Operand.class)) {
				for (String s : array) {
					if (fc.toString().equals(s)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Needs a Number at index-1 and at index+1.
	 */
	private void operate(int index) {
		double a = ((Number) contents.get(index - 1)).getValue();
		double b = ((Number) contents.get(index + 1)).getValue();
		double value = 0.0;
		String operand = contents.get(index).toString();
		if (operand.equals("+")) {
			value = a + b;
		} else if (operand.equals("-")) {
			value = a - b;
		} else if (operand.equals("/")) {
			value = a / b;
		} else if (operand.equals("*")) {
			value = a * b;
		}
		contents.set(index, new Number(value + ""));
		// The right neighbour is removed first so that index-1 still points at the left one.
		contents.remove(index + 1);
		contents.remove(index - 1);
	}

	public Double getValue() {
		return value;
	}

	public Long getLongValue() {
		return Math.round(value);
	}

}
