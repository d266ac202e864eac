/*
 * Turns a formula string into Number, Operand and Equals tokens, splits them at each equals sign
 * into sides, and can evaluate each side. The constructor runs entityBuilder to tokenize into
 * content, then entityCompositor runs the stages in a fixed order: split into sides, fold unary
 * minus signs, validate, calculate. Each stage relies on the output of the one before it.
 * Malformed input is reported as an Error thrown from the constructor. After the last stage each
 * side holds a single Number, which areEqual compares within a relative tolerance and copy exposes
 * to callers.
 */
package fi.jyu.graphotools.calculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Entity extends FormulaComponent {
	private ArrayList<FormulaComponent> content = new ArrayList<FormulaComponent>();
	private ArrayList<ArrayList<FormulaComponent>> components = new ArrayList<ArrayList<FormulaComponent>>();
	private final String originalString;

	/**
	 * Each non-space character that Number.isNumber accepts extends the current digit run, and any
	 * other non-space character flushes that run as one Number. Spaces neither flush nor break a
	 * run, so "1 2" yields the single number 12. Characters that are not digits, operators or "="
	 * are dropped. Example: "12+3" gives [12, +, 3].
	 */
	public void entityBuilder(String text) {
		StringBuilder numBuilder = new StringBuilder();
		for (char c : text.toCharArray()) {
			String s = c + "";
			if (!s.equals(" ")) {
				if (Number.isNumber(s)) {
					numBuilder.append(s);
				} else {
					if (numBuilder.length() > 0) {
						content.add(new Number(numBuilder.toString()));
						numBuilder = new StringBuilder();
					}
				}
			}
			// Checked after the flush above, so an operator or equals sign is added after the
			// number that preceded it.
			if (Operand.isOperand(s)) {
				content.add(new Operand(s));
			}
			if (Equals.isEquals(s)) {
				content.add(new Equals());
			}
		}
		// Flushes a trailing number that no operator or equals sign ended.
		if (numBuilder.length() > 0) {
			content.add(new Number(numBuilder.toString()));
		}
	}

	/**
	 * Stages are cumulative: with steps = 2 the tokens are split into sides and minus signs are
	 * folded, but validation and evaluation are skipped.
	 */
	public void entityCompositor(int steps) {
		if (steps >= 1) {
			createComponents();
		}
		if (steps >= 2) {
			parseMinusSigns();
		}
		if (steps >= 3) {
			validate();
		}
		if (steps >= 4) {
			calculate();
		}
	}

	/**
	 * Runs only the split stage. newContent must be an ArrayList, or the cast fails. The list is
	 * used as it is, so createComponents removes its tokens, and the list itself becomes the last
	 * side.
	 */
	public Entity(List<FormulaComponent> newContent) {
		originalString = null;
		content = (ArrayList<FormulaComponent>) newContent;
		createComponents();
	}

	public Entity(String content) throws Error {
		originalString = content;
		entityBuilder(content);
		entityCompositor(Integer.MAX_VALUE);

	}

	public Entity(String content, int steps) throws Error {
		originalString = content;
		entityBuilder(content);
		entityCompositor(steps);
	}

	/**
	 * Repeatedly cuts the tokens before the first Equals into a new side and then drops that
	 * Equals, and what remains after the last Equals becomes the final side. Example: [1,+,2,=,3]
	 * gives sides [1,+,2] and [3], while "=" alone gives two empty sides, which validate later
	 * rejects.
	 */
	private void createComponents() {
		while (true) {
			ArrayList<FormulaComponent> tempContent = new ArrayList<FormulaComponent>();
			Integer offset = null;
			for (int i = 0; i < content.size(); i++) {
				if (content.get(i) instanceof Equals) {
					offset = i;
					break;
				}
			}
			if (offset != null) {
				tempContent = new ArrayList<FormulaComponent>(content.subList(0, offset));
				// removeAll matches by equals, which these tokens inherit from Object, so only
				// those exact instances go; the Equals is then at index 0.
				content.removeAll(tempContent);
				content.remove(0);
			} else {
				components.add(content);
				break;
			}
			components.add(tempContent);
			tempContent = new ArrayList<FormulaComponent>();
		}

		if (components.size() <= 0) {
			throw new Error("Coult not parse: " + originalString + ", because it does not contain numbers ");
		}
	}

	/**
	 * Folds minus signs within each side, then rebuilds content as all sides concatenated without
	 * the equals signs.
	 */
	private void parseMinusSigns() {
		for (ArrayList<FormulaComponent> al : components) {
			parseMinusSigns(al);
		}
		content = new ArrayList<FormulaComponent>();
		for (ArrayList<FormulaComponent> al : components) {
			for (FormulaComponent fp : al) {
				content.add(fp);
			}
		}
	}

	private void validate() throws Error {
		for (List<FormulaComponent> l : components) {
			if (l.isEmpty()) {
				throw new Error("Consecutive equals signs in: " + originalString);
			}
			FormulaComponent last = null;
			if (l.size() <= 0) {
				throw new Error("Problem in: " + originalString + ", contains an empty element.");

			}
			for (FormulaComponent fc : l) {
				// Each side must start with a Number, and isType is an exact class check.
				if ((last == null) && (!fc.isType(Number.class))) {
					throw new Error("Problem in: " + originalString + ", first element not a number.");

				}
				if (last == null) {
					last = fc;
					continue;
				}
				if (last.isType(Operand.class) && fc.isType(Operand.class)) {
					throw new Error("Problem in: " + originalString + ", consecutive operators.");
				}
				if (last.isType(Number.class) && fc.isType(Number.class)) {
					throw new Error("Problem in: " + originalString + ", parsed conscutive numbers"
							+ "as different entities.");
				}
				last = fc;
			}
			// Rejects a trailing operator, as in "1=2+3+".
			if ((last != null) && (last.isType(Operand.class))) {
				throw new Error("Problem in: " + originalString + ", last element is an operand.");
			}
		}
	}

	/**
	 * Evaluates each side with MathEngine on a LinkedList copy, because MathEngine casts to
	 * LinkedList and consumes it. Then every side is replaced by a single Number holding its
	 * value, so [1,+,2] becomes [3.0].
	 */
	private void calculate() {
		Double[] values = new Double[components.size()];
		for (int i = 0; i < components.size(); i++) {
			LinkedList<FormulaComponent> ll = new LinkedList<FormulaComponent>(components.get(i));
			MathEngine me = new MathEngine(ll);
			values[i] = me.getValue();
		}
		components = new ArrayList<ArrayList<FormulaComponent>>();
		for (Double d : values) {
			ArrayList<FormulaComponent> al = new ArrayList<FormulaComponent>();
			al.add(new Number((d).toString()));
			components.add(al);
		}
	}

	/**
	 * Slides a three-token window over the side. A minus at the side's start or after another
	 * operator, followed by a Number, is unary: the Number is removed, i steps back to the minus,
	 * and the minus is replaced by the negated value rounded to a long. Example: [1,+,-,2] becomes
	 * [1,+,-2].
	 */
	private void parseMinusSigns(ArrayList<FormulaComponent> content) {
		Triplet container = new Triplet();
		for (int i = 0; i < content.size(); i++) {
			container.insert(content.get(i));
			if (container.isNegativeSuitable()) {
				content.remove(i);
				i--;
				if (content.size() < i) {
					content.add(new Number(((Number) container.last).getLongValue() * -1 + ""));
				} else {
					content.set(i, new Number(((Number) container.last).getLongValue() * -1 + ""));
				}
				// Moves the window back onto the two tokens that now end at i, the preceding
				// operator (or null) and the new number, so the next insert sees them.
				container.middle = container.first;
				container.last = content.get(i);
				container.first = null;
			}
		}
	}

	private class Triplet {
		public FormulaComponent first;
		public FormulaComponent middle;
		public FormulaComponent last;

		public Triplet(FormulaComponent first, FormulaComponent middle, FormulaComponent last) {
			this.first = first;
			this.middle = middle;
			this.last = last;
		}

		public Triplet() {

		}

		public void insert(FormulaComponent fc) {
			first = middle;
			middle = last;
			last = fc;
		}

		@Override
		public String toString() {
			return first + " " + middle + " " + last;
		}

		/**
		 * Only called after insert, so last is never null, and middle is null only when first is
		 * too. An operator other than minus in a unary position throws, as with "+1", and so does
		 * a unary-position operator followed by a non-Number, as in "1*-+".
		 */
		public boolean isNegativeSuitable() throws Error {
			if (first == null && middle == null) {
				return false;
			}
			if (((first == null) || (first.isType(Operand.class)))
					&& ((middle.isType(Operand.class)))
					&& (last.isType(Number.class))) {
				if (middle.toString().equals("-")) {
					return true;
				} else {
					throw new Error("Could not parse: " + originalString);
				}
			}
			if (((first == null) || (first.isType(Operand.class)))
					&& ((middle.isType(Operand.class))) && (!last.isType(Number.class))) {
				throw new Error("Could not parse: " + originalString);
			}
			return false;
		}
	}

	/**
	 * Unlike isType, isInstance also matches subclasses. It searches content, which after
	 * parseMinusSigns holds the flattened tokens without equals signs.
	 */
	private boolean hasType(Class C) {
		for (FormulaComponent f : content) {
			if (C.isInstance(f)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins the current sides with "=", so after calculate it prints values such as "3.0=3.0".
	 * Nested Entity tokens are put in parentheses.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Iterator<ArrayList<FormulaComponent>> i = components.iterator(); i.hasNext();) {
			for (FormulaComponent f : i.next()) {
				if (f instanceof Entity) {
					sb.append("(" + f + ")");
				} else
					sb.append(f);
			}
			if (i.hasNext()) {
				sb.append("=");
			}
		}
		return sb.toString();
	}

	/**
	 * Shallow copy: the outer list is new, but the side lists are shared with this Entity.
	 */
	public List<ArrayList<FormulaComponent>> copy() {
		return (List<ArrayList<FormulaComponent>>) components.clone();
	}

	public String getOriginalString() {
		return originalString;
	}

	/**
	 * Meaningful after calculate, when each side's first token is its value. Every side must lie
	 * within 0.5% of the first side: for 200 that is 199 to 201, and for 0 only 0 passes. A
	 * non-Number first token or an empty side throws, and the method then returns false.
	 */
	public boolean areEqual() {
		try{
		double low = ((Number) components.get(0).get(0)).getValue()*0.995;
		double high = ((Number) components.get(0).get(0)).getValue()*1.005;
		// For a negative value the products come in the other order
		if (low > high) { double swap = low; low = high; high = swap; }
		
		for (List<FormulaComponent> fc : components) {
			double value = ((Number) fc.get(0)).getValue();
				if (value < low || value > high) {
					return false;
				}
		}
		return true;
		
		}catch(Exception e){
			return false;
		}

	}

}
