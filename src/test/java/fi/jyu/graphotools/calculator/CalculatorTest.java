/*
 * Checks that Entity splits formulas, folds minus signs and evaluates sides as expected, and that
 * malformed formulas throw. setUp fills the parallel lists texts and entities. It also maps each
 * malformed formula in errorMap to the Error message it raised.
 */
package fi.jyu.graphotools.calculator;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CalculatorTest {

	String s1 = null;
	String s2 = null;
	ArrayList<String> texts = new ArrayList<String>();
	ArrayList<Entity> entities = new ArrayList<Entity>();
	ArrayList<String> errors = new ArrayList<String>();
	HashMap<String,String> errorMap = new HashMap<String,String>();
	
	@Before
	public void setUp() throws Exception {
	    texts.add("1+2");
	    // With steps 2 the stages stop after minus-sign folding, so toString should give back the
	    // input text unchanged.
	    entities.add(new Entity(texts.get(0),2));
	    texts.add("1+2=3");
	    entities.add(new Entity(texts.get(1),2));
	    texts.add("1+2+3=6=9");
	    entities.add(new Entity(texts.get(2),2));
	    texts.add("1*2/2+3-4");
	    entities.add(new Entity(texts.get(3),2));
	    texts.add("1+-2+3+1");
	    entities.add(new Entity(texts.get(4),2));
	    texts.add("-1=2");
	    entities.add(new Entity(texts.get(5),2));
	    texts.add("3-1=2");
	    // Built with all stages, so both sides are evaluated and areEqual can compare them.
	    entities.add(new Entity(texts.get(6)));
	    texts.add("31=2*15+2+-1");
	    entities.add(new Entity(texts.get(7)));
	    texts.add("0*0+31=2*15+2+-1");
	    entities.add(new Entity(texts.get(8)));
	    addError("+34=2");
	    addError("1*-+/*");
	    addError("1=+23");
	    addError("1=2+3+");
	    addError("=");
	    addError("+1");
	    addError("3+52=");
	    addError("=3+52");
	}

	/**
	 * The null put first remains only if the constructor returns normally, and testEntityFormation
	 * fails on any such key.
	 */
	private void addError(String text) {
		try{
			errorMap.put(text,null);
			new Entity(text);
		}
		catch(Error e){
			errorMap.put(text,e.getMessage());
		}
	}
	
	@Test
	public void testEntityFormation() {
		Assert.assertEquals(texts.get(0),entities.get(0).toString());
		Assert.assertEquals(texts.get(1),entities.get(1).toString());
		Assert.assertEquals(texts.get(2),entities.get(2).toString());
		Assert.assertEquals(texts.get(3),entities.get(3).toString());
		Entity tempEntity = entities.get(4);
		// In "1+-2+3+1" the minus after "+" is folded, so index 2 of the first side is the Number
		// -2.
		Assert.assertEquals(-2L,((Number)tempEntity.copy().get(0).get(2)).getLongValue());
		Assert.assertEquals(texts.get(5),entities.get(5).toString());
		Assert.assertTrue(entities.get(6).areEqual());
		Assert.assertTrue(entities.get(7).areEqual());
		Assert.assertTrue(entities.get(8).areEqual());
	
		for(String s : errorMap.keySet()){
			if(errorMap.get(s)==null){
				Assert.fail("Parsed invalid string: "+s);
			}
		}
	}
	@Test
	public void negativeSidesCanBeEqual() {
		// Negative values make low exceed high in areEqual, which then swaps them. -3 falls
		// outside the range -2.01 to -1.99.
		Assert.assertTrue(new Calculator("-2=-2").areEqual());
		Assert.assertTrue(new Calculator("1-3=-2").areEqual());
		Assert.assertEquals(Long.valueOf(-2), new Calculator("1-3=-2").getLongValue());
		Assert.assertFalse(new Calculator("1-3=-3").areEqual());
	}
}
