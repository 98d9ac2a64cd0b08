/*
 * Shared success listener that only logs; the result is cast to Transaction and left unused, so
 * any other result type throws ClassCastException.
 */
package app.mapping;

import android.util.Log;

public final class SaveCompleteListener implements com.google.android.gms.tasks.OnSuccessListener {
    public static final SaveCompleteListener INSTANCE = new SaveCompleteListener();

    @Override
    public final void onSuccess(Object obj) {
        com.google.firebase.firestore.Transaction transaction = (com.google.firebase.firestore.Transaction)obj;
        Log.i("MappingDatabase", "saveNewData: All Log is update.");
    }
}
