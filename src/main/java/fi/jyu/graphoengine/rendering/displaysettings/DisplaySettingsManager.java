package fi.jyu.graphoengine.rendering.displaysettings;

import fi.jyu.graphoengine.rendering.AccelerationType;
import fi.jyu.graphoengine.rendering.RendererType;
import fi.jyu.graphotools.file.Platform;
import fi.jyu.graphotools.file.PlayerDataDirectory;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Builds display settings from platform defaults, the old settings file and the monitor's display
 * modes.
 */
public class DisplaySettingsManager {
	
	private static final String oldDisplaySettingsFileName = "settings/displaysettings.xml";
	
	/**
	 * Loads settings of an old file.
	 * @return DisplaySettings object.
	 */
	protected static DisplaySettings loadOldSettingsFile(RendererType testrenderer) {

		String fileloc = PlayerDataDirectory.getGameHomePath() + oldDisplaySettingsFileName;
		
		File file = new File(fileloc);
		
		if (testrenderer == null){
			testrenderer = RendererType.AWT;
		}
		
		DisplaySettings result = getDefaultDisplaySettings(testrenderer);
		
		if (!file.exists()) {
			// File does not exist, default settings used, do nothing
		} else {
			try{
				DisplaySettings fileSettings = DisplaySettings.loadOldFile(file);
				
				if (fileSettings != null){
					// Copy settings if not null
					if (fileSettings.width > 0 && fileSettings.height > 0){
						result.width = fileSettings.width;
						result.height = fileSettings.height;
					}
					if (fileSettings.rendererType != null){
						result.rendererType = fileSettings.rendererType;
					} 
					if (fileSettings.acceleration != null){
						result.acceleration = fileSettings.acceleration;
					}
					// This way we can carry over the fullscreen mode and low performance mode settings
					result.fullScreenMode = fileSettings.fullScreenMode;
					result.lowPerformanceMode = fileSettings.lowPerformanceMode;
					result.vSync = fileSettings.vSync;
				}
				
				// Deleting keeps the old file from being migrated again; if that fails, deletion
				// is retried when the JVM exits.
				if (file.delete() == false){
					file.deleteOnExit();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		// Use OpenGL instead of SDL if last renderer used was SDL
		if (result.rendererType == RendererType.SDL){
			result.rendererType = RendererType.LWJGL;
		}
		
		// Override Direct3D setting if on a different platform
		if (Platform.getPlatformOS() != Platform.PlatformOS.WINDOWS){
			result.acceleration = AccelerationType.OPENGL;
		}
		
		return result;
	}
	
	/**
	 * The renderer is stored as given, even when null. The size comes from the current monitor
	 * mode, and the mode is windowed.
	 */
	protected static DisplaySettings getDefaultDisplaySettings(RendererType testrenderer){
		DisplaySettings result = new DisplaySettings();
		
		result.rendererType = testrenderer;
		result.lowPerformanceMode = false;
		
		// Default acceleration used
		if (Platform.getPlatformOS() == Platform.PlatformOS.WINDOWS){
			result.acceleration = AccelerationType.D3D;
		} else {
			result.acceleration = AccelerationType.OPENGL;
		}
		
		DisplayMode defaultDisplayMode = getDefaultDisplayMode();
		result.width = defaultDisplayMode.getWidth();
		result.height = defaultDisplayMode.getHeight();
		result.fullScreenMode = false;
		
		return result;
	}
	
	/**
	 * This method will return the default display mode for current monitor.
	 * @return The display mode.
	 */
	public static DisplayMode getDefaultDisplayMode(){
		// Falls back to 1024x768, 32-bit, 60 Hz when no device mode can be read, for example in a
		// headless environment.
		DisplayMode mode = null;
		try{
			mode = getDevice().getDisplayMode();
		} catch (Exception e){}
		
		if (mode == null) {
			mode = new DisplayMode(1024, 768, 32, 60);
		}
		
		return mode;
	}
	
	/**
	 * This method will get the device from the graphics environment and return it.
	 * @return The device object.
	 */
	private static GraphicsDevice getDevice() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}
	
	/**
	 * This method will return a list of different display modes the program supports 
	 * (AWT method). The list will contain at most maxResolutions different resolutions
	 * (a 1024x768 mode may be added on top of that on 4:3 monitors) in the
	 * format "width"x"height".<br>
	 * 
	 * Result has been sorted by size.
	 * 
	 * The amount of resolutions used must be at least 1.
	 * 
	 * @param maxResolutions Max amount of resolutions, at least 1.
	 * @return A list of different resolutions.
	 */
	public static List<String> getResolutionsList(int maxResolutions){
		// While trimming, entries read "WxH|diff", where diff is the distance from the monitor's
		// aspect ratio. For example, 1280x1024 on a 1920x1080 monitor gives |1.25 - 1.78| = 0.53.
		List<String> result = new ArrayList<String>();
		
		// The default mode use to determine the aspect ratio of the monitor
		DisplayMode defaultDM = getDefaultDisplayMode();
		double defaultAspectRatio = (double)defaultDM.getWidth()/(double)defaultDM.getHeight();
		
		// Good modes up to max, removes bad modes right away	
		List<DisplayMode> goodmodes = new ArrayList<DisplayMode>();
		
		DisplayMode[] monitormodes = getDevice().getDisplayModes();
		// List the monitor display modes
		if (monitormodes != null && monitormodes.length != 0){
			for (int i = 0; i < monitormodes.length; i++){
				// Add good modes (min 800x480)
				if (monitormodes[i].getHeight() >= 480 && 
					monitormodes[i].getWidth() >= 800	
				){
					goodmodes.add(monitormodes[i]);
				} 
			}
		} 

		// No list of display modes could be found, create it manually
		if (monitormodes == null || monitormodes.length <= 1){
			// Construct resolution list manually
			try{
				int defaultRefreshRate = 60;
				int defaultBitDepth = 32;
				if (monitormodes != null && monitormodes.length > 0){
					defaultRefreshRate= monitormodes[0].getRefreshRate();
					defaultBitDepth = monitormodes[0].getBitDepth();
				}

				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				int maxWidth = screenSize.width;
				int maxHeight = screenSize.height;
				
				if (maxWidth >= 800 && maxHeight >= 600){
					DisplayMode mode = new DisplayMode(800, 600, defaultBitDepth, defaultRefreshRate);
					goodmodes.add(mode);
				}
				if (maxWidth >= 1024 && maxHeight >= 768){
					DisplayMode mode = new DisplayMode(1024, 768, defaultBitDepth, defaultRefreshRate);
					goodmodes.add(mode);
				}
				// The branches are tried in order and the first matching one wins.
				if (Math.abs(defaultAspectRatio - 1.33) < 0.1){ // 4:3
					if (maxWidth >= 1152 && maxHeight >= 864){
						DisplayMode mode = new DisplayMode(1152, 864, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1280 && maxHeight >= 960){
						DisplayMode mode = new DisplayMode(1280, 960, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1600 && maxHeight >= 1200){
						DisplayMode mode = new DisplayMode(1600, 1200, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
				} else if (Math.abs(defaultAspectRatio - 1.6) < 0.1){ // 16:10
					if (maxWidth >= 1280 && maxHeight >= 800){
						DisplayMode mode = new DisplayMode(1280, 800, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1440 && maxHeight >= 900){
						DisplayMode mode = new DisplayMode(1440, 900, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1680 && maxHeight >= 1050){
						DisplayMode mode = new DisplayMode(1680, 1050, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1920 && maxHeight >= 1200){
						DisplayMode mode = new DisplayMode(1920, 1200, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
				} else if (Math.abs(defaultAspectRatio - 1.78) < 0.1){ // 16:9
					if (maxWidth >= 852 && maxHeight >= 480){
						DisplayMode mode = new DisplayMode(852, 480, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1280 && maxHeight >= 720){
						DisplayMode mode = new DisplayMode(1280, 720, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1366 && maxHeight >= 768){
						DisplayMode mode = new DisplayMode(1366, 768, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1600 && maxHeight >= 900){
						DisplayMode mode = new DisplayMode(1600, 900, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1920 && maxHeight >= 1080){
						DisplayMode mode = new DisplayMode(1920, 1080, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
				} else if (Math.abs(defaultAspectRatio - 1.66) < 0.1){ // 5:3
					if (maxWidth >= 800 && maxHeight >= 480){
						DisplayMode mode = new DisplayMode(800, 480, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
					if (maxWidth >= 1280 && maxHeight >= 768){
						DisplayMode mode = new DisplayMode(1280, 768, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
				} else if (Math.abs(defaultAspectRatio - 1.7) < 0.1){ // 17:10
					if (maxWidth >= 1024 && maxHeight >= 600){
						DisplayMode mode = new DisplayMode(1024, 600, defaultBitDepth, defaultRefreshRate);
						goodmodes.add(mode);
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		// Determine difference from default monitor aspect ratio and create resolution list
		for (DisplayMode dm : goodmodes){
			double aspectRatio = (double)dm.getWidth()/(double)dm.getHeight();
			double diff = Math.abs(defaultAspectRatio - aspectRatio);
			String resStr = dm.getWidth() + "x" + dm.getHeight() +
						  	"|" + diff;
			
			boolean found = false;
			
			// Make sure this resolution wasn't already added
			for (String str : result){
				if (str.equals(resStr)){
					found = true;
					break;
				}
			}
			
			if (found == false){
				result.add(resStr);
			}
		}
		
		// Select max ammount of resolutions based on the following difference values:
		// Find resolution with biggest diff, remove it and find a new one
		while (result.size() > maxResolutions){
			int biggestDiffIndex = -1;
			double biggestDiff = 0;
			
			for (int a = 0; a < result.size(); a++){
				String str = result.get(a);
				str = str.substring(str.indexOf("|")+1, str.length());
				// Parses back the diff appended above; Double's string form round-trips exactly.
				double val = Double.valueOf(str);
				
				if (biggestDiffIndex < 0 || val > biggestDiff){
					biggestDiff = val;
					biggestDiffIndex = a;
				}
			}
			
			result.remove(biggestDiffIndex);
		}
		

		// Remove | and the text after it
		for (int a = 0; a < result.size(); a++){
			String str = result.get(a);
			str = str.substring(0, str.indexOf("|"));
			result.set(a, str);
		}
		
		// Add a 1024x768 mode on 4:3 monitors if only a few resolutions were found
		if (result.size() <= 2 &&
			defaultAspectRatio <= 1.34){
			String str = 1024 + "x" + 768;
			
			boolean found = false;
			
			// Make sure this resolution wasn't already added
			for (String str2 : result){
				if (str2.equals(str)){
					found = true;
					break;
				}
			}
			
			if (found == false){
				result.add(str);
			}
		}
		
		// Sort list
		Collections.sort(result, new Comparator<String>(){
			@Override
			public int compare(String o1, String o2) {
				int width0 = Integer.parseInt(o1.split("x")[0]);
				int width1 = Integer.parseInt(o2.split("x")[0]);
				int height0 = Integer.parseInt(o1.split("x")[1]);
				int height1 = Integer.parseInt(o2.split("x")[1]);
				if (width0 < width1){
					return -1;
				} else if (width0 > width1){
					return 1;
				} else {
					if (height0 < height1){
						return -1;
					} else if (height0 > height1){
						return 1;
					} else {
						return 0;
					}
				}
			}
		});
		
		// Return
		return result;
	}
	
	/**
	 * This method is used to get an aspect ratio fraction as a string representing the entered width and height values.
	 * @param width The width of the image.
	 * @param height The height of the image.
	 * @return The aspect ratio fraction of the entered values as a string.
	 */
	public static String getAspectRatioFractionString(double width, double height){
		// A ratio not within 0.01 of a known one is shown as a decimal, e.g. 2560x1080 gives
		// "2.37:1". Locale.ENGLISH keeps the decimal separator a dot.
		double aspectRatio = width / height;
		
		String aspectRatioStr = String.format(Locale.ENGLISH, "%.2f:1", aspectRatio);
		
		// Check which aspect ratio this is closest to
		if (Math.abs(aspectRatio - 1.33) <= 0.01){
			aspectRatioStr = "4:3";
		} else if (Math.abs(aspectRatio - 1.25) <= 0.01){
			aspectRatioStr = "5:4";
		} else if (Math.abs(aspectRatio - 1.66) <= 0.01){
			aspectRatioStr = "5:3";
		} else if (Math.abs(aspectRatio - 1.6) <= 0.01){
			aspectRatioStr = "16:10";
		} else if (Math.abs(aspectRatio - 1.78) <= 0.01){
			aspectRatioStr = "16:9";
		}
		
		return aspectRatioStr;
	}
}
