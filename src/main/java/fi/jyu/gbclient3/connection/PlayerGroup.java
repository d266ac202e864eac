/*
 * Holds a group's id, name, description and member player ids; the ids list starts empty and
 * getPlayers returns the stored list itself.
 */
package fi.jyu.gbclient3.connection;

import java.util.ArrayList;
import java.util.List;

/** A named group of players */
public class PlayerGroup {
	private int id;
	private String name;
	private String description;
	private List<Integer> players = new ArrayList<Integer>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Integer> getPlayers() {
		return players;
	}

	/**
	 * Replaces the list object, so lists taken earlier from getPlayers stop belonging to this
	 * group.
	 */
	public void setPlayers(ArrayList<Integer> players) {
		this.players = players;
	}
}
