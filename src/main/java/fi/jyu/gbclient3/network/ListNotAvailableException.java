/*
 * Checked exception carrying no fields or message of its own.
 */
package fi.jyu.gbclient3.network;

public class ListNotAvailableException extends Exception {
}
