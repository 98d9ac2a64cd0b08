/*
 * Last step of the chained search. It forwards the previous query's result to the listener when
 * that result succeeded with documents, and lowers the shared count by their number. If some count
 * remains, it queries public entries of the same package with likes above zero, now without the
 * screen ratio filter. The sort order is the same and the limit is the remaining count.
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

// Handles the result of the same-ratio query, then queries the remaining public mappings of the game
public final class RatioMappingQuery implements OnCompleteListener {
    public final Ref.LongRef remain;
    public final Task query1;
    public final OnCompleteListener listener;
    public final CollectionReference collection;
    public final String pkg;

    public RatioMappingQuery(Ref.LongRef remain, Task query1, OnCompleteListener resultListener, CollectionReference collectionReference, String pkg) {
        this.remain = remain;
        this.query1 = query1;
        this.listener = resultListener;
        this.collection = collectionReference;
        this.pkg = pkg;
    }

    @Override
    public final void onComplete(Task result) {
        Ref.LongRef remain = this.remain;
        Task query1 = this.query1;
        OnCompleteListener listener = this.listener;
        // Held as a Query, which CollectionReference extends, so the filters below apply to the
        // whole collection.
        Query collection = this.collection;
        String pkg = this.pkg;
        Intrinsics.checkNotNullParameter(remain, "$remain");
        Intrinsics.checkNotNullParameter(query1, "$query1");
        Intrinsics.checkNotNullParameter(listener, "$listener");
        Intrinsics.checkNotNullParameter(collection, "$collection");
        Intrinsics.checkNotNullParameter(pkg, "$pkg");
        Intrinsics.checkNotNullParameter(result, "query2");
        // A failed or empty second result leaves the count unchanged, so the last query can still
        // return up to the full remainder.
        if (result.isSuccessful() && !((QuerySnapshot) result.getResult()).isEmpty()) {
            Log.i("MappingDatabase", "loadGameMappingFromServer: Same Game - Same Ratio Found ");
            // The count drops by the snapshot size. For example, 7 remaining and 2 results leave 5.
            remain.element -= (long) ((QuerySnapshot) result.getResult()).size();
            listener.onComplete(result);
        }
        if (remain.element > 0L) {
            Query query = collection.whereEqualTo("packageName", pkg).whereEqualTo("private", Boolean.FALSE).whereGreaterThan("likes", 0);
            Query.Direction direction = Query.Direction.DESCENDING;
            // The listener is attached directly, so it gets this query's task whatever it holds,
            // even an empty or failed one, and no canceled task follows.
            query.orderBy("likes", direction).orderBy("downloads", direction).orderBy("timestamp", direction)
                    .limit(remain.element).get().addOnCompleteListener(listener);
        } else {
            // Once the count is used up, the listener is completed with Tasks.forCanceled() instead of a
            // further query.
            listener.onComplete(Tasks.forCanceled());
        }
    }
}
