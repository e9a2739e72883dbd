/*
 * Holds four literal attribute ids in one shared, mutable int array.
 */
package app.config;

public final class StyleAttrs {

	public static final int[] attrIds = new int[]{
		2130969189, 
		2130969215, 
		2130969289, 
		2130969397, 
	};

}
