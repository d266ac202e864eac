package fi.jyu.graphotools.calculator;

/**
 * <p>
 * The subcomposition of an <code>Entity</code>. This object represents a
 * component that can be contained by an <code>Entity</code> in an
 * <code>ArrayList</code>. The superclass provides an exact class check.
 * </p>
 * 
 *
 */
public class FormulaComponent {
	/**
	 * Compares the exact runtime class, so unlike instanceof a subclass of the target does not
	 * match.
	 */
	public boolean isType(Class<? extends FormulaComponent> targetClass) {
		if (getClass() == targetClass) {
			return true;
		}
		return false;
	}

}
