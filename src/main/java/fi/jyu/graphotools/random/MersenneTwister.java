package fi.jyu.graphotools.random;

import java.util.Random;

/**
 * Overrides next(), so inherited Random methods such as nextInt and nextDouble draw from this
 * generator.
 */
public class MersenneTwister extends Random {
    // Period parameters
    private int N_RANDOM;
    private int M_RANDOM;
    private long MATRIX_A;
    private long UPPER_MASK;
    private long LOWER_MASK;
    
	private static final long serialVersionUID = -7399428590082967760L;
    
	// mti==N_RANDOM+1 means mt[N_RANDOM] is not initialized
    private long mt[];
    private int mti;
    
    /**
     * Only the low 32 bits of the clock end up in the seed.
     */
    public MersenneTwister() {
        init_genrand(System.currentTimeMillis());
    }

    public MersenneTwister(long seed) {
		super(seed);
        init_genrand(seed);
    }
    
    public synchronized void setSeed(long seed){
        init_genrand(seed);
    }
    
    private void init() {
		// Period parameters
		N_RANDOM = 624;
		M_RANDOM = 397;
		MATRIX_A = 0x9908b0dfL; // constant vector a
		UPPER_MASK = 0x80000000L; // most significant w-r bits
		LOWER_MASK = 0x7fffffffL; // least significant r bits
		// mti==N+1 means mt[N] is not initialized
		mt = new long[N_RANDOM];
		mti = N_RANDOM + 1;
    }

    /** initializes mt[N] with a seed */
    void init_genrand(long s) {
    	init();
        // Only the low 32 bits of the seed matter; seeds that differ only in higher bits give
        // identical sequences.
        mt[0] = s & 0xffffffffL;
        for (mti = 1; mti < N_RANDOM; mti++) {
            // mt[mti-1] is below 2^32 and the multiplier is below 2^31, so the product fits in a
            // long; the mask then keeps 32 bits.
            mt[mti] = (1812433253L * (mt[mti-1] ^ (mt[mti-1] >> 30)) + mti);
            mt[mti] &= 0xffffffffL;
        }
    }

    /** generates a random number on [0,0xffffffff]-interval */
    long genrand_int32() {
        long y;
        long[] mag01Values=new long[2];
        mag01Values[0] = 0x0L;
        mag01Values[1] = MATRIX_A;
        long[] mag01 = mag01Values;
        // mag01[x] = x * MATRIX_A for x=0,1
        if (mti >= N_RANDOM) {
            // generate N_RANDOM words at one time
            int kk;
            // The constructors and setSeed always run init_genrand, which leaves mti at N_RANDOM.
            // The first call therefore regenerates the block without falling back to 5489.
            if (mti == N_RANDOM+1) // if init_genrand() has not been called,
                init_genrand(5489L); // a default initial seed is used
            // The first 227 words (624-397) mix with mt[kk+397]; the next loop wraps around to
            // mt[kk-227].
            for (kk = 0; kk < N_RANDOM-M_RANDOM; kk++) {
                y = (mt[kk]&UPPER_MASK)|(mt[kk+1]&LOWER_MASK);
                mt[kk] = mt[kk+M_RANDOM] ^ (y >> 1) ^ mag01[(int)(y & 0x1L)];
            }
            for ( ; kk < N_RANDOM-1; kk++) {
                y = (mt[kk]&UPPER_MASK)|(mt[kk+1]&LOWER_MASK);
                mt[kk] = mt[kk+(M_RANDOM-N_RANDOM)] ^ (y >> 1) ^ mag01[(int)(y & 0x1L)];
            }
            y = (mt[N_RANDOM-1]&UPPER_MASK)|(mt[0]&LOWER_MASK);
            mt[N_RANDOM-1] = mt[M_RANDOM-1] ^ (y >> 1) ^ mag01[(int)(y & 0x1L)];
            mti = 0;
        }
        // Tempering keeps y within 32 bits because the left shifts are masked by 32-bit constants,
        // so the result is in [0, 2^32-1].
        y = mt[mti++];
        // Tempering
        y ^= (y >> 11);
        y ^= (y << 7) & 0x9d2c5680L;
        y ^= (y << 15) & 0xefc60000L;
        y ^= (y >> 18);
        return y;
    }

    /** generates a random number on [0,0x7fffffff]-interval */
    long genrand_int31() {
        return (genrand_int32()>>1);
    }

    /** generates a random number on [0,1]-real-interval */
    double genrand_real1() {
        return genrand_int32()*(1.0/4294967295.0); 
        // divided by 2^32-1
    }

    /** generates a random number on [0,1)-real-interval */
    double genrand_real2() {
        return genrand_int32()*(1.0/4294967296.0); 
        // divided by 2^32
    }

    /** generates a random number on (0,1)-real-interval */
    double genrand_real3() {
        return (((double)genrand_int32()) + 0.5)*(1.0/4294967296.0); 
        // divided by 2^32
    }

    /** generates a random number on [0,1) with 53-bit resolution*/
    double genrand_res53() { 
        // a has 27 bits and b has 26 bits; a*2^26+b spans 53 bits and is divided by 2^53.
        long a=genrand_int32()>>5, b=genrand_int32()>>6; 
        return(a*67108864.0+b)*(1.0/9007199254740992.0); 
    } 
 

	/**
	 * Keeps the top bits of the 32-bit word; with bits=32, values of 2^31 and above become
	 * negative ints.
	 */
	@Override
	public int next(int bits) {
		return (int) (genrand_int32()>>(32-bits));
	}
	
    /**
     * Prints 30 values from a fixed seed, giving the same output on every run.
     */
    public static void main(String[] args) {
		MersenneTwister r = new MersenneTwister(125123);
		for (int a = 0; a < 30; a++) {
			System.out.println(r.next(32));
		}
	}
}
