package app.mapping;



import java.util.Map;


/**
 * Each constructor stores three values in first, second and third and fixes kind. Every callback
 * method casts those fields to the types its constructor took, so a method only works for the
 * kinds that reach it.
 */
public final class MultiTaskCallback implements com.google.firebase.firestore.i_2.a_2 {
    // Selects which of the merged callbacks this instance runs
    public final int kind;
    public final Object third;
    public final Object second;
    public final Object first;

    public MultiTaskCallback(com.google.firebase.firestore.a_2 mappingUserDoc, com.google.firebase.firestore.a_2 mappingDoc, n8.b_2 deviceMappingCollection) {
        this.kind = 0;
        this.first = mappingUserDoc;
        this.second = mappingDoc;
        this.third = deviceMappingCollection;
    }

    /**
     * Kind 0 reads both documents before any write, because Firestore transactions require all
     * reads to precede writes.
     */
    @Override
    public Object d(com.google.firebase.firestore.i_2 transaction) throws com.google.firebase.firestore.c_2 {
        com.google.firebase.firestore.a_2 mappingUserDoc = (com.google.firebase.firestore.a_2) this.first;
        com.google.firebase.firestore.a_2 mappingDoc = (com.google.firebase.firestore.a_2) this.second;
        n8.b_2 deviceMappingCollection = (n8.b_2) this.third;

        p1.x_2.e(mappingUserDoc, "$mappingUserDoc");
        p1.x_2.e(mappingDoc, "$mappingDoc");
        p1.x_2.e(deviceMappingCollection, "$deviceMappingCollection");

        com.google.firebase.firestore.b_2 mappingUserSnapshot = transaction.b(mappingUserDoc);
        p1.x_2.d(mappingUserSnapshot, "transition.get(mappingUserDoc)");

        com.google.firebase.firestore.b_2 mappingSnapshot = transaction.b(mappingDoc);
        p1.x_2.d(mappingSnapshot, "transition.get(mappingDoc)");

        if (!mappingUserSnapshot.b()) {
            // downloads and likes must hold integer values. A missing field becomes "null" through
            // String.valueOf, and parseInt then throws NumberFormatException.
            int downloads = Integer.parseInt(String.valueOf(mappingSnapshot.c("downloads")));
            int likes = Integer.parseInt(String.valueOf(mappingSnapshot.c("likes")));

            Map updateData = ai.p_2.q(new zh.e_2[]{new zh.e_2<>("downloads", downloads + 1), new zh.e_2<>("likes", likes + 1)});
            transaction.e(mappingDoc, updateData);
        }
        // The like field is compared as text, so a Boolean false and the string "false" both
        // match. A missing field gives "null" and does not match.
        if (p1.x_2.areEqual(String.valueOf(mappingUserSnapshot.c("like")), "false")) {
            int likes = Integer.parseInt(String.valueOf(mappingSnapshot.c("likes"))); //Get likes
            Map likeVal = qd.r_2.g(new zh.e_2<>("likes", likes + 1));
            transaction.e(mappingDoc, likeVal);
        }
        // The same map is written to the user document and to the document in
        // deviceMappingCollection named by packageName.
        Map val = ai.p_2.q(new zh.e_2[]{new zh.e_2<>("like", Boolean.TRUE), new zh.e_2<>("timestamp", d7.j_2.r())});

        com.google.firebase.firestore.a_2 packageDoc = deviceMappingCollection.k(String.valueOf(mappingSnapshot.c("packageName")));

        //Update User Like
        transaction.d(mappingUserDoc, val);
        transaction.e(packageDoc, val);
        // Returns the transaction object itself.
        return transaction;
    }
}
