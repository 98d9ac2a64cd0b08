// Stands in for Cloud Firestore's Query: filters (whereEqualTo, whereGreaterThan), orderBy and
// limit over one collection of the stand-in store, with Firestore's rules: a document lacking an
// ordered field is left out, values order by type and then value, ties order by document id.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters;  // {field, value, greaterThan}
    private final List<Object[]> orders;   // {field, direction}
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, Object value) {
        return filter(field, value, false);
    }

    @NonNull
    public Query whereGreaterThan(@NonNull String field, @NonNull Object value) {
        return filter(field, value, true);
    }

    @NonNull
    public Query orderBy(@NonNull String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[]{field, direction});
        return new Query(firestore, collectionPath, filters, more, limit);
    }

    @NonNull
    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collectionPath, filters, orders, limit);
    }

    private Query filter(String field, Object value, boolean greaterThan) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, value instanceof Integer ? ((Integer) value).longValue() : value, greaterThan});
        return new Query(firestore, collectionPath, more, orders, limit);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        List<Object[]> sortBy = new ArrayList<>(orders);
        for (Object[] filter : filters) {
            // An inequality without an orderBy orders by its field, as Firestore does.
            if ((Boolean) filter[2] && sortBy.isEmpty()) {
                sortBy.add(new Object[]{filter[0], Direction.ASCENDING});
            }
        }
        List<QueryDocumentSnapshot> results = new ArrayList<>();
        synchronized (firestore.documents) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
                String path = document.getKey();
                if (!path.startsWith(collectionPath + "/") || path.indexOf('/', collectionPath.length() + 1) >= 0) {
                    continue;
                }
                Map<String, Object> data = document.getValue();
                if (matches(data, sortBy)) {
                    results.add(new QueryDocumentSnapshot(new DocumentReference(firestore, path), FirebaseFirestore.copy(data)));
                }
            }
        }
        Comparator<DocumentSnapshot> order = (a, b) -> 0;
        for (Object[] sort : sortBy) {
            String field = (String) sort[0];
            Comparator<DocumentSnapshot> byField = (a, b) -> compare(a.get(field), b.get(field));
            order = order.thenComparing(sort[1] == Direction.DESCENDING ? byField.reversed() : byField);
        }
        Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        boolean lastDescending = !sortBy.isEmpty() && sortBy.get(sortBy.size() - 1)[1] == Direction.DESCENDING;
        results.sort(order.thenComparing(lastDescending ? byId.reversed() : byId));
        if (limit >= 0 && results.size() > limit) {
            results = new ArrayList<>(results.subList(0, (int) limit));
        }
        return Tasks.forResult(new QuerySnapshot(results));
    }

    private boolean matches(Map<String, Object> data, List<Object[]> sortBy) {
        for (Object[] filter : filters) {
            Object value = data.get((String) filter[0]);
            if (!data.containsKey((String) filter[0]) || rank(value) != rank(filter[1])) {
                return false;
            }
            int comparison = compare(value, filter[1]);
            if ((Boolean) filter[2] ? comparison <= 0 : comparison != 0 || !sameIfOther(value, filter[1])) {
                return false;
            }
        }
        for (Object[] sort : sortBy) {
            if (!data.containsKey((String) sort[0])) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameIfOther(Object a, Object b) {
        return rank(a) != 9 || a.equals(b);
    }

    /** Firestore's order of types: null, booleans, numbers, timestamps, strings, then others. */
    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        // Lists, maps and references all share rank 9 here and compare as equal unless they are
        // Comparable, whereas Firestore orders bytes, references, geopoints, arrays and maps as
        // separate types after strings.
        return 9;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0 || a == null) {
            return byType;
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            // Double.compare puts NaN above every number, whereas Firestore orders NaN before all
            // other numbers.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Comparable ? ((Comparable) a).compareTo(b) : 0;
    }
}
