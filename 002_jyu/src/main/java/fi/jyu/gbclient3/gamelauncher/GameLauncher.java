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
 * Panel showing details about a game and providing installing, playing and
 * uninstalling buttons.
 */
public class GameLauncher extends JPanel implements ResourceCache.CacheProgress {

   
    /** Constructor.
     *
     * @param launchConfig description of the game
     * @param launcher Launcher that owns this panel
     */
    public GameLauncher(LaunchConfig launchConfig, Launcher launcher)
    {
        // A new panel starts in VALIDATING. It moves on only after a cache is set and
        // updateStartPanel has checked it.
        state = LauncherState.VALIDATING;
        this.launcher = launcher;
        this.launchConfig = launchConfig;
        
        BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
        setBackground(Color.white);
        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder    
                    (BorderFactory.createLineBorder(Color.black, 2),
                    BorderFactory.createEmptyBorder(10,10,10,10));

        setBorder(compoundBorder);
        setLayout(layout);
        
        leftPanel = new JPanel();
        leftPanel.setBackground(Color.white);
        add(leftPanel);
        
        leftPanel.setLayout(new BorderLayout());
        JLabel title = new JLabel(launchConfig.name);
        leftPanel.add(title, BorderLayout.NORTH);
        Font font = title.getFont();
        // The title is 6 points larger than the default label font, for example 12 to 18. The cast
        // to float picks deriveFont(float), which sets the size; deriveFont(int) would set the
        // style instead.
        Float fontSize = font.getSize2D();
        fontSize = fontSize + 6F;
        title.setFont( font.deriveFont((float)fontSize));
        
        if (launchConfig.description != null) {
            // Wrapping the description in HTML lets the JLabel wrap long text over several lines
            // instead of showing one clipped line.
            JLabel description = new JLabel("<HTML><P>" + launchConfig.description + "</P></HTML>");
            description.setVerticalAlignment(JLabel.TOP);
            leftPanel.add(description, BorderLayout.CENTER);
        }
        // A logo that fails to load is only printed, so the rest of the panel is still built.
        try {
            if (launchConfig.launcherlogo != null && launchConfig.launcherlogo.length() > 0) {
                Image image = launcher.getImage(launchConfig.launcherlogo);
                if (image != null) {
                    JLabel logo = new JLabel(new ImageIcon(image));
                    add(logo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The buttons must exist before updateStartPanel uses them. At this point cache is still
        // null, so only the pause button is hidden.
        createStartPanel();
        updateStartPanel();
    }
    private void uninstall()
    {
        state = LauncherState.UNINSTALLING;
        cache.setProgressListener(this);
        launchButton.setVisible(false);
        unInstallButton.setVisible(false);
        // With state UNINSTALLING, none of the conditions in setButtonsEnabled match, so every
        // button ends up disabled until the uninstall finishes.
        setButtonsEnabled(true);
        
        progressText.setText(TextLocalizer.localize(TK.launcher_unInstallingGame));
        launcher.moveToUpdateQueueFront(this);
    }
  
    public void install()
    {
        state = LauncherState.INSTALLING;
        // The flag is reset before queuing, so a cancel left by an earlier pause does not carry
        // into this install.
        cache.setCanceled(false);
        cache.setProgressListener(this);
        updateStartPanel();
        // While INSTALLING, only the pause button can become enabled. The install button stays
        // disabled because the state is not UNINSTALLED.
        setButtonsEnabled(true);
        
        progressText.setText(TextLocalizer.localize(TK.launcher_installingGame));
        launcher.moveToUpdateQueueFront(this);
    }

    private void start() {
        // playing is set first. From here on, setButtonsEnabled keeps launch and uninstall
        // disabled.
        playing = true;
        launchButton.setEnabled(false);
        unInstallButton.setEnabled(false);
        List<File> jars = null;
        List<File> libraryPath = null;
        
        try {
            // The game starts only when the cache reports complete data. An exception from the
            // check is treated the same as incomplete data.
            if( !cache.isDataOK()) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
            
        // Element 0 holds the jars and element 1 holds the native library folders. Only the jars
        // are used to start the game.
        List[] lists = findLibraries(cache);
        jars = lists[0];
        libraryPath = lists[1];
        
        try {
            startGameInSameJRE(jars);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    // Action listener with actionPerformed method. Triggered when the button is pressed
    private final ActionListener commandListener =
        new ActionListener() {
            @Override public void actionPerformed(ActionEvent evt) {
                // Each command is tested on its own. The commands come from createStartPanel, and
                // setProgressValue restores "start" again.
                if( "uninstall".equals(evt.getActionCommand())) {
                    if( JOptionPane.showConfirmDialog(GameLauncher.this,
                                    String.format(TextLocalizer.localize(TK.launcher_uninstallConfirmQuestion), launchConfig.name),
                                    TextLocalizer.localize(TK.launcher_uninstallConfirmTitle), JOptionPane.YES_NO_OPTION) ==
                          JOptionPane.YES_OPTION) {
                     uninstall();
                    }
                }
                if ( "install".equals(evt.getActionCommand())) {
                    install();
                }
                if ( "start".equals(evt.getActionCommand())) {
                    start();
                }
                // Pause stops the download and returns to VALIDATING. updateStartPanel then sets
                // UNINSTALLED and shows the install button if the data is incomplete, so resuming
                // goes through install().
                if ( "pause".equals(evt.getActionCommand()))
                {
                    launcher.removeFromUpdateQueue(GameLauncher.this);
                    cache.cancelDownload();
                    state = LauncherState.VALIDATING;
                    updateStartPanel();
                }
            }
        };

    /** Return a list of application's jars and native libraries
     * 
     * @param cache Cached resources
     * @return 2 element array of List<File>. First element is list of jars, second element is list of folders containing JNI .so, .jnilib or .dll files. 
     */
    public static List<File>[] findLibraries(ResourceCache cache) {
        ArrayList<File> jars = new ArrayList<>();
        ArrayList<File> libraryPath = new ArrayList<>();
        // Jars keep the order of getCachedFiles. An empty cache gives two empty lists.
        for( NetResource res: cache.getCachedFiles()) {
            if( res.resourceName.endsWith(".jar")) jars.add(ResourceCache.getCachedFile(res));

            if( res.resourceName.endsWith(".jnilib") ||
                res.resourceName.endsWith(".so") ||
                res.resourceName.endsWith(".dll"))
            {
                // Each folder is listed once. Two .dll files in the same folder give a single
                // entry.
                File folder = ResourceCache.getCachedFile(res).getParentFile();
                if (!libraryPath.contains(folder)) {
                    libraryPath.add(folder);
                }
            }
        }
        // A raw List[] is used because Java does not allow creating an array of a generic type.
        return new List[]{jars, libraryPath};
    }
    
   
    private void startGameInSameJRE(List<File> jars) throws Exception {

        //force the AWT renderer in the stored display settings before the game starts
        System.out.println("Forcing AWT because LWJGL seems to crash some JREs.");
        UserSettingsManager.unload();
        DisplaySettings displaySettings = UserSettingsManager.getDisplaySettings();
        displaySettings.rendererType = RendererType.AWT;
        UserSettingsManager.setDisplaySettings(displaySettings);
        
        URL[] urls = new URL[jars.size()];
        for( int i = 0; i < jars.size(); i++) {
            // toURI().toURL() escapes characters such as spaces in the path, which File.toURL()
            // does not.
            urls[i] = jars.get(i).toURI().toURL();
        }

        //ClassLoader for the game's jars, without the launcher's class loader as parent.
        URLClassLoader sysLoader = URLClassLoader.newInstance(urls, null);

        try {
            // The launcher is disposed before the game class is looked up. A failure in the steps
            // below is only printed, after the launcher is already gone.
            launcher.dispose();
            
            // The entry class is resolved from the game jars. With a null parent, anything not
            // found in them is looked up only through the bootstrap loader.
            Class classToLoad = sysLoader.loadClass("fi.jyu.grapho2.game.Ekapeli");
        
            final Method method = classToLoad.getDeclaredMethod("main", new Class[]{String[].class});
                
            // The String[] is wrapped in a one-element Object[] so that invoke passes it as the
            // single main argument rather than spreading it as varargs.
            final Object[] args = new Object[1];
            Vector<String> argsList = new Vector<String>();
            launchConfig.listParameters(argsList);
    
            String[] cmdArr = new String[argsList.size()];
            argsList.toArray(cmdArr);
            
            args[0] = cmdArr;

            // main runs on its own thread, so the event thread that handled the button press
            // returns. Exceptions thrown by main arrive wrapped in InvocationTargetException and
            // are printed.
            Thread newMainThread = new Thread()
            {
                @Override
                public void run()
                {
                    try {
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
    
    private void startGameAsApplication( List<File> jars, List<File> libraryPath) throws Exception {

        //force the AWT renderer in the stored display settings before the game starts
        System.out.println("Forcing AWT because LWJGL seems to crash some JREs.");
        UserSettingsManager.unload();
        DisplaySettings displaySettings = UserSettingsManager.getDisplaySettings();
        displaySettings.rendererType = RendererType.AWT;
        UserSettingsManager.setDisplaySettings(displaySettings);
        
        StringBuilder libraryPathCmd = new StringBuilder("-Djava.library.path=");
        for (File library: libraryPath) {
            libraryPathCmd.append(library.getCanonicalPath());
            libraryPathCmd.append(File.pathSeparator);
        }
        
        StringBuilder classPath = new StringBuilder();
        for( File jar: jars) {
            classPath.append(jar.getCanonicalPath());
            classPath.append(File.pathSeparator);
        }
        
        boolean isJNLP = "true".equalsIgnoreCase( System.getProperty("isJNLP"));
        
        String javaPath = System.getProperty("java.home");
        
        Vector<String> argsList = new Vector<String>();
        
        if( javaPath != null)
            argsList.add('\"' + javaPath + "/bin/" + "java\"");
        else
            argsList.add("java");
        
        argsList.add(libraryPathCmd.toString());
        argsList.add("-DisJNLP=" + isJNLP);
        argsList.add("-Xms64M");
        argsList.add("-Xmx256M");
        argsList.add("-classpath");
        argsList.add(classPath.toString());
        argsList.add("fi.jyu.grapho2.game.Ekapeli");
        argsList.add("launcherVersion=" + CompileDate.get());
        launchConfig.listParameters(argsList);

        String[] cmdArr = new String[argsList.size()];
        argsList.toArray(cmdArr);
        
        System.out.println("Run command: " + Arrays.toString(cmdArr));
        try {
        final Process proc = Runtime.getRuntime().exec(cmdArr);
        StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream (), StreamGobbler.StreamType.ERR);

        errorGobbler.start();
        
        //print outputs from game to a log window
        if( showSysoutWindow)
        {
        
            if (sysoutWindow == null || !sysoutWindow.isDisplayable()) {
                sysoutWindow = new JFrame();
                sysoutTextArea = new JTextArea();
            
                sysoutTextArea.setEditable(false);
                sysoutTextArea.setColumns(120);
                sysoutTextArea.setRows(30);
                sysoutTextArea.setFont(new Font("Courier New", Font.PLAIN, 12));
                sysoutTextArea.setLineWrap(true);
                sysoutTextArea.setWrapStyleWord(true);
                JScrollPane scrollPane = new JScrollPane(sysoutTextArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                                     JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
               
                sysoutWindow.add(scrollPane);
                sysoutWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                sysoutWindow.pack();
                sysoutWindow.setTitle(launchConfig.name+" console");
                sysoutWindow.setVisible(true);
            }
            else
            {
                sysoutTextArea.append("\n\n");
            }
        }

        final Thread outputGobbler = new Thread() {
            @Override
            public void run() {
                InputStreamReader isr = new InputStreamReader(proc.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                try
                {
                    while ( (line = br.readLine()) != null)
                    {
                        if (showSysoutWindow) {
                            if (sysoutTextArea != null && sysoutTextArea.isVisible()) {
                                sysoutTextArea.append(line);
                                sysoutTextArea.append("\n");
                            }
                        }
                        System.out.println(">" + line);
                    }
                    
                } catch (Exception e) {
                    //ignored; the output stream was closed
                }
           }
        };
        outputGobbler.start();
    
        final Thread waitThread = new Thread() {
            @Override
            public void run() {
                try {
                    proc.waitFor();
                } catch (InterruptedException ex) {
                }
                state = LauncherState.READY_TO_PLAY;
                playing = false;
                launchButton.setEnabled(true);
                
                if( unInstallButton != null)
                    unInstallButton.setEnabled(true);
            }
        };
        waitThread.start();
        
        } catch (Exception e) {
            System.err.println("Error starting game from launcher button: " + Arrays.toString(cmdArr));
            e.printStackTrace();
            throw e;
        }
    }
    
    public LaunchConfig getLaunchConfig() {
        return launchConfig;
    }
    
    private enum LauncherState {
        UNINSTALLED,
        VALIDATING,
        INSTALLING,
        UNINSTALLING,
        READY_TO_PLAY
    }
    private boolean instanceCheckDone;
    private boolean updating;
    private LauncherState state;
    
    @Override
    public void setProgressValue(final int percentComplete) {
            // A value of 100 during an uninstall leaves the state unchanged; uninstalled() moves
            // it on instead.
            if( percentComplete >= 100 && state != LauncherState.UNINSTALLING) {
                updating = false;
                pauseResumeButton.setVisible(false);
                state = LauncherState.READY_TO_PLAY;
                // The command is reset here because a finished download always leads to the play
                // action.
                launchButton.setActionCommand("start");
                // This runs after updating is cleared. Otherwise setProgressString would ignore
                // the empty text and the old progress would stay visible.
                setProgressString("");
                updateStartPanel();
            } else
                updateProgressText();
    }

    @Override
    public void setProgressString(final String string) {
        // While updating, incoming progress strings are dropped.
        if( !updating)
            progressText.setText(string);
    }
    
    private ResourceCache cache = null;
    private final LaunchConfig launchConfig;
    /** Label showing the current progress text.
     * 
     */
    private JLabel progressText;
    private ImageIcon greenPlayIcon;
    private ImageIcon pauseIcon;
    private ImageIcon resumeIcon;
    private final JPanel leftPanel;
    private JPanel startPanel;
    private JButton unInstallButton;
    public static boolean showSysoutWindow = false;
    private final Launcher launcher;
    
    public ResourceCache getCache() {
        return cache;
    }

    public void setCache(ResourceCache cache) {
        this.cache = cache;
        updateStartPanel();
    }
    private boolean removeButtonVisible;
    private JFrame sysoutWindow;
    private JTextArea sysoutTextArea;
    

    private void createStartPanel() {
        startPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(startPanel, BoxLayout.X_AXIS);
        startPanel.setLayout(boxLayout);
        startPanel.setBackground(Color.white);
        leftPanel.add(startPanel, BorderLayout.SOUTH);

        Image image = launcher.getImage("jnlp/launchericons/play.png");
        if (image != null){
            greenPlayIcon = new ImageIcon(image);
        }

        launchButton = new JButton(TextLocalizer.localize(TK.launcher_playGame), greenPlayIcon);
        launchButton.setActionCommand("start");
        launchButton.addActionListener(commandListener);
        launchButton.setVisible(false);
        Font font = launchButton.getFont();
        Float fontSize = font.getSize2D();
        fontSize = fontSize + 3F;
        launchButton.setFont( font.deriveFont((float)fontSize));
        
        startPanel.add(launchButton);
        
        image = launcher.getImage("jnlp/launchericons/install.png");
        
        installButton = new JButton(TextLocalizer.localize(TK.launcher_installGame));
        if (image != null) {
            installButton.setIcon(new ImageIcon(image));
        }
        installButton.setActionCommand("install");
        installButton.addActionListener(commandListener);
        startPanel.add(installButton);
        
        image = launcher.getImage("jnlp/launchericons/uninstall.png");
        unInstallButton = new JButton(TextLocalizer.localize(TK.launcher_unInstallGame));
        if (image != null) {
            unInstallButton.setIcon(new ImageIcon(image));
        }
        unInstallButton.setActionCommand("uninstall");
        unInstallButton.addActionListener(commandListener);
        unInstallButton.setVisible(false); //sometimes a game is installed and should not be uninstalled
        startPanel.add(unInstallButton);
        
        image = launcher.getImage("jnlp/launchericons/pause.png");
        if (image != null) {
            pauseIcon = new ImageIcon(image);
            pauseResumeButton = new JButton(pauseIcon);
        } else {
            pauseResumeButton = new JButton("Pause");
        }
        image = launcher.getImage("jnlp/launchericons/resume.png");
        if (image != null)
            resumeIcon = new ImageIcon(image);
        pauseResumeButton.setActionCommand("pause");
        pauseResumeButton.addActionListener(commandListener);
        startPanel.add(pauseResumeButton);
        pauseResumeButton.setVisible(false);
        
        startPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        progressText = new JLabel();
        startPanel.add(progressText);
    }
    private boolean playing;
    private boolean disallowed;

    
    /** Sets buttons to be visible or not, depending on the install state of the game.
     * 
     */
    private void updateStartPanel() {
        // In INSTALLING, only visibility changes here. In other states, visibility depends on the
        // cache, and nothing changes while cache is null.
        if(state == LauncherState.INSTALLING)
        {
            pauseResumeButton.setVisible(true);
            installButton.setVisible(true);
        }
        else
        {
            pauseResumeButton.setVisible(false);
            if (cache != null) {
                cache.setProgressListener(this);
                    
                // This also registers this panel as the cache's listener, so progress reports
                // arrive here whichever path set the cache.
                if (cache.isDataOK()) {
                    
                    launchButton.setVisible(true);
                    installButton.setVisible(false);

                    launchButton.setIcon(greenPlayIcon);

                    // The uninstall button is shown only after setRemoveButtonVisible(true). The
                    // field defaults to false.
                    unInstallButton.setVisible(removeButtonVisible);
                    unInstallButton.setEnabled( state == LauncherState.READY_TO_PLAY);

                    launchButton.setEnabled(state == LauncherState.READY_TO_PLAY && !playing);
                }
                else
                {
                    // Incomplete data forces UNINSTALLED from any state other than INSTALLING,
                    // including READY_TO_PLAY and a paused VALIDATING.
                    state = LauncherState.UNINSTALLED;
                    installButton.setVisible(true);
                }
            }
        }
        // setButtonsEnabled recomputes the enabled state of all four buttons, so it overrides the
        // setEnabled calls above.
        setButtonsEnabled(true);
                
        updateProgressText();
        validate();
    }
    private void updateProgressText()
    {
        if (cache != null)  {
            // The text is cleared only when no update is running, the state is UNINSTALLED or
            // READY_TO_PLAY, and the data is incomplete.
            if( !updating && (state == LauncherState.UNINSTALLED || state == LauncherState.READY_TO_PLAY)) { //while updating, don't hide the progress text
                if( !cache.isDataOK()) {
                    progressText.setText("");
                }
            }
        }
    }

    /** Sets whether the uninstall button is shown.
     * 
     * @param value true to show the uninstall button
     */
    public void setRemoveButtonVisible(boolean value) {
        removeButtonVisible = value;
        updateStartPanel();
    }

    private JButton launchButton;
    private JButton installButton;
    private JButton pauseResumeButton;

    public boolean isUninstalling() {
        if( state == LauncherState.UNINSTALLING) return true;
        return false;
    }

    public void uninstalled() {
        state = LauncherState.UNINSTALLED;
        updateStartPanel();
        installButton.setVisible(true);
        setButtonsEnabled(true);        
    }

    /**
     * Every button stays disabled until this has been called.
     */
    public void singleInstanceCheckDone() {
        instanceCheckDone = true;
        setButtonsEnabled( true);
    }

    public void setButtonsEnabled(boolean enabled) {
        // Disallow is one-way; nothing clears disallowed, so every later call passes false.
        if( disallowed) enabled = false;
        installButton.setEnabled(instanceCheckDone && enabled && state == LauncherState.UNINSTALLED);
        // Launch and uninstall are also allowed in VALIDATING, not only in READY_TO_PLAY.
        launchButton.setEnabled( !playing && instanceCheckDone && enabled && (state == LauncherState.READY_TO_PLAY || state == LauncherState.VALIDATING) );
        unInstallButton.setEnabled( !playing && instanceCheckDone && enabled && (state == LauncherState.READY_TO_PLAY || state == LauncherState.VALIDATING) );
        // && binds tighter than ||. Pause is therefore enabled in INSTALLING, or in READY_TO_PLAY
        // only while updating.
        pauseResumeButton.setEnabled( instanceCheckDone && enabled && (state == LauncherState.INSTALLING || state == LauncherState.READY_TO_PLAY && updating));
    }

    public void startUpdating() {
        updating = true;
    }

    public boolean wasUninstalled() {
        if( state == LauncherState.UNINSTALLED) return true;
        return false;
    }

    public void Disallow() {
        disallowed = true;
        setButtonsEnabled( false);
    }
    
}
