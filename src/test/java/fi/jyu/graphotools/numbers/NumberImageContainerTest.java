/*
 * Tests the cloning and random draws of NumberImageContainer. setUp pushes three number images and
 * three amount images, so n3 and a3 are on top; a4 and n4 are never pushed.
 */
package fi.jyu.graphotools.numbers;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test class for NumberImageContainers.
 * 
 */
public class NumberImageContainerTest {

	private final int VALUE = 3;
	private final String a1 = "lirulaa", a2 = "hojoo", a3 = "shuaa", a4 = "bojoing";
	private final String n1 = "h\u00e4ven p\u00e4ve", n2 = "ugga bugga", n3 = "diipadaapaa", n4 = "kardaaniakseli";

	private NumberImageContainer origContainer;

	@Before
	public void setUp() {
		origContainer = new NumberImageContainer(VALUE);
		origContainer.pushNumberImage(n1);
		origContainer.pushNumberImage(n2);
		origContainer.pushNumberImage(n3);

		origContainer.pushAmountImage(a1);
		origContainer.pushAmountImage(a2);
		origContainer.pushAmountImage(a3);
	}

	@After
	public void tearDown() {

	}

	@Test
	public void testClone() {
		// The clone gets its own stacks. After one pop each, both show n2 and a2; after the copy's
		// second pop it shows n1 and a1, while the original still shows n2 and a2.
		NumberImageContainer tempContainer = origContainer.clone();
		Assert.assertTrue(origContainer.peekNumber().equals(tempContainer.peekNumber()));
		Assert.assertTrue(origContainer.peekAmount().equals(tempContainer.peekAmount()));
		tempContainer.popNumberImage();
		tempContainer.popAmountImage();
		origContainer.popNumberImage();
		origContainer.popAmountImage();
		Assert.assertTrue(origContainer.peekNumber().equals(tempContainer.peekNumber()));
		Assert.assertTrue(origContainer.peekAmount().equals(tempContainer.peekAmount()));
		tempContainer.popNumberImage();
		tempContainer.popAmountImage();
		Assert.assertFalse(origContainer.peekNumber().equals(tempContainer.peekNumber()));
		Assert.assertFalse(origContainer.peekAmount().equals(tempContainer.peekAmount()));
	}

	@Test
	public void testPercentage() {
		NumberImageContainer tempContainer = origContainer.clone();
		String tempString = tempContainer.popImage(50);
		Assert.assertTrue((tempString.equals(n3) || tempString.equals(a3)));
		// The test expects a chance of 100 to take the number stack and a chance of 0 to take the
		// amount stack.
		tempString = origContainer.popImage(100);
		Assert.assertTrue(n3.equals(tempString));
		tempString = origContainer.popImage(0);
		Assert.assertTrue(a3.equals(tempString));

	}

	@Test
	public void percentagesDecideTheDraw() {
		// Each of the 400 rounds draws from a fresh clone, so every draw sees full stacks. The
		// expected counts are 200 of 400 at 50 percent and 120 of 400 at 30 percent, and the test
		// accepts 80 and 60 either side of them.
		int numbers = 0, amounts = 0;
		for (int i = 0; i < 400; i++) {
			NumberImageContainer c = origContainer.clone();
			if (c.popImage(50).equals(n3)) numbers++;
			if (c.popAmountOnly(30) != null) amounts++;
		}
		// 200 and 120 expected
		Assert.assertTrue(numbers > 120 && numbers < 280);
		Assert.assertTrue(amounts > 60 && amounts < 180);
	}
}
