package fi.jyu.graphotools.numbers;

import fi.jyu.graphotools.random.RandRange;

import java.util.Collections;
import java.util.Stack;

/**
 * A container for multiple images, several of which will represent the same number
 * (this is to make sure that the container does not reveal straight which image is the number and which isn't, but
 * only which values are associated with it, at least until the user picks an image. If the same image represents both
 * a number and an object, one may be able to figure out the value by logic alone.
 */
public class NumberImageContainer implements Cloneable {
	/**
	 * NumberContainerList finds containers by this value.
	 */
	public final int value;

	private Stack<String> numberList = new Stack<String>();
	private Stack<String> amountList = new Stack<String>();

	@SuppressWarnings("unused")
	private NumberImageContainer() {
		value = -1;
	}

	/**
	 * @param value
	 */
	public NumberImageContainer(int value) {
		super();
		this.value = value;
	}

	/**
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	public NumberImageContainer(int value, Stack<String> numberList, Stack<String> amountList) {
		super();
		this.value = value;
		// Copies the stacks so pops on the new container leave the source untouched. The image
		// strings themselves are shared.
		this.numberList = (Stack<String>) numberList.clone();
		this.amountList = (Stack<String>) amountList.clone();
	}

	/**
	 * Shuffles the number and amount images. If the same order is used the game becomes predictable.
	 */
	public void shuffle() {
		Collections.shuffle(numberList);
		Collections.shuffle(amountList);
	}

	/**
	 * Creates a new instance of this NumberImageContainer with the same values as this one, then <code>shuffle()</code> 
	 * and then return the new object.
	 */
	public NumberImageContainer cloneAndShuffle() {
		// Only the copy is shuffled, and this container keeps its order.
		NumberImageContainer tempContainer = new NumberImageContainer(value, numberList, amountList);
		tempContainer.shuffle();

		return tempContainer;
	}

	/**
	 * Clones this NumberImageContainer. Images already popped from the original are not in the copy.
	 * 
	 * @return A copy of this NumberImageContainer
	 */
	@Override
	public NumberImageContainer clone() {
		return new NumberImageContainer(value, numberList, amountList);
	}

	/**
	 * Method for picking images according to their actual number verity. Uses a percentage measure to decide if we want 
	 * to move on with a number image or an asset image.
	 * 
	 * @param numberChance The chance that we want to pick a number image, for example 90 means about a 90% chance that 
	 * we wanted a valid number.
	 * @return A random image string.
	 */
	public String popImage(int numberChance) {
		int targetValue = RandRange.randInt(0, 100);

		// NumberImageContainerTest expects a chance of 100 to give a number image and 0 to give an
		// amount image.
		if (targetValue < numberChance) {
			// Stack.pop throws EmptyStackException when the chosen stack is empty.
			return numberList.pop();
		} else {
			return amountList.pop();
		}
	}

	/**
	 * Assumes that we have only one number image and want a specific number of asset images.
	 * 
	 * @param percentage The percentage of requested amount
	 * @return the top amount image, or null when no amount image was picked
	 */
	public String popAmountOnly(int percentage) {
		// A draw below percentage pops an amount image, so about percentage percent of the calls
		// give one, and the others null.
		int targetValue = RandRange.randInt(0, 100);
		if (targetValue < percentage) {
			return amountList.pop();
		} else {
			return null;
		}

	}

	/**
	 * Unambiguously pick the top number image.
	 * 
	 * @return The top number image.
	 */
	public String popNumberImage() {
		return numberList.pop();
	}

	/**
	 * Unambiguously pick the top amount image.
	 * 
	 * @return The top amount image.
	 */
	public String popAmountImage() {
		return amountList.pop();
	}

	/**
	 * Pushes a new number image on top of the numberstack
	 * 
	 * @param insertable
	 */
	public void pushNumberImage(String insertable) {
		numberList.push(insertable);
	}

	/**
	 * Pushes a new amount image on top of the amountstack
	 * 
	 * @param insertable
	 */
	public void pushAmountImage(String insertable) {
		amountList.push(insertable);
	}

	/**
	 * Retrieves the top number image without removing it from the Stack or changing anything else in the program.
	 * 
	 * @return The top number image.
	 */
	public String peekNumber() {
		return numberList.peek();
	}

	/**
	 * Retrieves the top asset image without removing it from the Stack or changing anything else in the program.
	 * 
	 * @return The top asset image.
	 */
	public String peekAmount() {
		return amountList.peek();
	}

	/**
	 * Checks whether the number and amount Stacks are both empty.
	 * 
	 * @return Whether this number container has no more images.
	 */
	public boolean isEmpty() {
		// False when only one stack still has images, so popping from the other one can still
		// throw.
		if ((numberList.size() > 0) || (amountList.size() > 0)) {
			return false;
		}
		return true;
	}
}
