package app.mapping2;

/**
 * Stateless completion listener shared through INSTANCE. It only logs whether task.v() reported
 * success.
 */
public final class DeleteMappingCallback
implements r5.d_2 {
    public static final DeleteMappingCallback INSTANCE = new DeleteMappingCallback();

    public DeleteMappingCallback() {
    }

    @Override
    public final void a(r5.i_2 task) {
        String string;
        if (task.v()) {
            string = "deleteMappingGame: Delete Success!";
        } else {
            string = "deleteMappingGame: Delete failure.";
        }
        e.i_2.a(f9.a_2.a).a("INFO: " + "NavigationHub" + ": " + string);
    }
}
