/*
 * Zero-argument Kotlin function that returns Boolean.FALSE whatever its id; DEFAULT and FALLBACK
 * are two shared instances that differ only in id.
 */
package app.channels;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultFalseProvider extends Lambda implements Function0 {
    public static final DefaultFalseProvider DEFAULT = new DefaultFalseProvider(0, 0);
    public static final DefaultFalseProvider FALLBACK = new DefaultFalseProvider(0, 1);

    public final int id;

    public DefaultFalseProvider(int arity, int id) {
        super(arity);
        this.id = id;
    }

    @Override
    public final Object invoke() {
        // Every branch, including ids other than 0 and 1, yields FALSE.
        switch (this.id) {
            case 0:
                return Boolean.FALSE;
            case 1:
                return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }
}
