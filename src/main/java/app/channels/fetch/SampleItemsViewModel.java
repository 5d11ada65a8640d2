/*
 * Builds a fixed list of placeholder strings when the view model is created and publishes it once
 * through a LiveData.
 */
package app.channels.fetch;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Iterator;

public final class SampleItemsViewModel extends ViewModel {
    public final MutableLiveData liveData = new MutableLiveData();

    public SampleItemsViewModel() {
        // The range is inclusive at both ends, so it yields sixteen labels, from "This is item #
        // 1" to "This is item # 16".
        IntRange range = new IntRange(1, 16);
        // The initial capacity is only a sizing hint, and the list still grows to hold every item.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator it = range.iterator();
        int index = 0;
        while (it.hasNext()) {
            int value = ((IntIterator) it).nextInt();
            int nextIndex = index + 1;
            // Guards against the item index overflowing.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            arrayList.add("This is item # " + value);
            index = nextIndex;
        }
        // setValue must run on the main thread, so this view model has to be constructed there.
        liveData.setValue(arrayList);
    }
}
