/*
 * Checks that WordStructure.getStructure marks consonants C, vowels V and both letters of a
 * doubled vowel L, keeps a hyphen, and gives null for "a"; for example, Sääski gives CLLCCV.
 */
package fi.jyu.graphotools.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Consonants, vowels and long vowels of a word. */
public class WordStructureTest {
	@Test
	public void structureOfWords() {
		assertEquals("VCCCVCVCVVC", WordStructure.getStructure("inspiration"));
		assertEquals("CVCCVCCVCCV", WordStructure.getStructure("Mississippi"));
		assertEquals("CLLCCV-CV", WordStructure.getStructure("Sääski-ja"));
		assertNull(WordStructure.getStructure("a"));
	}
}
