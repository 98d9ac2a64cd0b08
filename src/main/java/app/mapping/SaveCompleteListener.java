package app.mapping;

import android.util.Log;

public final class SaveCompleteListener implements r5.f_2 {
    /**
     * Stateless shared instance. Success only logs.
     */
    public static final SaveCompleteListener INSTANCE = new SaveCompleteListener();

    @Override
    public final void a(Object obj) {
        com.google.firebase.firestore.i_2 transaction = (com.google.firebase.firestore.i_2)obj;
        Log.i("MappingDatabase", "saveNewData: All Log is update.");
    }
}
