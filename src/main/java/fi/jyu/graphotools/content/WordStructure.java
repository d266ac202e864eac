package fi.jyu.graphotools.content;

import java.util.Locale;

/**
 * This class provides a word structure parser. A word structure parser chops the word into syllable letters.
 * Vowels are separated from consonants, and double vowels are also separated from single instances.
 * 
 *
 */
public class WordStructure {

	/**
	 * Parses the word into consonants (C), vowels (V), and long vowels (L). Non-letters are kept as they are.
	 * For example "inspiration" would be "VCCCVCVCVVC" and "mississippi" would be "CVCCVCCVCCV".
	 * @param input The input as a string
	 * @return Structure as the string, or null if the input is null or shorter than two characters
	 */
	public static String getStructure(String input) {
		if (input == null || input.length() <= 1) return null;
		input = input.toLowerCase(Locale.ENGLISH);
		StringBuilder structure = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			if (!Character.isLetter(input.charAt(i))) {
				// non-letters are copied as they are
				structure.append(input.charAt(i));
			} else {
				switch (input.charAt(i)) {
					case 'a': case 'e': case 'i': case 'o': case 'u': case 'y': case 'ä': case 'å': case 'ö':
						if (i > 0 && input.charAt(i - 1) == input.charAt(i) ||
							i < input.length() - 1 && input.charAt(i + 1) == input.charAt(i)) {
							structure.append('L');
						} else {
							structure.append('V');
						}
						break;
	
					default:
						structure.append('C');
						break;
				}
			}
		}
		return structure.toString();
	}
}
