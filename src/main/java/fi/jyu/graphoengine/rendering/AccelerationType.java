package fi.jyu.graphoengine.rendering;

/**
 * Hardware acceleration backend; D3D is replaced by OPENGL on non-Windows systems.
 */
public enum AccelerationType {
	OPENGL, // Available on all platforms
	D3D, // Windows only
	NONE
}
