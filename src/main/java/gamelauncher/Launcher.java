/*
 * Runs a Swing launcher window that lists the games of one group, keeps their downloaded resources
 * installed and current, and sends its own error log to a server. main builds a LaunchConfig from
 * key=value arguments, an id file or a default. The constructor then sets up the data directory,
 * proxy, error log, title and localization, and createUI lays out the window. startLoading fills
 * the panel on a background thread, starts the notice reader and the single-instance check, and
 * runs a worker loop that takes games from updateQueue one at a time to install, update or
 * uninstall them. updateQueue also serves as the lock for currentlyUpdatingGame, and the static
 * launcher field marks whose worker may keep running, so changing the download directory replaces
 * the whole window and ends the old loop.
 */
package gamelauncher;

import fi.jyu.gbclient3.gamelauncher.Ad;
import fi.jyu.gbclient3.gamelauncher.CacheDirChooser;
import fi.jyu.gbclient3.gamelauncher.DisplaySettingsPanel;
import fi.jyu.gbclient3.gamelauncher.DownloadCleaner;
import fi.jyu.gbclient3.gamelauncher.FiTranslation;
import fi.jyu.gbclient3.gamelauncher.GameAd;
import fi.jyu.gbclient3.gamelauncher.GameGroup;
import fi.jyu.gbclient3.gamelauncher.GameLauncher;
import fi.jyu.gbclient3.gamelauncher.ResourceCache;
import fi.jyu.gbclient3.network.ErrorLogSender;
import fi.jyu.gbclient3.network.GraphoConnection;
import fi.jyu.graphoengine.rendering.displaysettings.UserSettingsManager;
import fi.jyu.graphotools.compiledate.CompileDate;
import fi.jyu.graphotools.error.ErrorStream;
import fi.jyu.graphotools.file.FileOperations;
import fi.jyu.graphotools.file.LaunchConfig;
import fi.jyu.graphotools.file.Platform;
import fi.jyu.graphotools.file.PlayerDataDirectory;
import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;
import fi.jyu.graphotools.singleinstance.SingleInstanceSystem;
import fi.jyu.graphotools.string.UnicodeReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Launcher extends JFrame
{
	/**
	 * Game ID chosen in main before any Launcher is built; the constructor and sendErrorLog read
	 * it to pick the server, so it must be set first.
	 */
	private static int initialGameID;

	/**
	 * Fixed table of game groups; getGamesGroup returns the first group whose ID list holds a
	 * given game ID, and that group sets the title, icon, locale, optional ad, notice URL and the
	 * order of games in the window.
	 */
	static GameGroup[] gameGroups = new GameGroup[] {
		new GameGroup( "Ekapeli_J", "fi", "ultimate.ico", "ultimate.png", "http://notices.example/notices_java.xml", new Ad( "Ekapeli Alku", "jnlp/launchericons/ekapelialku.gif", "Uusi Ekapelin versio on saatavilla Windowsin ja Macin lisäksi myös puhelimille ja tableteille.", "http://www.learning-site.example/material-1", "Tutustu" ), 1009, 1001, 33, 38, 1023 ),
		new GameGroup( "Ekapeli-Maahanmuuttaja", "fi", "ekapeli_yksi.ico", "ekapeliyksiicon64.gif", "http://notices.example/notices_java.xml", null, 93, 1052, 1054, 1061, 1067, 1068, 1069 ),
		new GameGroup( "Spel-Ett", "se", "spel_ett.ico", "speletticon64.gif", null, new Ad( "Spel-Ett", "jnlp/launchericons/spel-ett.gif", "En ny version av Spel-Ett för Windows, Mac, tabletter och telefoner.\r\nSpel-Ett tränar bokstavskännedom och läsning av ord på finlandssvenska.", "http://www.learning-site.example/material-2", "Ladda ned" ), 1048, 1051 ),
		new GameGroup( "GG-Chile", "cl", "ggchile.ico", "ggchile.png", null, null, 2016, 2039 ),
		new GameGroup( "GG-US Spanish", "es", "ggus.ico", "ggus.png", null, null, 2049, 2051 ),
		new GameGroup( "Graphogame-Demo", "en", "graphoicon.ico", "ggicon64.gif", null, null, 2002, 2007 ),
		new GameGroup( "GG-Portuguese", "pt2", "ggchile.ico", "ggchile.gif", null, null, 2076, 2086 ) };
	private static final String launchConfigFileName = "launchconfig.properties";

	/**
	 * Returned by getUpdaterGame; getCaches adds its cache when one is present.
	 */
	GameLauncher updaterGame;

	private JDialog settingsFrame;
	private ErrorStream errorStream;

	private LaunchConfig shortcutLaunchConfig;
	private JPanel gamesPanel;
	/**
	 * Launchers in the order they were added to gamesPanel; the menu listeners, notice reader and
	 * error report all iterate this list.
	 */
	private final ArrayList<GameLauncher> games = new ArrayList<>();
	/**
	 * Games waiting for the worker loop, taken from index 0; every access goes through
	 * synchronized(updateQueue), and that same lock guards currentlyUpdatingGame.
	 */
	protected List<GameLauncher> updateQueue = new ArrayList<GameLauncher>();

	/**
	 * Game the worker is handling right now, or null; the clean menu and close() read it under the
	 * queue lock to cancel its download.
	 */
	protected GameLauncher currentlyUpdatingGame = null;

	/**
	 * Configurations keyed by game ID, filled by loadLaunchConfigs; a later entry with the same ID
	 * replaces the earlier one.
	 */
	private final java.util.HashMap<Integer, LaunchConfig> launchConfigs = new HashMap<Integer, LaunchConfig>();
	private final GameGroup gameGroup;

	private final String programTitle;

	/**
	 * Current launcher window; volatile so the worker threads see a replacement made by
	 * selectCacheLocation and leave their loops.
	 */
	private static volatile Launcher launcher;

    // -------------------------------------------------------------------------

	public Launcher( LaunchConfig launchConfig )
	{
		// The closing handler runs close() and sendErrorLog() before exiting, and exits only once
		// it holds updateSignal, so exit waits while another thread holds that lock. The setup try
		// block logs any failure and carries on, so the window still opens without an error log or
		// proxy. Only the "fi" locale loads the built-in translation; every other locale
		// initializes the localizer with null.
		super( "Ekapeli" );
		addWindowListener( new WindowAdapter() {
			@Override
			public void windowClosing( WindowEvent e ){
				close();
				sendErrorLog();
                synchronized (updateSignal)
                {
                    System.exit( 0 );
                }
            }
		} );

		// Initialize the game home directory, the proxy and the error log
		try {
			PlayerDataDirectory.initGameHome( launchConfig.gameID );
			// The updater configuration is built here only to get the server address and port for
			// the proxy, chosen from the static initialGameID.
			LaunchConfig launcherUpdate = getUpdaterLaunchConfig( initialGameID );
			GraphoConnection.initProxy( UserSettingsManager.getProxySettings(), launcherUpdate.serverAddress, launcherUpdate.serverPort );
			errorStream = new ErrorStream( PlayerDataDirectory.getCommonFile( "launcher_errorlog.txt" ), System.err, CompileDate.get(), "Launcher" );
			// From here on everything written to System.err also goes to the launcher error log
			// file that sendErrorLog reads.
			System.setErr( errorStream );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}

		gameGroup = getGamesGroup( launchConfig.gameID );
		String locale = null;
		if ( gameGroup != null ) {
			setTitle( gameGroup.name );
			// Group icons come from the jnlp/launchericons/ folder; games outside any group use
			// the logo path from their own config.
			setIconImage( getImage( "jnlp/launchericons/" + gameGroup.icon2 ) );
			locale = gameGroup.locale;
		} else {
			setTitle( launchConfig.name );
			setIconImage( getImage( launchConfig.launcherlogo ) );
			locale = launchConfig.locale;
		}
		// Saved so the worker loop can restore the plain title after adding status suffixes.
		programTitle = getTitle();

		if ( "fi".equals( locale ) ) {
			try {
				InputStream is = new ByteArrayInputStream( FiTranslation.translation.getBytes( "UTF-8" ) );
				TextLocalizer.initialize( is );
			}
			catch( UnsupportedEncodingException ex ) {
			}
		} else
			TextLocalizer.initialize( null );
		createUI();
	}

	/** Loads and shows optional notices from a server in a background thread.
	 * 
	 * @param noticeURL
	 */
	private void StartNoticeSearch( final String noticeURL )
	{
		// Runs on its own thread so the network read never blocks the window. The handler keeps a
		// stack of open element names so character data is routed to the innermost element. Each
		// entry is shown in a dialog when the current time is strictly between its startDate and
		// endDate, and an allowedToRun value of exactly "false" disallows every game in the list
		// first. Any failure to connect or parse is only printed to System.err.
		new Thread() {
			@Override
			public void run()
			{
				try {
					URL url = new URL( noticeURL );
					URLConnection con = url.openConnection();
					// Dates are read as day, month and four-digit year separated by dots; text
					// that doesn't parse leaves the previous date value in place.
					DateFormat format = new SimpleDateFormat( "dd.MM.yyyy" );
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// Don't resolve external entities or DTDs of the downloaded document
					factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
					factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
					factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
					SAXParser saxParser = factory.newSAXParser();
					DefaultHandler handler = new DefaultHandler() {
						Date now = new Date();
						Stack currentElement = new Stack();
						Date startDate, endDate;
						String allowedToRun;
						String content = "";

						@Override
						public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
						{
							// Pushed here and popped in endElement, so the stack top is always the
							// element whose text characters() receives.
							currentElement.push( qName );
						}

						@Override
						public void endElement( String uri, String localName, String qName ) throws SAXException
						{
							currentElement.pop();
							if ( qName.equals( "entry" ) ) {
								if ( startDate.before( now ) && now.before( endDate ) ) {
									if ( allowedToRun != null && allowedToRun.equals( "false" ) )
										for ( GameLauncher game : games )
											game.Disallow();
									JTextArea jta = new JTextArea( content.trim() );
									jta.setLineWrap( true );
									jta.setWrapStyleWord( true );
									JScrollPane jsp = new JScrollPane( jta ) {
										@Override
										public Dimension getPreferredSize()
										{
											return new Dimension( 800, 600 );
										}
									};
									JOptionPane.showMessageDialog( null, jsp, null, JOptionPane.ERROR_MESSAGE );
								}
								// Cleared after each entry so content text from one entry never
								// carries into the next.
								content = "";
							}
						}

						@Override
						public void characters( char ch[], int start, int length ) throws SAXException
						{

							// Only the innermost element counts, so text inside a nested child is
							// not read as its parent's value.
							String name = (String) currentElement.peek();
							if ( name.equals( "startDate" ) ) {
								try {
									startDate = format.parse( new String( ch, start, length ) );
								}
								catch( ParseException e ) {
									e.printStackTrace();
								}
							}
							if ( name.equals( "endDate" ) ) {
								try {
									endDate = format.parse( new String( ch, start, length ) );
								}
								catch( ParseException e ) {
									e.printStackTrace();
								}
							}
							if ( name.equals( "allowedToRun" ) )
								allowedToRun = new String( ch, start, length );
							// The parser may deliver one text node in several chunks, so content
							// is appended rather than replaced.
							if ( name.equals( "content" ) )
								content = content + new String( ch, start, length );
						}
					};
					saxParser.parse( con.getInputStream(), handler );
				}
				catch( Exception e ) {
					System.err.println( e );
				}
			}
		}.start();
	}

	// -------------------------------------------------------------------------

	public void createUI()
	{
		// Builds the menu, the game grid and the version label, then shows the window. Games are
		// not added here; startLoading fills gamesPanel later, so the grid is sized in advance
		// from the group's ID count.
		Color backColor = new Color( 0x6f, 0xc3, 0xe9 );

		BorderLayout borderLayout = new BorderLayout();
		setLayout( borderLayout );
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu( TextLocalizer.localize( TK.launcher_menu ) );
		menuBar.add( menu );
		setJMenuBar( menuBar );

		JMenuItem menuItem = new JMenuItem( TextLocalizer.localize( TK.launcher_changedisplaysettings ) );
		menuItem.addActionListener( displaySettingsListener );
		menu.add( menuItem );

		menuItem = new JMenuItem( TextLocalizer.localize( TK.launcher_selectDownloadDir ) );
		menuItem.addActionListener( selectDownloadDirListener );
		menu.add( menuItem );

		JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem( TextLocalizer.localize( TK.launcher_allowRemoving ) );
		cbMenuItem.addItemListener( allowRemoveListener );
		menu.add( cbMenuItem );

		menuItem = new JMenuItem( TextLocalizer.localize( TK.launcher_clean ) );
		menuItem.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e )
			{
				synchronized( updateQueue ) {
					updateQueue.clear();
					if( currentlyUpdatingGame != null )
						currentlyUpdatingGame.getCache().cancelDownload();
					
					DownloadCleaner cleaner = new DownloadCleaner( Launcher.this );
					cleaner.setLocationRelativeTo( Launcher.this );
					cleaner.setVisible( true );
				}
			}
		} );
		menu.add( menuItem );

		cbMenuItem = new JCheckBoxMenuItem( TextLocalizer.localize( TK.launcher_showConsole ) );
		cbMenuItem.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged( ItemEvent e )
			{
				// A state change of 1 is ItemEvent.SELECTED, so ticking the item turns on the
				// console window flag for all GameLaunchers.
				GameLauncher.showSysoutWindow = (e.getStateChange() == 1);
			}
		} );
		menu.add( cbMenuItem );

		menuItem = new JMenuItem( TextLocalizer.localize( TK.launcher_exit ) );
		menuItem.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Posting a closing event sends the exit item through the same window listener as
				// the close button, so logs are sent and the lock is honoured either way.
				WindowEvent wev = new WindowEvent( Launcher.this, WindowEvent.WINDOW_CLOSING );
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent( wev );
			}
		} );
		menu.add( menuItem );

		gamesPanel = new JPanel();
		gamesPanel.setBackground( backColor );

		int columns = 1, rows = 1;
		if ( gameGroup != null ) {
			// Two games per row, rounded up: 5 IDs give (5+1)/2 = 3 rows in 2 columns, and a
			// single ID stays at 1 row and 1 column.
			rows = (gameGroup.idNumbers.length + 1) / 2;
			if ( gameGroup.idNumbers.length > 1 )
				columns = 2;
			// The ad takes one more cell, so a group with an ad gets at least 2 rows; a group of 2
			// games plus an ad becomes a 2 by 2 grid.
			if ( gameGroup.ad != null )
				rows = Math.max( 2, rows );
		}
		GridLayout gridLayout = new GridLayout( rows, columns, 10, 10 );
		gamesPanel.setLayout( gridLayout );
		int border = 20;
		gamesPanel.setBorder( BorderFactory.createEmptyBorder( border, border, 3, border ) );
		add( gamesPanel, BorderLayout.CENTER );
		// Rows shrink when there are more than 3: a group of 7 games has 4 rows of 110 px, giving
		// 2*20 + 4*110 = 480 px of height and 2*400 = 800 px of width.
		int gameHeight = 142;
		if ( rows > 3 )
			gameHeight = 110;
		gamesPanel.setPreferredSize( new Dimension( columns * 400, 2 * border + rows * gameHeight ) );

		JPanel southPanel = new JPanel();
		BorderLayout borderLayout2 = new BorderLayout();
		southPanel.setLayout( borderLayout2 );
		southPanel.setBackground( backColor );
		add( southPanel, BorderLayout.SOUTH );
		JLabel version = new JLabel( "v: " + CompileDate.get() );
		southPanel.add( version, BorderLayout.EAST );

		pack();
		setLocationRelativeTo( null );
		setVisible( true );
	}

	// -------------------------------------------------------------------------

	private void startLoading( final LaunchConfig initialLaunchConfig )
	{
		// Does all loading on a new thread and then turns that thread into the update worker.
		// Games that aren't in the bundled configs are shown alone from the passed config; known
		// IDs expand to their whole group. The first listed config becomes shortcutLaunchConfig.
		new Thread( new Runnable() {
			@Override
			public void run()
			{
				LaunchConfig config = initialLaunchConfig;
				loadLaunchConfigs();
				List<LaunchConfig> availableGames = new ArrayList<LaunchConfig>();
				if ( launchConfigs.containsKey( config.gameID ) )
					addGamesGroup( availableGames, config.gameID );
				else
					availableGames.add( config );

				shortcutLaunchConfig = availableGames.get( 0 );

				if ( gameGroup != null && gameGroup.ad != null ) {
					// Added before the games so the ad takes the first grid cell.
					gamesPanel.add( new GameAd( gameGroup.ad, launcher ) );
				}
				
				for( LaunchConfig launchConfig : availableGames ) {
					GameLauncher game = new GameLauncher( launchConfig, Launcher.this );
					games.add( game );
					gamesPanel.add( game );
				}
				gamesPanel.validate();
				// The notices are read once the games are in place, so allowedToRun=false reaches
				// every one of them.
				if ( gameGroup != null && gameGroup.noticeURL != null )
					StartNoticeSearch( gameGroup.noticeURL );

				// Started after the games exist so every launcher in the list receives
				// singleInstanceCheckDone.
				startSimultaneousRunCheck();


				for( GameLauncher game : games ) {
					if( game.wasUninstalled() )
						continue;
					try {
						ResourceCache cache = new ResourceCache( game.getLaunchConfig().resourceSetID );
						game.setCache( cache );

						// Installed games are queued for an update check. A game with no data is
						// installed at once only when it is the sole game in the window; in a
						// group it is left for the player to start.
						if( cache.isDataOK() || games.size() <= 1 )
						{
							if( !cache.isDataOK() )
								game.install();
							else
								addToUpdateQueue( game );
						}
					}
					catch( ResourceCache.ResourceCacheException e ) {
						JOptionPane.showMessageDialog( null, e.getMessage() );
						e.printStackTrace();
					}
				}

				// When the cache directory chooser has flagged the download directory as unusable,
				// the flag is cleared and the player is asked on the event thread whether to pick
				// a new one, with the old parent directory shown when it can be found.
				if ( CacheDirChooser.needRequestNewDownloadDir ) {
					CacheDirChooser.needRequestNewDownloadDir = false;
					EventQueue.invokeLater( new Runnable() {
						@Override
						public void run()
						{
							File previousDir = null;
							try {
								previousDir = new File( CacheDirChooser.previousPath ).getParentFile();
							}
							catch( Exception e ) {
							}
							String question = TextLocalizer.localize( TK.launcher_downloadDirUnusable );
							if ( previousDir != null )
								question += "\n\n" + previousDir.getAbsolutePath();

							int result = JOptionPane.showConfirmDialog( null, question );
							if ( result == JOptionPane.YES_OPTION )
								selectCacheLocation();
						}
					} );
				} else if ( UserSettingsManager.getFileHostingDecision().equals( UserSettingsManager.FileHostingDecision.DEFAULT ) )
					// If the file hosting decision wasn't made yet, set it to false.
					UserSettingsManager.setAllowedFileHosting( UserSettingsManager.FileHostingDecision.FALSE );

				// The worker runs until a launcher for a new download directory replaces this one
				// and starts its own. It takes the queue head under the lock, then installs,
				// updates or uninstalls outside the lock, so other threads can add or reorder
				// games meanwhile. It sleeps 50 ms only when the queue is empty. Exceptions from
				// one game are swallowed so the loop keeps running.
				while( launcher == Launcher.this ) {
					try {
						synchronized( updateQueue ) {
							// Reset before taking the next game so that, when the queue is empty,
							// close() and the clean menu see no running download to cancel.
							currentlyUpdatingGame = null;
							if ( updateQueue.size() > 0 ) {
								currentlyUpdatingGame = updateQueue.get( 0 );
								updateQueue.remove( 0 );
							} else
								setTitle( programTitle );
						}

						if( currentlyUpdatingGame != null ) 
						{
							if ( currentlyUpdatingGame.isUninstalling() ) {
								setTitle( programTitle + " (" + TextLocalizer.localize( TK.launcher_unInstallingGame ) + " " + currentlyUpdatingGame.getLaunchConfig().name + ")" );
								removeGame( currentlyUpdatingGame );
							} else
							{
								// A game whose cache already has valid data is updated; any other
								// is being installed. Both cases then go through updateGame.
								if( currentlyUpdatingGame.getCache() != null && currentlyUpdatingGame.getCache().isDataOK() ) {
									currentlyUpdatingGame.startUpdating();
									setTitle( programTitle + " (" + TextLocalizer.localize( TK.launcher_checkingUpdates ) + ")" );
								} else {
									setTitle( programTitle + " (" + TextLocalizer.localize( TK.launcher_installingGame ) + " " + currentlyUpdatingGame.getLaunchConfig().name + ")" );
								}
								updateGame( currentlyUpdatingGame );
							}
						}
					}catch( Exception e ) {
					}
					if( updateQueue.isEmpty() )
					{
						try {
							Thread.sleep( 50 );
						}
						catch( InterruptedException e ) {
						}
					}
				}
			}
		} ).start();
	}

	// -------------------------------------------------------------------------

	public static LaunchConfig getUpdaterLaunchConfig( int initialGameID )
	{
		// Builds the configuration for updating the launcher itself. Its server and game ID depend
		// on isGraphoGame, its port and path are fixed, and its resource set ID is always the same
		// as its game ID.
		LaunchConfig launcherUpdate = new LaunchConfig();
		launcherUpdate.isLauncherUpdateGame = true;
		launcherUpdate.name = "Launcher";
		launcherUpdate.serverPort = 443;
		launcherUpdate.serverPath = "/ekapeliproto.fcgi";
		if ( isGraphoGame( initialGameID ) ) {
			launcherUpdate.gameID = 2042;
			launcherUpdate.serverAddress = "service.game-server-one.example";
		} else {
			launcherUpdate.gameID = 1065;
			launcherUpdate.serverAddress = "service.game-server-two.example";
		}

		launcherUpdate.resourceSetID = launcherUpdate.gameID;
		return launcherUpdate;
	}

	/**
	 * True for IDs above 2000 or from 98 to 103 inclusive: 2016 and 100 give true, while 38 and
	 * 1009 give false.
	 */
	public static boolean isGraphoGame( int gameID )
	{
		return gameID > 2000 || (gameID >= 98 && gameID <= 103);
	}

	/**
	 * Start thread to check that another instance of this game isn't running at the same time. Doesn't block the UI.
	 */
	private void startSimultaneousRunCheck()
	{
		// registerSingleInstance returns whether another instance was already running. The games
		// are told the check is done before the dialog appears, and choosing anything but OK ends
		// the program.
		new Thread() {
			@Override
			public void run()
			{
				// Check that the game is not already running
				boolean anotherInstanceWasRunning = SingleInstanceSystem.registerSingleInstance();

				for( GameLauncher gameLauncher : games )
					gameLauncher.singleInstanceCheckDone();

				if ( anotherInstanceWasRunning ) {
					int result = JOptionPane.showConfirmDialog( null, TextLocalizer.localize( TK.general_instanceRunning ), TextLocalizer.localize( TK.general_instanceRunningTitle ), JOptionPane.OK_CANCEL_OPTION );
					if ( result != JOptionPane.OK_OPTION ) {
						System.out.println( "Canceled." );
						System.exit( 0 );
					}
				}
			}
		}.start();
	}

	/**
	 * With a group, its IDs are added in table order and gameID is not used; without one, only
	 * gameID's config is added.
	 */
	protected void addGamesGroup( List<LaunchConfig> availableGames, int gameID )
	{
		if ( gameGroup != null ) {
			for( int id = 0; id < gameGroup.idNumbers.length; id++ )
				availableGames.add( launchConfigs.get( gameGroup.idNumbers[id] ) );
		} else
			availableGames.add( launchConfigs.get( gameID ) );
	}

	/**
	 * Linear scan in table order; returns null when no group lists the ID.
	 */
	public static GameGroup getGamesGroup( int gameID )
	{
		for( int i = 0; i < gameGroups.length; ++i )
			for( int j = 0; j < gameGroups[i].idNumbers.length; ++j )
				if ( gameGroups[i].idNumbers[j] == gameID )
					return gameGroups[i];
		return null;
	}

	/**
	 * A classpath index file, with one config name per line under /launchConfigs/, takes priority;
	 * when it exists the folder is never read, even if some entries are missing. Otherwise every
	 * file in the working directory's launchConfigs folder except .svn is loaded, duplicate IDs
	 * are reported and the later file wins, and a missing folder ends the scan through the outer
	 * catch with the map left as it was.
	 */
	private void loadLaunchConfigs()
	{
		InputStream configsList = getClass().getResourceAsStream( "/launchConfigs.txt" );
		if ( configsList != null ) {
			try {
				BufferedReader reader = new BufferedReader( new UnicodeReader( configsList, "utf-8" ) );
				String line = reader.readLine();
				while( line != null ) {
					InputStream configStream = getClass().getResourceAsStream( "/launchConfigs/" + line );
					if ( configStream != null ) {
						LaunchConfig config = new LaunchConfig( line, configStream );
						launchConfigs.put( config.gameID, config );
						configStream.close();
					}
					line = reader.readLine();
				}
				reader.close();
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
			return;
		}
		File configDir;
		try {
			configDir = new File( "launchConfigs" );
			for( File file : configDir.listFiles() ) {
				if ( file.getName().equals( ".svn" ) )
					continue;
				try {
					LaunchConfig config = new LaunchConfig( file.getName(), new FileInputStream( file ) );
					if ( launchConfigs.containsKey( config.gameID ) ) {
						System.err.println( "Two launchconfigs for game: " + config.gameID );
						System.err.println( file.getName() + " and " + launchConfigs.get( config.gameID ).launchConfigName );
					}
					launchConfigs.put( config.gameID, config );
				}
				catch( FileNotFoundException e ) {
					e.printStackTrace();
				}
				catch( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		catch( Exception e1 ) {
		}
	}

	// -------------------------------------------------------------------------

	private void removeGame( GameLauncher removingGame )
	{
		// After the data is uninstalled, a fresh cache is built for the same resource set so the
		// game holds a cache that reflects the removed data. If that build fails, the old cache
		// object is set back and the game is still marked uninstalled.
		ResourceCache cache = removingGame.getCache();
		cache.uninstall();
		try {
			cache = new ResourceCache( removingGame.getLaunchConfig().resourceSetID );
		}
		catch( ResourceCache.ResourceCacheException e ) {
			e.printStackTrace();
		}
		removingGame.setCache( cache );
		removingGame.uninstalled();
	}

	// -------------------------------------------------------------------------

	private void updateGame( GameLauncher gameToUpdate )
	{
		// Makes sure the net cache directory exists, warns when free space is low, and then
		// downloads or updates the game's resources. A free space result of 0 or less gives no
		// warning. Connection failures show the exception's message, or a localized default when
		// it has none, and the progress text is then cleared. Any other failure shows its message
		// and sends the error log.
		try {
			LaunchConfig config = gameToUpdate.getLaunchConfig();
			String netCachePath = CacheDirChooser.getCommonNetCachePath();
			File cachePath = new File( netCachePath );
			cachePath.mkdirs();
			int freeMB = FileOperations.getFreeSpaceMB( cachePath );

			// Checking if free space below 200 MegaBytes
			if ( freeMB > 0 && freeMB < 200 )
				JOptionPane.showMessageDialog( null,
						String.format( TextLocalizer.localize( TK.launcher_outofspace ), freeMB, cachePath.toString() ) );

			try {
				int customResourceID = -1;
				// Only editor-enabled configs pass their own game ID as the custom resource ID;
				// all others pass -1.
				if ( config.allowEditor )
					customResourceID = config.gameID;
				updateNetCache( gameToUpdate.getCache(), config.resourceSetID, customResourceID, config.locale, new GraphoConnection( config.serverAddress, config.serverPort, config.serverPath ) );
			}
			catch( Exception e ) {
				String message = TextLocalizer.localize( TK.launcher_errorconnecting );
				if ( e.getMessage() != null && e.getMessage().length() > 0 )
					message = e.getMessage();
				e.printStackTrace( System.out );
				JOptionPane.showMessageDialog( null, message );
			}
			gameToUpdate.setProgressString( "" );
		}
		catch( Exception e ) {
			e.printStackTrace();
			JOptionPane.showMessageDialog( null, e.getMessage() );
			sendErrorLog();
		}
	}

	// -------------------------------------------------------------------------

	private void sendErrorLog()
	{
		// Does nothing when no error stream was set up or the temp log is empty. It waits one
		// second, then reads the log. System details are each inserted at index 0, so they end up
		// in reverse order above the log: the last inserted line, the connection status, appears
		// first. After a successful send the log is cleared and a new ErrorStream becomes
		// System.err.
		try {
			if ( errorStream == null )
				return;
			Thread.sleep( 1000 );
			// Read temp log
			String log = errorStream.readTempLogToString();
			if ( log == null || log.length() == 0 )
				return; // No errors

			System.out.println( "Trying to send error log.\n" );

			String gameVersion = CompileDate.get();

			StringBuilder errors = new StringBuilder();
			errors.append( log );
			errors.append( "\n" );

			if ( errors.length() > 0 ) {
				try {
					errors.insert( 0, String.format( "%s - Sending LAUNCHER error log%s\n", ErrorStream.getTimestamp(), CompileDate.get() != null ? (", launcher compile date: " + CompileDate.get()) : "" ) );
					errors.insert( 0, "javaversion=" + Platform.getJavaVersion() + "\n" );
					errors.insert( 0, "javavendor=" + System.getProperty( "java.vendor" ) + "\n" );
					errors.insert( 0, "osname=" + System.getProperty( "os.name" ) + "\n" );
					errors.insert( 0, "osarch=" + System.getProperty( "os.arch" ) + "\n" );
					errors.insert( 0, "osversion=" + System.getProperty( "os.version" ) + "\n" );
					errors.insert( 0, "oslanguage=" + System.getProperty( "user.language" ) + "\n" );
					errors.insert( 0, "processors=" + Integer.toString( Runtime.getRuntime().availableProcessors() ) + "\n" );
					errors.insert( 0, "Free memory: " + (Runtime.getRuntime().freeMemory() / 1048576d) + "\n" );
					errors.insert( 0, "Heap reserved: " + (Runtime.getRuntime().totalMemory() / 1048576d) + "\n" );
					errors.insert( 0, "Max heap: " + (Runtime.getRuntime().maxMemory() / 1048576d) + "\n" );
					errors.insert( 0, "Userdata dir: " + PlayerDataDirectory.getCommonHomePath() + "\n" );
					errors.insert( 0, "Game user data dir: " + PlayerDataDirectory.getGameHomePath() + "\n" );
					errors.insert( 0, "Common net cache: " + CacheDirChooser.getCommonNetCachePath() + "\n" );
					errors.insert( 0, "Current dir: " + new File( "./" ).getAbsolutePath() + "\n" );

					try {
						for( GameLauncher game : games )
						{
							ResourceCache cache = game.getCache();
							// Only games with valid cached data report a data version; a failure
							// here skips the remaining games but keeps the rest of the report.
							if ( cache.isDataOK() )
								errors.insert( 0, "  Game " + game.getLaunchConfig().gameID + " data version: " + cache.getCurrentCachedDataVersion().legacyVersionNumber + "\n" );
						}
					}
					catch( Exception e ) {
						e.printStackTrace();
					}

					int freeSpace = FileOperations.getFreeSpaceMB( new File( CacheDirChooser.getCommonNetCachePath() ) );
					errors.insert( 0, "free disk space=" + freeSpace + " MB\n" );

					try {
						if ( "true".equalsIgnoreCase( System.getProperty( "isJNLP" ) ) )
							errors.insert( 0, "Webstart: true\n" );
						else
							errors.insert( 0, "Webstart: false\n" );
					}
					catch( Exception ex ) {
					}

					errors.insert( 0, "Last connection error: " + GraphoConnection.connectionStatus + "\n" );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}

				GraphoConnection conn;
				// Uses the same server choice as getUpdaterLaunchConfig, based on the game ID the
				// program started with.
				if ( isGraphoGame( initialGameID ) )
					conn = new GraphoConnection( "service.game-server-one.example", 443, "/ekapeliproto.fcgi" );
				else
					conn = new GraphoConnection( "service.game-server-two.example", 443, "/ekapeliproto.fcgi" );

				// Send
				if ( ErrorLogSender.sendErrorLog( errors.toString(), initialGameID, gameVersion, "Launcher", 0, null, conn ) ) {
					// Clear error log
					if ( errorStream != null ) {
						errorStream.clearErrorLog();
						errorStream = new ErrorStream( PlayerDataDirectory.getCommonFile( "launcher_errorlog.txt" ), System.err, CompileDate.get(), "Launcher" );
						System.setErr( errorStream );
					}
					System.out.println( "Error logs successfully sent." );
				} else
					System.out.println( "Failed to send error logs." );
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared lock object; the window closing handler takes it before System.exit, so exit cannot
	 * happen while another holder is inside its synchronized block.
	 */
	public static final Object updateSignal = new Object();

	// -------------------------------------------------------------------------

	public void updateNetCache( ResourceCache cache, int resourceSetID, int customResourceID, String locale, GraphoConnection conn ) throws Exception, ResourceCache.ResourceCacheException
	{
		// A cache whose download was cancelled, for example by close() or the clean menu, is not
		// updated again.
		if ( cache.isCanceled() )
			return;
		cache.updateResources( conn, resourceSetID, customResourceID, locale );
	}

	// -------------------------------------------------------------------------

	private static LaunchConfig launchConfig;
	/**
	 * Opens a modal settings dialog, so setVisible blocks here until the player closes it; a new
	 * dialog is built on every click.
	 */
	private final ActionListener displaySettingsListener = new ActionListener() {
		@Override
		public void actionPerformed( ActionEvent evt )
		{

			settingsFrame = new JDialog( Launcher.this, "Settings", true );
			settingsFrame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

			// Create and set up the content pane.
			DisplaySettingsPanel newContentPane = new DisplaySettingsPanel( settingsFrame, true );
			newContentPane.setOpaque( true ); // content panes must be opaque
			settingsFrame.setContentPane( newContentPane );

			// Display the window.
			settingsFrame.pack();
			settingsFrame.setLocationRelativeTo( null );
			settingsFrame.setVisible( true );
		}
	};

	private final ActionListener selectDownloadDirListener = new ActionListener() {
		@Override
		public void actionPerformed( ActionEvent evt )
		{
			selectCacheLocation();
		}
	};

	/**
	 * The cache location is compared by its parent directory. Choosing a different one closes this
	 * window and builds and loads a new Launcher from the static launchConfig that main stored.
	 * Replacing the static launcher field makes the old worker loop end after its current pass.
	 * Cancelling, or choosing the same directory, changes nothing.
	 */
	private void selectCacheLocation()
	{
		String netCachePath = CacheDirChooser.getCommonNetCachePath();
		File oldDir = new File( netCachePath ).getParentFile();

		String newDir = CacheDirChooser.letUserSelectCacheLocation( oldDir );

		if ( newDir != null && !oldDir.equals( new File( newDir ) ) ) {
			// Recreate the launcher UI after resource dir change
			launcher.close();
			launcher = new Launcher( launchConfig );
			launcher.startLoading( launchConfig );
		}
	}

	private final ItemListener allowRemoveListener = new ItemListener() {
		@Override
		public void itemStateChanged( ItemEvent e )
		{
			// State 1 means selected, so ticking the item shows every game's remove button and
			// unticking hides them.
			int state = e.getStateChange();
			for( GameLauncher game : games )
				game.setRemoveButtonVisible( state == 1 );
		}
	};

	// -------------------------------------------------------------------------

	public static void main( String[] args )
	{
		// Any Throwable during startup is shown to the player as a dialog with the full stack
		// trace instead of ending silently.
		try {
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
			// Kept in a static field so selectCacheLocation can rebuild the launcher with the same
			// settings.
			launchConfig = new LaunchConfig();
			{
				// Check that Windows is not too old.
				String systemName = System.getProperty( "os.name" );
				if ( systemName.equalsIgnoreCase( "Windows 95" ) || systemName.equalsIgnoreCase( "Windows 98" ) || systemName.equalsIgnoreCase( "Windows Me" ) || systemName.equalsIgnoreCase( "Windows NT" ) ) {
					JOptionPane.showMessageDialog( null, "This game requires at least Windows XP to run." );
					return;
				}
			}

			if ( args != null && args.length > 0 ) // parameters passed to this launcher
				for( String argument : args ) {
					if ( !argument.contains( "=" ) ) {
						System.err.println( "Invalid argument: " + argument );
						continue;
					}
					// The split limit of 2 keeps any later '=' in the value: "a=b=c" gives key "a"
					// and value "b=c".
					String[] parts = argument.split( "=", 2 );
					launchConfig.submitParameter( parts[0], parts[1] );
				}
			// With no game ID from the arguments, id.dat in the working directory is read as one
			// big-endian 4-byte int; a missing or short file is ignored and the ID stays 0.
			if ( launchConfig.gameID == 0 ) {
				FileInputStream stream = null;
				try {
					File idFile = new File( "id.dat" );
					stream = new FileInputStream( idFile );
					launchConfig.gameID = new DataInputStream( stream ).readInt();
				}
				catch( Exception ex ) {
				}
				finally {
					if ( stream != null )
						stream.close();
				}
			}

			if ( launchConfig.gameID == 0 )
				launchConfig.gameID = 38;
			// Must be set before the constructor, which reads it through getUpdaterLaunchConfig.
			initialGameID = launchConfig.gameID;
			launcher = new Launcher( launchConfig );
			launcher.startLoading( launchConfig ); // Start loading

		}
		catch( Throwable e ) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter( sw );
			e.printStackTrace( pw );
			JOptionPane.showMessageDialog( null, sw.toString(), e.getMessage(), JOptionPane.ERROR_MESSAGE );
		}
	}

	// -------------------------------------------------------------------------

	public InputStream getImageStream( String name )
	{
		// Looks up the name as a classpath resource, adding a leading slash when it lacks one,
		// then as a file path from the working directory using the name as given. Returns null for
		// a null name or when neither lookup finds anything; the caller must close the stream.
		if ( name == null )
			return null;
		String resourcePath = name;
		if ( !name.startsWith( "/" ) )
			resourcePath = "/" + name;
		InputStream resourceStream = getClass().getResourceAsStream( resourcePath );
		if ( resourceStream != null )
			return resourceStream;

		try {
			return new FileInputStream( new File( name ) );
		}
		catch( FileNotFoundException e1 ) {
		}
		return null;
	}
	/**
	 * Hides and disposes the window, drops all queued games and cancels the running download under
	 * the queue lock, and releases the single-instance registration. The worker loop itself stops
	 * only when the static launcher field changes or the program exits.
	 */
	protected void close()
	{
		dispose();
		synchronized( updateQueue ) {
			updateQueue.clear();
			if( currentlyUpdatingGame != null )
				currentlyUpdatingGame.getCache().cancelDownload();
		}
		SingleInstanceSystem.shutDown();
	}

	// -------------------------------------------------------------------------

	public Image getImage( String name )
	{
		// Returns null when the image can't be found or decoded, and closes the stream in every
		// case.
		InputStream stream = getImageStream( name );
		if ( stream != null ) {
			try {
				return ImageIO.read( stream );
			}
			catch( IOException ex ) {
				ex.printStackTrace();
			}
			finally {
				try {
					stream.close();
				}
				catch( IOException ex1 ) {
				}
			}
		}
		return null;
	}
	/**
	 * Appends at the end; a game already waiting keeps its place instead of being added twice.
	 */
	public void addToUpdateQueue( GameLauncher gameLauncher )
	{
		synchronized( updateQueue ) {
			if( !updateQueue.contains( gameLauncher ) )
				updateQueue.add( gameLauncher );
		}
	}

	/**
	 * Removes any existing entry first, so the game appears once and is the next one the worker
	 * takes.
	 */
	public void moveToUpdateQueueFront( GameLauncher gameLauncher )
	{
		synchronized( updateQueue ) {
			if( updateQueue.contains( gameLauncher ) )
				updateQueue.remove( gameLauncher );
			updateQueue.add( 0, gameLauncher );
		}
	}

	public void removeFromUpdateQueue( GameLauncher gameLauncher )
	{
		synchronized( updateQueue ) {
				updateQueue.remove( gameLauncher );
		}
	}

	/**
	 * Builds a fresh cache per game to read its state from disk, and queues games whose data is
	 * valid and whose last update is more than 60*60*1000 = 3,600,000 ms, one hour, old. A failure
	 * for one game is printed and the rest are still checked.
	 */
	public void checkNeedUpdateGames()
	{
		for( GameLauncher game : games )
		{
			try {
				ResourceCache cache = new ResourceCache( game.getLaunchConfig().resourceSetID );
				if( cache.isDataOK() && System.currentTimeMillis() - cache.getLastUpdateTime() > 60 * 60 * 1000 )
					addToUpdateQueue( game );
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	public GameLauncher getUpdaterGame()
	{
		return updaterGame;
	}

	/**
	 * Lists each game's cache followed by the updater's cache. A failure while listing game caches
	 * stops that part but keeps what was gathered, and an updater game that is null or has no
	 * cache is left out.
	 */
	public List<ResourceCache> getCaches()
	{
		ArrayList<ResourceCache> caches = new ArrayList<ResourceCache>();
		try {
			for( GameLauncher game : games )
				caches.add( game.getCache() );
		} catch( Exception e ) {
		}
		try {
			ResourceCache cache = getUpdaterGame().getCache();
			if( cache != null )
				caches.add( cache );
		} catch( Exception e ) {
		}
		return caches;
	}
}
