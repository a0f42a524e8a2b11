/*
 * Sorts TwoRowList items by getRank in descending order, highest rank first.
 */
package hu.cylevik.mfportable;

import java.util.Comparator;

    class RankComparator implements Comparator<TwoRowList> {
    	@Override
        public int compare(TwoRowList a, TwoRowList b) {
            return b.getRank() - a.getRank();
        }
    }
