/*
 * Wraps a zero-argument Kotlin lambda as a FunctionAdapter whose equality and hash come from that
 * lambda, so two wrappers of the same function compare equal.
 */
package app.channels;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Lambda;

public final class KeyWrapper implements FunctionAdapter {
    public final Lambda delegate;

    public KeyWrapper(Function0 function) {
        // Throws ClassCastException if the function is not a Lambda subclass.
        this.delegate = (Lambda) function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.delegate;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof KeyWrapper) && (obj instanceof FunctionAdapter) && this.delegate.equals(((FunctionAdapter) obj).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }
}
