package fi.jyu.gbclient3.registration;

/** The language of a registering user */
public enum UserLang {
	FINNISH("fi"), SWEDISH("sv"), ENGLISH("en"), SPANISH("es"), PORTUGUESE("pt");

	private final String code;

	UserLang(String code) {
		this.code = code;
	}

	public String toLanguageCode() {
		return code;
	}
}
