/*
 * Holds one observable string that starts out empty.
 */
package app.about;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class TextViewModel extends ViewModel {
    public final MutableLiveData<String> mutableText;
    public final MutableLiveData<String> text;

    public TextViewModel() {
        MutableLiveData liveData = new MutableLiveData();
        liveData.setValue("");
        this.mutableText = liveData;
        // Both fields point to the same LiveData, so whatever is set through mutableText is what
        // observers of text receive.
        this.text = liveData;
    }
}
