/*
 * Holds one player's profile as public fields that XMLSerializer reads and writes, and registers
 * the names under which serialized data maps to this class. The static block runs setAliases when
 * the class loads. getProfileImagePath builds on hasPicture to turn the stored picture name into a
 * relative image path.
 */
package fi.jyu.graphotools.player;

import fi.jyu.graphotools.xml.XMLSerializer;

public class PlayerData {
	private static boolean aliasesSet;
	static {
		try {
			setAliases();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void setAliases() {
		if (aliasesSet) return;
		
		// The flag is set before any pair is added, so later calls return at once and no alias is
		// registered twice.
		aliasesSet = true;
		// Qualified and bare names all map to this class, so data tagged with any of them
		// deserializes here.
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("connection.PlayerData", PlayerData.class));
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("fi.jyu.graphotools.player.PlayerData", PlayerData.class));
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("player.PlayerData", PlayerData.class));
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("PlayerData", PlayerData.class));
	}

	/** Pelaajan sisäinen tunniste tietokannassa. */
	public int id;
	
	/** Pelaajan nimi / login. */
	public String name;
	
	public boolean isTestPlayer;
	/** Tiedoston polku/nimi, josta pelaajakohtaisesti tallennetut pelitason tiedot voi alustaa. */
	public String levelsFile;
	
	public String firstName;
	public String surName;
	public int gender;
	public String birthPlace;
	public String birthDate;
	
	public String parentFirstName;
	public String parentSurName;
	public String parentEmail;
	public String parentAddress;
	public String parentPhone;
	public boolean canContactParent;

	/** Profiilikuvan nimi tietokannassa; null, tyhjä tai "null" jos ei ole kuvaa. */
	public String picture;
	
	public boolean updateImageToServer;
	public boolean readOnly;
	
	public boolean mustFillProfileOnServer;
	
	public String messageToShowWhenSelecting;
	
	public PlayerData() {
	}
	
	public String getProfileImagePath() {
		if (!hasPicture()) return null;
		String path = picture;
		// For example, "kid" becomes "profileimages/kid.png", while "kid.png" keeps its name.
		if (!path.endsWith(".png")) {
			path = path + ".png";
		}
		return "profileimages/" + path;
	}
	
	public boolean hasPicture() {
		if (picture == null) {
			return false;
		}
		if (picture.length() <= 0) {
			return false;
		}
		if ("null".equals(picture)) {
			return false;
		}
		return true;
	}
}
