/*
 * Stores four untyped slots plus kind, so every reader casts, as NavItemListener does with middle.
 * The overloads split on the last argument: an int primitive selects the second constructor and
 * leaves root null, while any object, a boxed Integer included, selects the first and sets kind to
 * 0.
 */
package holders;

/**
 * MainActivity's bindings: the activity's (root, app bar, drawer, drawer NavigationView) and the
 * app bar's (content, app bar button, toolbar, kind).
 */
public final class Quad {
    public final Object root;
    public final Object nested;
    public final Object middle;
    public final Object last;
    public final int kind;

    public Quad(Object root, Object nested, Object middle, Object last) {
        this.root = root;
        this.nested = nested;
        this.middle = middle;
        this.last = last;
        this.kind = 0;
    }

    public Quad(Object nested, Object middle, Object last, int kind) {
        this.root = null;
        this.nested = nested;
        this.middle = middle;
        this.last = last;
        this.kind = kind;
    }
}
