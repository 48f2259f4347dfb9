/*
 * Adds nothing to Comparable; SortedWindowStructArrayList bounds its element type by it.
 */
package com.Ixmetia.i7_MVSHD.mode;

public interface IEqual<T> extends  Comparable<T>{ 
	
}
