/*
 * Tests lookup, insertion and removal in NumberContainerList. setUp gives each test a new list
 * holding one container with value 4.
 */
package fi.jyu.graphotools.numbers;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
 * Test class for NumberContainerList.
 * 
 */
public class NumberContainerListTest {

	private NumberContainerList list;
	private final int VALUE = 4;

	@Before
	public void setUp() throws Exception {
		list = new NumberContainerList();
		list.add(new NumberImageContainer(VALUE));
	}

	@Test
	public void testGet() {
		Assert.assertEquals(VALUE, list.getContainer(VALUE).value);
	}

	@Test
	public void testInsert() {
		int tempvalue = VALUE * 2;
		list.add(new NumberImageContainer(tempvalue));
		Assert.assertEquals(tempvalue, list.getContainer(tempvalue).value);
	}

	@Test
	public void testRemove() {
		// Removing the only container with value 4 must make getContainer return null.
		list.remove(VALUE);
		Assert.assertNull(list.getContainer(VALUE));
	}

}
