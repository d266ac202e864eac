package fi.jyu.gbclient3.registration;

/** The profession of a registering user */
public enum UserProfession {
	OTHER, PARENT, TEACHER, SPECIAL_TEACHER, RESEARCHER, THERAPIST;

	public int intValue() {
		return ordinal();
	}
}
