/*
 * Holds the Finnish user-interface texts as one static string of newline-terminated lines: a first
 * line containing 3, then one entry per line made of a key followed by its text. Keys are grouped
 * by prefix (connection_, launcher_, general_, displaysettings_) and cover connection status,
 * download and install progress, error dialogs, uninstall confirmation, file sharing settings and
 * display settings. The class has no behaviour of its own; the text is exposed through the public
 * static field for other code to read.
 */
package fi.jyu.gbclient3.gamelauncher;

/**
 * Texts with %d or %s are format patterns that need their arguments in order: launcher_outofspace
 * takes a whole number of megabytes then a directory, for example 120 and a path, and
 * launcher_uninstallConfirmQuestion takes one string, the game name. launcher_p2pExplanation
 * carries an HTML <br /> break, which only takes effect where the text is rendered as HTML.
 */
public class FiTranslation {
	/**
	 * Key and text are separated by one or more spaces or tabs, and no key contains whitespace, so
	 * the text begins after the first whitespace run. A real newline ends each entry, whereas the
	 * escaped \\n in entries such as launcher_downloadDirUnusable is a literal backslash and n
	 * kept inside one entry, so multi-line dialog texts do not split into separate entries.
	 */
	public static String translation = ""
   + "3\n"

   // connection
   + "connection_connecting Muodostetaan tietokantayhteyttä\n"
   + "connection_nonetwork                              Ei verkkoyhteyttä\n"
   + "connection_sendingRewards                         Talletetaan palkintoja\n"

   // launcher
   + "launcher_outofspace Levyllä ei ehkä ole tarpeeksi tilaa. %d MB vapaana hakemistossa %s\n"
   + "launcher_error Virhe\n"
   + "launcher_canceled Käynnistys peruttu\n"
   + "launcher_cancel Peruuta\n"
   + "launcher_changedisplaysettings Näyttöasetukset\n"
   + "launcher_version Versio\n"
   + "launcher_codenotfound Pelin käynnistystiedostot puuttuvat!\n"
   + "launcher_startinggame Käynnistetään\n"
   + "launcher_errorconnecting Virhe tiedostojen latauksessa. Varmista että verkkoyhteys toimii. Yhteyden voi myös estää palomuuri, tai tietokoneen lapsilukko.\n"
   + "launcher_disconnected Lataus keskeytyi, koska verkkoyhteys katkesi. Yhdistä verkko, ja kokeile uudestaan.\n"
   + "launcher_errorUpdating Virhe pelin päivityksessä.\n"
   + "launcher_downloadNotMatching Tiedosto ei latautunut oikein. Yleinen syy tähän on katkeileva verkkoyhteys tai tietokoneen lapsilukko.\n"
   + "launcher_loading                   Ladataan...\n"
   + "launcher_loadingresources                   Etsitään pelin tiedostoja.\n"
   + "launcher_loadingresourcelist    Ladataan tiedostolistausta palvelimelta.\n"
   + "launcher_downloading      Ladataan tiedostoja palvelimelta.\n"
   + "general_instanceRunningTitle       Peli on jo käynnissä!\n"
   + "general_instanceRunning       Peli näyttäisi jo olevan käynnissä tällä koneella. Haluatko silti käynnistää uuden pelin?\n"
   + "launcher_allowRemoving       Salli pelien poistaminen\n"
   + "launcher_showConsole       Näytä konsolitulosteet\n"
   + "launcher_menu       Valikko\n"
   + "launcher_exit\t\tPoistu\n"
   + "launcher_installGame\t\tAsenna\n"
   + "launcher_unInstallGame\t\tPoista peli\n"
   + "launcher_installingGame\t\tAsennetaan\n"
   + "launcher_unInstallingGame\t\tPoistetaan peli\n"
   + "launcher_playGame\t\tPelaa\n"
   + "launcher_checkingUpdates\t\tTarkastetaan päivityksiä\n"
   + "launcher_loadingGame\t\tLadataan...\n"
   + "launcher_uninstallConfirmQuestion\t\tHaluatko varmasti poistaa pelin %s?\n"
   + "launcher_uninstallConfirmTitle\t\tPoistetaanko peli?\n"
   + "launcher_clean\t\tPoista turhat ladatut tiedostot\n"
   + "launcher_fileInUse\t\tAsennus ei onnistunut, koska jokin tiedosto oli jo käytössä. Sulje kaikki käynnissä olevat pelit, tai käynnistä tietokoneen uudelleen.\n"
   + "launcher_downloadDirUnusable           Lataushakemistoon kirjoittaminen ei onnistunut.\\n * Hakemistoon kirjoittaminen voi olla estetty.\\n * Levytila voi olla lopussa.\\n\\nHaluatko määrittää uuden lataushakemiston?\n"
   + "launcher_selectDownloadDir         Valitse lataushakemisto\n"
   + "launcher_selectDownloadDirFailed          Valittuun hakemistoon kirjoittaminen ei onnistunut, se voi olla estetty, tai levytila voi olla lopussa.\\n\\nValitse jokin toinen hakemisto.\n"

   // settings
   + "launcher_allowHosting              Salli pelin asennustiedostojen jakaminen muille\n"
   + "launcher_p2pExplanation              Auta lasten lukutaidon kehitystä. Anna Ekapelin jakaa lataamansa asennustiedostot<br /> muille peliä tarvitseville. Kiitos avustasi!\n"
   + "launcher_p2pButton             Pelin jakaminen\n"

   + "displaysettings_resolutionTitle                   Resoluutio.\n"
   + "displaysettings_lowPerformanceName                Hidas tietokone.\n"
   + "displaysettings_AWTInfo                           Javan piirtomenetelmä.\n"
   + "displaysettings_LWJGLInfo                         Nopein, vaatii 3D-näytönohjaimen.\n"
   + "displaysettings_rendererType                      Grafiikkamoottori.\n"
   + "displaysettings_desktopResolutionInfo             Työpöydän kuvasuhdetta suositellaan käytettäväksi koko ruudulla pelatessa..\n"
   + "displaysettings_aspectRatio                       kuvasuhde.\n"
   + "displaysettings_fullScreenName                    Koko ruutu.\n"
   + "displaysettings_SDLInfo                           Erityisen hitaille tietokoneille.\n"

	;
}
