/*
 * Lists the rendering backends a DisplaySettings can select; LWJGL is its default.
 */
package fi.jyu.graphoengine.rendering;

public enum RendererType {
	AWT,
	LWJGL,
	SDL
}
