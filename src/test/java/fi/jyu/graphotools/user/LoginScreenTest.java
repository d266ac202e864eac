/*
 * Checks that LoginScreen.ask shows a dialog with the given title. After the fields are filled and
 * ok is clicked, getName and getPass must return what was typed.
 */
package fi.jyu.graphotools.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import gamelauncher.Swing;

/** The login dialog shows its title and hands back what was typed. */
public class LoginScreenTest {
	@Test
	public void dialogAsksNameAndPassword() throws Exception {
		LoginScreen login = new LoginScreen();
		// ask is started on the event thread with invokeLater, leaving this thread free to look
		// for the dialog.
		SwingUtilities.invokeLater(() -> login.ask(null, "Kirjaudu"));
		// Polls all windows for up to 10000 ms for the first showing JDialog.
		JDialog dialog = Swing.await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					return (JDialog) w;
			return null;
		}, 10000);
		assertNotNull(dialog);
		assertEquals("Kirjaudu", dialog.getTitle());
		// Field edits and the click run on the event thread; JPasswordField extends JTextField, so
		// the instanceof check tells the password field from the name field.
		SwingUtilities.invokeAndWait(() -> {
			for (JTextField field : Swing.all(dialog, JTextField.class))
				field.setText(field instanceof JPasswordField ? "salainen" : "opettaja");
			for (JButton b : Swing.all(dialog, JButton.class))
				if ("ok".equals(b.getText()))
					b.doClick();
		});
		// Waits for the dialog to close before the typed values are read.
		Swing.await(() -> !dialog.isShowing(), 10000);
		assertEquals("opettaja", login.getName());
		assertEquals("salainen", login.getPass());
	}
}
