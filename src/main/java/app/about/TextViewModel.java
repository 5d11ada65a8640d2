package app.about;

import androidx.lifecycle.A_2;
import androidx.lifecycle.V_2;

public final class TextViewModel extends V_2 {
    public final A_2 mutableText;
    public final A_2 text;

    /**
     * Both fields point at one object, so text always reflects mutableText.
     */
    public TextViewModel() {
        A_2 liveData = new A_2();
        liveData.e("");
        this.mutableText = liveData;
        this.text = liveData;
    }
}
