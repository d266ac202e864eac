/*
 * Checks that MersenneTwister seeded with 5489 gives the standard first 32-bit output, that
 * RandRange draws stay inside a half-open range, and that subset picks distinct members of the
 * list. It also checks that the two mains print output.
 */
package fi.jyu.graphotools.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** MersenneTwister gives the reference sequence; RandRange stays in range; the mains run. */
public class RandomTest {
	@Test
	public void twisterAndRanges() {
		// next(32) returns an int, so the mask reads it as unsigned to compare with 3499211612.
		assertEquals(3499211612L, new MersenneTwister(5489).next(32) & 0xFFFFFFFFL);
		MersenneTwister mt = new MersenneTwister(1);
		for (int i = 0; i < 1000; i++) {
			// The upper bound is exclusive: randInt(mt, 3, 7) must give 3 to 6.
			int r = RandRange.randInt(mt, 3, 7);
			assertTrue(r >= 3 && r < 7);
			// The loop index is passed as the first argument, and each result must lie from -10 to
			// 9.
			int f = RandRange.fastRandInt(i, -10, 10);
			assertTrue(f >= -10 && f < 10);
		}
		List<String> letters = Arrays.asList("a", "b", "c", "d", "e");
		List<String> subset = RandRange.subset(letters, 3);
		assertEquals(3, subset.size());
		assertEquals(3, subset.stream().distinct().count());
		assertTrue(letters.containsAll(subset));
	}

	@Test
	public void mainsRun() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MersenneTwister.main(new String[0]);
			RandRange.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Both mains together must print more than 30 lines.
		assertTrue(printed.toString().split("\n").length > 30);
	}
}
