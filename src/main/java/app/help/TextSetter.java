/*
 * Function of one argument that writes the value it receives into the TextView it was built with
 * and returns Unit; LiveDataObserverAdapter forwards observed values here.
 */
package app.help;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Lambda that sets the received value as the text of a TextView.
 */
public final class TextSetter extends Lambda implements Function1 {
    public final int kind;
    public final TextView view;

    public TextSetter(TextView view, int kind) {
        super(1);
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0: {
                // Each kind takes the same path: the value is cast to String, so any other
                // non-null type throws ClassCastException before the view changes.
                String it = (String) p;
                view.setText(it);
                return Unit.INSTANCE;
            }
            case 1: {
                String it = (String) p;
                view.setText(it);
                return Unit.INSTANCE;
            }
            case 2: {
                String it = (String) p;
                view.setText(it);
                return Unit.INSTANCE;
            }
            default: {
                String it = (String) p;
                view.setText(it);
                return Unit.INSTANCE;
            }
        }
    }
}
