/*
 * Builds a white, black-bordered Swing card advertising one game, laid out left to right: a column
 * with the ad name in a larger font, an optional HTML description and an install-icon button,
 * followed by an optional logo image. Pressing the button opens the ad's URL in a browser through
 * the shared command listener.
 */
package fi.jyu.gbclient3.gamelauncher;

import fi.jyu.graphotools.user.BrowserStarter;

import gamelauncher.Launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;

public class GameAd extends JPanel {

	private JButton launchButton;
	private final JPanel leftPanel;
	private JPanel startPanel;
	private final Launcher launcher;
	private final Ad ad;

	public GameAd(Ad anAd, Launcher launcher) {

		this.ad = anAd;
		this.launcher = launcher;
		BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);

		setBackground(Color.white);
		CompoundBorder compoundBorder =
			BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.black, 2), BorderFactory.createEmptyBorder(10,10,10,10));

		setBorder(compoundBorder);
		setLayout(layout);

		leftPanel = new JPanel();
		leftPanel.setBackground(Color.white);
		add(leftPanel);
		leftPanel.setLayout(new BorderLayout());

		JLabel title = new JLabel(anAd.name);
		leftPanel.add(title, BorderLayout.NORTH);
		Font font = title.getFont();
		// Enlarges the default label size by six points, so a 12-point font becomes 18.
		Float p = font.getSize2D();
		p = p + 6;
		title.setFont(font.deriveFont(p.floatValue()));

		if (anAd.description != null) {
			JLabel description = new JLabel("<HTML><P>"+anAd.description+"</P></HTML>");
			description.setVerticalAlignment(SwingConstants.TOP);
			leftPanel.add(description, BorderLayout.CENTER);
		}

		// If logo loading throws, the trace is printed and the card is still built without a logo;
		// the logo is added to this panel after leftPanel, so it sits on the right.
		try {
			if (anAd.launcherlogo != null && anAd.launcherlogo.length() > 0) {
				Image image = launcher.getImage(anAd.launcherlogo);
				if (image != null) {
					JLabel label = new JLabel(new ImageIcon(image));
					add(label);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run after leftPanel is created, because the button row is placed in its south area.
		createStartPanel();
	}

	private final ActionListener commandListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			String command = evt.getActionCommand();
			// Only the start command, set on launchButton, opens the browser; other commands are
			// ignored.
			if ("start".equals(command)) {
				BrowserStarter.startBrowser(ad.url);

			}
		}
	};

	private void createStartPanel() {

		startPanel = new JPanel();
		startPanel.setLayout(new BoxLayout(startPanel, BoxLayout.X_AXIS));
		startPanel.setBackground(Color.white);
		leftPanel.add(startPanel, BorderLayout.SOUTH);

		Image image;

		image = launcher.getImage("jnlp/launchericons/install.png");
		launchButton = new JButton(ad.buttonname, new ImageIcon(image));
		launchButton.setActionCommand("start");
		launchButton.addActionListener(commandListener);
		launchButton.setVisible(true);
		startPanel.add(launchButton);
	}
}
