/*
 * Builds the panel that shows the user's stored display settings and writes changed values back.
 * The constructor fetches the DisplaySettings object from UserSettingsManager and builds the
 * controls from it. These are a resolution radio group, plus full screen and low performance
 * checkboxes, and a choice between the AWT and LWJGL renderers, each preset to the stored value.
 * The resolution group and full screen box exist only when resolution change is allowed. Ok calls
 * changeSettings, which copies the selections into that same object and saves it, then closes the
 * dialog. Cancel and Escape close the dialog without saving.
 */
package fi.jyu.gbclient3.gamelauncher;

import fi.jyu.graphoengine.rendering.AccelerationType;
import fi.jyu.graphoengine.rendering.RendererType;
import fi.jyu.graphoengine.rendering.displaysettings.DisplaySettings;
import fi.jyu.graphoengine.rendering.displaysettings.DisplaySettingsManager;
import fi.jyu.graphoengine.rendering.displaysettings.UserSettingsManager;
import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Used by game to change users display settings
 *
 */
public class DisplaySettingsPanel extends JPanel
{

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null when resolution change is not allowed; changeSettings checks for this before
	 * reading it.
	 */
	private CheckboxGroup resolutionGroup;
	private final CheckboxGroup rendererTypeGroup;
	/**
	 * Null unless resolution change is allowed, which is why it is null-checked when the panel is
	 * laid out and when settings are saved.
	 */
	private JCheckBox fullscreen;
	private JCheckBox lowPerformanceMode;
	private final JLabel graphEngineLabel;
	private final JButton closeButton;
	private final JDialog settingsFrame;
	private JLabel resolutionsTopic;
	private final Checkbox awt;
	private final Checkbox lwjgl;
	private final JButton applyButton;


	private JPanel resPanel;
	private final JPanel otherPanel;
	private final JPanel buttonPanel;
	private final JPanel mainPanel;
	private final JLabel emptyLabel;
	private final JLabel emptyLabel2;

	private final List<String> resolutions;
	private final DisplaySettings displaySettings;

	/**
	 * Creates GUI elements for display settings panel
	 * 
	 * @param frame dialog that holds this panel and is closed by its buttons
	 * @param allowResolutionChange whether resolution and full screen options are shown
	 */
	public DisplaySettingsPanel(JDialog frame, boolean allowResolutionChange)
	{
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1,2));
		
		this.settingsFrame = frame;
		resolutions = DisplaySettingsManager.getResolutionsList(7);

		String[] tempRes = new String[resolutions.size()];
		resolutions.toArray(tempRes);
		otherPanel = new JPanel();
		otherPanel.setLayout(new GridLayout(0,1));

		buttonPanel = new JPanel();
		// Settings are unloaded before they are fetched. The fetched object is kept and later
		// mutated and saved by changeSettings.
		UserSettingsManager.unload();
		displaySettings = UserSettingsManager.getDisplaySettings();

		if(allowResolutionChange)
		{
			// Creates panel that contains radiobutton options for
			// resolutions
			resPanel = new JPanel();
			resPanel.setLayout(new GridLayout(0,1));
			
			resolutionGroup = new CheckboxGroup();
			resolutionsTopic = new JLabel(TextLocalizer
					.localize(TK.displaysettings_resolutionTitle), SwingConstants.LEFT);
			resolutionsTopic.setVerticalAlignment(SwingConstants.TOP);
			resolutionsTopic.setAlignmentX(Component.LEFT_ALIGNMENT);
			resPanel.add(resolutionsTopic);
			
			for(int i = 0; i < tempRes.length; i++)
			{
				Checkbox resCheckbox = new Checkbox();
				resCheckbox.setLabel(tempRes[i]);
				resCheckbox.setCheckboxGroup(resolutionGroup);
				// Each box's name equals its label, e.g. "1024x768", and is used both to match the
				// current resolution and to parse width and height on save.
				resCheckbox.setName(tempRes[i]);
				resPanel.add(resCheckbox);
			}

			// Sets the resolution displayed in the resPanel as
			// the user's current option
			String curRes = displaySettings.width+ "x" +displaySettings.height;
			Component[] components = resPanel.getComponents();
			
			
			for(int i = 0; i < components.length; i++)
			{
				// The first component is the title JLabel, so its cast fails and the empty catch
				// skips it. If no entry matches, no box is selected and saving leaves width and
				// height unchanged.
				try
				{
				Checkbox box = (Checkbox)components[i];
				if(box.getName().equalsIgnoreCase(curRes))
					resolutionGroup.setSelectedCheckbox(box);
				} catch(Exception e1)
				{
					
				}
			}
		}

		// Creates options for user to select between whole screen and
		// window mode
		rendererTypeGroup = new CheckboxGroup();
		if(allowResolutionChange)
		{
			fullscreen = new JCheckBox(TextLocalizer.localize(TK.displaysettings_fullScreenName));
			fullscreen.setSelected(displaySettings.fullScreenMode);
			
		}

		lowPerformanceMode = new JCheckBox(TextLocalizer.localize(TK.displaysettings_lowPerformanceName));
		lowPerformanceMode.setSelected(displaySettings.lowPerformanceMode);

		graphEngineLabel = new JLabel();
		graphEngineLabel.setText(TextLocalizer.localize(TK.displaysettings_rendererType));
		graphEngineLabel.setName("grphmotor");
		
		emptyLabel2 = new JLabel();
		emptyLabel2.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		// Creates option for awt -renderer
		awt = new Checkbox();
		awt.setLabel("AWT " + TextLocalizer.localize(TK.displaysettings_AWTInfo));
		awt.setCheckboxGroup(rendererTypeGroup);
		awt.setName("awt");

		// Creates option for lwjgl -renderer
		lwjgl = new Checkbox();
		lwjgl.setLabel("LWJGL " + TextLocalizer.localize(TK.displaysettings_LWJGLInfo));
		lwjgl.setCheckboxGroup(rendererTypeGroup);
		lwjgl.setName("lwjgl");

		RendererType type = displaySettings.rendererType;
		String curType;
		if(type == null)
		{
			// A renderer that was never set is shown as LWJGL.
			curType = "LWJGL"; //if rendertype isnt initialized assume it is lwjgl
		}
		else
		{
		 curType = type.name();	//if initialized use what is defined in usersettings
		}
		// Any renderer name other than "LWJGL" selects the AWT option.
		if(curType.equals("LWJGL"))
		{ //get current renderertype to select user's current rendereroption
			rendererTypeGroup.setSelectedCheckbox(lwjgl);
		} else
		{
			rendererTypeGroup.setSelectedCheckbox(awt);
		}

		applyButton = new JButton();
		applyButton.setText("Ok");
		applyButton.setName("apply");
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Settings are saved before the dialog is disposed. Because changeSettings catches
				// its own exceptions, the dialog closes even if saving fails.
				changeSettings();
				settingsFrame.dispose();
			}
		});

		closeButton = new JButton("Cancel");
		closeButton.setActionCommand("close");
		closeButton.setName("Close");
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				settingsFrame.dispose();
			}
		});
		emptyLabel = new JLabel();
		emptyLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		// The full screen box is only added when it was created.
		if(fullscreen != null)
			otherPanel.add(fullscreen);
		otherPanel.add(lowPerformanceMode);
		otherPanel.add(emptyLabel2);
		otherPanel.add(graphEngineLabel);
		otherPanel.add(awt);
		otherPanel.add(lwjgl);

		buttonPanel.add(applyButton);
		buttonPanel.add(closeButton);
		
		if(resPanel!=null)
			mainPanel.add(resPanel);
		mainPanel.add(otherPanel);
		add(mainPanel);
		add(buttonPanel);
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		// Escape closes the dialog whenever its window has focus, just like Cancel.
		registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_IN_FOCUSED_WINDOW);


	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private ActionListener escListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			settingsFrame.dispose();
		}
	};

	/**
	 * Changes settings
	 */
	protected void changeSettings()
	{
		try
		{
			
			// The constructor always selects one renderer box, so this is expected to be non-null.
			Checkbox selectedRend = rendererTypeGroup.getSelectedCheckbox();
			String selectedRenderer = selectedRend.getName();
			
			if (resolutionGroup != null)
			{
				Checkbox selectedRes = resolutionGroup.getSelectedCheckbox();

				if (selectedRes != null)
				{
					String selectedResolution = selectedRes.getName();
					// Splits the name at "x", so "1280x720" gives width 1280 and height 720.
					int width = Integer.valueOf(selectedResolution.substring(0, selectedResolution.indexOf("x")));
					int height = Integer.valueOf(selectedResolution.substring(selectedResolution.indexOf("x") + 1,
							selectedResolution.length()));
					displaySettings.width = width;
					displaySettings.height = height;
				}
			}

			// The full screen option only exists when resolution change is allowed
			if (fullscreen != null)
				displaySettings.fullScreenMode = fullscreen.isSelected();

			displaySettings.lowPerformanceMode = lowPerformanceMode.isSelected();
			
			// Choosing AWT also sets D3D acceleration, while LWJGL leaves the stored acceleration
			// as it was. Any other name falls back to AWT with D3D.
			if(selectedRenderer.equals("awt"))
			{
				displaySettings.rendererType = RendererType.AWT;
				displaySettings.acceleration = AccelerationType.D3D;
			} else if(selectedRenderer.equals("lwjgl"))
			{
				displaySettings.rendererType = RendererType.LWJGL;
			} else
			{
				displaySettings.rendererType = RendererType.AWT;
				displaySettings.acceleration = AccelerationType.D3D;

			}
			// The whole mutated object is handed back, so values the panel does not show keep
			// their loaded state.
			UserSettingsManager.setDisplaySettings(displaySettings);
			
			System.out.println("Renderer type: " + selectedRenderer.toUpperCase());
			System.out.println("Settings saved");
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
}
