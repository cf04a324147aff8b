package com.galmeren.eas.tasks;

import com.galmeren.eas.util.Comparator1;

/**
 * Orders tasks by subject, ascending and ignoring case; a missing subject comes first.
 * The subject is compared as the bean holds it, already decrypted.
 */
public class SubjectComparator implements Comparator1 {

	public int compare(Object o1, Object o2) {
		String s1 = ((TaskBean) o1).getSubject();
		String s2 = ((TaskBean) o2).getSubject();
		if (s1 == null || s2 == null)
			return (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
		return s1.compareToIgnoreCase(s2);
	}
}
