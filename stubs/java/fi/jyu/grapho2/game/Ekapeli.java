package fi.jyu.grapho2.game;

/**
 * Stand-in game: not part of the project. The launcher starts this class; it prints its
 * arguments and ends.
 */
public class Ekapeli {
	public static void main(String[] args) {
		System.out.println("Ekapeli started with " + args.length + " arguments");
		for (String arg : args)
			System.out.println(arg);
	}
}
