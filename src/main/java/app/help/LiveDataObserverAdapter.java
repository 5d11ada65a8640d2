/*
 * Adapts a TextSetter so it can be registered as a LiveData Observer, handing each onChanged value
 * to the delegate's invoke, which sets it on a TextView. Every method switches on kind, but each
 * branch does the same cast and call, so adapters with different kinds behave alike. equals and
 * hashCode both derive from the delegate, so two adapters around the same function compare equal.
 */
package app.help;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Lambda;

import app.help.TextSetter;

/**
 * Observer that passes LiveData values on to a lambda.
 */
public final class LiveDataObserverAdapter implements Observer, FunctionAdapter {
    /**
     * Typed as Lambda, but every use casts it to TextSetter.
     */
    public final Lambda delegate;
    /**
     * Only selects a branch; no branch differs in effect.
     */
    public final int kind;

    /**
     * every kind requires a TextSetter delegate. Another Lambda throws ClassCastException on
     * the first call.
     */
    public LiveDataObserverAdapter(Lambda delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final void onChanged(Object obj) {
        // Whatever the kind, the value passes unchanged to TextSetter.invoke; for example, kind 7
        // takes the innermost branch and does the same as kind 0.
        int i = kind;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        ((TextSetter) delegate).invoke(obj);
                        return;
                    } else {
                        ((TextSetter) delegate).invoke(obj);
                        return;
                    }
                }
                ((TextSetter) delegate).invoke(obj);
                return;
            }
            ((TextSetter) delegate).invoke(obj);
            return;
        }
        ((TextSetter) delegate).invoke(obj);
    }

    @Override
    public final Function getFunctionDelegate() {
        // Exposes the wrapped function so that equals on another FunctionAdapter can compare
        // delegates.
        switch (kind) {
            case 0:
                return (TextSetter) delegate;
            case 1:
                return (TextSetter) delegate;
            case 2:
                return (TextSetter) delegate;
            case 3:
                return (TextSetter) delegate;
            default:
                return (TextSetter) delegate;
        }
    }

    public final boolean equals(Object obj) {
        switch (kind) {
            case 0:
                if (obj instanceof Observer) {
                    // An object matches only if it is both an Observer and a FunctionAdapter whose
                    // delegate equals this one; the other object's kind is not compared.
                    return obj instanceof FunctionAdapter && ((TextSetter) delegate).equals(((FunctionAdapter) obj).getFunctionDelegate());
                }
                return false;
            case 1:
                if (obj instanceof Observer) {
                    return obj instanceof FunctionAdapter && ((TextSetter) delegate).equals(((FunctionAdapter) obj).getFunctionDelegate());
                }
                return false;
            case 2:
                if (obj instanceof Observer) {
                    return obj instanceof FunctionAdapter && ((TextSetter) delegate).equals(((FunctionAdapter) obj).getFunctionDelegate());
                }
                return false;
            case 3:
                return (obj instanceof Observer) && (obj instanceof FunctionAdapter) && ((TextSetter) delegate).equals(((FunctionAdapter) obj).getFunctionDelegate());
            default:
                if (obj instanceof Observer) {
                    return obj instanceof FunctionAdapter && ((TextSetter) delegate).equals(((FunctionAdapter) obj).getFunctionDelegate());
                }
                return false;
        }
    }

    public final int hashCode() {
        switch (kind) {
            case 0:
                // Hashes the delegate alone, which stays consistent with equals ignoring kind.
                return ((TextSetter) delegate).hashCode();
            case 1:
                return ((TextSetter) delegate).hashCode();
            case 2:
                return ((TextSetter) delegate).hashCode();
            case 3:
                return ((TextSetter) delegate).hashCode();
            default:
                return ((TextSetter) delegate).hashCode();
        }
    }
}
