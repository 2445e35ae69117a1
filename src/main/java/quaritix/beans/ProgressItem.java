/*
 * Mutable pair of a public int color and a float percentage.
 */
package quaritix.beans;

public class ProgressItem {
	
	public int color;
	
	public float progressItemPercentage;
}
