package com.galmeren.eas.email;

import com.galmeren.eas.util.Comparator1;

/**
 * Orders mails by subject, ascending and ignoring case; a missing subject comes first.
 * The subject is compared as the bean holds it, already decrypted.
 */
public class EmailSubjectComparator implements Comparator1 {

	public int compare(Object o1, Object o2) {
		String s1 = ((EmailBean) o1).getSubject();
		String s2 = ((EmailBean) o2).getSubject();
		if (s1 == null || s2 == null)
			return (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
		return s1.compareToIgnoreCase(s2);
	}
}
