package fi.jyu.graphotools.numbers;

import java.util.Vector;

/**
 * Organizes a vector of several container objects and allows retrieving a container by its value.
 */
public class NumberContainerList {
	/**
	 * May hold nulls and repeated values. Lookups and removal skip nulls.
	 */
	private Vector<NumberImageContainer> containers;

	public NumberContainerList() {
		containers = new Vector<NumberImageContainer>();
	}

	/**
	 * A constructor that allows you to build the list from an existing vector.
	 * 
	 * @param sourceVector the vector used as the backing store
	 */
	public NumberContainerList(Vector<NumberImageContainer> sourceVector) {
		// Uses the given vector without copying, so changes through either are seen by both.
		containers = sourceVector;
	}

	/**
	 * @param value The number of the container. Note that any container this method retrieves is the very same 
	 * container it is stored in; if you want to play with values, be sure to clone them!
	 * @return A container object identified by its number value.
	 */
	public NumberImageContainer getContainer(int value) {
		// Linear scan that returns the first match when values repeat, or null when none matches.
		for (NumberImageContainer container : containers) {
			if (container == null) {
				continue;
			}
			if (container.value == value) {
				return container;
			}
		}
		return null;
	}

	/**
	 * Adds the desired container to the list.
	 * 
	 * @param newContainer The container to be inserted. Note that this method does not check for duplicates.
	 */
	public void add(NumberImageContainer newContainer) {
		containers.add(newContainer);
	}

	/**
	 * Removes the containers with the given value.
	 * 
	 * @param value the number of the containers to remove
	 */
	public void remove(int value) {
		// Matches are collected first because removing from the vector while iterating it throws
		// ConcurrentModificationException.
		Vector<NumberImageContainer> tempVector = new Vector<NumberImageContainer>();
		for (NumberImageContainer container : containers) {
			if (container == null) {
				continue;
			}
			if (container.value == value) {
				tempVector.add(container);
			}
		}
		for (NumberImageContainer container : tempVector) {
			containers.remove(container);
		}
	}

}
