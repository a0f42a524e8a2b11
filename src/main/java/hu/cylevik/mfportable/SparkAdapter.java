package hu.cylevik.mfportable;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Data of a SparkView: the number of points, the item behind each point (handed to the scrub
 * listener) and its y value. Points are spaced evenly along x.
 */
public abstract class SparkAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract float getY(int index);

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
