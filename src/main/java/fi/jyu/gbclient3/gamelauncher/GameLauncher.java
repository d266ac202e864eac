/*
 * Builds one Swing panel per launch configuration that shows the game's name, description and logo
 * together with install, play, uninstall and pause buttons, and moves them through the
 * LauncherState values. The owning Launcher and the ResourceCache report back through setCache,
 * startUpdating, the CacheProgress callbacks and uninstalled. Most of these paths finish in
 * updateStartPanel or setButtonsEnabled, which set each button's enabled flag from state, playing,
 * updating, instanceCheckDone and disallowed. Playing first tries a separate java process built
 * from the cached jars and native library folders, and falls back to loading the game's main class
 * into this JVM.
 */
package fi.jyu.gbclient3.gamelauncher;

import fi.jyu.graphoengine.rendering.RendererType;
import fi.jyu.graphoengine.rendering.displaysettings.DisplaySettings;
import fi.jyu.graphoengine.rendering.displaysettings.UserSettingsManager;
import fi.jyu.graphotools.compiledate.CompileDate;
import fi.jyu.graphotools.file.LaunchConfig;
import fi.jyu.graphotools.file.StreamGobbler;
import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;

import gamelauncher.Launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;

/**
 * Graafinen paneeli {@link Launcher}issa olevaa yhta konffia vastaavalle
 * komponentille.
 */
public class GameLauncher extends JPanel implements
		ResourceCache.CacheProgress {

	/** Launcherin tila */
	private enum LauncherState {
		/**
		 * READY_TO_PLAY is reached when the cache reports 100 percent outside an uninstall, or
		 * when a launched game process exits. UNINSTALLED is set when updateStartPanel finds the
		 * cached data not OK, or when uninstalled() is called.
		 */
		UNINSTALLED, VALIDATING, INSTALLING, UNINSTALLING, READY_TO_PLAY
	}

	/**
	 * Kun ekapeli ajetaan applikaationa, sen console output laitetaan
	 * ikkunaan.
	 */
	public static boolean showSysoutWindow = false;

	/**
	 * Starts as VALIDATING. setButtonsEnabled and updateStartPanel read it to decide which buttons
	 * are usable, so a state change needs one of them called afterwards.
	 */
	private LauncherState state;
	/**
	 * Stays null until setCache is called. install, uninstall, start and the pause command
	 * dereference it, so a cache must be set before those run. updateStartPanel and
	 * updateProgressText skip their cache work while it is null.
	 */
	private ResourceCache cache = null;
	private JLabel progressText;
	/**
	 * Each icon stays null when the launcher returns no image, and its button then shows only
	 * text.
	 */
	private ImageIcon greenPlayIcon, pauseIcon, resumeIcon;
	private final LaunchConfig launchConfig;
	private final JPanel leftPanel;
	private JPanel startPanel;
	private JButton launchButton;
	private JButton installButton;
	private JButton unInstallButton;
	/**
	 * Set by Disallow and never cleared; while it is set, setButtonsEnabled forces every button
	 * disabled.
	 */
	private boolean disallowed;
	private JButton pauseResumeButton;
	private final Launcher launcher;
	/**
	 * Kept so that each updateStartPanel call can reapply it whenever the data is OK.
	 */
	private boolean removeButtonVisible;

	// Konsoli kun ekapeli ajetaan payloudista.
	private JFrame sysoutWindow;
	/**
	 * Created on the first launch with showSysoutWindow on, and replaced once the previous window
	 * has been closed and disposed.
	 */
	private JTextArea sysoutTextArea;
	/**
	 * True from the moment start is entered until the start fails or the game process exits; while
	 * true, setButtonsEnabled keeps play and uninstall disabled.
	 */
	private boolean playing;
	/**
	 * True from startUpdating until a 100 percent progress report. While it is set,
	 * setProgressString ignores texts and the pause button can stay enabled in READY_TO_PLAY.
	 */
	private boolean updating;
	/**
	 * Every button stays disabled until singleInstanceCheckDone sets this.
	 */
	private boolean instanceCheckDone;

	/**
	 * Konstruktori.
	 * 
	 * @param launchConfig
	 *            LaunchConfig
	 * @param launcher
	 *            the parent entry in which this belongs
	 */
	public GameLauncher(final LaunchConfig launchConfig, final Launcher launcher) {
		// With no cache yet, updateStartPanel only hides the pause button, and instanceCheckDone
		// is false, so every button starts disabled.
		this.state = LauncherState.VALIDATING;

		this.launcher = launcher;
		this.launchConfig = launchConfig;

		final BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
		this.setBackground(Color.white);
		final CompoundBorder compoundBorder = BorderFactory
				.createCompoundBorder(BorderFactory.createLineBorder(
						Color.black, 2), BorderFactory.createEmptyBorder(10,
						10, 10, 10));
		this.setBorder(compoundBorder);
		this.setLayout(layout);

		this.leftPanel = new JPanel();
		this.leftPanel.setBackground(Color.white);
		this.add(this.leftPanel);
		this.leftPanel.setLayout(new BorderLayout());
		JLabel l = new JLabel(launchConfig.name);
		this.leftPanel.add(l, BorderLayout.NORTH);
		Font f = l.getFont();
		// The title font grows by six points, for example from 12 to 18.
		Float fsize = f.getSize2D();
		fsize += 6;
		l.setFont(f.deriveFont(fsize.floatValue()));
		if (launchConfig.description != null) {
			// Wrapping the description in an HTML paragraph lets the JLabel break long text over
			// several lines.
			l = new JLabel("<HTML><P>" + launchConfig.description + "</P></HTML>");
			l.setVerticalAlignment(JLabel.TOP);
			this.leftPanel.add(l, BorderLayout.CENTER);
		}
		// A failing logo load is printed and skipped, so the panel is still built without the
		// logo.
		try {
			if (launchConfig.launcherlogo != null
					&& launchConfig.launcherlogo.length() > 0) {
				final Image launcherLogoImage = launcher
						.getImage(launchConfig.launcherlogo);
				if (launcherLogoImage != null) {
					l = new JLabel(new ImageIcon(launcherLogoImage));
					// The logo goes into this panel, which lays it out to the right of leftPanel
					// because of the X_AXIS BoxLayout.
					this.add(l);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// commandListener is already set at this point because field initializers run before the
		// constructor body.
		this.createStartPanel();
		this.updateStartPanel();
	}

	private void uninstall() {
		// Play and uninstall are hidden. With state UNINSTALLING, setButtonsEnabled also leaves
		// install and pause disabled, so no button acts until uninstalled() changes the state.
		this.state = LauncherState.UNINSTALLING;
		this.cache.setProgressListener(this);
		this.launchButton.setVisible(false);
		this.unInstallButton.setVisible(false);
		this.setButtonsEnabled(true);
		this.progressText.setText(TextLocalizer
				.localize(TK.launcher_unInstallingGame));
		this.launcher.moveToUpdateQueueFront(this);
	}

	/**
	 * Install the game
	 */
	public void install() {
		this.state = LauncherState.INSTALLING;
		// Clears any cancel left by an earlier pause before the panel is queued again.
		cache.setCanceled(false);
		this.cache.setProgressListener(this);
		// With state INSTALLING, updateStartPanel shows the pause and install buttons, and
		// setButtonsEnabled then enables only pause.
		this.updateStartPanel();
		this.setButtonsEnabled(true);
		this.progressText.setText(TextLocalizer
				.localize(TK.launcher_installingGame));
		this.launcher.moveToUpdateQueueFront(this);
	}

	private void start() {
		// playing is set and the buttons disabled before any check, so a second click cannot start
		// another game. A start that does not happen gives them back.
		this.playing = true;
		this.launchButton.setEnabled(false);
		this.unInstallButton.setEnabled(false);
		List<File> libraries = null;
		List<File> nativeLibraryFolders = null;
		try {
			// start goes no further unless the cache reports its data OK; an exception from the
			// check is treated the same way.
			if (!this.cache.isDataOK()) {
				this.playing = false;
				this.setButtonsEnabled(true);
				return; // not validated yet
			}
		} catch (final Exception e) {
			e.printStackTrace();
			this.playing = false;
			this.setButtonsEnabled(true);
			return;
		}
		// Index 0 holds the jars for the classpath, and index 1 holds the folders that contain
		// native libraries.
		List<File>[] lists = findLibraries(this.cache);
		libraries = lists[0];
		nativeLibraryFolders = lists[1];

		try {
			// If the separate process cannot be spawned, the game runs inside this JVM instead;
			// the buttons are given back only when that also throws.
			this.startGameAsApplication(libraries, nativeLibraryFolders);
		} catch (Exception e1) {
			// Jos omaa Java-prosessia ei saada kaynnistettya, peli ajetaan launcherin JRE:ssa.
			try {
				this.startGameInSameJRE(libraries);
			} catch (Exception e2) {
				System.out.println(e2);
				this.playing = false;
				this.setButtonsEnabled(true);
			}
		}
	}

	private final ActionListener commandListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent ev) {
			// Each button carries its own action command, and each independent check below handles
			// one command.
			if ("uninstall".equals(ev.getActionCommand())) {
				// The localized question is a format string, and its placeholder receives the
				// configuration name.
				if (JOptionPane.showConfirmDialog(GameLauncher.this, String.format(
						TextLocalizer
								.localize(TK.launcher_uninstallConfirmQuestion),
						GameLauncher.this.launchConfig.name),

				TextLocalizer.localize(TK.launcher_uninstallConfirmTitle),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					GameLauncher.this.uninstall();
				}
			}
			if ("install".equals(ev.getActionCommand())) {
				GameLauncher.this.install();
			}
			if ("start".equals(ev.getActionCommand())) {
				GameLauncher.this.start();
			}
			if ("pause".equals(ev.getActionCommand())) {
				// Pausing takes the panel off the update queue, cancels the download and returns
				// to VALIDATING. updateStartPanel then shows play if the partial data is OK, or
				// switches to UNINSTALLED with the install button if it is not.
				GameLauncher.this.launcher
						.removeFromUpdateQueue(GameLauncher.this);
				GameLauncher.this.cache.cancelDownload();
				GameLauncher.this.state = LauncherState.VALIDATING;
				GameLauncher.this.updateStartPanel();
			}
		}
	};

	/**
	 * Etsi cachessa olevista tiedostoista kirjastot ja lista niihin liittyvat
	 * polut klassipolun muodostukseen ja native-noden etsintaan.
	 * 
	 * @param cache
	 *            ResourceCache
	 * @return Libraries, and Native Dirs
	 */
	public static List<File>[] findLibraries(final ResourceCache cache) {
		// Jars keep the order that getCachedFiles gives them, which becomes the classpath order.
		// Each native library contributes its parent folder once, so two .dll files in one folder
		// yield a single entry.
		final List<File> libraries = new ArrayList<File>();
		final List<File> nativeLibraryFolders = new ArrayList<File>();
		for (final NetResource res : cache.getCachedFiles()) {
			if (res.resourceName.endsWith(".jar")) {
				libraries.add(ResourceCache.getCachedFile(res));
			}
			if (res.resourceName.endsWith(".jnilib")
					|| res.resourceName.endsWith(".so")
					|| res.resourceName.endsWith(".dll")) {
				final File folder = ResourceCache.getCachedFile(res)
						.getParentFile();
				if (!nativeLibraryFolders.contains(folder)) {
					nativeLibraryFolders.add(folder);
				}
			}
		}
		// A raw array of two lists is returned because a generic array cannot be created directly.
		return new List[] { libraries, nativeLibraryFolders };
	}

	private void startGameInSameJRE(List<File> jars) throws Exception {

		//force the AWT renderer in the stored display settings before the game starts
		System.out.println("Forcing AWT because LWJGL seems to crash some JREs.");
		// unload is called before the settings are read, switched to the AWT renderer and stored
		// back.
		UserSettingsManager.unload();
		DisplaySettings displaySettings = UserSettingsManager.getDisplaySettings();
		displaySettings.rendererType = RendererType.AWT;
		UserSettingsManager.setDisplaySettings(displaySettings);

		// Each jar becomes a file URL for the class loader.
		URL[] urls = new URL[jars.size()];
		for( int i = 0; i < jars.size(); i++) {
			urls[i] = jars.get(i).toURI().toURL();
		}

		//ClassLoader for the game's jars, without the launcher's class loader as parent.
		URLClassLoader sysLoader = URLClassLoader.newInstance(urls, null);

		try {
			// From here on, exceptions are printed and not rethrown, so start treats this call as
			// having succeeded.
			launcher.dispose();

			// The class is loaded through sysLoader, so it and its dependencies come from the
			// cached jars.
			Class classToLoad = sysLoader.loadClass("fi.jyu.grapho2.game.Ekapeli");

			final Method method = classToLoad.getDeclaredMethod("main", new Class[]{String[].class});

			final Object[] args = new Object[1];
			Vector<String> argsList = new Vector<String>();
			// Only the configuration's parameters are passed here; the launcherVersion argument
			// that the separate process gets is not added.
			launchConfig.listParameters(argsList);

			String[] cmdArr = new String[argsList.size()];
			argsList.toArray(cmdArr);

			// Wrapping the String[] in an Object[] makes invoke pass it as the single main
			// argument rather than spreading its elements.
			args[0] = cmdArr;

			// main runs on a new thread, so this method returns at once.
			Thread newMainThread = new Thread()
			{
				@Override
				public void run()
				{
					try {
						// A null receiver works because main is static.
						method.invoke(null, args);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			newMainThread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Kaynnistaa pelin omana Java-prosessinaan.
	private void startGameAsApplication(final List<File> libraries,
			final List<File> nativeLibraryFolders) throws Exception {
		// A path separator follows every folder, so folders /a and /b give
		// -Djava.library.path=/a:/b: where the separator is a colon, and an empty list gives just
		// the option name.
		StringBuilder sb = new StringBuilder("-Djava.library.path=");
		for (final File f : nativeLibraryFolders) {
			sb.append(f.getCanonicalPath()).append(File.pathSeparator);
		}

		// The classpath is built the same way, with a trailing separator after each jar.
		final StringBuilder classPath = new StringBuilder();
		for (File f : libraries) {
			classPath.append(f.getCanonicalPath()).append(File.pathSeparator);
		}
		// The launcher's own isJNLP system property is passed on to the game process as
		// -DisJNLP=true or false.
		boolean isJNLP = "true".equalsIgnoreCase(System.getProperty("isJNLP"));

		String java = System.getProperty("java.home");
		final Vector<String> cmds = new Vector<String>();
		if (java != null) {
			// The executable is java.home plus /bin/java. Runtime.exec(String[]) passes each
			// element as one argument, so a path with spaces needs no quotes. Without java.home
			// the bare command java is used, which the operating system looks up on the PATH.
			java += "/bin/" + "java";
			cmds.add(java);
		} else {
			cmds.add("java");
		}
		// JVM options come before the main class. The program arguments follow it: first
		// launcherVersion with the compile date, then the configuration's parameters.
		cmds.add(sb.toString());
		cmds.add("-DisJNLP=" + isJNLP);
		cmds.add("-Xms64M");
		cmds.add("-Xmx256M");
		cmds.add("-classpath");
		cmds.add(classPath.toString());
		cmds.add("fi.jyu.grapho2.game.Ekapeli");
		cmds.add("launcherVersion=" + CompileDate.get());
		this.launchConfig.listParameters(cmds);

		final String[] cmdArr = new String[cmds.size()];
		cmds.toArray(cmdArr);
		System.out.println("Run command: " + Arrays.toString(cmdArr));
		try {
			// exec throws when the executable cannot be started, and the catch below rethrows, so
			// start falls back to the same-JVM path.
			final Process proc = Runtime.getRuntime().exec(cmdArr);

			// Virhetuloste luetaan omassa gobblerissaan
			StreamGobbler errGobbler = new StreamGobbler(proc.getErrorStream(),
					StreamGobbler.StreamType.ERR);
			// Both output streams are drained on their own threads, because a child process whose
			// pipe buffer fills up blocks.
			errGobbler.start();

			// Konsoli-ikkuna pelin tulosteelle
			if (showSysoutWindow) {
				// An open console is reused, with a blank gap between runs. Closing it disposes it
				// through DISPOSE_ON_CLOSE, which makes it undisplayable, so the next launch
				// builds a new one.
				if (this.sysoutWindow != null
						&& this.sysoutWindow.isDisplayable()) {
					this.sysoutTextArea.append("\n\n");
				} else {
					this.sysoutWindow = new JFrame();
					this.sysoutTextArea = new JTextArea();
					this.sysoutTextArea.setEditable(false);
					this.sysoutTextArea.setColumns(120);
					this.sysoutTextArea.setRows(30);
					this.sysoutTextArea.setFont(new Font("Courier New",
							Font.PLAIN, 12));
					this.sysoutTextArea.setLineWrap(true);
					this.sysoutTextArea.setWrapStyleWord(true);
					final JScrollPane scrollPane = new JScrollPane(
							this.sysoutTextArea,
							JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					this.sysoutWindow.add(scrollPane);
					this.sysoutWindow
							.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					this.sysoutWindow.pack();
					this.sysoutWindow.setTitle(this.launchConfig.name
							+ " console");
					this.sysoutWindow.setVisible(true);
				}
			}

			// Pelin vakiotuloste luetaan omassa saikeessaan
			Thread outGobbler = new Thread() {
				@Override
				public void run() {
					final InputStreamReader isr = new InputStreamReader(
							proc.getInputStream());
					final BufferedReader br = new BufferedReader(isr);
					String line = null;
					try {
						while ((line = br.readLine()) != null) {
							// A line reaches the console only while the text area exists and is
							// visible; every line is also echoed to this process's stdout with a >
							// prefix.
							if (showSysoutWindow
									&& GameLauncher.this.sysoutTextArea != null
									&& GameLauncher.this.sysoutTextArea
											.isVisible()) {
								GameLauncher.this.sysoutTextArea.append(line);
								GameLauncher.this.sysoutTextArea.append("\n");
							}
							System.out.println(">" + line);
						}
					} catch (final Exception e) {
						// ok
					}
				}
			};
			outGobbler.start();

			// Odotetaan pelin paattymista ja palautetaan napit kayttoon
			Thread waitFor = new Thread() {
				@Override
				public void run() {
					try {
						// Blocks until the game exits. An interrupt ends the wait early, and the
						// buttons are restored anyway.
						proc.waitFor();
					} catch (final InterruptedException e) {
					}
					// Clearing playing and setting READY_TO_PLAY is what allows setButtonsEnabled
					// to enable play and uninstall again.
					GameLauncher.this.state = LauncherState.READY_TO_PLAY;
					GameLauncher.this.playing = false;
					// the buttons come back by the same rules as elsewhere, so a Disallow holds
					GameLauncher.this.setButtonsEnabled(true);
				}
			};
			waitFor.start();
		} catch (final Exception e) {
			System.err.println("Error starting game from launcher button: "
					+ Arrays.toString(cmdArr));
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Palauttaa launch configin.
	 * 
	 * @return LaunchConfig
	 */
	public LaunchConfig getLaunchConfig() {
		return this.launchConfig;
	}

	@Override
	public void setProgressValue(final int percentComplete) {
		// A report of 100 percent outside an uninstall means the download is done: updating is
		// cleared, pause is hidden and play is armed. During an uninstall, 100 percent only
		// refreshes the text, and uninstalled() moves the state on.
		if (percentComplete >= 100 && this.state != LauncherState.UNINSTALLING) {
			this.updating = false;
			this.pauseResumeButton.setVisible(false);
			this.state = LauncherState.READY_TO_PLAY;
			this.launchButton.setActionCommand("start");
			// updating is already false here, so the empty string does clear the label.
			this.setProgressString("");
			this.updateStartPanel();
		} else {
			this.updateProgressText();
		}
	}

	@Override
	public void setProgressString(final String string) {
		// While a download runs, progress texts from the cache are ignored.
		if (!this.updating) {
			this.progressText.setText(string);
		}
	}

	/**
	 * Palauttaa resurssicachen.
	 * 
	 * @return ResourceCache
	 */
	public ResourceCache getCache() {
		return this.cache;
	}

	/**
	 * Asettaa resurssicachen ja paivittaa paneelin.
	 * 
	 * @param cache
	 *            ResourceCache
	 */
	public void setCache(final ResourceCache cache) {
		this.cache = cache;
		// The refresh registers this panel as the new cache's progress listener and sets the
		// buttons from that cache's data.
		this.updateStartPanel();
	}

	private void createStartPanel() {
		this.startPanel = new JPanel();
		this.startPanel.setLayout(new BoxLayout(this.startPanel,
				BoxLayout.X_AXIS));
		this.startPanel.setBackground(Color.white);
		// The button row sits at the bottom of leftPanel, under the title and description.
		this.leftPanel.add(this.startPanel, BorderLayout.SOUTH);

		Image image = this.launcher.getImage("jnlp/launchericons/play.png");
		if (image != null) {
			this.greenPlayIcon = new ImageIcon(image);
		}
		this.launchButton = new JButton(
				TextLocalizer.localize(TK.launcher_playGame),
				this.greenPlayIcon);
		this.launchButton.setActionCommand("start");
		this.launchButton.addActionListener(this.commandListener);
		// Play and uninstall start hidden; install stays visible until updateStartPanel finds the
		// data OK.
		this.launchButton.setVisible(false);
		Font f = this.launchButton.getFont();
		Float fsize = f.getSize2D();
		// The play text is three points larger than the default, for example 15 instead of 12.
		fsize += 3;
		this.launchButton.setFont(f.deriveFont(fsize.floatValue()));
		this.startPanel.add(this.launchButton);

		image = this.launcher.getImage("jnlp/launchericons/install.png");
		this.installButton = new JButton(
				TextLocalizer.localize(TK.launcher_installGame));
		if (image != null) {
			this.installButton.setIcon(new ImageIcon(image));
		}
		this.installButton.setActionCommand("install");
		this.installButton.addActionListener(this.commandListener);
		this.startPanel.add(this.installButton);

		image = this.launcher.getImage("jnlp/launchericons/uninstall.png");
		this.unInstallButton = new JButton(
				TextLocalizer.localize(TK.launcher_unInstallGame));
		if (image != null) {
			this.unInstallButton.setIcon(new ImageIcon(image));
		}
		this.unInstallButton.setActionCommand("uninstall");
		this.unInstallButton.addActionListener(this.commandListener);
		this.unInstallButton.setVisible(false);
		this.startPanel.add(this.unInstallButton);

		image = this.launcher.getImage("jnlp/launchericons/pause.png");
		if (image != null) {
			this.pauseIcon = new ImageIcon(image);
			this.pauseResumeButton = new JButton(this.pauseIcon);
		} else {
			// Without a pause icon, the button falls back to the text Pause.
			this.pauseResumeButton = new JButton("Pause");
		}
		image = this.launcher.getImage("jnlp/launchericons/resume.png");
		if (image != null) {
			this.resumeIcon = new ImageIcon(image);
		}
		this.pauseResumeButton.setActionCommand("pause");
		this.pauseResumeButton.addActionListener(this.commandListener);
		this.startPanel.add(this.pauseResumeButton);
		this.pauseResumeButton.setVisible(false);
		// A 10 pixel gap separates the buttons from the progress label.
		this.startPanel.add(Box.createRigidArea(new Dimension(10, 0)));

		this.progressText = new JLabel();
		this.startPanel.add(this.progressText);
	}

	/**
	 * Update the start panel
	 */
	private void updateStartPanel() {
		// During INSTALLING the cache is not consulted; in every other state it is.
		if (this.state == LauncherState.INSTALLING) {
			this.pauseResumeButton.setVisible(true);
			this.installButton.setVisible(true);
		} else {
			this.pauseResumeButton.setVisible(false);
			if (this.cache != null) {
				// Every refresh re-registers this panel as the progress listener, so a newly set
				// cache reports here.
				this.cache.setProgressListener(this);
				boolean isDataOK;
				isDataOK = this.cache.isDataOK();
				if (isDataOK) {
					this.launchButton.setVisible(true);
					this.installButton.setVisible(false);
					this.launchButton.setIcon(this.greenPlayIcon);
					this.unInstallButton.setVisible(this.removeButtonVisible);
					// setButtonsEnabled below sets these flags again and also checks
					// instanceCheckDone and disallowed.
					this.unInstallButton
							.setEnabled(this.state == LauncherState.READY_TO_PLAY);
					this.launchButton
							.setEnabled(this.state == LauncherState.READY_TO_PLAY
									&& !this.playing);
				} else {
					// Data that is not OK, outside an install, marks the game uninstalled whatever
					// the previous state was.
					this.state = LauncherState.UNINSTALLED;
					this.installButton.setVisible(true);
				}
			}
		}
		// This call comes last so that its central rules override the flags set above.
		this.setButtonsEnabled(true);
		this.updateProgressText();
		this.validate();
	}

	private void updateProgressText() {
		// The label is cleared only when no download runs, the state is UNINSTALLED or
		// READY_TO_PLAY, and the data is not OK; in every other case the text stays.
		if (this.cache == null) {
			return;
		}
		if (!this.updating
				&& (this.state == LauncherState.UNINSTALLED || this.state == LauncherState.READY_TO_PLAY)) {
			boolean isDataOK;
			isDataOK = this.cache.isDataOK();
			if (!isDataOK) {
				this.progressText.setText("");
				return;
			}
		}
	}

	/**
	 * @param visible
	 *            Whether to make the uninstall button visible
	 */
	public void setRemoveButtonVisible(final boolean visible) {
		this.removeButtonVisible = visible;
		this.updateStartPanel();
	}

	/**
	 * @return Whether the game is being uninstalled
	 */
	public boolean isUninstalling() {
		if (this.state == LauncherState.UNINSTALLING) {
			return true;
		}
		return false;
	}

	/**
	 * Should be run after successful uninstalling
	 */
	public void uninstalled() {
		this.state = LauncherState.UNINSTALLED;
		this.updateStartPanel();
		// With state UNINSTALLED, setButtonsEnabled enables only install, and only once the
		// instance check is done.
		this.installButton.setVisible(true);
		this.setButtonsEnabled(true);
	}

	/**
	 * Should be called after the single instance check is done
	 */
	public void singleInstanceCheckDone() {
		this.instanceCheckDone = true;
		this.setButtonsEnabled(true);
	}

	/**
	 * @param enabled
	 *            Whether to enable buttons
	 */
	public void setButtonsEnabled(boolean enabled) {
		// A Disallow overrides any caller's request to enable.
		if (this.disallowed) {
			enabled = false;
		}
		// For example, with state READY_TO_PLAY, not playing, the check done and enabled true:
		// play and uninstall are enabled, install is disabled, and pause is enabled only while
		// updating.
		this.installButton.setEnabled(this.instanceCheckDone
				&& enabled
				&& this.state == LauncherState.UNINSTALLED);
		this.launchButton
				.setEnabled(!this.playing
						&& this.instanceCheckDone
						&& enabled
						&& (this.state == LauncherState.READY_TO_PLAY || this.state == LauncherState.VALIDATING));
		this.unInstallButton
				.setEnabled(!this.playing
						&& this.instanceCheckDone
						&& enabled
						&& (this.state == LauncherState.READY_TO_PLAY || this.state == LauncherState.VALIDATING));
		this.pauseResumeButton
				.setEnabled(this.instanceCheckDone
						&& enabled
						&& (this.state == LauncherState.INSTALLING || (this.state == LauncherState.READY_TO_PLAY && this.updating)));
	}

	/**
	 * Called after downloading has started
	 */
	public void startUpdating() {
		this.updating = true;
	}

	/**
	 * @return whether uninstalling has been completed
	 */
	public boolean wasUninstalled() {
		if (this.state == LauncherState.UNINSTALLED) {
			return true;
		}
		return false;
	}

	/**
	 * Disables all buttons permanently.
	 */
	public void Disallow() {
		// Passing false disables every button now, and the flag keeps later calls from enabling
		// them again.
		this.disallowed = true;
		this.setButtonsEnabled(false);
	}
};
