/*
 * Holds integers boxed into a new list from the given array, plus a count stored as passed rather
 * than taken from the array length.
 */
package app.levels;

import java.util.ArrayList;

public class LevelData {

	private ArrayList<Integer> values;
	private int count;
	public LevelData(int[] values,int count){
		this.values = new ArrayList<Integer>();
		for(int i = 0;i < values.length;i++){
			this.values.add(values[i]);
		}
		this.count = count;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @return the values
	 */
	public ArrayList<Integer> getValues() {
		return values;
	}
}
