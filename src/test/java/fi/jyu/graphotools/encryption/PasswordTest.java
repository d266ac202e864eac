/*
 * Checks that Password.generate makes a password of the asked length from lower-case letters,
 * digits and the listed symbols. It also checks that strength rates a mixed password above a
 * repeated letter, and that runs ending at z or 9 count as sequences.
 */
package fi.jyu.graphotools.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Generated passwords and their strength; sequences up to the end of a range count. */
public class PasswordTest {
	@Test
	public void generatesFromTheAllowedCharacters() {
		String pw = new String(Password.generate(12));
		assertEquals(12, pw.length());
		assertTrue(pw.matches("[a-z0-9$%&*@#!_:~]+"));
		assertTrue(Password.strength("k7#Rw9!vQ2xL", 8) > Password.strength("aaaa", 8));
		Password.main(new String[0]);
	}

	@Test
	public void lastSequencesOfTheAlphabetAndDigitsCount() {
		// qxyz ends in the run x-y-z at the end of the alphabet and must score lower than qxzy;
		// a789 against a798 checks the same for digits.
		assertTrue(Password.strength("qxyz", 1) < Password.strength("qxzy", 1));
		assertTrue(Password.strength("a789", 1) < Password.strength("a798", 1));
	}
}
