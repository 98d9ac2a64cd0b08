package app.mapping;

/**
 * Both kinds pass r5.l_2.d() to the listener, so kind has no effect on d().
 */
public final class ListenerNotifier implements r5.c_2 {
    public final int kind;
    public final r5.d_2 listener;

    @Override
    public final void d() {
        switch (this.kind) {
            case 0:
                r5.d_2 runnable = this.listener;
                p1.x_2.e(runnable, "$listener");
                runnable.a(r5.l_2.d());
                break;
            default:
                r5.d_2 runnable3 = this.listener;
                p1.x_2.e(runnable3, "$listener");
                runnable3.a(r5.l_2.d());
                break;
        }
    }

    public ListenerNotifier(r5.d_2 listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

}
