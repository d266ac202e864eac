package fi.jyu.graphotools.encryption;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to do all the necessary work with user passwords
 * 
 */
public abstract class Password {

	protected Password() {
		throw new UnsupportedOperationException();
	}

	private final static String ALPHA_CHARACTERS = "abcdefghijklmnopqrstuvwxyz";
	private final static String NUMBERS = "0123456789";
	private final static String SYMBOLS = "$%&*@#!_:~";
	public final static int MIN_STRENGTH = 25;
	public final static int STRONG = 70;
	public final static int VERY_STRONG = 90;
	
	/**
	 * @param passwordSize the number of characters to be included in the password
	 * @return randomly generated password
	 */
	public static char[] generate(int passwordSize) {
		
		String characterSet = ALPHA_CHARACTERS + NUMBERS + SYMBOLS;
		SecureRandom rand = new SecureRandom();

		char[] tempPassword = new char[passwordSize];
		for(int i = 0; i < passwordSize; i++) {
			tempPassword[i] = characterSet.charAt(rand.nextInt(characterSet.length()));
		}
		
		return tempPassword;
	}
	
	/*
	 * Returns the strength of a given password. Repeated characters (ignoring case) are first collapsed,
	 * then the strength is assessed as follows:

		Password Length
		( Number of Characters * 4 )
		Uppercase Letters
		( ( Len - Num Uppercase ) * 2 )
		Lowercase Letters
		( ( Len - Num Lowercase ) * 2 )
		Numbers
		( Num Numbers * 4 )
		Symbols
		( Num Symbols * 6 )
		Middle Numbers or Symbols
		( Num Middle Numbers or Symbols * 2 )
		Requirements
		(Number of Requirements * 2 )
		Letters Only
		-( Num Letters only * 2 )
		Numbers Only
		-( Num Numbers only )
		Sequential Letters ( 3+ )
		-( 3 for each )
		Sequential Numbers ( 3+ )
		-( 5 for each )

	 * The result is limited to 0..100 and capped by the length and the number of character types.
	 */
	@SuppressWarnings("unused")
	public static int strength(String inputPassword, int minCharNum) {
		
		// password strength
		int strength = 0;
		// number of character types used
		int unifiedCharacterBonus = 0;
		
		StringBuffer password = new StringBuffer(inputPassword);
		
		// collapse runs of the same character (ignoring case)
		for (int i = 0; i < password.length() - 1; i++) {
			char c1 = Character.toLowerCase(password.charAt(i));
	    	for (int j = i + 1; j < password.length(); j--, j++ ){
	    		char c2 = Character.toLowerCase(password.charAt(j));
	    		if( c1 != c2) break;
	    		String temp = password.substring(i,j);
	    		password.replace(i,j + 1, temp);
	    	}
	    }
		
		// assess strength
		
		// length
		strength += password.length() * 4;
		
		// uppercase
		int uppercase = matches(password, "[A-Z]");
		if (uppercase > 0) {
			unifiedCharacterBonus++;
			strength += (password.length() - uppercase) * 2;			
		} 
		
		// lowercase
		int lowercase = matches(password, "[a-z]");
		if (lowercase > 0) {
			unifiedCharacterBonus++;
			strength += (password.length() - lowercase) * 2;			
		}

		// numbers
		int numbers = matches(password,"[0-9]");
		if (numbers > 0) {
			unifiedCharacterBonus++;
			strength += numbers * 4;
		}
		
		// numbers in password if all the characters are numbers
		if(numbers == password.length()) strength -= numbers;
	
		// symbols
		int symbols = matches(password, "[^a-zA-Z0-9]");
		if (symbols > 0) {
			unifiedCharacterBonus++;
			strength += (symbols) * 6;
		}

		// letters only	-	if all characters are letters
		int lettersOnly = matches(password, "[a-zA-Z]");
		if (lettersOnly == password.length()) {
			strength -= lettersOnly * 2;			
		}
		
		// middle characters
		int midChars = 0;
		for (int i = 0; i < NUMBERS.length(); i++) { 
			if (password.toString().indexOf(NUMBERS.charAt(i)) > 0 && password.toString().indexOf(NUMBERS.charAt(i)) < (password.length() - 1)) midChars++;	
		}
		for (int i = 0; i < SYMBOLS.length(); i++) { 
			if (password.toString().indexOf(SYMBOLS.charAt(i)) > 0 && password.toString().indexOf(SYMBOLS.charAt(i)) < (password.length() - 1)) midChars++;	
		}
		strength += midChars * 2;

		// check for sequential letters, compared ignoring case as chIdx below is found
		String lowerPassword = password.toString().toLowerCase();
        for (int i = 0; i < password.length(); i++) {
       	    int chIdx = ALPHA_CHARACTERS.indexOf(String.valueOf(password.charAt(i)).toLowerCase());
         	if ((chIdx != -1) && (chIdx < (ALPHA_CHARACTERS.length() - 2))) {
           	    String pattern = ALPHA_CHARACTERS.substring(chIdx, chIdx + 3);
           	    String reversePattern = new StringBuffer(pattern).reverse().toString();
         	    if ((lowerPassword.indexOf(pattern) != -1) || (lowerPassword.indexOf(reversePattern) != -1)) {
                    strength -= 3;
         	    }
         	}
        }
		
		// check for sequential numbers
        for (int i = 0; i < password.length(); i++) {
       	    int chIdx = NUMBERS.indexOf(String.valueOf(password.charAt(i)).toLowerCase());
         	if ((chIdx != -1) && (chIdx < (NUMBERS.length() - 2))) {
           	    String pattern = NUMBERS.substring(chIdx, chIdx + 3);
           	    String reversePattern = new StringBuffer(pattern).reverse().toString();
         	    if ((password.indexOf(pattern) != -1) || (password.indexOf(reversePattern) != -1)) {
                    strength -= 5;
         	    }
         	}
        }
		
		// number of uniquely fulfilled requirements
		int fulfilledRequirements = 0;
		
		// password length requirement; the other requirements count only for long enough passwords
		if (password.length() >= 8) {
			fulfilledRequirements++;
			if ((double)uppercase / password.length() >= 0.25) fulfilledRequirements++;
			if ((double)lowercase / password.length() >= 0.25) fulfilledRequirements++;
			if ((double)numbers / password.length() >= 0.25) fulfilledRequirements++;
			if ((double)symbols / password.length() >= 0.25) fulfilledRequirements++;
		}
		
		// bonus for filling the requirements
		strength += fulfilledRequirements * 2;
		
		if (strength < 0) {
			strength = 0;
		} else if (strength > 100) {
			strength = 100;
		}
		
    	// strength cap in case of problems
    	int strengthCap = 100;
    	int smallestSpecialCharacterTypeNumber = 4;
    	if (strength > MIN_STRENGTH && 
    			(inputPassword.length() < minCharNum || 
	    		unifiedCharacterBonus <= smallestSpecialCharacterTypeNumber - 3)
	    		) strengthCap = (MIN_STRENGTH - 1);
    	else if (unifiedCharacterBonus < smallestSpecialCharacterTypeNumber - 1) strengthCap = (STRONG - 1);
    	else if (password.length() < 12) strengthCap = (VERY_STRONG - 1);
		
		strength = Math.min(strength, strengthCap);
    	
		return strength;
	}
	
	/**
	 * Find all matches between the given text and regular expression
	 * @param text to process as StringBuffer
	 * @param rex regular expression to use as String
	 * @return number of matches
	 */
	public static int matches(StringBuffer text, String rex) {
		int matches = 0;
		Pattern pattern = Pattern.compile(rex);		
		Matcher matcher = pattern.matcher(text);
		while(matcher.find()) {
			matches++;
		}
		return matches;
	}
	
	/**
	 * For testing the "strength" method
	 * @param args
	 */
	public static void main(String args[]) {
		strength("aaaaaabdseeee", 4);
	}
}
