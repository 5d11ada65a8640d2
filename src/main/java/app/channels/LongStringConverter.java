/*
 * One-argument Kotlin function that turns a Number into the decimal string of its long value;
 * PRIMARY and SECONDARY differ only in id and behave alike.
 */
package app.channels;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LongStringConverter extends Lambda implements Function1 {
    public static final LongStringConverter PRIMARY = new LongStringConverter(1, 0);
    public static final LongStringConverter SECONDARY = new LongStringConverter(1, 1);
    public final int id;

    public LongStringConverter(int arity, int id) {
        super(arity);
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 0:
                // longValue truncates fractions, so 3.9 gives "3"; a non-Number argument throws
                // ClassCastException.
                return String.valueOf(((Number) obj).longValue());
            default:
                return String.valueOf(((Number) obj).longValue());
        }
    }
}
