/*
 * Orders contacts by their sort letters: equal letters tie, "@" sorts before and "#" after every
 * other value, and all other pairs use String.compareTo.
 */
package com.cyralin.eastfirst.utils.pinyin;

import com.cyralin.eastfirst.common.domain.model.ContactInfo;

import java.util.Comparator;

public class ContactComparator implements Comparator {

    @Override
    public int compare(Object o, Object rhs) {
        return compareByLetter((ContactInfo) o, (ContactInfo) rhs);
    }

    public int compareByLetter(ContactInfo lhs, ContactInfo rhs) {
        // Both letters must be non-null; for example "#" against "A" returns 1, and "B" against
        // "A" returns the positive compareTo result.
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        } else if (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) {
            return 1;
        } else {
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }
    }
}
