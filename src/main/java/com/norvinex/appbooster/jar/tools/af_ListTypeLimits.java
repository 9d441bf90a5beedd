/*
 * Holds (id, min, max) limit entries and looks up a bound by id, returning -1 when no entry
 * matches.
 */
package com.norvinex.appbooster.jar.tools;

import java.util.ArrayList;

public final class af_ListTypeLimits extends ArrayList<af_ListTypeLimits.af_TypeLimits> {

    private static final long serialVersionUID = 4686038123174110804L;

    /**
     * Linear scan; the first entry with a matching id wins, so later duplicates are never read.
     */
    public int getMaxForType(int type) {

        for( af_TypeLimits i : this )
            if( i.getId() == type )
                return i.getMax();

        return -1;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing af_ListTypeLimits to be created.
     */
    final class af_TypeLimits {

        private int mId;
        private int mMin;
        private int mMax;

        public af_TypeLimits(int id, int minDegree, int maxDegree) {
            mId = id;
            mMin = minDegree;
            mMax = maxDegree;
        }

        public int getId() { return mId; }
        public int getMin() { return mMin; }
        public int getMax() { return mMax; }

    }

    public int getMinForType(int type) {

        for( af_TypeLimits i : this )
            if( i.getId() == type )
                return i.getMin();

        return -1;
    }

}
