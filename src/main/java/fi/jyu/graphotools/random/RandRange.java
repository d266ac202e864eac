/*
 * Static helpers for random picks and numbers in a half-open range [low, high), most drawing on
 * one shared MersenneTwister seeded from the clock or on a generator the caller passes. The
 * fastRandInt variants instead read a 2000-entry table built on first use from a fixed seed, so
 * their results repeat from run to run.
 */
package fi.jyu.graphotools.random;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RandRange {
	
	private static MersenneTwister rand = new MersenneTwister();
	
	public static <T> T choice(List<T> list) {
		if (list.size() == 0) return null;
		// randInt excludes high, so the index runs from 0 to size-1; with size 3, genrand_int32 %
		// 3 gives 0, 1 or 2.
		return list.get(randInt(0, list.size()));
	}
	public static <T> T choice(T[] list) {
		return list[randInt(0, list.length)];
	}
	
	/**
	 * The copy is shuffled and elements are taken from its end, so the input list is left
	 * unchanged; a count of zero or less gives an empty list.
	 */
	public static <T> List<T> subset(List<T> list, int count) {
		List<T> copy = new ArrayList<T>();
		copy.addAll(list);
		Collections.shuffle(copy);
		if (count > list.size()) {
			// TODO: Mieti tätä.
			System.out.println("subset too large; returning the whole list shuffled");
			return copy;
		}
		List<T> ret = new ArrayList<T>();
		while (ret.size() < count) {
			ret.add(copy.remove(copy.size()-1));
		}
		return ret;
	}

	public static boolean randBoolean() {
		if (randInt(0, 2) == 0) return true;
		return false;
	}

	public static boolean randBoolean(Random presetRandom) {
		if (randInt(presetRandom, 0, 2) == 0) return true;
		return false;
	}
	
	public static int randInt(Random presetRandom, int low, int high) {
		// nextDouble is in [0,1), so the result stays in [low, high).
		return low + (int)(presetRandom.nextDouble() * (high - low));
	}
	
	public static int randInt(int low, int high) {
		int range = high - low;
		if (range == 0) return low;
		// genrand_int32 is a non-negative long, so for a positive range the remainder is from 0 to
		// range-1; range 6 gives low+0 to low+5.
		return low + (int) (rand.genrand_int32() % range);
	}

	public static int randInt(MersenneTwister presetRandom, int low, int high) {
		int range = high - low;
		if (range == 0) return low;
		return low + (int) (presetRandom.genrand_int32() % range);
	}

	public static double randDouble(double low, double high) {
		return low + rand.genrand_real2() * (high - low);
	}

	public static double randDouble(int low, int high) {
		return low + rand.genrand_real2() * (high - low);
	}

	public static double randDouble(Random presetRandom, double low, double high) {
		return low + presetRandom.nextDouble() * (high - low);
	}

	public static double randDouble(MersenneTwister presetRandom, double low, double high) {
		return low + presetRandom.genrand_real2() * (high - low);
	}

	/**
	 * Shared by both fastRandInt methods and filled on the first call to either one.
	 */
	private static int[] randomseries = null;
	
	/**
	 * Kohtalainen sekoitus mutta pysyy nopeana ja toimii myös negatiivisilla luvuilla.
	 * @param seed jonka mukaan arvotaan
	 * @param low alin arvo
	 * @param high korkein arvo
	 * @return arvottu satunnaisluku välillä [low,high[
	 */
	public static int fastRandInt(int seed, int low, int high) {
		int range = high - low;
		if (range == 0) return low;
		if (randomseries == null) {
			randomseries = createRandomSeries();
		}
		// A negative seed gives a negative remainder, which abs turns into a valid index: seed
		// -2003 gives -3, so index 3. Table values come from genrand_int31 and are non-negative,
		// so with low -10 and high 10 the result runs from -10 to 9.
		int a = randomseries[(int) Math.abs(seed % randomseries.length)];
		return low + (a % range);
	}

	private static int[] createRandomSeries() {
    	// The fixed seed makes the table identical in every run.
    	MersenneTwister rand = new MersenneTwister(1561891);
		int[] series = new int[2000];
		for (int a = 0; a < series.length; a++) {
			series[a] = (int) rand.genrand_int31();
		}
		return series;
	}

    private static int fastRandomSeed = 0;
    
	/**
	 * Kohtalainen sekoitus mutta pysyy nopeana.
	 * Sisäinen seedi kasvaa jokaisella kutsukerralla.
	 * @param low alin arvo
	 * @param high korkein arvo
	 * @return arvottu satunnaisluku välillä [low,high[
	 */
	public static int fastRandInt(int low, int high) {
		int range = high - low;
		if (range == 0) return low;
		if (randomseries == null) {
			randomseries = createRandomSeries();
		}
		int a = randomseries[(int) (fastRandomSeed % randomseries.length)];
		// Values repeat every 2000 calls. The seed wraps with them, so it never overflows.
		fastRandomSeed = (fastRandomSeed + 1) % randomseries.length;
		return low + (a % range);
	}

	/**
	 * Prints a histogram of fastRandInt over seeds for the range -10 to 9, then three subsets, the
	 * last asking for 15 of 13 letters.
	 */
	public static void main(String[] args) {
		int[] stats = new int[20];
		for (int a = -10000; a < 1000000; a++) {
			stats[fastRandInt(a, -10, 10) + 10]++;
		}
		for (int a = 0; a < stats.length; a++) {
			System.out.println((a - 10) + " " + stats[a]);
		}
		List<String> list = new ArrayList<String>();
		for (String s : "a b c d e f g h i j k l m".split(" ")) {
			list.add(s);
		}
		List<String> subset = RandRange.subset(list, 3);
		for (String s : subset) {
			System.out.print(s + " ");
		}
		System.out.println();
		subset = RandRange.subset(list, 10);
		for (String s : subset) {
			System.out.print(s + " ");
		}
		System.out.println();
		subset = RandRange.subset(list, 15);
		for (String s : subset) {
			System.out.print(s + " ");
		}
		System.out.println();
	}
}
