/*
 * Holds one display configuration as public fields and formats it as a one-line summary. The
 * deprecated loader reads a file line by line, skips blank lines and lines starting with ';' or
 * '#', and passes each 'label=value' pair, or else an XML-style '<label>value</label>' line, to
 * handleValueRead, which sets the matching field. A file that cannot be read yields null rather
 * than an exception, and copy returns a new object with the same field values.
 */
package fi.jyu.graphoengine.rendering.displaysettings;

import fi.jyu.graphoengine.rendering.AccelerationType;
import fi.jyu.graphoengine.rendering.RendererType;
import fi.jyu.graphotools.string.StringParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DisplaySettings {
	public int width;
	public int height;
	/**
	 * Defaults that handleValueRead restores whenever a stored renderer or acceleration name is
	 * not a valid enum constant.
	 */
	public RendererType rendererType = RendererType.LWJGL;
	public AccelerationType acceleration = AccelerationType.D3D;
	public boolean fullScreenMode = false;
	public boolean lowPerformanceMode = false;
	public boolean vSync = true;
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("Mode: "); sb.append(getModeString());
		sb.append(", ");
		sb.append("RendererType: "); sb.append(rendererType);
		sb.append(", ");
		sb.append("AccelerationType: "); sb.append(acceleration);
		sb.append(", ");
		sb.append("fullScreenMode: "); sb.append(fullScreenMode);
		sb.append(", ");
		sb.append("lowPerformanceMode: "); sb.append(lowPerformanceMode);
		sb.append(", vSync: "); sb.append(vSync);
		return sb.toString();
	}
	
	private String getModeString(){
		// A zero in either dimension counts as unset: 1280 and 0 prints "Mode not set", while 1280
		// and 720 prints "1280*720".
		if (width != 0 && height != 0){
			return (width+"*"+height);
		} else {
			return ("Mode not set");
		}
	}
	
	@Deprecated
	protected static DisplaySettings loadOldFile(File file){
		try{
			DisplaySettings result = new DisplaySettings();
			
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = null;
			while((line = reader.readLine()) != null){
				line = line.trim();
				if (line.length() > 0 && !line.startsWith(";") && !line.startsWith("#")){
					// "width=800" gives two parts; a line with no '=' or with several '=' goes to
					// the XML path instead.
					String[] parts = line.split("=");
					if (parts != null && parts.length == 2){
						handleValueRead(parts[0], parts[1], result);
					} else {
						handleXMLLoading(result, line);
					}
				}
			}
			reader.close();
			
			return result;
		} catch (Exception e){
			return null;
		}
	}
	
	@Deprecated
	private static void handleXMLLoading(DisplaySettings result, String line){
		try{
			// For "<width>800</width>": index3=0, index1=6, index2=10, giving label "width" and
			// value "800"; malformed lines throw in substring and are silently skipped.
			int index1 = line.indexOf(">");
			int index2 = line.lastIndexOf("<");
			int index3 = line.indexOf("<");
			String label = line.substring(index3+1, index1);
			String value = line.substring(index1+1, index2);
			handleValueRead(label, value, result);
		} catch (Exception e){
			
		}
	}
	
	@Deprecated
	private static void handleValueRead(String label, String value, DisplaySettings result){
		// Labels match case-insensitively, and unknown labels are ignored.
		if (label.equalsIgnoreCase("width")){
			result.width = Integer.valueOf(value);
		} 
		if (label.equalsIgnoreCase("height")){
			result.height = Integer.valueOf(value);
		} 
		if (label.equalsIgnoreCase("rendererType")){
			// Default renderer used
			result.rendererType = RendererType.LWJGL;
			// Read renderer
			try{
				// valueOf needs the exact constant name, so "lwjgl" fails and leaves LWJGL.
				result.rendererType = RendererType.valueOf(value);
			} catch (Exception e){}
		} 
		if (label.equalsIgnoreCase("acceleration")){
			// Default acceleration used
			result.acceleration = AccelerationType.D3D;		
			// Read acceleration
			try{
				result.acceleration = AccelerationType.valueOf(value);
			} catch (Exception e){}
		} 
		if (label.equalsIgnoreCase("fullScreenMode")){
			// fullScreenMode and vSync go through StringParser.getBoolean with true as its second
			// argument, while lowPerformanceMode uses Boolean.valueOf, which gives true only for
			// "true" in any letter case.
			result.fullScreenMode = StringParser.getBoolean(value, true);
		} 
		if (label.equalsIgnoreCase("lowPerformanceMode")){
			result.lowPerformanceMode = Boolean.valueOf(value);
		} 
		if ("vSync".equalsIgnoreCase(label)){
			result.vSync = StringParser.getBoolean(value, true);
		}
	}

	public DisplaySettings copy(){
		DisplaySettings result = new DisplaySettings();
		
		result.width = width;
		result.height = height;
		result.rendererType = rendererType;
		result.acceleration = acceleration;
		result.fullScreenMode = fullScreenMode;
		result.lowPerformanceMode = lowPerformanceMode;
		result.vSync = vSync;
		
		return result;
	}
}
