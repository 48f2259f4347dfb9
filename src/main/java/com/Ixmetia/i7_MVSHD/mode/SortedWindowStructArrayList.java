/*
 * A list kept in ascending compareTo order: add finds the insert position by binary search and
 * refuses any element that compares equal to one already present.
 */
package com.Ixmetia.i7_MVSHD.mode;

public class SortedWindowStructArrayList<T extends IEqual<T>> extends
		WindowStructArrayList<T> {

	@Override
	public boolean add(T object) {
		int low = 0;
		int high = size();

		// Example: adding 4 to [1,3,5]: mid=1 gives 3<4, so low=2; mid=2 gives 5>4, so high=2; the
		// loop ends and 4 is inserted at index 2.
		while (low < high) {
			int mid = (low + high) / 2;

			int result = get(mid).compareTo(object);
			if (result < 0) {
				low = mid + 1;
			} else if (result > 0) {
				high = mid;
			} else {
				return false;
			}
		}

		add(low, object);
		return true;
	}
}
