package fi.jyu.graphotools.player;

/**
 * Letter-case rule for text: forced lower, forced upper, or left as in the source.
 */
public enum ItemCase {
    /** Pienet kirjaimet */
    LOWER_CASE,
    /** Suuret kirjaimet */
    UPPER_CASE,
    /** Sama kuin alkutekstissä ("aloitus tuon mukaan") */
    CASE_SENSITIVE,
}
