package app.help;

import androidx.lifecycle.A_2;
import androidx.lifecycle.ViewModel;

/**
 * ViewModel som håller en text i LiveData, från början tom.
 */
public final class HelpViewModel extends ViewModel {
    public final A_2 mutableText;
    public final A_2 text;

    public HelpViewModel() {
        // Both fields share this instance, so values written through mutableText are what text
        // exposes.
        A_2 liveData = new A_2();
        mutableText = liveData;
        liveData.e("");
        text = liveData;
    }
}
