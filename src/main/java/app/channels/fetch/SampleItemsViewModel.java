package app.channels.fetch;

import X1.h;
import X1.i_2;
import X1.s_2;

import androidx.lifecycle.A_2;
import androidx.lifecycle.V_2;

import java.util.ArrayList;
import java.util.Iterator;

public final class SampleItemsViewModel extends V_2 {
    public SampleItemsViewModel() {
        A_2 liveData = new A_2();
        l2.a_2 range = new l2.c_2(1, 16, 1);
        ArrayList arrayList = new ArrayList(i_2.i0(range, 10));
        Iterator it = range.iterator();
        int index = 0;
        while (((l2.b_2) it).e) {
            int value = ((s_2) it).a();
            // The index only counts items and has no effect on the label text.
            int nextIndex = index + 1;
            // Guards against the item index overflowing.
            if (index < 0) {
                h.h0();
                throw null;
            }
            // Each label uses the value from the range rather than the loop index.
            arrayList.add("This is item # " + value);
            index = nextIndex;
        }
        liveData.e(arrayList);
    }
}
