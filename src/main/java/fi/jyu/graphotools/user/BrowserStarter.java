/*
 * Opens a URL in the system browser. Desktop browsing is used when the platform supports it;
 * otherwise a command for the operating system is started as a separate process. Any failure is
 * printed and not passed to the caller.
 */
package fi.jyu.graphotools.user;

import java.awt.Desktop;
import java.net.URI;

import fi.jyu.graphotools.file.Platform;

/**
 * Avaa osoitteen jarjestelman selaimessa.
 */
public class BrowserStarter {
	public static void startBrowser(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else if (Platform.getPlatformOS() == Platform.PlatformOS.WINDOWS) {
				// Each command is given as an array, so the URL reaches the program as one
				// argument without shell word splitting.
				Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
			} else if (Platform.getPlatformOS() == Platform.PlatformOS.MAC) {
				Runtime.getRuntime().exec(new String[] { "open", url });
			} else {
				Runtime.getRuntime().exec(new String[] { "xdg-open", url });
			}
		} catch (Exception e) {
			System.err.println("Could not open browser: " + url);
			e.printStackTrace();
		}
	}
}
