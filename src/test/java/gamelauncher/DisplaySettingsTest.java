/*
 * Opens the display settings panel, picks the first resolution box and the AWT renderer, ticks the
 * panel's first Swing check box and presses apply. It then reads settings.ini for the written
 * width, height, renderer and full screen values, expecting that check box to set full screen
 * mode.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import fi.jyu.gbclient3.gamelauncher.DisplaySettingsPanel;
import fi.jyu.graphotools.localization.TK;

/** The display settings dialog writes its choices into settings.ini. */
public class DisplaySettingsTest {
	@Test
	public void okWritesTheSettings() throws Exception {
		start("id=38");
		click(menu(TK.launcher_changedisplaysettings));
		DisplaySettingsPanel panel = Swing.await(() -> Swing.all(DisplaySettingsPanel.class).stream().findFirst().orElse(null), 20000);
		String[] chosen = new String[1];
		// invokeAndWait blocks until apply has run on the event thread, so settings.ini is read
		// only after it is written.
		SwingUtilities.invokeAndWait(() -> {
			for (Checkbox box : Swing.all(panel, Checkbox.class))
				if ((chosen[0] == null && box.getName().matches("\\d+x\\d+")) || "awt".equals(box.getName())) {
					box.getCheckboxGroup().setSelectedCheckbox(box);
					if (!"awt".equals(box.getName()))
						chosen[0] = box.getName();
				}
			Swing.all(panel, JCheckBox.class).get(0).setSelected(true);
			for (JButton b : Swing.all(panel, JButton.class))
				if ("apply".equals(b.getName()))
					b.doClick();
		});
		String ini = Files.readString(new File(HOME, "settings.ini").toPath());
		// A name such as "800x600" splits into "800" and "600" for the width and height checks.
		String[] size = chosen[0].split("x");
		assertTrue(ini, ini.contains("width = " + size[0]) && ini.contains("height = " + size[1]));
		assertTrue(ini.contains("rendererType = AWT") && ini.contains("fullScreenMode = true"));
	}
}
