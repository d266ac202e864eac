package gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import fi.jyu.gbclient3.gamelauncher.GameLauncher;

/** A game with no launch config runs alone from the arguments; a value may hold "=". */
public class ArgumentValueTest {
	@Test
	public void valueKeepsItsEqualsSigns() throws Exception {
		Launcher.main(new String[] { "id=5000", "name=Peli=1", "server=localhost", "port=80" });
		Launcher launcher = Swing.await(Swing::launcher, 20000);
		assertNotNull(launcher);
		assertEquals("Peli=1", launcher.getTitle());
		GameLauncher game = Swing.await(() -> Swing.all(launcher, GameLauncher.class).stream().findFirst().orElse(null), 20000);
		assertEquals(5000, game.getLaunchConfig().gameID);
	}
}
