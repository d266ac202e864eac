package fi.jyu.gbclient3.gamelauncher;

/**
 * Web starttiin liittyvien resurssien kuvaus.
 */
public class NetResource {

	/** Resource number */
	public int resourceID;
	/** Resource version */
	public int currentVersion;
	/** Resurssin nimi */
	public String resourceName = null;
	/** Resurssin osoite */
	public String url = null;
	/** Resurssin MD5-tiiviste */
	public byte[] md5 = null;
	/** hakemistorakenne, jos on */
	public String dir = null;
	/** Resurssin tyyppi */
	public int type;
}
