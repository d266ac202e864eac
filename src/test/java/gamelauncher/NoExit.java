package gamelauncher;

import java.security.Permission;

/**
 * Turns the launcher's System.exit into an exception and notes its status, so a test sees the
 * launcher exit; other exits go through.
 */
@SuppressWarnings("removal")
public class NoExit extends SecurityManager {
	public volatile Integer status;

	public static NoExit install() {
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		return noExit;
	}

	@Override
	public void checkExit(int status) {
		for (StackTraceElement e : Thread.currentThread().getStackTrace())
			if (e.getClassName().startsWith("gamelauncher.Launcher")) {
				this.status = status;
				throw new SecurityException("exit " + status);
			}
	}

	@Override
	public void checkPermission(Permission perm) {
	}
}
