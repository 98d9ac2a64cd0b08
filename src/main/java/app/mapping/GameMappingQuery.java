/*
 * Middle step of a chained search for shared mappings of one app package. It takes the previous
 * query's result, forwards it to the result listener only when it succeeded with documents, and
 * lowers the shared remaining count by their number. If any count is left, it queries public
 * entries of the same package and exact screenRatio with likes above zero. These are sorted by
 * likes, downloads and timestamp, all descending, and limited to the count. RatioMappingQuery is
 * chained onto that query with the same counter, listener and collection.
 */
package app.mapping;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Handles the result of the same-model query, then queries the public mappings of the game with the same screen ratio
public final class GameMappingQuery implements OnCompleteListener {
    /**
     * Shared with the other stages and changed in place, so each stage sees what earlier ones used
     * up.
     */
    public final Ref.LongRef remain;
    public final OnCompleteListener listener;
    public final CollectionReference collection;
    public final String pkg;
    public final double screenRatio;

    public GameMappingQuery(Ref.LongRef remainCounter, OnCompleteListener resultListener, CollectionReference collectionReference, String pkg, double screenRatio) {
        this.remain = remainCounter;
        this.listener = resultListener;
        this.collection = collectionReference;
        this.pkg = pkg;
        this.screenRatio = screenRatio;
    }

    @Override
    public final void onComplete(Task query1) {
        Ref.LongRef remainCounter = this.remain;
        OnCompleteListener resultListener = this.listener;
        CollectionReference collectionReference = this.collection;
        String pkg = this.pkg;
        double screenRatio = this.screenRatio;
        Intrinsics.checkNotNullParameter(remainCounter, "$remain");
        Intrinsics.checkNotNullParameter(resultListener, "$listener");
        Intrinsics.checkNotNullParameter(collectionReference, "$collection");
        Intrinsics.checkNotNullParameter(pkg, "$pkg");
        Intrinsics.checkNotNullParameter(query1, "query1");
        // A failed or empty result is neither forwarded nor counted, so 10 remaining stays 10.
        if (query1.isSuccessful() && !((QuerySnapshot) query1.getResult()).isEmpty()) {
            Log.i("MappingDatabase", "loadGameMappingFromServer: Same Game - Same Model Found");
            // The count drops by the size of the snapshot. For example, 10 remaining and 3
            // results leave 7 for the next stage.
            remainCounter.element -= (long) ((QuerySnapshot) query1.getResult()).size();
            resultListener.onComplete(query1);
        }
        if (remainCounter.element > 0L) {
            // screenRatio is matched by exact double equality, so a ratio that differs in its last
            // digit does not match.
            Query query = collectionReference.whereEqualTo("packageName", pkg).whereEqualTo("private", Boolean.FALSE)
                    .whereEqualTo("screenRatio", screenRatio).whereGreaterThan("likes", 0);
            Query.Direction direction = Query.Direction.DESCENDING;
            query.orderBy("likes", direction).orderBy("downloads", direction).orderBy("timestamp", direction)
                    .limit(remainCounter.element).get()
                    .addOnCompleteListener(new RatioMappingQuery(remainCounter, query1, resultListener, collectionReference, pkg));
        } else {
            // At zero or below no further query is made, and the listener is completed with
            // Tasks.forCanceled().
            resultListener.onComplete(Tasks.forCanceled());
        }
    }
}
