/*
 * Orders EventBean objects by their parsed start milliseconds, earlier starts first, so sorting
 * with it gives ascending start times.
 */
package com.galmeren.eas.calendar;

import java.util.Comparator;

class dateDownComparator implements Comparator {

    public int compare(Object eb1, Object eb2) {
        short i = 0;
        // A failed cast is swallowed and i stays 0, so arguments that are not EventBean compare as
        // equal.
        try {
            EventBean Eb1 = (EventBean) eb1;
            EventBean Eb2 = (EventBean) eb2;
            if (Eb1.getlongStartDateTime() > Eb2.getlongStartDateTime()) {
                i = 1;
            } else if (Eb1.getlongStartDateTime() == Eb2.getlongStartDateTime()) {
                i = 0;
            } else {
                i = -1;
            }

        } catch (ClassCastException E) {
        }
        return i;
    }

    /**
     * An overload taking two beans, not Comparator.equals(Object).
     */
    public boolean equals(EventBean Eb1, EventBean Eb2) {
        if (Eb1.getlongStartDateTime() == Eb2.getlongStartDateTime()) {
            return true;
        } else {
            return false;
        }
    }
}
