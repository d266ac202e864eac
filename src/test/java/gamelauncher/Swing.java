/*
 * Test helpers that poll until a result appears and find launcher frames and components by walking
 * the component trees of windows.
 */
package gamelauncher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Finds the launcher's windows and components, and waits for them. */
public class Swing {
	/**
	 * Polls every 100 ms until found gives neither null nor Boolean.FALSE, or until the time runs
	 * out. It returns the last value, so callers must test it; for example, millis 20000 allows
	 * about 200 tries.
	 */
	public static <T> T await(Supplier<T> found, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		T t = found.get();
		while ((t == null || Boolean.FALSE.equals(t)) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			t = found.get();
		}
		return t;
	}

	/**
	 * The first displayable Launcher frame. Disposed frames are skipped, which lets callers tell
	 * an old frame from its replacement.
	 */
	public static Launcher launcher() {
		for (Frame f : Frame.getFrames())
			if (f instanceof Launcher && f.isDisplayable())
				return (Launcher) f;
		return null;
	}

	/**
	 * Searches depth-first and lists parents before their children. A match that is itself a
	 * container is searched too, so nested matches are included.
	 */
	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	public static <T extends Component> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Only showing windows are searched; hidden ones are skipped.
		for (Window w : Window.getWindows())
			if (w.isShowing())
				found.addAll(all(w, type));
		return found;
	}
}
