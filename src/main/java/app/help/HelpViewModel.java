package app.help;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * ViewModel that holds a text in LiveData, empty at first.
 */
public final class HelpViewModel extends ViewModel {
    public final MutableLiveData mutableText;
    public final MutableLiveData text;

    public HelpViewModel() {
        // Both fields share this instance, so values written through mutableText are what text
        // exposes.
        MutableLiveData liveData = new MutableLiveData();
        mutableText = liveData;
        liveData.setValue("");
        text = liveData;
    }
}
