package app.channels;

public final class DefaultFalseProvider extends h2.h implements g2.a_2 {
    public static final DefaultFalseProvider DEFAULT = new DefaultFalseProvider(0, 0);;
    public static final DefaultFalseProvider FALLBACK = new DefaultFalseProvider(0, 1);;

    public final int id;

    public DefaultFalseProvider(int arity, int id) {
        this.id = id;
        super(arity);
    }

    @Override
    public final Object b() {
        // Every id, including unknown ones, returns Boolean.FALSE; the id only tells DEFAULT and
        // FALLBACK apart.
        switch (this.id) {
            case 0:
                return Boolean.FALSE;
            case 1:
                return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }
}
