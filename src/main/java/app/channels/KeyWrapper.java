package app.channels;

public final class KeyWrapper implements h2.d {
    public final h2.h delegate;

    public KeyWrapper(g2.a_2 function) {
        this.delegate = (h2.h) function;
    }

    @Override
    public final W1.a_2 a() {
        return this.delegate;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal only to another KeyWrapper with an equal delegate, matching hashCode below.
        return (obj instanceof KeyWrapper) && (obj instanceof h2.d) && this.delegate.equals(((h2.d) obj).a());
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }
}
