/*
 * Declares one untyped compare(Object, Object) returning int, separate from java.util.Comparator.
 */
package com.galmeren.eas.util;

public interface Comparator1 {
	
	public int compare(Object o1, Object o2);
}
