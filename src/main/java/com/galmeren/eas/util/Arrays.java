package com.galmeren.eas.util;

/**
 * Sorting of object arrays in the order a Comparator1 gives.
 */
public class Arrays {

	/**
	 * Sorts the array in place with a shell sort (gaps n/2, n/4, ... 1).
	 */
	public static void shellSort(Object[] a, Comparator1 c) {
		if (a == null)
			return;
		for (int gap = a.length / 2; gap > 0; gap /= 2) {
			for (int i = gap; i < a.length; i++) {
				Object tmp = a[i];
				int j = i;
				for (; j >= gap && c.compare(a[j - gap], tmp) > 0; j -= gap)
					a[j] = a[j - gap];
				a[j] = tmp;
			}
		}
	}
}
